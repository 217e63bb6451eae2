/*
 * Shows one article in a WebView, using the id, title and url passed in the launching intent.
 * Before each load, syncCookieAndLoadUrl writes a token cookie for the url. The cookie holds the
 * login token only when the user is logged in and the url is one of the app's own pages. That
 * method runs again on the hint view's retry and whenever an Account event arrives through
 * EventBus. SampleWebViewClient drives the progress bar and hint views, and mStatusCode carries an
 * error from onReceivedError to onPageFinished. The share button passes the title, url and a fixed
 * image and text to SnsShareService.
 */
package com.obnelia.yuerdashi.master.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.model.MJsonObject;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.URIUtils;

import de.greenrobot.event.EventBus;

public class MasterArticleDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mIvBack, mIvShare;
    private TextView mTvTitle;
    private WebView mWvArticle;
    private ProgressBar mPb;

    /**
     * Reset to 200 when a page starts and overwritten by onReceivedError; onPageFinished shows the
     * WebView only while it is still 200.
     */
    private int mStatusCode = 200;

    private String mTitle;
    private int mId;
    private String mUrl;

    HintViewManager mHintViewManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets onEventMainThread receive Account events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvShare = (ImageView) findViewById(R.id.iv_right);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mWvArticle = (WebView) findViewById(R.id.wv_article);
        mPb = (ProgressBar) findViewById(R.id.pb);
        mHintViewManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);

        mHintViewManager.setListener(new HintViewManager.OnExceptionListener() {
            
            @Override
            public void onClick() {
                // Retry reloads the same mUrl and syncs the cookie again first.
                syncCookieAndLoadUrl(mUrl);
            }
        });
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras the fields keep their defaults: mId 0, and mTitle and mUrl null.
            mId = bundle.getInt("id", 0);
            mTitle = bundle.getString("title", "");
            mUrl = bundle.getString("url", "");
            MJsonObject cinfoMJsonObject = bundle.getParcelable("jsonobject");
            if (TextUtils.isEmpty(mTitle)) {
                // An empty title falls back to the "title" value of an MJsonObject extra, or to an
                // empty string when that extra is absent.
                mTitle = cinfoMJsonObject != null ? cinfoMJsonObject.getValue("title") : "";
            }

        }

        mTvTitle.setText(mTitle);
        mIvShare.setVisibility(View.VISIBLE);
        initWebview(mWvArticle);
        syncCookieAndLoadUrl(mUrl);
    }

    private void initWebview(WebView articleWebView) {
        final WebSettings webSettings = articleWebView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Adding the app name and Env.versionName to the default user agent lets pages recognise
        // requests from this app.
        webSettings.setUserAgentString(ua + "; yuerdashi/" + Env.versionName);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 启用移动端html 本地数据库
        webSettings.setDatabaseEnabled(true);
        // The HTML database files are kept in a private "database" directory inside the app's data
        // area.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        // 启用WebStorage 本地存储API
        webSettings.setDomStorageEnabled(true);
        // 激活 Geolocation 定位
        webSettings.setGeolocationEnabled(true);

        articleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The custom client is set before any loadUrl, so the progress bar and hint views react to
        // every page, including the first.
        articleWebView.setWebViewClient(new SampleWebViewClient());
        articleWebView.setWebChromeClient(new WebChromeClient());

    }

    /**
     * 同步登录信息
     */
    public void onEventMainThread(Account event) {
        // Under EventBus naming this method runs on the main thread for each posted Account. The
        // page is reloaded so that the cookie matches the new login state.
        if (event != null) {
            syncCookieAndLoadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                share();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWvArticle.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWvArticle.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops Account events from reloading the WebView, which is destroyed on the
        // next line.
        EventBus.getDefault().unregister(this);
        mWvArticle.destroy();
    }

    public void syncCookieAndLoadUrl(String url) {
        // The login token goes to the app's own pages only.
        if (AccountUtils.isLogin(this) && BaseWebView.isOwnPage(url)) {
            /*
             * 同步Web端Cookie
             */
            String SESSION_COOKIE = "token" + "=";
            String cookie = AccountUtils.getLoginAccount(this).getSessionId();
            /**
             * 加载WebView之前，先同步Cookie，一并加载url
             */
            final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            // CookieSyncManager.createInstance has to run before sync(). sync then writes the
            // cookie to storage before loadUrl below.
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The cookie is scoped to exactly the url being loaded, and its value comes from
            // getAccountToken.
            cookieManager.setCookie(url, SESSION_COOKIE + AccountUtils.getAccountToken(this));
            cookieSyncManager.sync();
        } else {
            final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Otherwise the token cookie for this url is written with nothing after the equals
            // sign, so a token from an earlier login is not sent with this load.
            cookieManager.setCookie(url, "token" + "=");
            cookieSyncManager.sync();
        }
        // The bar is shown here and hidden again by onPageFinished or onReceivedError.
        mPb.setVisibility(View.VISIBLE);
        mWvArticle.loadUrl(url);
    }

    /**
     * 分享
     */
    public void share() {
        SnsShareContent content = new SnsShareContent();
        String tittle = mTitle;
        String hideContent = "\u80b2\u513f\u5927\u5e08\uff0c1\u5206\u949f\u9884\u7ea6\u4e13\u5bb6\u540d\u533b\uff0c\u514d\u8d39\u5b66\u4e60\u80b2\u513f\u5fae\u8bfe\uff0c\u8ba9\u80b2\u513f\u66f4\u7b80\u5355\uff01";
        // WebView的分享地址
        content.setWapUrl(mUrl);
        content.setTitle(tittle);
        // The article url serves as both the web link and the plain share link.
        content.setUrl(mUrl);
        content.setImage("http://resource.sharehost.example/images/commons/ic_invite_logo.png");
        // The same fixed text fills the content, the description and both hidden-content fields.
        content.setContent(hideContent);
        content.setDescription(hideContent);
        content.setHideContent(hideContent);
        content.setQqWeiboHideContent(hideContent);

        /**
         * 第3个参数为启动的分享Activity，第4个参数监听微信是否支持
         */
        SnsShareService.share(this, content, MultiPlatformSupportShareActivity.class, new SnsShareListener() {

            // The success and failure callbacks do nothing; only the unsupported-client callback
            // reacts, with a long toast.
            @Override
            public void onSucceeded(Context context) {

            }

            @Override
            public void onFailed(Context context, String platform) {

            }

            @Override
            public void onWeChatNoSupport(Context context, boolean isWxCircle) {
                ToastUtils.show(MasterArticleDetailsActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！",
                                Toast.LENGTH_LONG);
            }
        });
    }

    private class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // WebView calls onPageFinished even after a failed load. So the bar is always hidden,
            // but the page replaces the hint only when no error was recorded since onPageStarted.
            mPb.setVisibility(View.GONE);
            if (mWvArticle != null && mStatusCode == 200) {
                mWvArticle.setVisibility(View.VISIBLE);
                mHintViewManager.hide();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every navigation inside the WebView brings the loading hint back and clears the
            // previous error.
            mHintViewManager.showFirstLoadingDetail();
            mStatusCode = 200;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // errorCode is one of WebViewClient's negative ERROR_ constants, so onPageFinished
            // sees a value other than 200 and leaves the hint showing.
            mStatusCode = errorCode;
            mPb.setVisibility(View.GONE);
            if (mWvArticle != null) {
                mWvArticle.setVisibility(View.GONE);
                // The hint shows no network when the device is offline, and a read error
                // otherwise.
                if (!NetworkUtil.isNetAvailable(MasterArticleDetailsActivity.this)) {
                    mHintViewManager.showNoNetwork();
                } else {
                    mHintViewManager.showReadError();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the app handled the url and the WebView does not load it; false
            // lets the WebView load it as usual.
            return URIUtils.dispatchByUrl(MasterArticleDetailsActivity.this, view, url);
        }
    }

}
