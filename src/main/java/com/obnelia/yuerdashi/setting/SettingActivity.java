/*
 * Settings screen that shows the cache size, clears the cache, toggles the push alias, opens help,
 * password reset and about pages, and logs the user out after a confirmation. The view fields are
 * filled by findViewById and must be set before setListener and init use them. Each resume
 * recomputes the cache size on a background task and writes it into mTvCacheSize. Clearing the
 * cache shows a progress dialog and hands mHandler to CacheUtil; the handler then closes the
 * dialog and resets the size text. The push switch and mIsChecked together decide when
 * RequestBiz.setAlias is called, so the alias is sent only when the state really changes.
 */
package com.obnelia.yuerdashi.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.CacheUtil;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.person.ResetPasswordActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AccountUtils;

import de.greenrobot.event.EventBus;

/**
 * 设置页面
 */
public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle, tv_big_title;
    private LinearLayout mLlCleanCache;
    private TextView mTvCacheSize;
    private LinearLayout mLlResetPassword;
    private LinearLayout mLlAboutUs;
    /**
     * Created in cleanCache and dismissed by mHandler, so mHandler relies on cleanCache having run
     * first.
     */
    private AppProgressDialog mDialog;
    private LinearLayout mLlPush;
    LinearLayout ll_logout;
    SwitchCompat mSwitchCompat;
    private boolean mIsChecked;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLlCleanCache = (LinearLayout) findViewById(R.id.ll_clean_cache);
        mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        mLlPush = (LinearLayout) findViewById(R.id.ll_push);
        mLlResetPassword = (LinearLayout) findViewById(R.id.ll_reset_password);
        mLlAboutUs = (LinearLayout) findViewById(R.id.ll_about_us);
        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
        mSwitchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mLlCleanCache.setOnClickListener(this);
        mLlPush.setOnClickListener(this);
        mLlResetPassword.setOnClickListener(this);
        mLlAboutUs.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        // The help row is not kept in a field; it only needs a click listener.
        findViewById(R.id.ll_question).setOnClickListener(this);
        mSwitchCompat.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.setting));
        tv_big_title.setText(getString(R.string.setting));
        // Only the large heading stays visible; the small toolbar title is set but hidden.
        mTvTitle.setVisibility(View.GONE);

        // The push switch starts from the stored alias: an empty or missing alias means off,
        // anything else means on. mIsChecked keeps the state last applied, for onClick to compare
        // against.
        String accountAlias = PreferencesUtils.getPreference(this, "account_pre","account_alias","");
        if(TextUtils.isEmpty(accountAlias)) {
            mIsChecked = false;
            mSwitchCompat.setChecked(mIsChecked);
        } else {
            mIsChecked = true;
            mSwitchCompat.setChecked(mIsChecked);
        }

        // Logged-out users see none of the push, password reset or logout rows.
        if (AccountUtils.isLogin(this)) {
            Account account = AccountUtils.getLoginAccount(mContext);
            mLlPush.setVisibility(View.VISIBLE);
            // The reset password row shows only for an account whose access token is empty.
            // isEmpty is called directly, so a logged-in account must carry a non-null token.
            if (account.getAccessToken().isEmpty()) {
                mLlResetPassword.setVisibility(View.VISIBLE);
            } else {
                mLlResetPassword.setVisibility(View.GONE);
            }
            ll_logout.setVisibility(View.VISIBLE);
        } else {
            mLlPush.setVisibility(View.GONE);
            mLlResetPassword.setVisibility(View.GONE);
            ll_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.switchCompat:
                // SwitchCompat flips its checked state before the click listener runs, so
                // isChecked() is the new state and mIsChecked is the old one. Example: off to on
                // gives true and !false, the user id is sent as the alias, and the break skips the
                // second check.
                if(mSwitchCompat.isChecked() && !mIsChecked) {
                    // Needs a logged-in account here, because getUserId is called on the result
                    // without a null check.
                    String userId = Integer.toString(AccountUtils.getLoginAccount(this).getUserId());
                    RequestBiz.setAlias(userId);
                    mIsChecked = true;
                    break;
                }

                // The reverse case: on to off clears the alias with an empty string. A click that
                // leaves the state unchanged sends nothing.
                if(!mSwitchCompat.isChecked() && true == mIsChecked) {
                    RequestBiz.setAlias("");
                    mIsChecked = false;
                }


                break;
            case R.id.ll_question:
                // Records the analytics event before opening the web page.
                MobclickAgent.onEvent(mContext, "Personal_Question");
                Bundle questionBundle = new Bundle();
                // The web page activity receives its title and address under the "title" and "url"
                // keys.
                questionBundle.putString("title", "问题与帮助");
                questionBundle.putString("url", "http://app.example/help/questions/?from=8");
                IntentUtils.startActivity(this, BaseWebViewActivity.class, questionBundle);
                break;
            case R.id.ll_clean_cache:
                cleanCache();
                break;
            case R.id.ll_reset_password:
                IntentUtils.startActivity(this, ResetPasswordActivity.class, null);
                break;
            case R.id.ll_about_us:
                IntentUtils.startActivity(this, AboutUsActivity.class, null);
                break;
            case R.id.ll_logout:
                // The first listener is null; only confirming runs the logout steps below.
                AppDialogBuilder.showConfirmDialog2(this, "", "是否退出当前帐号？", getString(R.string.cancle),
                        getString(R.string.sure), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountUtils.logout(SettingActivity.this);
                                ll_logout.setVisibility(View.GONE);
                                // Posted after logout, so subscribers on the default EventBus
                                // receive whatever getLoginAccount returns once the account is
                                // gone.
                                EventBus.getDefault().post(AccountUtils.getLoginAccount(SettingActivity.this));
                                IntentUtils.startActivity(SettingActivity.this, LoginActivity.class, null);
                                SettingActivity.this.finish();
                            }
                        });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics session covers only the
        // time this screen is in front.
        MobclickAgent.onResume(this);                //友盟统计
        // Runs on every resume, so the size shown is fresh after returning from other screens.
        new CacheTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);                //友盟统计
    }

    private void cleanCache() {
        // The dialog must exist before clearing starts, because mHandler dismisses it when
        // CacheUtil reports back.
        mDialog = AppProgressDialog.show(this, "正在清理...", true, null);
        CacheUtil.clearAllCache(this, getSupportFragmentManager(), mHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Any message counts as completion, since msg.what is never checked.
        @Override
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            // Reads the size still on screen from the last CacheTask before it is reset. Example:
            // "12.3MB" gives "cleared 12.3MB" and then shows "0.0MB".
            Snackbar.make(mTvCacheSize,
                    "已成功清理" + mTvCacheSize.getText().toString() + "的空间", Snackbar.LENGTH_SHORT).show();
            mTvCacheSize.setText("0.0MB");
        }
    };

    /**
     * Computes the cache size off the main thread in doInBackground. onPostExecute runs on the
     * main thread and adds the unit, so "3.2" is shown as "3.2MB".
     */
    class CacheTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return CacheUtil.getAllCacheSize(SettingActivity.this);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mTvCacheSize.setText(s + "MB");
        }
    }
}
