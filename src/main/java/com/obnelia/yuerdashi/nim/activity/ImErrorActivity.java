/*
 * Shows a prompt after an IM account error. init reads the message from the "titel" extra, logs
 * the account out, posts the resulting login account on the default EventBus and shows a dialog.
 * Dismissing the dialog or pressing back runs butOk, which opens MainActivity with "ErrorLogin"
 * set to 1, then LoginActivity, then finishes. While the dialog is up, keylistener consumes a back
 * key that is not a repeat, so the user leaves only through the dialog.
 */
package com.obnelia.yuerdashi.nim.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;

import de.greenrobot.event.EventBus;

/**
 * im帐号异常弹窗页
 */
public class ImErrorActivity extends BaseActivity {

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_error_logout);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // The extra key is spelled "titel"; a null or empty value becomes "" so the dialog always
        // gets a string.
        String log = this.getIntent().getStringExtra("titel");
        if (TextUtils.isEmpty(log)) {
            log = "";
        }
        AccountUtils.logout(this);
        // This runs after logout, so subscribers get whatever getLoginAccount reports once logout
        // has run.
        EventBus.getDefault().post(AccountUtils.getLoginAccount(this));
        // 提示对话框
        NiftyDialogUtil.showPromptNiftyDialogDismiss(this, log, getString(R.string.button_ok), new NiftyDialogUtil.OnPromptDismissListener() {
            @Override
            public void onDismiss(NiftyDialogBuilder dialog) {
                butOk();
            }
        }, keylistener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        butOk();
    }

    private void butOk() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ErrorLogin", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // LoginActivity starts after MainActivity, so it sits on top of it.
        IntentUtils.startActivity(this, LoginActivity.class, null);
        finish();
    }

    // 对话框监听事件
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                // Returning true consumes the first back press, so it does not close the dialog.
                return true;
            } else {
                return false;
            }
        }
    };
}
