package com.obnelia.yuerdashi.wecourse;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.URIUtils;
import com.obnelia.yuerdashi.utils.UShare;

import de.greenrobot.event.EventBus;

/**
 * 课程目录：课程（大讲堂）的 H5 目录页，课时的点击、购买由页面里的链接发起。
 * Extras: id (course id) and url (the page), both required; shareTitle, shareIcon, shareContent,
 * shareUrl when the opener already has the share text (banners).
 */
public class CourseCatalogActivity extends BaseAppCompatActivity {

    private static final String PURCHASE_COURSE = "parentingmaster4user://purchaseCourse/";

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private BaseWebView mWebView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    private int mCourseId;
    private String mUrl = "";
    private String title = "课程目录";
    private int mStatusCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_course_catalog);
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
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImgBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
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
        mCourseId = getIntent().getIntExtra("id", 0);
        mUrl = getIntent().getStringExtra("url");
        mTvTitle.setText(title);
        if (mCourseId == 0 || TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        // No cache: what the page shows depends on login and purchase, which change elsewhere.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new CatalogWebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, e.g. after a login or a purchase made in another screen.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.syncCookieAndLoadUrl(mUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mWebView.destroy();
    }

    //监听账号登录事件
    @SuppressWarnings("unused")
    public void onEventMainThread(Account event) {
        if (event != null && mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.syncCookieAndLoadUrl(mUrl);
        }
    }

    /**
     * Shares with the texts the opener passed; without them the server's share texts of this
     * course are fetched.
     */
    private void share() {
        String shareUrl = getIntent().getStringExtra("shareUrl");
        if (!TextUtils.isEmpty(shareUrl)) {
            String icon = getIntent().getStringExtra("shareIcon");
            String shareTitle = getIntent().getStringExtra("shareTitle");
            String content = getIntent().getStringExtra("shareContent");
            SnsShareContent snsShareContent = new SnsShareContent();
            snsShareContent.setWapUrl(shareUrl);
            snsShareContent.setUrl(shareUrl);
            snsShareContent.setTitle(shareTitle);
            snsShareContent.setImage(TextUtils.isEmpty(icon) ? UserInterface.DEFAULT_SHARE_ICON_URL : icon);
            snsShareContent.setContent(content);
            snsShareContent.setDescription(content);
            snsShareContent.setHideContent(content);
            snsShareContent.setQqWeiboHideContent(content);
            SnsShareService.share(this, snsShareContent, CourseHaggleShareActivity.class, new SnsShareListener() {
                @Override
                public void onSucceeded(Context context) {
                }

                @Override
                public void onFailed(Context context, String error) {
                }

                @Override
                public void onWeChatNoSupport(Context context, boolean flag) {
                    ToastUtils.show(CourseCatalogActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
                }
            });
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        UShare.getShareInfo(UShare.TYPE_COURSE, mCourseId, new UShare.UShareListener() {
            @Override
            public void onSuccess(int statusCode, UShare.UShareBean bean) {
                mProgressBar.setVisibility(View.GONE);
                UShare.openShare(CourseCatalogActivity.this, bean);
            }

            @Override
            public void onFailure(String message) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private class CatalogWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mExceptionManager.showFirstLoadingDetail();
            mStatusCode = 200;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            if (mWebView != null && mStatusCode == 200) {
                mWebView.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mStatusCode = errorCode;
            mProgressBar.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // purchaseCourse/?type=N buys this course (order type N); a lesson link (seeCourse)
            // and the other app links are routed by URIUtils.
            if (url.startsWith(PURCHASE_COURSE) && url.contains("?type=")) {
                String type = url.substring(url.indexOf("?type=") + 6);
                try {
                    RequestBiz.submitCourseOrder(CourseCatalogActivity.this, mCourseId, Integer.parseInt(type));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return URIUtils.dispatchByUrl(CourseCatalogActivity.this, view, url);
        }
    }
}
