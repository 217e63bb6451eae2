/*
 * Shows a payable order, lets the user pick a coupon, a cash card and one of three payment
 * channels, and starts the payment. It loads the order by id from the intent extras and fills the
 * screen. Each coupon or card change is written into the loaded OrderDetails and the payable
 * amount is recomputed. Submitting asks the server for channel-specific order data, then hands off
 * to the WeChat SDK, the Alipay PayTask or CMBPayActivity. WeChat and Alipay results come back
 * through EventBus and CMB results through onActivityResult, and a success opens the order details
 * or returns RESULT_OK to the caller.
 */
package com.obnelia.yuerdashi.payment;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.OrderDetails;
import com.obnelia.yuerdashi.order.CommonOrderDetailsActivity;
import com.obnelia.yuerdashi.order.HttpChatActivity;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;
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
 * 支付订单页面
 */
public class CommonPayActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;

    private ScrollView mScrollView;
    private ImageView mIvCover;
    private TextView mTvGoods;
    private TextView mTvPrice;

    private LinearLayout mLlCoupon;
    private TextView mTvCouponMoney;
    private LinearLayout mLlCashCard;
    private TextView mTvCashCardMoney;
    private LinearLayout mLlPaymentType;
    private LinearLayout mLlWxpay;
    private ImageView mIvRbtnWxpay;
    private LinearLayout mLlAlipay;
    private ImageView mIvRbtnAlipay;
    private LinearLayout mLlCmbpay;
    private ImageView mIvRbtnCmbpay;

    private TextView mTvOrderPriceBottom;
    private LinearLayout mLlCouponDiscount;
    private TextView mTvCouponDiscountPrice;
    private LinearLayout mLlCashCardDiscount;
    private TextView mTvCashCardDiscountPrice;

    private LinearLayout mLlBottomBar;
    private TextView mTvTotalPrice;
    private TextView mBtnSubmit;

    private ProgressBar mProgressBar;

    private AppProgressDialog mDialog;

    private HintViewManager mManager;

    /**
     * Read from the "orderId" extra in init, or -1 if it is absent. It is sent with every request
     * on this screen.
     */
    private int mOrderId;
    /**
     * Read from the "from_flag" extra. -1 means no caller is waiting for a result, so
     * gotoOrderDetails opens a details screen itself instead of calling setResult.
     */
    private int mFrom;

    /**
     * Null until the first successful load. The coupon and card picked on other screens are
     * written into this object, and the payment requests read their ids from it.
     */
    private OrderDetails mOrderDetails;

    private int mPaymentType = 0;//0 微信，1 支付宝，2 招行
    /**
     * Set only by updateMoney and never negative. At 0.0, submit goes ahead even when the chosen
     * payment app is missing.
     */
    private double mActualPrice;//实付款

    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration pairs with the unregister in onDestroy. Between the two, the bus delivers
        // the WeChat BaseResp and Alipay PayResult events to the onEventMainThread methods.
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_pay);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvGoods = (TextView) findViewById(R.id.tv_goods);
        mTvPrice = (TextView) findViewById(R.id.tv_price);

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
        mBtnSubmit = (TextView) findViewById(R.id.btn_submit);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The null argument is passed as it stands. The manager shows the loading, message and
        // no-network states in place of the content.
        mManager = new HintViewManager(this, null);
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

        // The retry action on the error view reloads the whole order.
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        // Both extras default to -1 when the launching intent does not carry them.
        setGrayStatusBar();

        mTvTitle.setText(R.string.payment);

        mOrderId = getIntent().getIntExtra("orderId", -1);
        mFrom = getIntent().getIntExtra("from_flag", -1);

        refreshData();
    }

    /**
     * Request codes: 24 is the coupon picker, 25 the cash card list and 29 the CMB payment screen.
     * A missing "couponId" or "cardId" extra becomes 0, which updateMoney treats as nothing
     * chosen. An OK result for 29 falls through both inner branches and does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (24 == requestCode && data != null) {
                mOrderDetails.setCouponId(data.getIntExtra("couponId", 0));
                mOrderDetails.setCouponMoney(data.getDoubleExtra("couponValue", 0.0));
                updateMoney();
            } else if (25 == requestCode && data != null) {
                mOrderDetails.setCardId(data.getIntExtra("cardId", 0));
                mOrderDetails.setCardMoney(data.getDoubleExtra("cardMoney", 0.0));
                updateMoney();
            }
        } else {
            // Any non-OK return from the CMB screen, including the user backing out, triggers a
            // server check, because the payment may still have gone through.
            if (29 == requestCode) {
                //招行支付未返回成功时，再检查一下支付状态
                checkPayStatus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, kept in step with onPause.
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
        // Without this, the bus would keep delivering payment events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // An expired order is stopped before any payment request is sent.
                if (mOrderDetails.isOverdue()) {
                    AppDialogBuilder.showConfirmDialog2(this, null, "订单已过期", null, getString(R.string.confirm), null, null);
                    return;
                }
                switch (mPaymentType) {
                    case 0:
                        // checkWeChatExit sits on the left of the && so it always runs, which also
                        // creates wxApi for weChatPay. The toast blocks only a non-zero payment; a
                        // fully discounted order still goes to the server.
                        if(!checkWeChatExit() && !(0.0 >= mActualPrice)){
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                            return;
                        }
                        getWeChatOrder(true);
                        break;
                    case 1:
                        if (!checkAliExit() && !(0.0 >= mActualPrice)) {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                            return;
                        }
                        getAliOrder(true);
                        break;
                    case 2:
                        // The CMB channel has no installed-app check, because payment happens
                        // inside CMBPayActivity.
                        getCMBPaymentData();
                        break;
                    default:
                        ToastUtils.show(this, "请选择支付方式", Toast.LENGTH_SHORT);
                        break;
                }
                break;
            case R.id.ll_coupon:
                if (null != mOrderDetails) {
                    // The coupon id carries sentinels. A positive value is a chosen coupon, and
                    // -8888 means coupons are available but none is chosen; both open the picker
                    // with request code 24. 0 and -1 only show a toast explaining why no coupon
                    // can be used.
                    if ((0 < mOrderDetails.getCouponId()) || -8888 == mOrderDetails.getCouponId()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("consultType", mOrderDetails.getConsultType());
                        bundle.putInt("couponId", mOrderDetails.getCouponId());
                        bundle.putInt("orderId", mOrderId);
                        IntentUtils.startActivityForResult(this, CouponSelectActivity.class, bundle, 24);
                    } else if (0 == mOrderDetails.getCouponId()) {
                        ToastUtils.show(mContext, getString(R.string.is_to_use_coupons), Toast.LENGTH_SHORT);
                    } else if (-1 == mOrderDetails.getCouponId()) {
                        ToastUtils.show(mContext, getString(R.string.coupons_during_the_activity_do_not_use), Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.ll_cash_card:
                if (null != mOrderDetails) {
                    // The picker opens only when the server marks the order as accepting cash
                    // cards. The current card id is passed so the list can mark it.
                    if (mOrderDetails.isUsableCard()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cardId", mOrderDetails.getCardId());
                        bundle.putInt("orderId", mOrderId);
                        IntentUtils.startActivityForResult(this, MyReservedCardListActivity.class, bundle, 25);
                    } else {
                        ToastUtils.show(mContext, getString(R.string.is_to_use_card), Toast.LENGTH_SHORT);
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
                setPaymentType(2);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the content and bottom bar behind the loading view until loadData reports back through
     * showOrHideExceptionView.
     */
    private void refreshData() {
        mManager.showFirstLoadingList();
        mScrollView.setVisibility(View.GONE);
        mLlBottomBar.setVisibility(View.GONE);

        loadData();
    }

    /**
     * 获取订单支付信息
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        // Status 1 with data replaces mOrderDetails and redraws the screen. On any other status, a
        // token error handled by EnvUtil ends the callback early and skips the view update. A null
        // parse result or a network failure is reported as code -1 with the no-network text.
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
                if (null != json4Object) {
                    if (1 == json4Object.getStatus() && null != json4Object.getData()) {
                        mOrderDetails = json4Object.getData();
                        displayData();
                    } else {
                        if (EnvUtil.tokenError(CommonPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                            return;
                        }
                        ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                    }
                    // Runs after displayData as well, so on status 1 it reveals the content even
                    // when displayData has just left the screen.
                    showOrHideExceptionView(json4Object.getStatus(), json4Object.getMsg());
                } else {
                    showOrHideExceptionView(-1, getString(R.string.no_network2));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showOrHideExceptionView(-1, getString(R.string.no_network2));
            }
        });
    }

    /**
     * Only a payable order (state 1) is drawn, and WeChat is reselected on every load. Any other
     * state sends the user to the order details instead.
     */
    private void displayData() {
        if (1 == mOrderDetails.getOrderState()) {//可支付状态
            setDefaultPaymentType();
            UniversalImageLoadTool.disPlay(mOrderDetails.getGoodsIcon(), mIvCover, R.drawable.app_default_img);
            mTvGoods.setText(mOrderDetails.getGoodsTitle());
            // The same formatted goods price is shown at the top and in the bottom summary.
            // Discounts are applied to the total separately in updateMoney.
            String price = "￥" + OrderUtile.getDecimalFormat(mOrderDetails.getGoodsPrice());
            mTvPrice.setText(price);
            mTvOrderPriceBottom.setText(price);
            updateMoney();
        } else {//其他状态
            gotoOrderDetails();
        }
    }

    /**
     * Code 1 means success. Any other code hides the content and shows either the message or the
     * no-network view, depending on whether the device is online.
     */
    private void showOrHideExceptionView(int errorCode, String msg) {
        mProgressBar.setVisibility(View.GONE);
        if (1 != errorCode) {
            mScrollView.setVisibility(View.GONE);
            mLlBottomBar.setVisibility(View.GONE);
            if (NetworkUtil.isNetAvailable(this))
                mManager.showMsg(msg);
            else
                mManager.showNoNetwork();
        } else {
            mManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
            mLlBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes the payable amount in BigDecimal from the goods price, a coupon or cut money, then
     * a cash card, and updates the labels on the way. Each double goes through Double.toString
     * first so a value such as 0.1 becomes exactly "0.1" and not its binary expansion.
     */
    private void updateMoney() {
        BigDecimal price = new BigDecimal(Double.toString(mOrderDetails.getGoodsPrice()));

        //优惠券
        if (0 < mOrderDetails.getCouponId()) {
            String couponDiscount = OrderUtile.getDecimalFormat(mOrderDetails.getCouponMoney());
            mTvCouponMoney.setText("-￥" + couponDiscount);
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.red_f37857));
            mTvCouponDiscountPrice.setText("-￥" + couponDiscount);
            mLlCouponDiscount.setVisibility(View.VISIBLE);
            price = price.subtract(new BigDecimal(Double.toString(mOrderDetails.getCouponMoney())));
        } else if (-8888 == mOrderDetails.getCouponId()) {
            mTvCouponMoney.setText(getString(R.string.available));
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.red_f37857));
            mLlCouponDiscount.setVisibility(View.GONE);
            price = price.subtract(new BigDecimal(Double.toString(mOrderDetails.getCutMoney())));
        } else {
            mTvCouponMoney.setText(getString(R.string.no_available));
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.gray_999999));
            mLlCouponDiscount.setVisibility(View.GONE);
            price = price.subtract(new BigDecimal(Double.toString(mOrderDetails.getCutMoney())));
        }
        //代金卡
        if (mOrderDetails.isUsableCard()) {
            if (0 < mOrderDetails.getCardId()) {
                String cashCardDiscount = "0.00";
                if (price.compareTo(new BigDecimal(0)) > 0) {
                    BigDecimal temp = price.subtract(new BigDecimal(Double.toString(mOrderDetails.getCardMoney())));
                    if (temp.compareTo(new BigDecimal(0)) > 0) {
                        cashCardDiscount = OrderUtile.getDecimalFormat(mOrderDetails.getCardMoney());
                    } else {
                        cashCardDiscount = OrderUtile.getDecimalFormat(price);
                    }
                    // price may go negative here; the final check below clamps the displayed total
                    // and mActualPrice to zero.
                    price = temp;
                }
                mTvCashCardMoney.setText("-￥" + cashCardDiscount);
                mTvCashCardMoney.setTextColor(getResources().getColor(R.color.red_f37857));
                mTvCashCardDiscountPrice.setText("-￥" + cashCardDiscount);
                mLlCashCardDiscount.setVisibility(View.GONE);
            } else {
                mTvCashCardMoney.setText(getString(R.string.available));
                mTvCashCardMoney.setTextColor(getResources().getColor(R.color.red_f37857));
                mLlCashCardDiscount.setVisibility(View.GONE);
            }
        } else {
            mTvCashCardMoney.setText(getString(R.string.no_available));
            mTvCashCardMoney.setTextColor(getResources().getColor(R.color.gray_999999));
            mLlCashCardDiscount.setVisibility(View.GONE);
        }

        // A positive remainder shows the payment channel choice. Otherwise the channels are hidden
        // and the total reads 0.00, as in the card example above, where -20.00 becomes 0.00.
        if (price.compareTo(new BigDecimal(0)) > 0) {
            mLlPaymentType.setVisibility(View.VISIBLE);
            mTvTotalPrice.setText("实付款:￥" + OrderUtile.getDecimalFormat(price));
            mActualPrice = price.doubleValue();
        } else {
            mLlPaymentType.setVisibility(View.GONE);
            mTvTotalPrice.setText("实付款:￥0.00");
            mActualPrice = 0.0;
        }
    }


    /**
     * Leaves the payment screen once the order no longer needs paying here. Consult types 12, 13
     * and 14 open CommonOrderDetailsActivity, type 19 opens HttpChatActivity, and any other type
     * only shows a toast and keeps this screen open. When a caller passed "from_flag", it gets
     * RESULT_OK instead.
     */
    private void gotoOrderDetails() {
        if (-1 == mFrom) {
            Class cls = null;
            switch (mOrderDetails.getConsultType()) {
                case 12:
                case 13:
                case 14:
                    cls = CommonOrderDetailsActivity.class;
                    break;
                case 19:
                    cls = HttpChatActivity.class;
                    break;
                default:
                    break;
            }
            if (null == cls) {
                ToastUtils.show(ThreeUOLApplication.context, "页面数据异常！", Toast.LENGTH_SHORT);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", mOrderId);
            IntentUtils.startActivityForResult(this, cls, bundle, 26);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * One dialog is created lazily and reused. Its cancelable flag, message and cancel listener
     * are replaced on every call, so a listener from an earlier request does not carry over.
     */
    private void showProgressDialog(CharSequence message, boolean isCancelable, DialogInterface.OnCancelListener listener) {
        if (null == mDialog) {
            mDialog = new AppProgressDialog(mContext);
        }
        mDialog.setCancelable(isCancelable);
        mDialog.setMessage(message);
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    private void hideProgressDialog() {
        // Safe to call when no dialog was ever shown; only a visible dialog is dismissed.
        if (null != mDialog && mDialog.isShowing())
            mDialog.dismiss();
    }

    /*---------------------------微信支付---------------------------------*/

    /**
     * 判断手机是否有微信应用
     *
     * @return true 为成功 ， false 为失败或者没有微信应用
     */
    public boolean checkWeChatExit() {
        // Creates the API client with the configured app id on each check, replacing any earlier
        // instance.
        wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }

    /** 获取微信订单 */
    public void getWeChatOrder(final boolean pay) {
        if (null != mOrderDetails) {
            // The request is started before the dialog is shown so its handle exists for the
            // dialog's cancel listener, which aborts the request.
            final RequestHandle requestHandle = RequestBiz.getWechatOrderInfo(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    if (content != null) {
                        Json4Object<WeChatOrderInfo> json4Object = Json4Object.fromJson(content, WeChatOrderInfo.class);
                        if (json4Object.getStatus() == 1) {
                            WeChatOrderInfo weChatOrderInfo = json4Object.getData();
                            if (weChatOrderInfo != null) {
                                if (pay) {
                                    weChatPay(weChatOrderInfo);
                                }
                            }
                        } else if (pay && json4Object.getStatus() == 2) {
                            gotoOrderDetails();
                            ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(CommonPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                //重新加载页面
                                loadData();
                                ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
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
            showProgressDialog("支付中...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestHandle.cancel(true);
                }
            });
        }
    }

    /** 微信支付 */
    private void weChatPay(WeChatOrderInfo weChatOrderInfo) {
        // wxApi stays null only if checkWeChatExit never ran; in that case a network error toast
        // is shown instead of paying.
        if (wxApi != null) {
            wxApi.openWXApp();
            WechatAlipayUtil.payByWechat(this, weChatOrderInfo);
        } else {
            ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /** 微信支付回调 */
    public void onEventMainThread(BaseResp event) {
        if (event != null) {
            switch (event.errCode) {
                case 0://支付成功
                    gotoOrderDetails();
                    break;
                default:
                    break;
            }
        }
    }

    /*------------------------------------------支付宝支付--------------------------------------------*/
    public boolean checkAliExit() {
        // Asks the Alipay SDK whether an account exists on the device; submit uses the answer only
        // when the amount is non-zero.
        PayTask payTask = new PayTask(this);
        return payTask.checkAccountIfExist();
    }
    /** 获取支付宝订单 */
    public void getAliOrder(final boolean pay) {
        if (null != mOrderDetails) {
            final RequestHandle requestHandle = RequestBiz.getAliOrderInfo(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    if(content !=null){
                        Json4Object<AliOrderInfo> json4Object = Json4Object.fromJson(content,AliOrderInfo.class);
                        if(json4Object.getStatus() == 1){
                            AliOrderInfo aliOrderInfo = json4Object.getData();
                            if(aliOrderInfo != null){
                                if(pay){
                                    aliPay(aliOrderInfo);
                                }
                            }
                        } else if(pay && json4Object.getStatus() == 2){
                            gotoOrderDetails();
                            ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        }else{
                            if (!EnvUtil.tokenError(CommonPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                //重新加载页面
                                loadData();
                                ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    if(pay){
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                }
            });
            showProgressDialog("支付中...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestHandle.cancel(true);
                }
            });
        }
    }
    /**
     * 支付宝支付业务
     *
     * @param aliOrderInfo
     */
    private void aliPay(AliOrderInfo aliOrderInfo) {
        // The pay string is the order info followed by a quoted sign and the sign type. Only the
        // signature is URL-encoded. UTF-8 is always supported on the Java platform, so the catch
        // does not run in practice.
        String orderInfo = WechatAlipayUtil.getOrderInfo(aliOrderInfo);
        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CommonPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                EventBus.getDefault().post(payResult);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only the two result statuses tested here leave the screen. Any other status, including a
     * user cancel, keeps the order open for another try.
     */
    public void onEventMainThread(PayResult event){
        if(event != null){
            String resultStatus = event.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                gotoOrderDetails();
            }
        }
    }

    /*-------------------------------------招行支付--------------------------------------*/
    /** 获取招行支付数据 */
    public void getCMBPaymentData(){
        // The CMB request names the coupon id "dcid". On status 1 the server's "jsonRequestData"
        // string is passed unchanged to CMBPayActivity under request code 29, whose non-OK return
        // is checked in onActivityResult. Status 2 and the other statuses are handled as in the
        // WeChat and Alipay paths.
        if (null != mOrderDetails) {
            RequestParams params  = new RequestParams();
            params.put("orderId", mOrderId);
            params.put("dcid", mOrderDetails.getCouponId());
            params.put("cardId", mOrderDetails.getCardId());
            final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (1 == baseStatu.getStatus()) {
                        //发起支付
                        Bundle bundle = new Bundle();
                        bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
                        IntentUtils.startActivityForResult(CommonPayActivity.this, CMBPayActivity.class, bundle, 29);
                    } else if (2 == baseStatu.getStatus()) {
                        gotoOrderDetails();
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        if (!EnvUtil.tokenError(CommonPayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            //重新加载页面
                            loadData();
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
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
            showProgressDialog("支付中...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestHandle.cancel(true);
                }
            });
        }
    }

    /** 检查支付状态 */
    private void checkPayStatus() {
        // The dialog here is not cancelable and has no listener, so the user waits for this reply.
        // Only status 1 with "payStatus" true leaves the screen; any other reply or a failure
        // keeps the order open.
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                hideProgressDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if(1 == baseStatu.getStatus()){
                    if(baseStatu.getData().optBoolean("payStatus", false)){
                        gotoOrderDetails();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgressDialog();
            }
        });
        showProgressDialog("加载中...", false, null);
    }

    /**
     * Clears all three radio images so that exactly one can then be marked selected.
     */
    private void resetPaymentType() {
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnAlipay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnCmbpay.setImageResource(R.mipmap.ic_unselect);
    }

    /**
     * Unlike setPaymentType, this forces WeChat even when it is already the current type, so the
     * images and the field agree after each load.
     */
    private void setDefaultPaymentType() {
        resetPaymentType();
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
        mPaymentType = 0;
    }

    private void setPaymentType(int paymentType) {
        // Tapping the channel already selected does nothing, so the images are not redrawn. An
        // unknown type would clear all three marks yet still be stored, and submit would then show
        // the "choose a payment method" toast.
        if (paymentType != mPaymentType) {
            resetPaymentType();
            mPaymentType = paymentType;
            switch (paymentType) {
                case 0:
                    mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
                    break;
                case 1:
                    mIvRbtnAlipay.setImageResource(R.mipmap.ic_selected);
                    break;
                case 2:
                    mIvRbtnCmbpay.setImageResource(R.mipmap.ic_selected);
                    break;
                default:
                    break;
            }
        }
    }
}
