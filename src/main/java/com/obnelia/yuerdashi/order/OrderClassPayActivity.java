/*
 * Runs payment for a course order: it reads the order id and consult type from the intent, posts
 * them to the payment-info endpoint and shows the returned CoursePayOrder. The coupon and
 * reservation-card pickers return through onActivityResult, which writes the new ids and amounts
 * onto that order and calls updateMoney to recompute the amount due with BigDecimal. Submit
 * dispatches on mCurSelcted to the WeChat, Alipay or CMB flow, and each one first fetches signed
 * order data from the server. WeChat and Alipay results arrive as EventBus events, and CMB results
 * arrive through onActivityResult; a successful result leads to openOrderDetailsActivity. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, so the event handlers
 * work only while it is alive.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.extras.sns.config.SnsConfig;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.ExceptionManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.CoursePayOrder;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;
import com.obnelia.yuerdashi.payment.CMBPayActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;
import com.obnelia.yuerdashi.wechatalipay.PayResult;
import com.obnelia.yuerdashi.wechatalipay.WechatAlipayUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

/**
 * Handles its own clicks: setListener points the back button, the coupon row, the card row, the
 * three payment rows and the submit button at onClick.
 */
public class OrderClassPayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlAppointment, mLlCoupon, mLlPay, mLlBottom_1, mLlCMBPay, mLlAliPay, mLlWechatPay, mLlBottom_2,
            mLlBut, mLlContent;
    private TextView mTvTitle, mTvFontTottom_1, mTvPriceBottom_1, mTvOrderPriceBottom, mTvFontTottom_2,
            mTvPriceBottom_2, mTvTotalPrice, mTvOverDue, mBtnSubmit, mTvCouponPrice, mTvAppointmentPrice;
    private ImageView mIvBack, mIvWechatIcon, mIvAlipayIcon, mIvCMBPayIcon;
    private TextView mTvOrderPrice, mTvExpertName;
    private ProgressBar mProgressBar;
    private boolean isOverDue;
    /**
     * Card deduction actually applied, capped at what remains after the coupon.
     * getCcardMoneyActual sets it each time setCouponAndAppointment runs, before the card rows
     * read it.
     */
    private BigDecimal mCardMoneyActual;

    /**
     * Kept as a string because the request builders take it as text.
     */
    private String mOrderId;
    private ExceptionManager mExceptionManager;
    /**
     * Order returned by the payment-info request. It is null until a load succeeds, and the
     * coupon, card and payment paths do nothing while it is null.
     */
    private CoursePayOrder mCoursePayOrder;
    private ProgressDialog mProgressDialog;
    /**
     * Request code for CMBPayActivity. Only non-OK results for it are acted on, by checking the
     * pay status on the server.
     */
    private final static int REQUEST_CODE_CMBPAY = 1;

    /**
     * Request codes for the coupon and card pickers. onActivityResult reads the picked values only
     * when the result is RESULT_OK and carries data.
     */
    private final static int SELECT_COUPON_REQUEST_CODE = 100, SELECT_CARD_REQUEST_CODE = 101;
    /**
     * Created by checkWeChatExit. The submit path calls that method before getWeChatOrder, so
     * weChatPay finds this set.
     */
    private IWXAPI wxApi;
    /**
     * Consult type from the intent, with -1 when it is absent. It is sent with the payment-info
     * request, and a value of 1 makes openOrderDetailsActivity open the class order details
     * instead of going back.
     */
    private int mType;

    /**
     * Selected payment method: -1 is none, 0 is WeChat, 1 is Alipay and 2 is CMB. displayData
     * preselects 0 after each load.
     */
    private int mCurSelcted = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the two onEventMainThread handlers that receive the WeChat and Alipay
        // results. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_order_pay);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvExpertName = (TextView) findViewById(R.id.tv_expert_name);
        mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);

        mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mTvCouponPrice = (TextView) findViewById(R.id.tv_coupon_price);

        mLlAppointment = (LinearLayout) findViewById(R.id.ll_appointment);
        mTvAppointmentPrice = (TextView) findViewById(R.id.tv_appointment_price);

        mLlPay = (LinearLayout) findViewById(R.id.ll_pay);
        mLlWechatPay = (LinearLayout) findViewById(R.id.rl_wechat_pay);
        mIvWechatIcon = (ImageView) findViewById(R.id.iv_wechat_icon);
        mLlAliPay = (LinearLayout) findViewById(R.id.rl_alipay);
        mIvAlipayIcon = (ImageView) findViewById(R.id.iv_alipay_icon);
        mLlCMBPay = (LinearLayout) findViewById(R.id.rl_cmbpay);
        mIvCMBPayIcon = (ImageView) findViewById(R.id.iv_cmbpay_icon);
        mTvOrderPriceBottom = (TextView) findViewById(R.id.tv_order_price_bottom);

        mLlBottom_1 = (LinearLayout) findViewById(R.id.ll_bottom_1);
        mTvFontTottom_1 = (TextView) findViewById(R.id.tv_font_bottom_1);
        mTvPriceBottom_1 = (TextView) findViewById(R.id.tv_price_bottom_1);

        mLlBottom_2 = (LinearLayout) findViewById(R.id.ll_bottom_2);
        mTvFontTottom_2 = (TextView) findViewById(R.id.tv_font_bottom_2);
        mTvPriceBottom_2 = (TextView) findViewById(R.id.tv_price_bottom_2);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mTvOverDue = (TextView) findViewById(R.id.tv_over_due);
        mBtnSubmit = (TextView) findViewById(R.id.btn_submit);
        mLlBut = (LinearLayout) findViewById(R.id.ll_but);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_orderdetails);

        // The exception view's refresh action reruns loadData, so a failed or empty load can be
        // retried from that view.
        mExceptionManager = new ExceptionManager(this, null);
        mExceptionManager.setListener(new ExceptionManager.OnExceptionListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mLlCoupon.setOnClickListener(this);
        mLlAppointment.setOnClickListener(this);
        mLlWechatPay.setOnClickListener(this);
        mLlAliPay.setOnClickListener(this);
        mLlCMBPay.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mTvTitle.setText(R.string.pay);

        Intent intent = getIntent();
        // getIntExtra falls back to -1, so an intent without orderId produces the string "-1", and
        // that string is still sent to the server.
        mOrderId = String.valueOf(intent.getIntExtra("orderId", -1));
        mType = intent.getIntExtra("ConsultType", -1);
        loadData();
    }

    /**
     * 显示数据
     */
    private void displayData() {
        // Resets the choice to WeChat on every load. setPaySelect does nothing if WeChat is
        // already selected.
        setPaySelect(0);
        mTvExpertName.setText(mCoursePayOrder.getCourseName());
        // The raw double is concatenated here, so 99.0 shows as "￥99.0". The paid total goes
        // through OrderUtile formatting instead.
        String cost = "￥" + mCoursePayOrder.getPrice();
        mTvOrderPrice.setText(cost);
        mTvOrderPriceBottom.setText(cost);
        // updateMoney also refreshes the coupon and card labels through setCouponAndAppointment.
        updateMoney();
    }

    private void loadData() {
        // The spinner shows and the submit bar is hidden until showOrHideExceptionView(2) makes
        // the bar visible again.
        mProgressBar.setVisibility(View.VISIBLE);
        mLlBut.setVisibility(View.INVISIBLE);
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("type", mType);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAYMENT_INFO, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (!TextUtils.isEmpty(content)) {
                    // Any non-empty body reveals the content, even when the status later turns out
                    // not to be 1.
                    showOrHideExceptionView(2);
                    Json4Object<CoursePayOrder> json4Object = Json4Object.fromJson(content, CoursePayOrder.class);
                    // Assigned before the status check, so a response with another status still
                    // replaces the order with whatever data it carries, which may be null.
                    mCoursePayOrder = json4Object.getData();
                    if ((json4Object.getStatus() == 1) && mCoursePayOrder != null) {
                        displayData();
                    } else {
                        // EnvUtil.tokenError gets the first chance to handle the status. The
                        // server message is toasted only when it returns false.
                        if (!EnvUtil.tokenError(OrderClassPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                            ToastUtils.show(OrderClassPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                } else {
                    // An empty body is treated as no data and shows the matching exception view.
                    showOrHideExceptionView(1);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A transport failure shows the no-network view. The retry listener set in
                // findViewById then reloads.
                showOrHideExceptionView(0);
            }

        });
    }

    /**
     * 改变布局显示
     *
     * @param state 0：网络错误 1：无数据 其他：显示内容
     */
    private void showOrHideExceptionView(int state) {
        // The spinner is hidden in every state.
        mProgressBar.setVisibility(View.GONE);
        if (state == 0) {
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (state == 1) {
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            // Only the content state brings back the submit bar that loadData hid.
            mLlBut.setVisibility(View.VISIBLE);
            mLlContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The branches follow setPaySelect's numbering: 0 is WeChat, 1 is Alipay and 2 is
                // CMB.
                if (mCurSelcted == -1) {
                    ToastUtils.show(this, "请选择支付类型", Toast.LENGTH_SHORT);
                } else if (mCurSelcted == 1) {
                    // Alipay and WeChat are first checked on the device. CMB goes straight to its
                    // server request.
                    if (checkAliExit()) {
                        getAliOrder(true);
                    } else {
                        ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                    }
                } else if (mCurSelcted == 0) {
                    // checkWeChatExit also assigns wxApi, which weChatPay needs later.
                    if (checkWeChatExit()) {
                        getWeChatOrder(true);
                    } else {
                        ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                    }
                } else if (2 == mCurSelcted) {
                    getCMBPaymentData();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_coupon:
                if (null != mCoursePayOrder) {
                    // A positive coupon id or the value -8888 opens the coupon picker, passing the
                    // current coupon and order ids. consultType is fixed at -1 here.
                    if (0 < mCoursePayOrder.getCouponId() || -8888 == mCoursePayOrder.getCouponId()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("consultType", -1);
                        bundle.putInt("couponId", mCoursePayOrder.getCouponId());
                        bundle.putInt("orderId", mCoursePayOrder.getOrderId());
                        IntentUtils.startActivityForResult(this, CouponSelectActivity.class, bundle, SELECT_COUPON_REQUEST_CODE);
                    } else if (0 == mCoursePayOrder.getCouponId()) {
                        NiftyDialogUtil.showPromptNiftyDialog(this, getString(R.string.is_to_use_coupons), getString(R.string.i_see), null);
                    } else {
                        NiftyDialogUtil.showPromptNiftyDialog(this, getString(R.string.coupons_during_the_activity_do_not_use), getString(R.string.i_see), null);
                    }
                }
                break;
            case R.id.ll_appointment:
                if (null != mCoursePayOrder) {
                    // The card picker opens only when the order reports a usable card. Otherwise a
                    // prompt is shown.
                    if (mCoursePayOrder.isUsableCard()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cardId", mCoursePayOrder.getCardId());
                        bundle.putInt("orderId", mCoursePayOrder.getOrderId());
                        IntentUtils.startActivityForResult(this, MyReservedCardListActivity.class, bundle, SELECT_CARD_REQUEST_CODE);
                    } else {
                        NiftyDialogUtil.showPromptNiftyDialog(this, getString(R.string.is_to_use_card), getString(R.string.i_see), null);
                    }
                }
                break;
            case R.id.rl_wechat_pay://微信支付
                setPaySelect(0);
                break;
            case R.id.rl_alipay:
                setPaySelect(1);
                break;
            case R.id.rl_cmbpay:
                setPaySelect(2);
                break;
            default:
                break;
        }
    }

    /**
     * 选择支付方式
     *
     * @param position 支付方式
     *                 0：微信 1：支付宝 2：招行
     */
    private void setPaySelect(int position) {
        // Choosing the current method again does nothing, and positions outside 0 to 2 change
        // nothing.
        if (mCurSelcted != position) {
            switch (position) {
                case 0:
                    mIvAlipayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                    mIvCMBPayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                    mIvWechatIcon.setBackgroundResource(R.mipmap.ic_selected);
                    mCurSelcted = 0;
                    break;
                case 1:
                    mIvWechatIcon.setBackgroundResource(R.mipmap.ic_unselect);
                    mIvCMBPayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                    mIvAlipayIcon.setBackgroundResource(R.mipmap.ic_selected);
                    mCurSelcted = 1;
                    break;
                case 2:
                    mIvWechatIcon.setBackgroundResource(R.mipmap.ic_unselect);
                    mIvAlipayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                    mIvCMBPayIcon.setBackgroundResource(R.mipmap.ic_selected);
                    mCurSelcted = 2;
                    break;
                default:
                    break;
            }
        }
    }

    private void showProgressDialog() {
        // Created once and then reused. It is cancelable, so the user can close it while a request
        // is still pending.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Skips dismissal while the activity is finishing, or when the dialog was never created or
        // is not showing.
        if (!this.isFinishing() && null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 获取支付宝订单信息
     *
     * @param pay 是否启动支付功能
     */
    public void getAliOrder(final boolean pay) {
        // Without a loaded order no request is sent and the tap has no effect.
        if (null != mCoursePayOrder) {
            showProgressDialog();
            // Sends the order id together with the current coupon and card ids as strings, so the
            // choices made on this screen go along with the request.
            RequestBiz.getAliOrderInfo(mOrderId, String.valueOf(mCoursePayOrder.getCouponId()), String.valueOf(mCoursePayOrder.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    // A null body only closes the dialog.
                    if (null != content) {
                        Json4Object<AliOrderInfo> json4Object = Json4Object.fromJson(content, AliOrderInfo.class);
                        // Status 1 with data starts Alipay only when pay is true. With pay false,
                        // a successful response changes nothing on screen.
                        if (json4Object.getStatus() == 1) {
                            AliOrderInfo aliOrderInfo = json4Object.getData();
                            if (null != aliOrderInfo && pay) {
                                aliPay(aliOrderInfo);
                            }
                        } else if (pay && (json4Object.getStatus() == 2)) {
                            openOrderDetailsActivity();
                            ToastUtils.show(OrderClassPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            // Any other status reloads the order info, unless tokenError has
                            // already handled it, so the screen reflects the server's current
                            // state.
                            if (!EnvUtil.tokenError(OrderClassPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                loadData();
                                ToastUtils.show(OrderClassPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    // The toast uses the application context and appears only when pay is true.
                    if (pay)
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }


    private void aliPay(AliOrderInfo aliOrderInfo) {
        // The order string is built and signed by WechatAlipayUtil. The signature is URL-encoded
        // and appended in quotes, followed by the sign-type parameter.
        String orderInfo = WechatAlipayUtil.getOrderInfo(aliOrderInfo);
        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + WechatAlipayUtil.getSignType();
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // goes back through EventBus to onEventMainThread(PayResult) on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderClassPayActivity.this);
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                EventBus.getDefault().post(payResult);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public boolean checkAliExit() {
        // The Alipay SDK's account check decides this. A false result makes the submit path show
        // the not-installed toast.
        PayTask payTask = new PayTask(this);
        return payTask.checkAccountIfExist();
    }

    public boolean checkWeChatExit() {
        // Recreates wxApi with the configured app id on every call, so weChatPay always uses the
        // instance from the latest check.
        wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }

    /**
     * 获取微信支付详细信息接口
     *
     * @param pay 是否启动支付功能
     */
    public void getWeChatOrder(final boolean pay) {
        if (null != mCoursePayOrder) {
            showProgressDialog();
            // Same request shape and status handling as getAliOrder, except that the status-1
            // branch passes the data to weChatPay.
            RequestBiz.getWechatOrderInfo(mOrderId, String.valueOf(mCoursePayOrder.getCouponId()), String.valueOf(mCoursePayOrder.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    if (null != content) {
                        Json4Object<WeChatOrderInfo> json4Object = Json4Object.fromJson(content, WeChatOrderInfo.class);
                        if (json4Object.getStatus() == 1) {
                            WeChatOrderInfo weChatOrderInfo = json4Object.getData();
                            if (null != weChatOrderInfo && pay) {
                                weChatPay(weChatOrderInfo);
                            }
                        } else if (pay && (json4Object.getStatus() == 2)) {
                            // When pay is true, status 2 opens the order details and toasts the
                            // server message, the same as in the Alipay flow.
                            openOrderDetailsActivity();
                            ToastUtils.show(OrderClassPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            // Other statuses reload the order info unless tokenError has already
                            // handled them.
                            if (!EnvUtil.tokenError(OrderClassPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                loadData();
                                ToastUtils.show(OrderClassPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    // The network-error toast appears only when pay is true.
                    if (pay)
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void weChatPay(WeChatOrderInfo weChatOrderInfo) {
        // wxApi is set only by checkWeChatExit. If it is null, the network-error toast is shown
        // and no payment starts.
        if (null != wxApi) {
            // Brings up WeChat before WechatAlipayUtil.payByWechat sends the payment request.
            wxApi.openWXApp();
            WechatAlipayUtil.payByWechat(this, weChatOrderInfo);
        } else {
            ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 微信支付结果
     */
    public void onEventMainThread(BaseResp event) {
        // Only ERR_OK leads to the order details. Every other code, including a user cancel,
        // leaves the user on this screen.
        if (null != event) {
            switch (event.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    openOrderDetailsActivity();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 支付宝支付结果
     */
    public void onEventMainThread(PayResult event) {
        if (null != event) {
            // Either of the two accepted status strings opens the order details. Any other status
            // leaves the screen unchanged.
            String resultStatus = event.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                openOrderDetailsActivity();
            }
        }
    }

    /**
     * 获取招行支付信息
     */
    public void getCMBPaymentData() {
        // Without a loaded order no CMB request is made.
        if (null != mCoursePayOrder) {
            showProgressDialog();
            // The coupon id is sent under the dcid key, next to the order and card ids.
            RequestParams params = new RequestParams();
            params.put("orderId", mOrderId);
            params.put("dcid", mCoursePayOrder.getCouponId());
            params.put("cardId", mCoursePayOrder.getCardId());
            AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (1 == baseStatu.getStatus()) {
                        // The dialog is shown again while CMBPayActivity opens. checkPayStatus
                        // hides it when that activity returns without RESULT_OK.
                        showProgressDialog();
                        Bundle bundle = new Bundle();
                        // Forwards the jsonRequestData string from the response data to
                        // CMBPayActivity.
                        bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
                        IntentUtils.startActivityForResult(OrderClassPayActivity.this, CMBPayActivity.class, bundle, REQUEST_CODE_CMBPAY);
                    } else if (2 == baseStatu.getStatus()) {
                        openOrderDetailsActivity();
                        ToastUtils.show(OrderClassPayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        // Other statuses reload the order info unless tokenError has already
                        // handled them.
                        if (!EnvUtil.tokenError(OrderClassPayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            loadData();
                            ToastUtils.show(OrderClassPayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    // Unlike the Alipay and WeChat flows there is no pay flag, so a failure always
                    // shows the toast.
                    ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 检查支付状态
     */
    private void checkPayStatus() {
        // Runs when CMBPayActivity returns without RESULT_OK, and asks the server for this order's
        // pay status.
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Closes the dialog that getCMBPaymentData reopened before starting
                // CMBPayActivity.
                hideProgressDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (1 == baseStatu.getStatus()) {
                    // payStatus defaults to false when it is missing, so only an explicit true
                    // moves on to the order details.
                    if (baseStatu.getData().optBoolean("payStatus", false)) {
                        openOrderDetailsActivity();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure the dialog is closed and the user stays here without a message.
                hideProgressDialog();
            }
        });
    }

    /**
     * 打开订单详情
     */
    private void openOrderDetailsActivity() {
        // Consult type 1 opens OrderDetailsClassActivity with this order's id and finishes this
        // screen. Every other type behaves like pressing back.
        if (mType == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", mCoursePayOrder.getOrderId());
            IntentUtils.startActivityForResult(OrderClassPayActivity.this, OrderDetailsClassActivity.class, bundle, 0);
            finish();
        } else {
            onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics times page sessions from the paired onResume and onPause calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the session is closed.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity. It mirrors the register call in
        // onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing extra becomes id 0 and amount 0, which updateMoney treats as no deduction from
        // that source.
        if (Activity.RESULT_OK == resultCode) {
            if (SELECT_COUPON_REQUEST_CODE == requestCode && data != null) {
                // Overwrites the loaded order in place, so later payment requests send the newly
                // picked coupon id.
                mCoursePayOrder.setCouponId(data.getIntExtra("couponId", 0));
                mCoursePayOrder.setCouponValue(data.getDoubleExtra("couponValue", 0));
                updateMoney();
            } else if (SELECT_CARD_REQUEST_CODE == requestCode && data != null) {
                // The picked card id and amount replace the old ones on the order, and the
                // following updateMoney redraws the total.
                mCoursePayOrder.setCardId(data.getIntExtra("cardId", 0));
                mCoursePayOrder.setCardMoney(data.getDoubleExtra("cardMoney", 0));
                updateMoney();
            } else if (Constant.REQUEST_CODE_AGAIN_SELECT_TIME == requestCode) {

            }
        } else {
            // Any non-OK result for the CMB request triggers a status check on the server.
            if (REQUEST_CODE_CMBPAY == requestCode) {
                checkPayStatus();//检查订单支付状态
            }
        }

    }

    /**
     * 更新价格
     */
    private void updateMoney() {
        if (null != mCoursePayOrder) {
            // Double.toString keeps the printed decimal, so 0.1 stays exactly 0.1 rather than the
            // long binary expansion that new BigDecimal(double) would produce.
            BigDecimal money = new BigDecimal(Double.toString(mCoursePayOrder.getPrice()));
            // Example: price 100 with coupon 30 and card 50 leaves 20 due. With card 80 it reaches
            // -10, so the total shows 0 and the payment section is hidden.
            if (0 < mCoursePayOrder.getCouponId() || 0 < mCoursePayOrder.getCardId()) {
                BigDecimal couponMoney = new BigDecimal(Double.toString(mCoursePayOrder.getCouponValue()));
                BigDecimal cardMoney = new BigDecimal(Double.toString(mCoursePayOrder.getCardMoney()));
                BigDecimal subtract = money.subtract(couponMoney).subtract(cardMoney);//计算价格
                if (subtract.compareTo(new BigDecimal(0)) > 0) {
                    mLlPay.setVisibility(View.VISIBLE);
                    splitMomey(subtract);
                } else {
                    splitMomey(new BigDecimal(0));
                    mLlPay.setVisibility(View.GONE);
                }
            } else {
                // With no deductions the full price is shown, and a price that is not above zero
                // hides the payment section.
                if (money.compareTo(new BigDecimal(0)) > 0) {
                    mLlPay.setVisibility(View.VISIBLE);
                } else {
                    mLlPay.setVisibility(View.GONE);
                }
                splitMomey(money);
            }
            // The coupon and card labels are refreshed after every recalculation.
            setCouponAndAppointment();
        }
    }

    /**
     * 设置优惠券和预约卡
     */
    private void setCouponAndAppointment() {
        if (null != mCoursePayOrder) {
            /**
             * 优惠券
             */
            if (0 < mCoursePayOrder.getCouponId()) {//不为空
                mTvCouponPrice.setText("-￥" + OrderUtile.getDecimalFormat(mCoursePayOrder.getCouponValue()));
                mTvCouponPrice.setTextColor(Color.parseColor("#f37857"));
                mTvCouponPrice.setBackgroundResource(R.color.transparent);
            } else if (-8888 == mCoursePayOrder.getCouponId()) {
                mTvCouponPrice.setText(getString(R.string.available));
                mTvCouponPrice.setTextColor(Color.parseColor("#f37857"));
                mTvCouponPrice.setBackgroundResource(R.drawable.bg_red_bubble);
            } else {
                mTvCouponPrice.setText(getString(R.string.no_available));
                mTvCouponPrice.setTextColor(Color.parseColor("#cccccc"));
                mTvCouponPrice.setBackgroundResource(R.drawable.shape_ccc_pay_but_bg);
            }
            // Must run before the card rows below, which display mCardMoneyActual.
            getCcardMoneyActual();
            /**
             * 预约卡
             */
            if (mCoursePayOrder.isUsableCard()) {
                if (0 < mCoursePayOrder.getCardId()) {
                    mTvAppointmentPrice.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
                    mTvAppointmentPrice.setTextColor(Color.parseColor("#f37857"));
                    mTvAppointmentPrice.setBackgroundResource(R.color.transparent);
                } else {
                    mTvAppointmentPrice.setText(getString(R.string.available));
                    mTvAppointmentPrice.setTextColor(Color.parseColor("#f37857"));
                    mTvAppointmentPrice.setBackgroundResource(R.drawable.bg_red_bubble);
                }
            } else {
                mTvAppointmentPrice.setText(getString(R.string.no_available));
                mTvAppointmentPrice.setTextColor(Color.parseColor("#cccccc"));
                mTvAppointmentPrice.setBackgroundResource(R.drawable.shape_ccc_pay_but_bg);
            }

            /**
             * 显示优销劵和预约卡的抵扣金额
             */
            if (0 < mCoursePayOrder.getCouponId() && 0 < mCoursePayOrder.getCouponValue()) {
                mLlBottom_1.setVisibility(View.VISIBLE);
                mTvFontTottom_1.setText(getString(R.string.coupons_deduction));
                mTvPriceBottom_1.setText("-￥" + OrderUtile.getDecimalFormat(mCoursePayOrder.getCouponValue()));
                if (0 < mCoursePayOrder.getCardId()) {
                    mLlBottom_2.setVisibility(View.VISIBLE);
                    mTvFontTottom_2.setText(getString(R.string.appointment_card_deduction));
                    mTvPriceBottom_2.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
                } else {
                    mLlBottom_2.setVisibility(View.INVISIBLE);
                }
            }else if (0 < mCoursePayOrder.getCardId()) {
                mLlBottom_1.setVisibility(View.VISIBLE);
                mTvFontTottom_1.setText(getString(R.string.appointment_card_deduction));
                mTvPriceBottom_1.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
                mLlBottom_2.setVisibility(View.INVISIBLE);
            } else {
                mLlBottom_1.setVisibility(View.INVISIBLE);
                mLlBottom_2.setVisibility(View.INVISIBLE);
            }
        }
    }

    //预约卡实际扣款
    private void getCcardMoneyActual() {
        // Caps the card deduction at what is left after the coupon. Example: price 100 and coupon
        // 30 leave 70, so a card of 50 gives 50, a card of 80 gives 70, and a coupon of 120 gives
        // 0.
        BigDecimal money = new BigDecimal(Double.toString(mCoursePayOrder.getPrice()));
        BigDecimal couponMoney = new BigDecimal(Double.toString(mCoursePayOrder.getCouponValue()));
        BigDecimal totalMomey = money.subtract(couponMoney);
        if (totalMomey.compareTo(new BigDecimal(0)) <= 0) {
            mCardMoneyActual =  new BigDecimal(0);
        } else {
            BigDecimal cardMoney = new BigDecimal(Double.toString(mCoursePayOrder.getCardMoney()));
            BigDecimal tract = totalMomey.subtract(cardMoney);
            if (tract.compareTo(new BigDecimal(0)) >= 0) {
                mCardMoneyActual = cardMoney;
            } else {
                mCardMoneyActual = totalMomey;
            }
        }
    }

    private void splitMomey(BigDecimal sMomey) {
        // Formats the amount with OrderUtile and writes it as the paid total at the bottom of the
        // screen.
        String format = OrderUtile.getDecimalFormat(sMomey);
        mTvTotalPrice.setText("实付款:￥" + format);
    }
}
