/*
 * Drives the payment screen for one consultation order. The order id and consult type from the
 * launching Intent go to the server, and the returned OrderDetails is rendered as prices, coupon
 * and appointment-card deductions, and a choice of WeChat, Alipay or CMB payment. Submitting asks
 * the server for a payload for the chosen channel and hands it to that channel. Results arrive
 * through EventBus (BaseResp for WeChat, PayResult for Alipay) or through onActivityResult
 * followed by a status query (CMB). mOrderDetails is the shared state: loadData sets it, coupon
 * and card results change it, and pricing and every payment request read it; success leads to
 * openOrderDetailsActivity, which closes this screen.
 */
package com.obnelia.yuerdashi.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.home.ExpertAddressListActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.OrderDetails;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;
import com.obnelia.yuerdashi.payment.CMBPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wechatalipay.PayResult;
import com.obnelia.yuerdashi.wechatalipay.WechatAlipayUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for CMBPayActivity; onActivityResult runs checkPayStatus for it whenever the
     * returned result code is not RESULT_OK.
     */
    private final int REQUEST_CODE_CMBPAY = 1;

    /**
     * Created only in checkWeChatExit, so weChatPay depends on the submit path having run that
     * check first.
     */
    private IWXAPI wxApi; 	// 微信API

    /**
     * Request codes that let onActivityResult tell a coupon selection from an appointment-card
     * selection.
     */
    private final int SELECT_COUPON_REQUEST_CODE = 100;
    private final int SELECT_CARD_REQUEST_CODE = 101;

    private HintViewManager mExceptionManager; // 异常时视图管理类

    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mTvExpertName;
    private TextView mTvOrderPrice;
    private LinearLayout mLlCoupon;
    private TextView mTvCouponPrice;
    private LinearLayout mLlAppointment;
    private TextView mTvAppointmentPrice;
    private LinearLayout mLlPay;
    private LinearLayout mLlWechatPay;
    private ImageView mIvWechatIcon;
    private LinearLayout mLlAliPay;
    private ImageView mIvAlipayIcon;
    private LinearLayout mLlCMBPay;
    private ImageView mIvCMBPayIcon;
    private TextView mTvOrderPriceBottom;
    private LinearLayout mLlBottom_1;
    private TextView mTvFontTottom_1;
    private TextView mTvPriceBottom_1;
    private LinearLayout mLlBottom_2;
    private TextView mTvFontTottom_2;
    private TextView mTvPriceBottom_2;
    private TextView mTvTotalPrice;
    private TextView mTvOverDue;
    private TextView mBtnSubmit;
    private LinearLayout mLlBut;
    private LinearLayout mLlContent;
    private ProgressBar mProgressBar;

    /**
     * Changed only through setPaySelect; displayData moves it from -1 to 0, so once details are
     * shown a channel is always selected.
     */
    private int mCurSelcted = -1;   // 保留当前选择的支付方式 -1为未选择任何支付方式，0　微信，　1　支付宝，２招行一网通
    /**
     * Only computed for consult type 1; when true, the submit button just goes back instead of
     * paying.
     */
    private boolean isOverDue;   // 标识订单是否过期

    private OrderDetails mOrderDetails;  // 订单信息
    private String mOrderId;      // 订单ID
    private int mConsultType;   // 咨询类型
    /**
     * Card deduction capped at what is left after the coupon; recomputed by getCcardMoneyActual
     * before each display of card amounts.
     */
    private BigDecimal mCardMoneyActual;  // 预约卡实际减免金额

    /**
     * Created lazily and reused by every payment and status request, so show/hide calls from
     * different requests act on the same dialog.
     */
    private ProgressDialog mProgressDialog;      // 提示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the onEventMainThread handlers to receive payment results; onDestroy
        // unregisters so a finished screen no longer gets events.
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
        // Shows loading, no-network and no-data states over the content; its retry click reissues
        // the details request.
        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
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
        mOrderId = intent.getStringExtra("orderId");
        // Defaults to -1 when the extra is missing; the value is sent unchanged as the consultType
        // request parameter.
        mConsultType = intent.getIntExtra("ConsultType", -1);
        // The loading view is shown before the first request; showOrHideExceptionView replaces it
        // once a response or failure arrives.
        mExceptionManager.showFirstLoadingDetail();
        loadData();
    }

    /************************************  数据功能  ************************************/

    private void displayData() {
        // Resets the channel to WeChat on every successful load, including reloads after a payment
        // error, even if another channel was picked before.
        setPaySelect(0);   // 默认为微信支付
        Expert orderExpert = mOrderDetails.getExpert();
        if (null != orderExpert) {
            String consultStr = "";
            // Types 4, 3 and 1 get a label; any other type leaves the label empty, so the title
            // ends with the expert name and the dash.
            switch (mOrderDetails.getConsultType()){
                case 4:
                    consultStr = "电话咨询";
                    break;
                case 3:
                    consultStr = "图文咨询";
                    break;
                case 1:
                    consultStr = "见面咨询";
                    break;
                default:
                    break;
            }
            mTvExpertName.setText(orderExpert.getExpertName() + "专家 － " + consultStr);
        }

        // 判断见面咨询时间是否已过期
        if (mOrderDetails.getConsultType() == 1) {
            // The start time is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and compared with
            // the current clock in milliseconds; any time already past marks the order overdue.
            isOverDue = System.currentTimeMillis() > TimeUtils.stringToLong(mOrderDetails.getStartTime(), "yyyy-MM-dd HH:mm:ss") ? true : false;
            if (isOverDue) {
                mTvOverDue.setVisibility(View.VISIBLE);// 设置过期文字提示
                mBtnSubmit.setText(getString(R.string.ok)); // 设置按钮文字
            }
        }
        // The raw cost string is shown with a ￥ prefix in both the header and the bottom summary;
        // updateMoney then works out the amount actually payable.
        String cost = "￥" + mOrderDetails.getCost();
        mTvOrderPrice.setText(cost);
        mTvOrderPriceBottom.setText(cost);
        updateMoney();
    }

    /**
     * Fetches order details. The button bar is hidden until a non-empty response arrives. Status 1
     * with data either displays the order (order state 1) or redirects to the details screen (any
     * other state). Other statuses are first offered to EnvUtil.tokenError and otherwise shown as
     * a toast. An empty body shows the no-data view, and a transport failure shows the no-network
     * view.
     */
    private void loadData() {
        mLlBut.setVisibility(View.INVISIBLE);
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("consultType", mConsultType);
        AsyncDownloadUtils.getJsonByPost(
                UserInterface.ORDER_DETAILS_NEW, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        if (!TextUtils.isEmpty(content)) {
                            // Content is revealed before the status is checked, so an error status
                            // still leaves the content area and buttons visible alongside the
                            // toast.
                            showOrHideExceptionView(2);
                            Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
                            mOrderDetails = json4Object.getData();
                            if (json4Object.getStatus() == 1 && null != mOrderDetails) {
                                if (mOrderDetails.getOrderState() != 1) {
                                    openOrderDetailsActivity();
                                }else{
                                    displayData();
                                }
                            } else {
                                if (!EnvUtil.tokenError(OrderPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                    ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            showOrHideExceptionView(1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        showOrHideExceptionView(0);
                    }
                });
    }

    /**
     * State 0 shows no-network, 1 shows no-data, and any other value shows the content and button
     * bar. The progress bar is hidden in every case, which is why callers that reload set it
     * visible again.
     */
    private void showOrHideExceptionView(int state) {
        mProgressBar.setVisibility(View.GONE);
        if (state == 0) {   // 网络错误
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (state == 1) {
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mLlBut.setVisibility(View.VISIBLE);
            mLlContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes clicks on back, the three channel rows, submit, the coupon row and the
     * appointment-card row; ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_wechat_pay:
                setPaySelect(0);
                break;
            case R.id.rl_alipay:
                setPaySelect(1);
                break;
            case R.id.rl_cmbpay:
                setPaySelect(2);
                break;
            case R.id.btn_submit:
                // Submit is ignored until details have loaded, because every payment request reads
                // coupon and card ids from mOrderDetails.
                if (null == mOrderDetails) {
                    break;
                }
                // Only order state 1 can be paid here; any other state, or an overdue type-1
                // order, just leaves the screen.
                if (1 == mOrderDetails.getOrderState()) {
                    if (isOverDue) {
                        onBackPressed();
                        return;
                    }
                    if (mCurSelcted == -1) {
                        ToastUtils.show(OrderPayActivity.this, "请选择支付类型", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Alipay and WeChat each check for their app before asking the server for a
                    // payload; the WeChat check also creates wxApi, which weChatPay needs. CMB has
                    // no such check.
                    if (mCurSelcted == 1) {
                        if (checkAliExit()) {
                            getAliOrder(true);
                        } else {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                        }
                    } else if (mCurSelcted == 0) {
                        if (checkWeChatExit()) {
                            getWeChatOrder(true);
                        } else {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                        }
                    }else if(2 == mCurSelcted){
                        getCMBPaymentData();
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.ll_coupon:
                if (mOrderDetails != null) {
                    // A coupon id above 0, or the value -8888, opens the selector with the current
                    // coupon id. An id of 0 shows one prompt, and any other negative id shows a
                    // different prompt.
                    if (mOrderDetails.getCouponId() > 0 || -8888 == mOrderDetails.getCouponId()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("consultType", mConsultType);
                        bundle.putInt("couponId", mOrderDetails.getCouponId());
                        bundle.putInt("orderId", mOrderDetails.getOrderId());
                        IntentUtils.startActivityForResult(OrderPayActivity.this, CouponSelectActivity.class, bundle, SELECT_COUPON_REQUEST_CODE);
                    } else if (mOrderDetails.getCouponId() == 0) {
                        NiftyDialogUtil.showPromptNiftyDialog(OrderPayActivity.this, getString(R.string.is_to_use_coupons), getString(R.string.i_see), null);
                    } else {
                        NiftyDialogUtil.showPromptNiftyDialog(this, getString(R.string.coupons_during_the_activity_do_not_use), getString(R.string.i_see), null);
                    }
                }
                break;
            case R.id.ll_appointment:
               if (mOrderDetails != null) {
                    // The card picker opens only when the order reports a usable card; otherwise a
                    // prompt explains it cannot be used.
                    if (mOrderDetails.isUsableCard()) {
                       Bundle bundle = new Bundle();
                       bundle.putInt("cardId", mOrderDetails.getCardId());
                       bundle.putInt("orderId", mOrderDetails.getOrderId());
                       IntentUtils.startActivityForResult(OrderPayActivity.this, MyReservedCardListActivity.class, bundle, SELECT_CARD_REQUEST_CODE);
                   } else {
                       NiftyDialogUtil.showPromptNiftyDialog(OrderPayActivity.this, getString(R.string.is_to_use_card), getString(R.string.i_see), null);
                   }
               }
                break;
        }
    }

    // 设置哪种支付方式被选中
    private void setPaySelect(int position){
        // Returns early when the position is already selected. Each case marks one icon selected
        // and the other two unselected, then records the position. Positions outside 0–2 change
        // nothing.
        if (mCurSelcted == position) {
            return;
        }
        switch (position){
            case 1:
                mIvWechatIcon.setBackgroundResource(R.mipmap.ic_unselect);
                mIvCMBPayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                mIvAlipayIcon.setBackgroundResource(R.mipmap.ic_selected);
                mCurSelcted = 1;
                break;
            case 0:
                mIvAlipayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                mIvCMBPayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                mIvWechatIcon.setBackgroundResource(R.mipmap.ic_selected);
                mCurSelcted = 0;
                break;
            case 2:
                mIvWechatIcon.setBackgroundResource(R.mipmap.ic_unselect);
                mIvAlipayIcon.setBackgroundResource(R.mipmap.ic_unselect);
                mIvCMBPayIcon.setBackgroundResource(R.mipmap.ic_selected);
                mCurSelcted = 2;
                break;
        }
    }

    // 显示提示框
    private void showProgressDialog() {
        // Cancelable, so the user can dismiss it with back while a request is still running; the
        // response handler still runs afterward.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    // 隐藏提示框
    private void hideProgressDialog() {
        // Skips dismissal while the activity is finishing or when the dialog was never shown, so
        // late responses can call this unconditionally.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // 获取阿里订单
    public void getAliOrder(final boolean pay) {
        // Sends the order id plus the current coupon and card ids as strings; does nothing before
        // details load. Every caller here passes pay as true; when false, a successful payload is
        // not used, status 2 falls through to the generic branch, and network failures are silent.
        if (null != mOrderDetails) {
            showProgressDialog();
            RequestBiz.getAliOrderInfo(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    // Only null content is excluded; an empty string still goes to the JSON
                    // parser.
                    if (null != content) {
                        Json4Object<AliOrderInfo> json4Object = Json4Object.fromJson(content, AliOrderInfo.class);
                        // Status routing: 1 starts Alipay with the returned data. 2 opens order
                        // details with the server message. 3 offers to book again. 4 reloads
                        // details with a schedule-removed notice. Any other status not handled by
                        // tokenError reloads details and shows the server message.
                        if (json4Object.getStatus() == 1) {
                            AliOrderInfo aliOrderInfo = json4Object.getData();
                            if (null != aliOrderInfo && pay) {
                                aliPay(aliOrderInfo);
                            }
                        } else if (pay && json4Object.getStatus() == 2) {
                            openOrderDetailsActivity();
                            ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else if(json4Object.getStatus() == 3) {
                            againBook();
                        } else if(json4Object.getStatus() == 4) {
                            // The progress bar is shown because showOrHideExceptionView hid it
                            // earlier; the reload's response hides it again.
                            mProgressBar.setVisibility(View.VISIBLE);
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(OrderPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                loadData();
                                ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    if (pay) {
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Builds the request string from the server data, signs it, URL-encodes the signature in
     * UTF-8, and appends it in quotes with the sign type, giving orderInfo&sign="…"&signType.
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result is
     * posted on EventBus and handled by onEventMainThread(PayResult) on the main thread.
     */
    private void aliPay(AliOrderInfo aliOrderInfo) {
        String orderInfo = WechatAlipayUtil.getOrderInfo(aliOrderInfo);
        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            // UTF-8 is a charset every Java platform supports, so the catch branch, which would
            // keep the unencoded signature, does not run in practice.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderPayActivity.this);
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                EventBus.getDefault().post(payResult);// 通过消息总线发送结果
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /** 检测是否安装支付宝 */
    public boolean checkAliExit(){
        // Alipay availability is whatever PayTask.checkAccountIfExist reports for this context.
        PayTask payTask = new PayTask(this);
        return payTask.checkAccountIfExist();
    }

    /** 检测是否安装微信软件 */
    public boolean checkWeChatExit(){
        // Replaces wxApi on each submit, using the configured WeChat app id, before asking whether
        // WeChat is installed.
        wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }

    /** 获取微信订单信息 */
    public void getWeChatOrder(final boolean pay) {
        // Same request and status routing as getAliOrder, but asks for a WeChat payload and passes
        // a successful one to weChatPay.
        if (null != mOrderDetails) {
            showProgressDialog();
            RequestBiz.getWechatOrderInfo(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), null, new StringHttpResponseHandler() {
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
                        } else if (pay && json4Object.getStatus() == 2) {
                            openOrderDetailsActivity();
                            ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else if(json4Object.getStatus() == 3) {
                            againBook();
                        }else if(json4Object.getStatus() == 4) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(OrderPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                loadData();
                                ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    if (pay) {
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /** 微信支付 */
    private void weChatPay(WeChatOrderInfo weChatOrderInfo){
        // Opens WeChat and hands the payload to WechatAlipayUtil.payByWechat; the outcome comes
        // back to this class as a BaseResp event.
        if (wxApi != null) {
            wxApi.openWXApp();
            WechatAlipayUtil.payByWechat(OrderPayActivity.this, weChatOrderInfo);
        }else{
            ToastUtils.show(OrderPayActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    // 消息总线  微信支付结果
    public void onEventMainThread(BaseResp event) {
        // Only ERR_OK acts; a cancelled or failed WeChat payment leaves the user on this screen
        // with the same order, able to try again.
        if (event!=null) {
            switch (event.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    openOrderDetailsActivity();  // 打开订单详情界面
                    break;
            }
        }
    }

    // 消息总线   支付宝支付结果
    public void onEventMainThread(PayResult event) {
        // Either result status "9000" or "8000" opens order details; any other status, including a
        // cancelled payment, keeps the user here.
        if (null != event) {
            String resultStatus = event.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                openOrderDetailsActivity();  // 打开订单详情界面
            }
        }
    }

    // 获取招行一网通参数集合
    public void getCMBPaymentData(){
        // The coupon id travels under the parameter name dcid. On status 1 the dialog is shown
        // again before CMBPayActivity starts, with the jsonRequestData string from the response.
        // That dialog stays up until checkPayStatus's response hides it. Statuses 2, 3, 4 and the
        // rest follow the same routing as the Alipay and WeChat requests.
        if(null != mOrderDetails){
            showProgressDialog();
            RequestParams params = new RequestParams();
            params.put("orderId", mOrderId);  // 订单ID
            params.put("dcid", mOrderDetails.getCouponId());  // 优惠券ID
            params.put("cardId", mOrderDetails.getCardId());  // 预约卡ID

            AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, params, null, new StringHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if(1 == baseStatu.getStatus()){
                        showProgressDialog();// 打开招行页面时显示进度框
                        Bundle bundle = new Bundle();
                        bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
                        IntentUtils.startActivityForResult(OrderPayActivity.this, CMBPayActivity.class, bundle, REQUEST_CODE_CMBPAY);
                    }else if(2 == baseStatu.getStatus()){  // 不是有效订单
                        openOrderDetailsActivity();
                        ToastUtils.show(OrderPayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }else if(baseStatu.getStatus() == 3) {
                        againBook();
                    }else if(baseStatu.getStatus() == 4) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        loadData();
                        ToastUtils.show(OrderPayActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
                    }else {
                        if (!EnvUtil.tokenError(OrderPayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /** 查询订单支付状态 */
    private void checkPayStatus(){
        // Asks the server whether the order is paid after returning from CMB. Only status 1 with
        // payStatus true opens details; a missing payStatus counts as false. Every outcome hides
        // the dialog shown before launching CMB.
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, params, null, new StringHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                hideProgressDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if(1 == baseStatu.getStatus() && baseStatu.getData().optBoolean("payStatus", false)){
                    openOrderDetailsActivity();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgressDialog();
            }
        });
    }

    // 打开订单详情
    private void openOrderDetailsActivity(){
		// Reads the id and consult type from mOrderDetails, so it requires loaded details.
		// finish() removes this screen so back does not return to a paid or unpayable order.
		OrderDetailsActivity.start(OrderPayActivity.this, mOrderDetails.getOrderId(), mOrderDetails.getConsultType());
		finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause must stay paired for its session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A coupon result writes the chosen id and value, and a card result writes id and amount, each
     * defaulting to 0 when missing; both then recompute the totals. A result without data is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode){
            if(SELECT_COUPON_REQUEST_CODE == requestCode && data != null){
                mOrderDetails.setCouponId(data.getIntExtra("couponId", 0));
                mOrderDetails.setCouponValue(data.getDoubleExtra("couponValue", 0));
                updateMoney();
            }else if(SELECT_CARD_REQUEST_CODE == requestCode && data != null){
                mOrderDetails.setCardId(data.getIntExtra("cardId", 0));
                mOrderDetails.setCardMoney(data.getDoubleExtra("cardMoney", 0));
                updateMoney();
            }
        }else if(REQUEST_CODE_CMBPAY == requestCode){
            checkPayStatus();
        }
    }

    //实时更新界面优惠显示
    private void updateMoney() {
        // The cost string is parsed to a float and converted through Float.toString, so 99.9
        // becomes BigDecimal 99.9 rather than the float's binary expansion. Example: cost 100,
        // coupon 20, card 30 gives 50, channels shown and 实付款:￥50 formatted by OrderUtile. Coupon
        // 80 and card 30 give -10, so 0 is shown and the channel list is hidden.
        if (null != mOrderDetails) {
            //订单　原始金额
            BigDecimal money = new BigDecimal(Float.toString(TypeTransformUtil.parseString2Float(mOrderDetails.getCost())));
            // Both ids at or below 0, including the -8888 coupon value, mean no deduction, so the
            // coupon and card values are not subtracted.
            if (mOrderDetails.getCouponId() <= 0 &&  mOrderDetails.getCardId() <= 0) {
                if (money.compareTo(new BigDecimal(0)) > 0) {
                    mLlPay.setVisibility(View.VISIBLE);
                } else {
                    mLlPay.setVisibility(View.GONE);
                }
                splitMomey(money);
            } else {
                // 优惠券,预约卡减免
                BigDecimal couponMoney = new BigDecimal(Double.toString(mOrderDetails.getCouponValue()));
                BigDecimal cardMoney = new BigDecimal(Double.toString(mOrderDetails.getCardMoney()));

                // This total subtracts the full card amount, while the card line and summary show
                // mCardMoneyActual, the amount capped by getCcardMoneyActual.
                BigDecimal totalMomey = money.subtract(couponMoney).subtract(cardMoney);
                if(totalMomey.compareTo(new BigDecimal(0)) > 0){
                    mLlPay.setVisibility(View.VISIBLE);
                    splitMomey(totalMomey);
                }else{
                    splitMomey(new BigDecimal(0));
                    mLlPay.setVisibility(View.GONE);
                }
            }
            setCouponAndAppointment();
        }
    }

    /**
     * Sets the coupon label to one of three states (applied amount, -8888 "available" bubble, or
     * greyed "not available") and the card label to applied, available or not available. It then
     * fills the two summary rows: coupon first and card second when both apply, card alone in row
     * 1, and both rows INVISIBLE otherwise so the layout keeps its height.
     */
    private void setCouponAndAppointment() {
        if(null != mOrderDetails){
            if (mOrderDetails.getCouponId() > 0) {
                mTvCouponPrice.setText("-￥" + OrderUtile.getDecimalFormat(mOrderDetails.getCouponValue()));
                mTvCouponPrice.setTextColor(Color.parseColor("#f37857"));
                mTvCouponPrice.setBackgroundResource(R.color.transparent);
            } else if(-8888 == mOrderDetails.getCouponId()){
                mTvCouponPrice.setText(getString(R.string.available));
                mTvCouponPrice.setTextColor(Color.parseColor("#f37857"));
                mTvCouponPrice.setBackgroundResource(R.drawable.bg_red_bubble);
            } else {
                mTvCouponPrice.setText(getString(R.string.no_available));
                mTvCouponPrice.setTextColor(Color.parseColor("#cccccc"));
                mTvCouponPrice.setBackgroundResource(R.drawable.shape_ccc_pay_but_bg);
            }
            // Must run before the card texts below, which display mCardMoneyActual.
            getCcardMoneyActual();
            if (mOrderDetails.isUsableCard()) {
                if (mOrderDetails.getCardId() > 0) {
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
            // 优惠券　预约卡  显示
            if (mOrderDetails.getCouponId() > 0 && mOrderDetails.getCouponValue() > 0.0) {
                mLlBottom_1.setVisibility(View.VISIBLE);
                mTvFontTottom_1.setText(getString(R.string.coupons_deduction));
                mTvPriceBottom_1.setText("-￥" + OrderUtile.getDecimalFormat(mOrderDetails.getCouponValue()));
                if (mOrderDetails.getCardId() > 0) {
                    mLlBottom_2.setVisibility(View.VISIBLE);
                    mTvFontTottom_2.setText(getString(R.string.appointment_card_deduction));
                    mTvPriceBottom_2.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
                } else {
                    mLlBottom_2.setVisibility(View.INVISIBLE);
                }
            } else if (mOrderDetails.getCardId() > 0) {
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

    // 获取预约卡实际减免金额
    private void getCcardMoneyActual() {
        // 订单　原始金额
        BigDecimal money = new BigDecimal(Float.toString(TypeTransformUtil.parseString2Float(mOrderDetails.getCost())));
        // 优惠券
        BigDecimal couponMoney = new BigDecimal(Double.toString(mOrderDetails.getCouponValue()));
        // Example: cost 100 and coupon 20 leave 80. A card of 30 leaves 50, at least 0, so the
        // full 30 counts. A card of 100 would leave -20, so only 80 counts. A coupon at or above
        // the cost makes the card worth 0. The coupon value is subtracted even when no coupon id
        // is set.
        BigDecimal totalMomey = money.subtract(couponMoney);//订单原始金额 - 优惠券
        if (totalMomey.compareTo(new BigDecimal(0)) <= 0) {
            mCardMoneyActual = new BigDecimal(0);
        } else {
            BigDecimal cardMoney = new BigDecimal(Double.toString(mOrderDetails.getCardMoney()));
            BigDecimal tract = totalMomey.subtract(cardMoney);  //订单原始金额-优惠券-预约卡
            if (tract.compareTo(new BigDecimal(0)) >= 0) {
                mCardMoneyActual = cardMoney;
            } else {
                mCardMoneyActual = totalMomey;
            }
        }
    }

    //显示剩余的应支付金额
    private void splitMomey(BigDecimal sMomey) {
        // Formatting of the payable amount is delegated to OrderUtile.getDecimalFormat, the same
        // helper used for the deduction lines.
        String format = OrderUtile.getDecimalFormat(sMomey);
        mTvTotalPrice.setText("实付款:￥" + format);
    }

    // 重新预约
    private void againBook(){
        // Shows a confirm dialog whose cancel button has no listener. Confirming opens the expert
        // schedule list with the expert id, this order id and isAgain set to true, using request
        // code 10, which onActivityResult does not match. It reads mOrderDetails.getExpert(), so
        // it needs loaded details with an expert.
        DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 重新预定
                Bundle bundle = new Bundle();
                bundle.putSerializable("expertId", mOrderDetails.getExpert().getExpertId());
                bundle.putString("orderId", mOrderId);
                bundle.putBoolean("isAgain", true);
                IntentUtils.startActivityForResult(OrderPayActivity.this, ExpertAddressListActivity.class, bundle, 10);
            }
        };
        AppDialogBuilder.showConfirmDialog2(this, null, "抱歉！专家已删除此时间段的排班", getString(R.string.cancel), getString(R.string.again_book), null, onDialogClickListener);
    }
}
