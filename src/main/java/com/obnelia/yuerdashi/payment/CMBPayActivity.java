/*
 * Runs a bank payment inside a WebView. It builds a local HTML page whose hidden form carries the
 * request JSON from the intent, and a script submits that form to the bank endpoint as soon as the
 * page loads. The WebViewClient first offers each URL to the bank keyboard helper, closes the
 * screen when a return-notify URL appears, and otherwise lets WebView load the URL itself. Page
 * titles replace the header text as pages finish loading. A bridge registered under the name
 * CMBMerchantJSBridge stores the JSON the page sends under initCmbSignNetPay, and getPayStatus
 * turns its pay_status into a number.
 */
package com.obnelia.yuerdashi.payment;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cmb.pb.util.CMBKeyboardFunc;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 招商银行一网通支付界面
 * </p>
 */
public class CMBPayActivity extends BaseAppCompatActivity {

    /**
     * Intent extra key for the request JSON; its value matches the hidden form field name the bank
     * receives.
     */
    public static final String CMB_KEY = "jsonRequestData";

    private ImageButton        mImgBtnBack;
    private TextView           mTvTitle;
    private WebView            mWebView;
    private String             jsonRequestData;

    private CMBMerchantJSBridge mBridge;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_cmb_pay);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mWebView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        jsonRequestData = getIntent().getStringExtra(CMB_KEY);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required both for the auto-submit script and for the bridge; saving form
        // data and passwords is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);

        mBridge = new CMBMerchantJSBridge();
        // Page script reaches mBridge under this name; only callHandler carries
        // @JavascriptInterface, which API 17 and later require before a method can be called from
        // script.
        mWebView.addJavascriptInterface(mBridge, "CMBMerchantJSBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isContinue = false;

                CMBKeyboardFunc cmbKeyboard = new CMBKeyboardFunc(CMBPayActivity.this);
                // A fresh keyboard helper is made for each URL; when it returns true it has taken
                // the URL, and WebView must not load it.
                isContinue = cmbKeyboard.HandleUrlCall(mWebView, url);
                if (isContinue) {
                    return true;
                }
                else {
                    // A URL containing f=cmbbankreturnnotify marks the bank's return step, so the
                    // screen finishes and the method falls through to return true, keeping WebView
                    // from loading it.
                    if (!TextUtils.isEmpty(url) && url.contains("f=cmbbankreturnnotify")) {
                        finish();
                    }
                    else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The local form page shows its own title first, and each bank page then replaces
                // it.
                mTvTitle.setText(mWebView.getTitle());
            };
        });
        // 请求数据放入单引号属性值前先做 HTML 转义
        String html = "<!DOCTYPE html>" + "<html><head><meta charset='utf-8'><title>一网通支付</title></head><body>"
                + "<form id='cmb_pay' action='https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay' method='post' >"
                + "<input type='hidden' name='jsonRequestData' value='"
                + (jsonRequestData == null ? null : TextUtils.htmlEncode(jsonRequestData)) + "' />"
                + "</form><script type='text/javascript'>" + "document.forms['cmb_pay'].submit();"
                + "</script></body></html>";

        // The page has no base URL of its own, so the form's absolute https action decides where
        // the POST goes.
        mWebView.loadData(html, "text/html; charset=UTF-8", "utf-8");
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller, whatever the payment reached.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    // js回调接口，提供给webview调用
    private class CMBMerchantJSBridge {

        /**
         * Holds the JSON most recently sent with initCmbSignNetPay; it is null until then, and a
         * parse failure keeps the previous value.
         */
        private JSONObject mJSONObject;

        @JavascriptInterface
        public void callHandler(String functionName, String jsonParams) {
            if ("initCmbSignNetPay".equals(functionName)) {
                // 支付平台返回值
                try {
                    mJSONObject = new JSONObject(jsonParams);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * 获取支付状态，无返回值或未知状态时为 -8888
         */
        public int getPayStatus() {
            // For example, pay_status 1 gives 1, while pay_status 3, a missing key (optString
            // returns an empty string) or no stored JSON all give -8888.
            int payStatus = 0;
            if (mJSONObject != null) {
                String pay_status = mJSONObject.optString("pay_status");
                switch (pay_status) {
                case "0":
                    payStatus = 0;
                    break;
                case "1":
                    payStatus = 1;
                    break;
                case "2":
                    payStatus = 2;
                    break;
                default:
                    payStatus = -8888;
                    break;
                }
            }
            else {
                payStatus = -8888;
            }
            return payStatus;
        }
    }
}
