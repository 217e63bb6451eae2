/*
 * Shows a talent-test report page in a WebView, in one of two modes chosen by the intent. Without
 * an "orderId" extra it hides the title bar and loads the "url" extra directly. With one, it shows
 * the title bar and share button and first posts the order id to fetch the report URL and share
 * URL, then loads the report. isLoading records whether that URL fetch is still pending, so the
 * retry button either repeats the fetch or just reloads the page. SampleWebViewClient keeps
 * mStatusCode for the current page load and uses it to choose between the page and the error view.
 */
package com.obnelia.yuerdashi.igs;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.config.IGSType;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.URIUtils;

/**
 * 天赋检测报告H5页面
 */
public class IGSReportActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private LinearLayout       mLlTitlebar;
    private ImageButton        mImgBtnBack;
    private TextView           mTvTitle;
    private ImageButton        mImgBtnShare;
    private BaseWebView        mWebView;
    private ProgressBar        mPbLoading;
    private HintViewManager    mExceptionManager;

    private int                mOrderId;
    private String             mUrl;
    private String             mIGSReportShareUrl;
    /**
     * True until a report URL is known; the retry listener repeats the server fetch while it is
     * true.
     */
    private boolean            isLoading = true;
    //页面加载状态，200表示正常，否则为WebView的错误码
    private int                mStatusCode = 200;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_report);
    }

    @Override
    protected void findViewById() {
        mLlTitlebar = (LinearLayout) findViewById(R.id.ll_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mWebView = (BaseWebView) findViewById(R.id.webView);
        mPbLoading = (ProgressBar) findViewById(R.id.loading);
        mExceptionManager = new HintViewManager(this,null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        //webView的异常重试
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                if(isLoading){
                    loadData();
                } else {
                    mWebView.syncCookieAndLoadUrl(mUrl);
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mUrl = getIntent().getStringExtra("url");
        // -1 is the default when no orderId was passed, and it selects direct-URL mode.
        mOrderId = getIntent().getIntExtra("orderId",-1);
        mWebView.setWebViewClient(new SampleWebViewClient());
        if(-1 == mOrderId){
            mLlTitlebar.setVisibility(View.GONE);
            isLoading = false;
            mWebView.syncCookieAndLoadUrl(mUrl);
        } else {
            mLlTitlebar.setVisibility(View.VISIBLE);
            mTvTitle.setText(IGSType.TALENT_TEST.getName() + "报告");
            mImgBtnShare.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.imgbtn_share:
                // Shares mIGSReportShareUrl, which is only set once the report request returns
                // status 1.
                ShareUtils.share(this,"孩子与家长的优势天赋测评，育儿大师出品","天赋是生命中最有力量的宝藏，及时寻找天赋，永不嫌迟！",mIGSReportShareUrl);
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData(){
        mPbLoading.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * 获取天赋测试报告URL
     */
    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("IGSOrderId",mOrderId);
        params.put("detectionIGSType",IGSType.TALENT_TEST.getType());
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_REPORT_INFO,params,null,new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,String content) {
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if(1 == baseStatu.getStatus()){
                    mUrl = baseStatu.getData().optString("IGSReportUrl");
                    mIGSReportShareUrl = baseStatu.getData().optString("IGSReportShareUrl");
                    // Cleared before loading, so a later retry reloads the page instead of
                    // fetching the URL again.
                    isLoading = false;
                    mWebView.syncCookieAndLoadUrl(mUrl);
                }
                // Runs for every status: 1 shows the WebView at once, and any other status shows
                // the no-network view.
                showOrHideExceptionView(baseStatu.getStatus());
            }

            @Override
            public void onFailure(Throwable error,String content) {
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * 根据状态码判断是否要显示异常（无网络）布局
     *
     * @param statusCode 状态码
     */
    private void showOrHideExceptionView(int statusCode){
        mPbLoading.setVisibility(View.GONE);
        if(1 != statusCode){
            mWebView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            mExceptionManager.hide();
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    private class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view,String url) {
            super.onPageFinished(view,url);
            mPbLoading.setVisibility(View.GONE);
            // The page is only revealed when no error was recorded since this load started.
            if(null != mWebView && 200 == mStatusCode){
                mWebView.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            }
        }

        @Override
        public void onPageStarted(WebView view,String url,Bitmap favicon) {
            super.onPageStarted(view,url,favicon);
            // Every new load clears the previous error so a successful reload can be shown.
            mStatusCode = 200;
        }

        @Override
        public void onReceivedError(WebView view,int errorCode,String description,String failingUrl) {
            super.onReceivedError(view,errorCode,description,failingUrl);
            mStatusCode = errorCode;
            mPbLoading.setVisibility(View.GONE);
            if(null != mWebView){
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url) {
            // Link handling goes to URIUtils.dispatchByUrl, and its result tells the WebView
            // whether the link was handled.
            return URIUtils.dispatchByUrl(IGSReportActivity.this,view,url);
        }
    }
}
