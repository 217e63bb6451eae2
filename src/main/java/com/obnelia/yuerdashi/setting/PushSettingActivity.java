/*
 * Lets the user turn push messages on or off by setting or clearing the push alias through
 * RequestBiz. init sets the switch from the alias stored in the account_pre preferences. onStop
 * applies any change by comparing the switch with mIsChecked, so toggling takes effect only when
 * the screen stops.
 */
package com.obnelia.yuerdashi.setting;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.utils.AccountUtils;

public class PushSettingActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack; // 返回按钮
    private TextView mTvTitle; // 标题
    private SwitchCompat mSwitchCompat; // 是否接收消息推送
    /**
     * The last applied state, so onStop acts only when the switch really changed.
     */
    private boolean mIsChecked;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_push_setting);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mSwitchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();

        mTvTitle.setText(getString(R.string.message_notice));
        //获得存储的别名
        String alias = PreferencesUtils.getPreference(this,
                "account_pre", "account_alias", "");
        // An empty stored alias means push is off. For example, a saved "1024" starts the switch
        // checked.
        if (TextUtils.isEmpty(alias)) {
            mIsChecked = false;
            mSwitchCompat.setChecked(false);
        } else {
            mIsChecked = true;
            mSwitchCompat.setChecked(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 此时关闭了 开启推送
        if (mSwitchCompat.isChecked() && !mIsChecked) {
            // Switched on since the last stop: the alias becomes the logged-in user's id, so a
            // login account must exist here.
            RequestBiz.setAlias(Integer.toString(AccountUtils.getLoginAccount(this).getUserId()));
            // 打开了 关闭推送
        } else if (!mSwitchCompat.isChecked() && true == mIsChecked) {
            // An empty alias turns push off, matching how init reads an empty stored alias as off.
            RequestBiz.setAlias("");
        }
        // Records the applied state so a later stop without further toggling sends nothing.
        mIsChecked = mSwitchCompat.isChecked();
    }
}
