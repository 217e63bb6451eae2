/*
 * Shows the About screen with the app version and entries for rating the app, the guide page,
 * feedback, calling customer service, the service agreement and the disclaimer. findViewById fills
 * the view fields that setListener and init then use, so it has to run before them. init shows the
 * version and starts an asynchronous request that fills mPhone and mWorkTime. The contact entry
 * reads these two fields, so it does nothing until a successful response arrives. onClick sends
 * every tap to one switch on the view id, and Umeng analytics is paired in onResume and onPause.
 */
package com.obnelia.yuerdashi.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.launcher.GuideActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

/**
 * <p>Description  : AboutUsActivity </p>
 */
public class AboutUsActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvAppVersion;
    private LinearLayout mLlGoScore;
    private LinearLayout mLlGuidePage;
    TextView tv_big_title;
    private LinearLayout mLlFeedback;
    private LinearLayout mLlContactCS;
    /**
     * mPhone and mWorkTime are set only when the service-info response has status 1. Until then,
     * or after a failure, mPhone stays null.
     */
    private String mPhone;
    private String mWorkTime;
    private TextView mTvServiceAgreement;
    private TextView mTvDisclaimer;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton)findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvAppVersion = (TextView)findViewById(R.id.tv_app_version);
        mLlGoScore = (LinearLayout)findViewById(R.id.ll_go_score);
        mLlGuidePage = (LinearLayout)findViewById(R.id.ll_guide_page);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
        mLlFeedback = (LinearLayout)findViewById(R.id.ll_feedback);
        mLlContactCS = (LinearLayout)findViewById(R.id.ll_contact_cs);
        mTvServiceAgreement = (TextView)findViewById(R.id.tv_service_agreement);
        mTvDisclaimer = (TextView) findViewById(R.id.tv_disclaimer);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mLlGoScore.setOnClickListener(this);
        mLlGuidePage.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlContactCS.setOnClickListener(this);
        mTvServiceAgreement.setOnClickListener(this);
        mTvDisclaimer.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.about_us));
        // The title bar text is hidden, and the big title shows the same string instead.
        mTvTitle.setVisibility(View.GONE);
        tv_big_title.setText(getString(R.string.about_us));
        // The version name gets a "V" prefix, so a versionName of 2.1.0 shows as V2.1.0.
        mTvAppVersion.setText("V"+Env.versionName);
        // The customer-service request is sent every time init runs.
        getCustomerServiceInfo();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_go_score:
                // A market: URI opens the app's page by package name in a store app. The
                // resolveActivity check avoids starting an intent that no installed app handles;
                // plain startActivity would throw ActivityNotFoundException for it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    IntentUtils.startActivity(AboutUsActivity.this,intent);
                } else {
                    ToastUtils.show(AboutUsActivity.this,"需下载应用市场才可进行评分",Toast.LENGTH_SHORT);
                }

                break;
            case R.id.ll_guide_page:
                IntentUtils.startActivity(AboutUsActivity.this, GuideActivity.class, null);
                break;
            case R.id.ll_feedback:
                // Feedback needs a logged-in account, so guests are sent to the login screen
                // instead.
                if (!AccountUtils.isLogin(this)) {
                    IntentUtils.startActivity(AboutUsActivity.this, LoginActivity.class, null);
                } else {
                    IntentUtils.startActivity(AboutUsActivity.this, FeedbackActivity.class, null);
                }

                break;
            case R.id.ll_contact_cs:
                // If mPhone is still empty, because the request has not answered or has failed,
                // the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(mPhone)) {
                    AppDialogBuilder.showConfirmDialog2(AboutUsActivity.this, null, "确定要拨打电话" + mPhone + "\n客服服务时间:" + mWorkTime, getString(R.string.cancle), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("tel:" + mPhone);
                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call, so the CALL_PHONE permission is not needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            IntentUtils.startActivity(AboutUsActivity.this, intent);
                        }
                    });
                }

                break;
            case R.id.tv_service_agreement:
                // The title and the agreement URL are passed as bundle extras under the keys
                // "title" and "url".
                final Bundle bundle = new Bundle();
                bundle.putString("title", "育儿大师用户服务协议");
                bundle.putString("url", "http://api.appvendor.example/files/minicourseuser_pact.html");
                IntentUtils.startActivity(AboutUsActivity.this, BaseWebViewActivity.class,bundle);
                break;
            case R.id.tv_disclaimer:
                IntentUtils.startActivity(AboutUsActivity.this, AppDisclaimerActivity.class, null);
                break;
            case R.id.imgbtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Umeng session tracking needs onResume and onPause to be called as a matching pair for each
     * screen.
     */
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


    /**
     * 获取客服信息
     */
    private void getCustomerServiceInfo() {
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_CUSTOMER_SERVICE_INFO,null,null,new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseStatu bs  = BaseStatu.parseJson(content);
                // Only status 1 counts as success. Any other status leaves both fields unchanged,
                // which keeps the contact entry inactive.
                if (1 == bs.getStatus()) {
                    mPhone = bs.getData().optString("phone");
                    mWorkTime = bs.getData().optString("workTime");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });

    }
}
