/*
 * Shows a course's detail page in a WebView, using the id and url passed in the intent, and turns
 * special links in that page into login, share and purchase actions. The page is loaded on every
 * onResume, on retry from the hint view, and whenever an Account event is posted on the EventBus.
 * SampleWebViewClient shares mStatusCode across its callbacks: onPageStarted resets it,
 * onReceivedError replaces it, and onPageFinished reveals the page only while it is still 200. In
 * shouldOverrideUrlLoading, haggleCourse links are parsed into the share sheet built by share(),
 * purchaseCourse links submit an order, and other URLs go to URIUtils.dispatchByUrl.
 */
package com.obnelia.yuerdashi.wecourse;

import android.app.Activity;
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
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.URIUtils;
import com.obnelia.yuerdashi.utils.UShare;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 课程详情界面
 */

public class CourseDetailsActivity extends BaseAppCompatActivity {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private BaseWebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl = "";
    private String title = "课程详情";
    private String mType;
    private int mCourseId;
    private int mStatusCode = 200;
    private HintViewManager mExceptionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers here and unregisters in onDestroy; this registration is what lets
        // onEventMainThread receive Account events.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_course_details);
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
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mImgBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar stays visible while share info is fetched for this course id,
                // and it is hidden on both success and failure.
                mProgressBar.setVisibility(View.VISIBLE);
                UShare.getShareInfo(UShare.TYPE_COURSE, mCourseId, new UShare.UShareListener() {
                    @Override
                    public void onSuccess(int statusCode, UShare.UShareBean bean) {
                        mProgressBar.setVisibility(View.GONE);
                        UShare.openShare(CourseDetailsActivity.this, bean);
                    }

                    @Override
                    public void onFailure(String content) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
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
        // An id of 0, or a missing or empty url, leaves nothing to show, so the activity closes.
        mCourseId = getIntent().getIntExtra("id", 0);
        mUrl =getIntent().getStringExtra("url");
        mTvTitle.setText(title);
        if (mCourseId == 0 || mUrl == null || mUrl.equals("")) {
            finish();
        }
        // LOAD_NO_CACHE makes every load come from the network, so each reload shows the current
        // state of the page.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new SampleWebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume also refreshes the page after returning from login, sharing or
        // any other screen opened from it.
        mWebView.syncCookieAndLoadUrl(mUrl);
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
        if (event != null&&mWebView!=null) {
            mWebView.syncCookieAndLoadUrl(mUrl);
        }
    }

    /**
     * 分享
     * @param imageUrl
     * @param title
     * @param hideContent
     * @param wapurl
     */
    private void share(final Activity activity, String imageUrl, String title, String hideContent, String wapurl) {
        SnsShareContent snsShareContent = new SnsShareContent();
        snsShareContent.setWapUrl(wapurl);
        snsShareContent.setTitle(title);
        snsShareContent.setUrl(wapurl);

        // An empty image URL falls back to a fixed default image, so the share screen always
        // receives a non-empty image.
        snsShareContent.setImage(TextUtils.isEmpty(imageUrl) ? "http://resource.example/images/commons/ic_invite_logo.png" : imageUrl);
        snsShareContent.setContent(hideContent);
        snsShareContent.setDescription(hideContent);
        snsShareContent.setHideContent(hideContent);
        snsShareContent.setQqWeiboHideContent(hideContent);

        // Passes CourseHaggleShareActivity, a SnsSelectSharePlatformActivity subclass, as the
        // screen on which the platform is picked. Success and failure are ignored; only a missing
        // or outdated WeChat produces a toast.
        SnsShareService.share(activity, snsShareContent, CourseHaggleShareActivity.class,
                new SnsShareListener() {

                    @Override
                    public void onSucceeded(Context context) {
                    }

                    @Override
                    public void onFailed(Context context, String error) {
                    }

                    @Override
                    public void onWeChatNoSupport(Context context, boolean flag) {
                        ToastUtils.show(activity, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
                    }
                });
}

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every new page start shows the loading hint and clears any earlier error state.
            mExceptionManager.showFirstLoadingDetail();
            mStatusCode = 200;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            if (mWebView != null&&mStatusCode==200) {
                mWebView.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // WebViewClient error codes are negative ERROR_* constants, so storing one keeps
            // onPageFinished from revealing the page until the next onPageStarted.
            mStatusCode = errorCode;
            mProgressBar.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logs.v("wztest", "url=" + url);
            if (url.startsWith("parentingmaster4user://haggleCourse/")) {
                // Haggle links need a logged-in account. Otherwise the login screen opens and the
                // link is consumed without sharing.
                if (!AccountUtils.isLogin(CourseDetailsActivity.this)) {
                    IntentUtils.startActivity(CourseDetailsActivity.this, LoginActivity.class, null);
                    return true;
                }
                String[] params;

                // Takes everything after the first '?'. If the URL has no '?', indexOf returns -1
                // and the whole URL is used.
                String data = url.substring(url.indexOf("?") + 1, url.length());
                // The query must split on '&' into exactly four parts, read by position as image
                // URL, title, share text and page URL; key names are not checked. Any other shape
                // falls through to URIUtils.dispatchByUrl.
                if (!TextUtils.isEmpty(data) && -1 < data.indexOf("&")) {
                    params = data.split("&");
                    if (params != null && 4 == params.length) {

                        String imageUrl;
                        String title;
                        String hideContent;
                        String wapurl;
                        try {
                            // A part is used only when it splits on '=' into exactly two pieces.
                            // For example, "title=abc" gives abc, while "title=" (split drops the
                            // trailing empty piece) and "title=a=b" both give an empty string.
                            if (params[0].split("=").length == 2) {
                                // Values are URL-decoded as UTF-8, so %20 and + both become
                                // spaces.
                                imageUrl = URLDecoder.decode(params[0].split("=")[1], "UTF-8");
                            } else {
                                imageUrl = "";
                            }
                            if (params[1].split("=").length == 2) {
                                title = URLDecoder.decode(params[1].split("=")[1], "UTF-8");
                            } else {
                                title = "";
                            }
                            if (params[2].split("=").length == 2) {
                                hideContent = URLDecoder.decode(params[2].split("=")[1], "UTF-8");
                            } else {
                                hideContent = "";
                            }
                            if (params[3].split("=").length == 2) {
                                wapurl = URLDecoder.decode(params[3].split("=")[1], "UTF-8");
                            } else {
                                wapurl = "";
                            }
                            share(CourseDetailsActivity.this, imageUrl, title, hideContent, wapurl);
                            return true;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else if (url.startsWith("parentingmaster4user://purchaseCourse/") && url.contains("?type=")) {
                // 6 is the length of "?type=". A link ending in "?type=2" leaves "2", which is
                // passed with mCourseId to submitCourseOrder as the order type; it must be an
                // integer for Integer.parseInt.
                url = url.substring(url.indexOf("?type=") + 6, url.length());
                if (!TextUtils.isEmpty(url)) {
                    mType = url;
                    RequestBiz.submitCourseOrder(CourseDetailsActivity.this, mCourseId,Integer.parseInt(mType));
                    return true;
                }
            }
            // Handles any other URL, plus any haggle link that failed the checks above, through
            // URIUtils.dispatchByUrl, whose result decides whether the WebView loads the URL
            // itself.
            return URIUtils.dispatchByUrl(CourseDetailsActivity.this, view, url);
        }
    }
}
