/*
 * Shows a prompt saying the account was kicked offline and asking the user to check its security.
 * When the dialog is dismissed, it starts MainActivity with the extra ErrorLogin set to 1 and
 * FLAG_ACTIVITY_NEW_TASK. The layout is loaded but no views or listeners are wired; all the work
 * happens in init.
 */
package com.obnelia.yuerdashi.nim.activity;

import android.content.Intent;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

public class ConsultPayActivity extends BaseActivity {
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_consult_pay);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        NiftyDialogUtil.showPromptNiftyDialog(ConsultPayActivity.this,
                "你的帐号被踢出下线,请确定帐号信息安全",
                "确定", new NiftyDialogUtil.OnPromptDismissListener() {

                    @Override
                    public void onDismiss(NiftyDialogBuilder dialog) {
                        Intent intent = new Intent(ConsultPayActivity.this, MainActivity.class);
                        intent.putExtra("ErrorLogin", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

    }

}
