/*
 * Shows a membership-service detail page in a web view and turns the page's custom-scheme links
 * into native actions. init reads the "id" and "url" extras and loads the url with cookies synced.
 * SampleWebViewClient switches between the loading hint, the page and a no-network hint, and its
 * callbacks share mStatusCode to do so. A contactCS link opens a dial confirmation, and a buyGoods
 * link starts submitOrder, which posts an order and opens the payment screen with the returned
 * order id; other links go to URIUtils. A tap on the error hint, or an Account event on the
 * EventBus, reloads the same url.
 */
package com.obnelia.yuerdashi.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.URIUtils;
import com.obnelia.yuerdashi.utils.UShare;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 会员服务-详情页
 */
public class VipServiceDetailsActivity extends BaseAppCompatActivity {
    /**
     * Page address from the "url" extra; the retry hint and onEventMainThread reload this same
     * value.
     */
    private String mUrl = "";
    /**
     * Item id from the "id" extra, 0 when the extra is absent; the share button sends it to UShare
     * to fetch this item's share info.
     */
    private int id = 0;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private BaseWebView mWebView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Outcome of the current load. onPageStarted resets it to 200, onReceivedError sets it to the
     * WebView error code, and onPageFinished reads it so that a failed load keeps the no-network
     * hint instead of showing the page.
     */
    private int mStatusCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive Account events, and onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_vip_service_details);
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
                // The progress bar stays visible until the share-info request answers. Both
                // callbacks hide it, and only a success opens the share sheet.
                mProgressBar.setVisibility(View.VISIBLE);
                UShare.getShareInfo(UShare.TYPE_VIP_DETAIL, id, new UShare.UShareListener() {
                    @Override
                    public void onSuccess(int statusCode, UShare.UShareBean data) {
                        mProgressBar.setVisibility(View.GONE);
                        UShare.openShare(VipServiceDetailsActivity.this, data);
                    }

                    @Override
                    public void onFailure(String responseString) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry from the no-network hint reloads the same url and syncs the cookies again.
                mWebView.syncCookieAndLoadUrl(mUrl);
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("商品详情");
        id = getIntent().getIntExtra("id", 0);
        mUrl = getIntent().getStringExtra("url");
        // Caching is off, so each load, including retries and reloads after an Account event,
        // fetches the page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new SampleWebViewClient() );
        mWebView.syncCookieAndLoadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The EventBus registration is removed before the web view is destroyed, so later Account
        // events do not start a reload on it.
        mWebView.destroy();
    }

    /**
     * Each load starts by showing the loading hint. An error hides the web view and shows the
     * no-network hint, and a finish with no recorded error reveals the web view.
     */
    private class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mExceptionManager.showFirstLoadingDetail();
            // Clears the error from an earlier load, so a retry that succeeds can reveal the page
            // in onPageFinished.
            mStatusCode = 200;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            // If an error was recorded for this load, mStatusCode is no longer 200, so the error
            // hint stays and the web view remains hidden.
            if (null != mWebView && mStatusCode == 200){
                mWebView.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // WebViewClient error codes are negative constants, so any recorded error differs from
            // 200.
            mStatusCode = errorCode;
            mProgressBar.setVisibility(View.GONE);
            if (null != mWebView){
                mWebView.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView this class handled the url and the WebView must not
            // load it; false lets it load normally.
            boolean isDispatch = false;
            if (url.startsWith("parentingmaster4user://contactCS/") && url.contains("?workTime=")) {
                // With "…/contactCS/12345?workTime=9-18", this gives "12345". Only a '/' before
                // the '?' is used, so the workTime part does not affect the phone.
                final String phone = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
                // 10 is the length of "?workTime=", so workTime is everything after it, e.g.
                // "9-18" in "…?workTime=9-18". It is URL-decoded as UTF-8 before it is shown in
                // the dialog.
                String workTime = url.substring(url.indexOf("?workTime=") + 10, url.length());
                // An empty phone, as in "…/contactCS/?workTime=9-18", shows no dialog, but the url
                // is still consumed.
                if (!TextUtils.isEmpty(phone)) {
                    try {
                        AppDialogBuilder.showConfirmDialog2(VipServiceDetailsActivity.this,
                                "联系客服", "" + phone + "\n（上班时间：" + URLDecoder.decode(workTime, "UTF-8") + "）", "取消", "呼叫", null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still places the call.
                                        Uri uri = Uri.parse("tel:" + phone);
                                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                                        IntentUtils.startActivity(VipServiceDetailsActivity.this, it);
                                    }
                                });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                isDispatch = true;
            } else if (url.startsWith("parentingmaster4user://buyGoods/")) {
                // The goods id is the text after the last '/', e.g. "…/buyGoods/88" gives "88",
                // and it is sent as a string. This local id hides the activity's id field.
                String id = url.substring(url.lastIndexOf("/") + 1);
                submitOrder(id);
                isDispatch = true;
            }else{
                // Any other url goes to URIUtils, and its return value decides whether the web
                // view loads the url itself.
                isDispatch = URIUtils.dispatchByUrl(VipServiceDetailsActivity.this, view, url);
            }
            return isDispatch;
        }
    }

    /**
     * 提交订单
     */
    public void submitOrder(String id) {
        //判断登录状态
        if (!AccountUtils.isLogin(this)) {
            // With no login, the login screen opens and no order is posted, so the user has to tap
            // buy again after logging in.
            IntentUtils.startActivity(this, LoginActivity.class, null);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);
            //提示框
            final AppProgressDialog dialog = new AppProgressDialog(this);
            dialog.setMessage("正在提交中...");
            dialog.setCancelable(true);
            // The request is posted before the dialog is shown. Its handle is kept so that
            // cancelling the dialog can cancel the request.
            final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_CHILD_VIP_ORDER, requestParams, null, new StringHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    dialog.dismiss();
                    Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(responseString, OrderByNoPay.class);
                    // Success needs status 1 and a data object. The order id from that data is
                    // passed to the payment screen under "orderId".
                    if (json4Object != null && 1 == json4Object.getStatus() && json4Object.getData() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderId", json4Object.getData().getOrderId());
                        IntentUtils.startActivity(VipServiceDetailsActivity.this, CommonPayActivity.class, bundle);
                    } else {
                        // EnvUtil.tokenError is checked first. The prompt below appears only when
                        // it returns false, or when no JSON could be parsed.
                        if (json4Object == null || !EnvUtil.tokenError(VipServiceDetailsActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                            String status;
                            // A non-empty server message is shown; otherwise a fixed failure text
                            // is used.
                            if (json4Object != null && !("").equals(json4Object.getMsg())) {
                                status = json4Object.getMsg();
                            } else {
                                status = "提交预约订单失败,稍候重试！";
                            }
                            NiftyDialogUtil.showPromptNiftyDialog(VipServiceDetailsActivity.this, status, "我知道了", null);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    dialog.dismiss();
                    ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog also cancels the pending order request.
                    requestHandle.cancel(true);
                }
            });
            dialog.show();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Account. A non-null account reloads
     * the page with cookies synced again, so the page shows the current login.
     */
    public void onEventMainThread(Account account) {
        if (null != account && null != mWebView){
            mWebView.syncCookieAndLoadUrl(mUrl);
        }
    }
}
