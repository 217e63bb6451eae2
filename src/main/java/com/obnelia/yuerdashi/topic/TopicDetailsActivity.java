/*
 * Shows a topic's web page, chosen by id, in a WebView and shares it to social services, either
 * from the toolbar button or from custom-scheme links the page navigates to. The page can report a
 * share icon through a JavaScript bridge object, and both share paths read it. A nested
 * WebViewClient tracks load success to switch between the page, a loading or no-network hint, and
 * a retry action. An Account event from the event bus reloads the page with synced cookies. init
 * uses views bound in findViewById, so those hooks must run in that order.
 */
package com.obnelia.yuerdashi.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.SnsShare;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.service.SnsShareService;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.model.MJsonObject;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.URIUtils;

import de.greenrobot.event.EventBus;

public class TopicDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private BaseWebView mWebView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    /**
     * Holds 200 while a load is going well and the WebView error code after onReceivedError;
     * onPageFinished shows the page only while it is still 200.
     */
    private int mStatusCode = 200;
    private int mId;
    private String mTitle;
    private String mUrl;
    private ShareModel mShareModel;

    protected SnsSSOLogin mSnsSSOLogin;
    protected SnsShareListener mSnsShareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SSO handler is kept so onActivityResult can pass results on to it; the event bus
        // registration that follows is undone in onDestroy.
        mSnsSSOLogin = SnsShareService.getSSOLogin();
        //注册EventBus事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_webview_details);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mWebView = (BaseWebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);

        // Retry reloads mUrl with cookies synced, so it depends on init having built mUrl.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                mWebView.syncCookieAndLoadUrl(mUrl);
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();

        // Without extras, mId stays 0 and mTitle stays null, so the URL ends in 0 and the title
        // view gets null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mId = bundle.getInt("id", 0);
            mTitle = bundle.getString("title", "");

            // The parcelable JSON object only supplies a fallback title when the "title" extra is
            // empty.
            MJsonObject mObject = (MJsonObject) bundle.getParcelable("jsonobject");
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = mObject != null ? mObject.getValue("title") : "";
            }
        }

        mTvTitle.setText(mTitle);

        mShareModel = new ShareModel();
        // Exposed to page scripts as ShareModel; only saveShareIcon carries @JavascriptInterface,
        // so it is the one method the page can call.
        mWebView.addJavascriptInterface(mShareModel, "ShareModel");
        mWebView.setWebViewClient(new SampleWebViewClient());

        // Base constant plus the id; for id 42 the URL is TOPIC_DETAILS followed by 42.
        mUrl = UserInterface.TOPIC_DETAILS + mId;
        mWebView.syncCookieAndLoadUrl(mUrl);

        // Only the missing-client case gives the user feedback; success and failure are silent.
        mSnsShareListener = new SnsShareListener() {
            @Override
            public void onSucceeded(Context context) {

            }

            @Override
            public void onFailed(Context context, String message) {

            }

            @Override
            public void onWeChatNoSupport(Context context, boolean isTimeline) {
                ToastUtils.show(TopicDetailsActivity.this, "\u60a8\u6ca1\u6709\u5b89\u88c5\u6700\u65b0\u7248\u672c\u5fae\u4fe1\uff0c\u8bf7\u5148\u4e0b\u8f7d\u5e76\u5b89\u88c5\u518d\u4f7f\u7528\u5206\u4eab\u529f\u80fd\uff01", Toast.LENGTH_LONG);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.imgbtn_share:
                // The icon is whatever the page last reported and is null until saveShareIcon
                // runs. The shared link uses TOPIC_DETAILS_SHARE with the id, not the URL being
                // viewed.
                ShareUtils.share(this, mShareModel.getIcon(), mTitle, "\u80b2\u513f\u5927\u5e08\uff0c1\u5206\u949f\u9884\u7ea6\u4e13\u5bb6\u540d\u533b\uff0c\u514d\u8d39\u5b66\u4e60\u80b2\u513f\u5fae\u8bfe\uff0c\u8ba9\u80b2\u513f\u66f4\u7b80\u5355\uff01", UserInterface.TOPIC_DETAILS_SHARE + mId);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        MobclickAgent.onResume(this);

        if (mSnsShareListener != null) {
            mSnsShareListener.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        MobclickAgent.onPause(this);

        if (mSnsShareListener != null) {
            mSnsShareListener.onPause(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every activity result on when an SSO handler was obtained in onCreate.
        if (mSnsSSOLogin != null) {
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mWebView.destroy();
    }

    /**
     * EventBus calls this on the main thread for each posted Account; a non-null account reloads
     * the page with freshly synced cookies.
     */
    public void onEventMainThread(Account account) {
        if (account != null) {
            mWebView.syncCookieAndLoadUrl(mUrl);
        }
    }

    /**
     * @param url url requested by the page
     * @return true if the url was a share request and has been handled
     */
    private boolean checkShareClick(String url) {
        // Each custom-scheme prefix maps to one share target, with the same title, fixed
        // description and share link. Prefixes are tested in order and the first match wins. Any
        // other URL returns false, so shouldOverrideUrlLoading hands it to URIUtils.
        boolean isShare = false;

        if (url.startsWith("parentingmaster4user://shareToMonments")) {
            ShareUtils.share(this, SnsShare.SHARE_WECHAT_MOMENTS, mShareModel.getIcon(), mTitle, "\u80b2\u513f\u5927\u5e08\uff0c1\u5206\u949f\u9884\u7ea6\u4e13\u5bb6\u540d\u533b\uff0c\u514d\u8d39\u5b66\u4e60\u80b2\u513f\u5fae\u8bfe\uff0c\u8ba9\u80b2\u513f\u66f4\u7b80\u5355\uff01", UserInterface.TOPIC_DETAILS_SHARE + mId, mSnsShareListener);
            isShare = true;
        } else if (url.startsWith("parentingmaster4user://shareToWeChat")) {
            ShareUtils.share(this, SnsShare.SHARE_WECHAT, mShareModel.getIcon(), mTitle, "\u80b2\u513f\u5927\u5e08\uff0c1\u5206\u949f\u9884\u7ea6\u4e13\u5bb6\u540d\u533b\uff0c\u514d\u8d39\u5b66\u4e60\u80b2\u513f\u5fae\u8bfe\uff0c\u8ba9\u80b2\u513f\u66f4\u7b80\u5355\uff01", UserInterface.TOPIC_DETAILS_SHARE + mId, mSnsShareListener);
            isShare = true;
        } else if (url.startsWith("parentingmaster4user://shareToQQ")) {
            ShareUtils.share(this, SnsShare.SHARE_QQ, mShareModel.getIcon(), mTitle, "\u80b2\u513f\u5927\u5e08\uff0c1\u5206\u949f\u9884\u7ea6\u4e13\u5bb6\u540d\u533b\uff0c\u514d\u8d39\u5b66\u4e60\u80b2\u513f\u5fae\u8bfe\uff0c\u8ba9\u80b2\u513f\u66f4\u7b80\u5355\uff01", UserInterface.TOPIC_DETAILS_SHARE + mId, mSnsShareListener);
            isShare = true;
        } else if (url.startsWith("parentingmaster4user://shareToSina")) {
            ShareUtils.share(this, SnsShare.SHARE_SINA_WEIBO, mShareModel.getIcon(), mTitle, "\u80b2\u513f\u5927\u5e08\uff0c1\u5206\u949f\u9884\u7ea6\u4e13\u5bb6\u540d\u533b\uff0c\u514d\u8d39\u5b66\u4e60\u80b2\u513f\u5fae\u8bfe\uff0c\u8ba9\u80b2\u513f\u66f4\u7b80\u5355\uff01", UserInterface.TOPIC_DETAILS_SHARE + mId, mSnsShareListener);
            isShare = true;
        }

        return isShare;
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mExceptionManager.showFirstLoadingDetail();

            // Each new load resets the status so an error from an earlier load does not keep this
            // page hidden.
            mStatusCode = 200;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);

            // The page is shown only if no error arrived during this load. The page's shareImage
            // function is run both before and after the WebView is made visible.
            if (mWebView != null && mStatusCode == 200) {
                mWebView.loadUrl("javascript:shareImage()");
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl("javascript:shareImage()");
                mExceptionManager.hide();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Storing the code makes the later onPageFinished leave the page hidden and the
            // no-network hint showing.
            mStatusCode = errorCode;
            mProgressBar.setVisibility(View.GONE);

            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Share links are consumed first. Other URLs go to URIUtils, and its result decides
            // whether the WebView skips loading the URL (true) or loads it itself (false).
            return checkShareClick(url) || URIUtils.dispatchByUrl(TopicDetailsActivity.this, view, url);
        }
    }

    /**
     * Holds the share icon the page reports through the JavaScript bridge; both share paths read
     * it through getIcon.
     */
    private class ShareModel {
        private String icon;

        @JavascriptInterface
        public void saveShareIcon(String icon) {
            setIcon(icon);
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
