/*
 * Loads the intent's url into a BaseWebView with the login cookie set, shows a progress bar until
 * a page finishes, and lets back step through the page history before closing the screen. The
 * hooks run in BaseAppCompatActivity's order, so the web client is attached in setListener before
 * init starts the load. The share content is built from the extras only when the share button is
 * tapped.
 */
package com.obnelia.yuerdashi.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.utils.ToastUtils;

/**
 * Shows a web page. Extras: "url", "title" (the page's own title when empty), and optionally
 * "isShowShare" with "shareTitle", "shareContent", "shareIcon", "shareUrl" for the share button.
 */
public class BaseWebViewActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private ProgressBar mProgressBar;
    private BaseWebView mWebView;

    private String mUrl;
    private String mTitle;
    /**
     * Never null after init, so share can read extras even when the intent had none.
     */
    private Bundle mExtras;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_base_webview);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mWebView = (BaseWebView) findViewById(R.id.webView);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // Only an empty title extra gives way to the page's title, so a given title stays
                // fixed while the user moves between pages.
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(view.getTitle())) {
                    mTvTitle.setText(view.getTitle());
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mExtras = getIntent().getExtras();
        // getExtras returns null for an intent without extras; an empty Bundle replaces it so the
        // lookups here and in share need no null checks.
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        mUrl = mExtras.getString("url");
        mTitle = mExtras.getString("title");
        mTvTitle.setText(mTitle);
        mImgBtnShare.setVisibility(mExtras.getBoolean("isShowShare", false) ? View.VISIBLE : View.GONE);
        // A missing url closes the screen before the progress bar is shown or anything loads; the
        // title and share button have already been set by then.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.syncCookieAndLoadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        if (v == mImgBtnBack) {
            // Routed through onBackPressed so the back button also steps back through web history
            // first.
            onBackPressed();
        } else if (v == mImgBtnShare) {
            share();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back one page in the WebView's history; the screen itself closes only when there is
        // no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void share() {
        // Each field falls back when its extra is absent: title to the screen title, url to the
        // opened url, text and icon to empty strings. For example, without "shareUrl" the link
        // shared is the url the screen opened, not a page navigated to since.
        String title = mExtras.getString("shareTitle", mTitle);
        String text = mExtras.getString("shareContent", "");
        String url = mExtras.getString("shareUrl", mUrl);
        SnsShareContent content = new SnsShareContent();
        content.setTitle(title);
        content.setContent(text);
        content.setDescription(text);
        content.setHideContent(text);
        content.setQqWeiboHideContent(text);
        content.setUrl(url);
        content.setWapUrl(url);
        content.setImage(mExtras.getString("shareIcon", ""));
        SnsShareService.share(this, content, MultiPlatformSupportShareActivity.class, new SnsShareListener() {
            @Override
            public void onSucceeded(Context context) {
            }

            @Override
            public void onFailed(Context context, String shareResult) {
            }

            // Only this callback gives the user feedback; success and failure pass silently.
            @Override
            public void onWeChatNoSupport(Context context, boolean isWechatMoments) {
                ToastUtils.show(BaseWebViewActivity.this, getString(R.string.base_wechat_not_support),
                        Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the screen's lifecycle so the WebView pauses and resumes together with it.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super; the WebView must not be used after this.
        mWebView.destroy();
    }
}
