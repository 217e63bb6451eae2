/*
 * Shows the payment page for one order, loaded by the orderId intent extra, lets the user apply a
 * coupon and a cash card, and pays through one of three channels. Loading runs refreshData,
 * loadData, displayData, updateMoney, setCouponAndAppointment and getCcardMoneyActual in turn, all
 * reading the shared mOrderPayModel, with mCardMoneyActual as a derived value. Submitting asks the
 * server for channel-specific order data. That data goes to the WeChat SDK, to the Alipay PayTask
 * on a worker thread, or to CMBPayActivity. Results come back as EventBus events or, after
 * CMBPayActivity returns, through a pay-status request. A confirmed payment, like a server status
 * of 2, leads to openOrderDetailsActivity, which finishes this page.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.CoursePayOrder;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;
import com.obnelia.yuerdashi.payment.CMBPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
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
 * One onClick handles every tap. The activity is registered on EventBus between onCreate and
 * onDestroy, so the two onEventMainThread methods can receive payment results.
 */
public class VipServicePayActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;

    private ScrollView mScrollView;

    private TextView mTvOrderPrice;// 订单价格
    private LinearLayout mLlCoupon;// 优惠券
    private TextView mTvCouponMoney;// 优惠券价格
    private LinearLayout mLlCashCard;
    private TextView mTvCashCardMoney;

    private LinearLayout mLlPaymentType;// 支付方式
    private LinearLayout mLlWxpay;// 微信
    private ImageView mIvRbtnWxpay;
    private LinearLayout mLlAlipay;// 支付宝
    private ImageView mIvRbtnAlipay;
    private LinearLayout mLlCmbpay; // 招行
    private ImageView mIvRbtnCmbpay;

    private TextView mTvOrderPriceBottom;// 订单价格
    private LinearLayout mLlCouponDiscount;// 优惠券优惠
    private TextView mTvCouponDiscountPrice;// 优惠券优惠价格
    private LinearLayout mLlCashCardDiscount;// 代金卡优惠
    private TextView mTvCashCardDiscountPrice;// 代金卡优惠价格

    private LinearLayout mLlBottomBar;// 底部栏
    private TextView mTvTotalPrice;// 实际支付价格
    private TextView mTvOverDue;// 剩余多少天订单过期
    private TextView mBtnSubmit;// 确认按钮

    private ProgressBar mProgressBar;
    private ExceptionManager mExceptionManager;

    private AppProgressDialog mProgressDialog;

    private String mOrderId;
    private CoursePayOrder mOrderPayModel;

    /**
     * onActivityResult matches this code to start checkPayStatus after the bank payment screen
     * closes.
     */
    private final int REQUEST_CODE_CMBPAY = 1;

    /**
     * 优惠券选择请求码
     */
    private final int SELECT_COUPON_REQUEST_CODE = 100;

    /**
     * 代金卡选择请求码
     */
    private final int SELECT_CARD_REQUEST_CODE = 101;


    /**
     * These are the values of mPaymentType. onClick passes the literals 0 and 1 for WeChat and
     * Alipay, so these two constants must keep those values.
     */
    private final int TYPE_WXPAY = 0;
    private final int TYPE_ALIPAY = 1;
    private final int TYPE_CMBPAY = 2;

    /**
     * -1 matches no TYPE_ constant, so submit shows the choose-a-payment-type toast until a
     * channel is picked, and the first setPaymentType call always repaints the icons.
     */
    private int mPaymentType = -1;

    /**
     * 微信第三方管理对象
     */
    private IWXAPI wxApi;

    /**
     * 实际使用代金卡
     */
    private BigDecimal mCardMoneyActual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Released in onDestroy. While registered, WeChat BaseResp events and the PayResult posted
        // from aliPay's thread reach the onEventMainThread methods.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_vip_service_pay);
    }

    @Override
    protected void findViewById() {

        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mTvCouponMoney = (TextView) findViewById(R.id.tv_coupon_money);
        mLlCashCard = (LinearLayout) findViewById(R.id.ll_cash_card);
        mTvCashCardMoney = (TextView) findViewById(R.id.tv_cash_card_money);
        mLlPaymentType = (LinearLayout) findViewById(R.id.ll_payment_type);
        mLlWxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
        mIvRbtnWxpay = (ImageView) findViewById(R.id.iv_rbtn_wxpay);
        mLlAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        mIvRbtnAlipay = (ImageView) findViewById(R.id.iv_rbtn_alipay);
        mLlCmbpay = (LinearLayout) findViewById(R.id.ll_cmbpay);
        mIvRbtnCmbpay = (ImageView) findViewById(R.id.iv_rbtn_cmbpay);

        mTvOrderPriceBottom = (TextView) findViewById(R.id.tv_order_price_bottom);
        mLlCouponDiscount = (LinearLayout) findViewById(R.id.ll_coupon_discount);
        mTvCouponDiscountPrice = (TextView) findViewById(R.id.tv_coupon_discount_price);
        mLlCashCardDiscount = (LinearLayout) findViewById(R.id.ll_cash_card_discount);
        mTvCashCardDiscountPrice = (TextView) findViewById(R.id.tv_cash_card_discount_price);

        mLlBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mTvOverDue = (TextView) findViewById(R.id.tv_over_due);
        mBtnSubmit = (TextView) findViewById(R.id.btn_submit);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new ExceptionManager(this, null);

    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mLlCoupon.setOnClickListener(this);
        mLlCashCard.setOnClickListener(this);
        mLlWxpay.setOnClickListener(this);
        mLlAlipay.setOnClickListener(this);
        mLlCmbpay.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // Retrying from the error view repeats the whole load: spinner shown, content hidden,
        // order info fetched again.
        mExceptionManager.setListener(new ExceptionManager.OnExceptionListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.payment);

        // The string id is sent unchanged by loadData, both order-info requests, getCMBPaymentData
        // and checkPayStatus. openOrderDetailsActivity uses the numeric id from the loaded model
        // instead.
        mOrderId = getIntent().getStringExtra("orderId");

        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Dispatches on the channel stored by setPaymentType. The request methods called
                // here do nothing until mOrderPayModel has been loaded.
                switch (mPaymentType) {
                    case TYPE_WXPAY:
                        // 微信支付
                        if (checkWeChatExit()) {
                            getWeChatOrder(true);
                        } else {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                        }
                        break;
                    case TYPE_ALIPAY:
                        // 支付宝支付
                        if (checkAliExit()) {
                            getAliOrder(true);
                        } else {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                        }

                        break;
                    case TYPE_CMBPAY:
                        // 招行
                        getCMBPaymentData();
                        break;
                    default:
                        ToastUtils.show(this, "请选择支付类型", Toast.LENGTH_SHORT);
                        break;
                }
                break;

            case R.id.ll_coupon:
                if (null != mOrderPayModel) {
                    // A positive id means a coupon is applied, and -8888 is shown as available.
                    // Both open the picker with the current id. An id of 0, or any other negative
                    // value, only shows an explanatory dialog.
                    if (mOrderPayModel.getCouponId() > 0 || -8888 == mOrderPayModel.getCouponId()) { // 优惠券可用
                        Bundle bundle = new Bundle();
                        bundle.putInt("consultType", -1);
                        bundle.putInt("couponId", mOrderPayModel.getCouponId());
                        bundle.putInt("orderId", mOrderPayModel.getOrderId());
                        IntentUtils.startActivityForResult(this, CouponSelectActivity.class, bundle,
                                SELECT_COUPON_REQUEST_CODE);
                    } else if (mOrderPayModel.getCouponId() == 0) { // 没有可使用优惠券
                        AppDialogBuilder.showConfirmDialog2(this, null, getString(R.string.is_to_use_coupons), null,
                                getString(R.string.i_see),
                                null, null);

                    } else {// 活动期间优惠券不可使用
                        AppDialogBuilder.showConfirmDialog2(this, null, getString(R.string.coupons_during_the_activity_do_not_use), null
                                ,
                                getString(R.string.i_see), null, null);
                    }
                }
                break;
            case R.id.ll_cash_card:
                if (null != mOrderPayModel) {
                    // The card picker opens only when the model marks cards usable. Its choice
                    // returns to onActivityResult under SELECT_CARD_REQUEST_CODE.
                    if (mOrderPayModel.isUsableCard()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cardId", mOrderPayModel.getCardId());
                        bundle.putInt("orderId", mOrderPayModel.getOrderId());
                        IntentUtils.startActivityForResult(this, MyReservedCardListActivity.class, bundle,
                                SELECT_CARD_REQUEST_CODE);
                    } else {
                        AppDialogBuilder.showConfirmDialog2(this, null, getString(R.string.is_to_use_card), null,
                                getString(R.string.i_see),
                                null, null);
                    }
                }
                break;
            case R.id.ll_wxpay:
                setPaymentType(0);
                break;
            case R.id.ll_alipay:
                setPaymentType(1);
                break;
            case R.id.ll_cmbpay:
                setPaymentType(TYPE_CMBPAY);
                break;
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A coupon or card choice counts only with RESULT_OK. A missing extra defaults to 0, and
        // updateMoney then recomputes every total from the changed model.
        if (Activity.RESULT_OK == resultCode) {
            if (SELECT_COUPON_REQUEST_CODE == requestCode) { // 选择优惠券
                if (intent != null) {
                    mOrderPayModel.setCouponId(intent.getIntExtra("couponId", 0));
                    mOrderPayModel.setCouponValue(intent.getDoubleExtra("couponValue", 0));
                    // 更新价格
                    updateMoney();
                }
            } else if (SELECT_CARD_REQUEST_CODE == requestCode) { // 选择代金卡
                if (intent != null) {
                    mOrderPayModel.setCardId(intent.getIntExtra("cardId", 0));
                    mOrderPayModel.setCardMoney(intent.getDoubleExtra("cardMoney", 0));
                    // 更新价格
                    updateMoney();
                }
            }
        } else if (REQUEST_CODE_CMBPAY == requestCode) { // 招商银行支付结果回调
            checkPayStatus();
        }
    }

    // 刷新页面数据
    private void refreshData() {
        // Only the spinner is visible while loading. showOrHideExceptionView later hides it and
        // shows either the content or an error view.
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        mLlBottomBar.setVisibility(View.GONE);
        loadData();
    }

    // 加载订单支付信息
    private void loadData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderId", mOrderId);
        // On success the parsed CoursePayOrder replaces mOrderPayModel. Any coupon or card picked
        // earlier on this page is lost unless the server data carries it.
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_CHILD_VIP_PAY_INFO, requestParams, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Json4Object<CoursePayOrder> json4Object = Json4Object.fromJson(
                                content, CoursePayOrder.class);
                        if (null != json4Object) {
                            // Other statuses toast the server message and show the network error
                            // view, but only when EnvUtil.tokenError returns false. When it
                            // returns true, nothing more happens here.
                            if (1 == json4Object.getStatus()) {
                                // The content is revealed before the null check, so a null model
                                // switches straight back to the no-data view.
                                showOrHideExceptionView(1);
                                mOrderPayModel = json4Object.getData();

                                if (null != mOrderPayModel) {
                                    displayData();
                                } else {
                                    showOrHideExceptionView(0);
                                }

                            } else if (!EnvUtil.tokenError(VipServicePayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                ToastUtils.show(VipServicePayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                showOrHideExceptionView(-1);
                            }
                        } else {
                            showOrHideExceptionView(-1);
                        }
                    }

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        showOrHideExceptionView(-1);
                    }

                });
    }

    private void displayData() {

        // Preselects WeChat. setPaymentType ignores an unchanged type, so a reload keeps WeChat as
        // it is, but one after picking another channel switches back to WeChat.
        setPaymentType(TYPE_WXPAY);

        // The list price is printed straight from the double, while the totals go through
        // OrderUtile.getDecimalFormat.
        mTvOrderPrice.setText("￥" + mOrderPayModel.getPrice());
        mTvOrderPriceBottom.setText("￥" + mOrderPayModel.getPrice());

        // 更新价格
        updateMoney();

    }

    /**
     * 显示或者隐藏异常页面
     */
    private void showOrHideExceptionView(int errorCode) {

        mProgressBar.setVisibility(View.GONE);

        // -1 shows the network error and 0 the no-data view, both hiding the content and bottom
        // bar. 1 hides the error view and shows both. Any other code only hides the spinner.
        switch (errorCode) {
            case -1: {
                mScrollView.setVisibility(View.GONE);
                mLlBottomBar.setVisibility(View.GONE);
                mExceptionManager.showNoNetwork();
            }
            break;
            case 0: {
                mScrollView.setVisibility(View.GONE);
                mLlBottomBar.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            }
            break;
            case 1: {
                mExceptionManager.hide();
                mScrollView.setVisibility(View.VISIBLE);
                mLlBottomBar.setVisibility(View.VISIBLE);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 更新价格
     */
    private void updateMoney() {

        // Building from Double.toString keeps the short decimal form. For example, 0.1 becomes
        // exactly 0.1, not the long binary expansion that new BigDecimal(0.1) would give.
        BigDecimal totalMomey = new BigDecimal(Double.toString(mOrderPayModel.getPrice()));

        // With neither a coupon nor a card applied, the list price is the total, and couponValue
        // and cardMoney are ignored even if non-zero.
        if (mOrderPayModel.getCouponId() <= 0 && mOrderPayModel.getCardId() <= 0) {

            // A total of zero or less hides the payment channel list, since nothing is left to
            // pay.
            if (totalMomey.compareTo(new BigDecimal(0)) > 0) {
                mLlPaymentType.setVisibility(View.VISIBLE);
            } else {
                mLlPaymentType.setVisibility(View.GONE);
            }

            mTvTotalPrice.setText("实付款:￥" + OrderUtile.getDecimalFormat(totalMomey));
        } else {

            BigDecimal tempCouponMoney = new BigDecimal(Double.toString(mOrderPayModel.getCouponValue()));
            BigDecimal tempCardMoney = new BigDecimal(Double.toString(mOrderPayModel.getCardMoney()));

            // This subtracts the full card value, not the capped mCardMoneyActual, and clamps
            // negatives to 0.00 below. Example: price 100, coupon 30 and card 50 give 20.00. Price
            // 100, coupon 30 and card 90 give -20, which is shown as 0.00 with the channel list
            // hidden.
            totalMomey = totalMomey.subtract(tempCouponMoney).subtract(tempCardMoney);
            if (totalMomey.compareTo(new BigDecimal(0)) > 0) {
                mLlPaymentType.setVisibility(View.VISIBLE);
                mTvTotalPrice.setText("实付款:￥" + OrderUtile.getDecimalFormat(totalMomey));
            } else {
                mLlPaymentType.setVisibility(View.GONE);
                mTvTotalPrice.setText("实付款:￥0.00");
            }
        }

        // Runs after the total so the row labels and the card amount from getCcardMoneyActual
        // reflect the same model values.
        setCouponAndAppointment();
    }

    /**
     * 设置优惠券相关
     */
    private void setCouponAndAppointment() {

        // A positive coupon id shows its value as a red deduction. -8888 shows the available text
        // in red. Any other id shows the not-available text in gray.
        if (mOrderPayModel.getCouponId() > 0) {
            mTvCouponMoney.setText("-￥" + String.format("%.2f", mOrderPayModel.getCouponValue()));
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.red_f37857));
        } else if (-8888 == mOrderPayModel.getCouponId()) {
            mTvCouponMoney.setText(getString(R.string.available));
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.red_f37857));
        } else {
            mTvCouponMoney.setText(getString(R.string.no_available));
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.gray_999999));
        }

        // Refreshes mCardMoneyActual before the card labels below read it. Without this they would
        // show a stale or null amount.
        getCcardMoneyActual();

        // When cards are usable, a positive card id shows the capped deduction; without one the
        // available text is shown. Unusable cards show the gray not-available text whatever the
        // id.
        if (mOrderPayModel.isUsableCard()) {
            if (mOrderPayModel.getCardId() > 0) {
                mTvCashCardMoney.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
                mTvCashCardMoney.setTextColor(getResources().getColor(R.color.red_f37857));
            } else {
                mTvCashCardMoney.setText(getString(R.string.available));
                mTvCashCardMoney.setTextColor(getResources().getColor(R.color.red_f37857));
            }
        } else {
            mTvCashCardMoney.setText(getString(R.string.no_available));
            mTvCashCardMoney.setTextColor(getResources().getColor(R.color.gray_999999));
        }

        // The summary row needs both an applied coupon id and a positive value, so a zero-value
        // coupon stays hidden.
        if (mOrderPayModel.getCouponId() > 0 && mOrderPayModel.getCouponValue() > 0) {
            mLlCouponDiscount.setVisibility(View.VISIBLE);
            mTvCouponDiscountPrice.setText("-￥"
                    + OrderUtile.getDecimalFormat(mOrderPayModel.getCouponValue()));
        } else {
            mLlCouponDiscount.setVisibility(View.GONE);
        }

        // Shown whenever a card id is set, even when mCardMoneyActual is 0 because the coupon
        // already covers the price.
        if (mOrderPayModel.getCardId() > 0) {
            mLlCashCardDiscount.setVisibility(View.VISIBLE);
            mTvCashCardDiscountPrice.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
        } else {
            mLlCashCardDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * 获取代金卡实际使用金额
     */
    private void getCcardMoneyActual() {
        // Caps the card deduction at what remains after the coupon. Example: price 100 and coupon
        // 30 leave 70, so a card of 50 gives 50, a card of 90 gives 70, and a coupon of 120 gives
        // 0. couponValue is subtracted whatever the coupon id is.
        BigDecimal totalMomey = new BigDecimal(Double.toString(mOrderPayModel.getPrice()));

        BigDecimal tempCouponMoney = new BigDecimal(Double.toString(mOrderPayModel.getCouponValue()));

        BigDecimal tempTotalMoney = totalMomey.subtract(tempCouponMoney);

        if (tempTotalMoney.compareTo(new BigDecimal(0)) <= 0) { // 优惠券金额大于等于订单金额时，代金卡不抵扣
            mCardMoneyActual = new BigDecimal(0);
        } else {

            BigDecimal tempCardMoney = new BigDecimal(Double.toString(mOrderPayModel.getCardMoney()));

            BigDecimal tempCardTotalMoeny = tempTotalMoney.subtract(tempCardMoney);

            // A zero remainder still counts as full use. Price 100, coupon 30 and card 70 give an
            // actual card amount of 70.
            if (tempCardTotalMoeny.compareTo(new BigDecimal(0)) >= 0) {
                mCardMoneyActual = tempCardMoney;
            } else {
                mCardMoneyActual = tempTotalMoney;
            }

        }
    }

    // 显示加载提示对话框
    private void showProgressDialog() {
        // The dialog is created once and reused. It is cancelable, so the user can dismiss it
        // while a request is still running.
        if (mProgressDialog == null) {
            mProgressDialog = new AppProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Skipped while the activity is finishing or the dialog is already hidden, so callbacks
        // that arrive after leaving the page do not touch it.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * 获取支付宝订单信息
     *
     * @param pay 是否支付
     */
    public void getAliOrder(final boolean pay) {
        if (null != mOrderPayModel) {
            showProgressDialog();
            // Sends the order id plus the current coupon and card ids as strings; when none is
            // applied these are 0 or -8888. All callers shown pass pay as true.
            RequestBiz.getAliOrderInfo(mOrderId, String.valueOf(mOrderPayModel.getCouponId()), String.valueOf
                    (mOrderPayModel.getCardId()), null,
                    new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            hideProgressDialog();
                            if (content != null) {
                                Json4Object<AliOrderInfo> json4Object = Json4Object
                                        .fromJson(content, AliOrderInfo.class);

                                // Status 1 with data starts Alipay when pay is set. Status 2 with
                                // pay set opens the order details. Any other status reloads the
                                // order and toasts the message, unless EnvUtil.tokenError returns
                                // true.
                                if (json4Object.getStatus() == 1) {
                                    AliOrderInfo model = json4Object.getData();
                                    if (model != null && pay) {
                                        aliPay(model);
                                    }
                                } else if (pay && json4Object.getStatus() == 2) {
                                    openOrderDetailsActivity();
                                    ToastUtils.show(VipServicePayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                } else if (!EnvUtil.tokenError(VipServicePayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                    loadData();
                                    ToastUtils.show(VipServicePayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            hideProgressDialog();
                            // Only a paying call reports the network error; the dialog is hidden
                            // either way.
                            if (pay) {
                                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast
                                        .LENGTH_SHORT);

                            }

                        }
                    });
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay(AliOrderInfo model) {
        // The order string is signed, only the signature is URL-encoded, and it is appended in
        // quotes followed by the sign type to form payInfo.
        String orderInfo = WechatAlipayUtil.getOrderInfo(model);

        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // reaches the main thread through EventBus and onEventMainThread(PayResult).
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VipServicePayActivity.this);
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                EventBus.getDefault().post(payResult);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 检查支付宝账户是否存在
     */
    public boolean checkAliExit() {
        // The answer decides whether submit fetches an Alipay order or shows the not-installed
        // toast.
        PayTask payTask = new PayTask(this);
        return payTask.checkAccountIfExist();
    }


    /**
     * 检查微信是否存在
     */
    public boolean checkWeChatExit() {
        // As a side effect this stores the API object in wxApi, and weChatPay only pays when wxApi
        // is set.
        wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }



    /**
     * 获取微信支付订单信息
     *
     * @param pay 是否支付
     */
    public void getWeChatOrder(final boolean pay) {
        if (null != mOrderPayModel) {
            showProgressDialog();
            // Same request shape and status handling as getAliOrder, but for WeChat. Status 1 with
            // data leads to weChatPay.
            RequestBiz.getWechatOrderInfo(mOrderId, String.valueOf(mOrderPayModel.getCouponId()), String.valueOf
                    (mOrderPayModel.getCardId()), null,
                    new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            hideProgressDialog();
                            if (content != null) {
                                Json4Object<WeChatOrderInfo> json4Object = Json4Object
                                        .fromJson(content, WeChatOrderInfo.class);

                                // Status 1 with data and pay set starts WeChat. Status 2 with pay
                                // set opens the details. Other statuses reload the order and toast
                                // the message, unless EnvUtil.tokenError returns true.
                                if (json4Object.getStatus() == 1) {
                                    WeChatOrderInfo model = json4Object.getData();
                                    if (model != null && pay) {
                                        weChatPay(model);
                                    }
                                } else if (pay && json4Object.getStatus() == 2) {
                                    openOrderDetailsActivity();
                                    ToastUtils.show(VipServicePayActivity.this, json4Object.getMsg(), Toast
                                            .LENGTH_SHORT);
                                } else if (!EnvUtil.tokenError(VipServicePayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                    loadData();
                                    ToastUtils.show(VipServicePayActivity.this, json4Object.getMsg(), Toast
                                            .LENGTH_SHORT);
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
     * 微信支付
     */
    private void weChatPay(WeChatOrderInfo model) {
        // wxApi is assigned only in checkWeChatExit. The WeChat app is opened before
        // WechatAlipayUtil.payByWechat passes the order to it.
        if (wxApi != null) {
            wxApi.openWXApp();
            WechatAlipayUtil.payByWechat(this, model);
        } else {
            ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * EventBus 微信支付结果
     */
    public void onEventMainThread(BaseResp resp) {
        if (resp != null) {
            // Only ERR_OK moves on to the order details. Any other error code leaves the user on
            // this page, where submit can be pressed again.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 支付成功
                    openOrderDetailsActivity();
                    break;
            }
        }
    }


    /**
     * EventBus 支付宝支付结果
     */
    public void onEventMainThread(PayResult payResult) {
        if (payResult != null) {
            String resultStatus = payResult.getResultStatus();
            // Either of these two result strings opens the order details. Any other status leaves
            // the page unchanged.
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                openOrderDetailsActivity();
            }
        }
    }

    /**
     * 获取招商银行支付数据
     */
    public void getCMBPaymentData() {
        if (null != mOrderPayModel) {
            showProgressDialog();
            RequestParams requestParams = new RequestParams();
            requestParams.put("orderId", mOrderId);
            // Here the coupon id goes under the key dcid, while the card id keeps the name cardId.
            requestParams.put("dcid", mOrderPayModel.getCouponId());
            requestParams.put("cardId", mOrderPayModel.getCardId());
            AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, requestParams, null,
                    new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            hideProgressDialog();
                            // On status 1 the data object carries jsonRequestData, which is passed
                            // unchanged to CMBPayActivity.
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if (1 == baseStatu.getStatus()) { // 获取成功

                                // The dialog is shown again right after being hidden and stays up
                                // while CMBPayActivity runs. Only checkPayStatus's callbacks hide
                                // it afterwards.
                                showProgressDialog();

                                Bundle bundle = new Bundle();
                                bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
                                IntentUtils.startActivityForResult(VipServicePayActivity.this, CMBPayActivity
                                                .class, bundle,
                                        REQUEST_CODE_CMBPAY);

                            } else if (2 == baseStatu.getStatus()) {
                                // 查看是否支付成功
                                openOrderDetailsActivity();
                                ToastUtils.show(VipServicePayActivity.this, baseStatu.getMessage(), Toast
                                        .LENGTH_SHORT);
                            } else if (!EnvUtil.tokenError(VipServicePayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                // Any other status reloads the order so the page matches the
                                // server, unless EnvUtil.tokenError returns true.
                                loadData();
                                ToastUtils.show(VipServicePayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }

                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            hideProgressDialog();
                            ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast
                                    .LENGTH_SHORT);
                        }
                    });
        }
    }

    /**
     * 查询支付状态
     */
    private void checkPayStatus() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, requestParams,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        hideProgressDialog();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);

                        // Only status 1 with payStatus true moves on. A missing flag counts as
                        // unpaid, and the user stays here and can pay again.
                        if (1 == baseStatu.getStatus()) {
                            if (baseStatu.getData().optBoolean("payStatus", false)) {
                                openOrderDetailsActivity();
                            }
                        }
                    }

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A failed status query only closes the dialog left open by
                        // getCMBPaymentData, so the page stays usable.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * 跳转到订单详情
     */
    private void openOrderDetailsActivity() {
        Bundle bundle = new Bundle();
        // Reads the numeric order id from mOrderPayModel, not the mOrderId string from the intent.
        bundle.putInt("orderId", mOrderPayModel.getOrderId());
        IntentUtils.startActivityForResult(this, OrderDetailsVipActivity
                .class, bundle, 0);
        // Finishing right after the start removes this page from the back stack, and no result for
        // request code 0 is handled here.
        finish();
    }

    /**
     * 重置支付类型按钮
     */
    private void resetPaymentType() {
        // Clears all three icons so that exactly one can be marked afterwards.
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnAlipay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnCmbpay.setImageResource(R.mipmap.ic_unselect);
    }

    private void setPaymentType(int paymentType) {
        // A repeated selection is ignored. A value matching no constant clears all icons and is
        // stored, so submit then falls to the choose-a-payment-type toast.
        if (paymentType != this.mPaymentType) {
            resetPaymentType();
            this.mPaymentType = paymentType;
            switch (mPaymentType) {
                case TYPE_WXPAY:
                    mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
                    break;
                case TYPE_ALIPAY:
                    mIvRbtnAlipay.setImageResource(R.mipmap.ic_selected);
                    break;
                case TYPE_CMBPAY:
                    mIvRbtnCmbpay.setImageResource(R.mipmap.ic_selected);
                    break;
            }
        }
    }

}
