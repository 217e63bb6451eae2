/*
 * Loads an HTML help text from the server and shows it in a WebView, with a progress bar visible
 * while the request runs. The "type" extra selects which text RequestBiz.getHelpContent fetches,
 * and value "1" also sets the title. The server returns raw HTML, which is rendered directly in
 * the WebView.
 */
package com.obnelia.yuerdashi.setting;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;

/**
 * <p>Description  : AgreementActivity 育儿大师协议说明</p>
 */
public class AgreementActivity extends BaseFragmentActivity implements View.OnClickListener {
    private WebView mWb;
    private ProgressBar mPb;
    private String mType = "";
    private ImageView mIvBack;
    private TextView mTvTitle;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_base_web_view);
    }

    @Override
    protected void findViewById() {
        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mWb = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The type may be null if the extra is missing. In that case neither branch below matches,
        // and the request is still sent with null.
        mType = getIntent().getStringExtra("type");
        // Only type "1" sets a title; type "2" and any other value keep the title from the layout.
        if ("1".equals(mType)) {
            mTvTitle.setText("育儿大师用户服务协议");
        } else if ("2".equals(mType)) {

        }
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }


    private void loadData() {
        // The spinner is shown before the request and hidden on both success and failure.
        mPb.setVisibility(View.VISIBLE);
        RequestBiz.getHelpContent(mType, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                mPb.setVisibility(View.GONE);
                // Only HTTP 200 renders the content; any other status hides the spinner and leaves
                // the page blank.
                if (statusCode == 200) {
                    // The HTML string is rendered with a null base URL, so the WebView uses
                    // about:blank as its base and relative links have nothing real to resolve
                    // against.
                    mWb.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "utf-8", null);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mPb.setVisibility(View.GONE);
                // A network error shows a toast and leaves the WebView empty.
                ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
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
}
