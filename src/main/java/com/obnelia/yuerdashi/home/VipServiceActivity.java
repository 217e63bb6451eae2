/*
 * Shows a VIP service web page whose URL comes from the "url" extra, loaded without cache through
 * BaseWebView.syncCookieAndLoadUrl. SampleWebViewClient switches between the loading hint, the
 * page and the error view. mStatusCode is set back to 200 when each page starts loading and is set
 * to the error code when an error arrives, and the page is revealed on finish only if the code is
 * still 200. Tapping the error view reloads the same URL, and links inside the page are handed to
 * URIUtils.dispatchProtocol.
 */
package com.obnelia.yuerdashi.home;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.utils.URIUtils;

/**
 * VIP服务页面
 */
public class VipServiceActivity extends BaseAppCompatActivity {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private BaseWebView mWebView;
    private String mUrl = "";
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * 200 means no error has been seen for the current page load; any other value keeps the page
     * hidden when loading finishes.
     */
    private int mStatusCode = 200;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_vip_service);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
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

        //错误布局点击刷新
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
        mTvTitle.setText(getString(R.string.vip_service));

        mUrl = getIntent().getStringExtra("url");
        // LOAD_NO_CACHE makes every load, including the reload from the error view, fetch from the
        // network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new SampleWebViewClient());
        //加载页面
        mWebView.syncCookieAndLoadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据页面加载状态切换错误视图，并由URIUtils分发页面内的链接
     */
    private class SampleWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mExceptionManager.showFirstLoadingList();
            // Clears any error left from an earlier load, so a successful reload can show the page
            // again.
            mStatusCode = 200;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            if (mWebView != null && 200 == mStatusCode) {
                mWebView.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // WebViewClient error codes are negative ERROR_* constants and never equal 200, so
            // onPageFinished, which still runs after an error, leaves the page hidden.
            mStatusCode = errorCode;
            mProgressBar.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means URIUtils handled the link; returning false lets the WebView
            // load it itself.
            return URIUtils.dispatchProtocol(VipServiceActivity.this, view, url);
        }
    }
}
