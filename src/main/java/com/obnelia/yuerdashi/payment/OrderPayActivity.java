/*
 * Runs the payment screen for one order. It loads the order by the id passed in the intent, shows
 * its goods, time, address and price, and lets the user pick a coupon, a cash card and a payment
 * channel before starting a WeChat, Alipay or CMB payment. updateMoney recomputes the payable
 * amount whenever the order loads or a coupon or card comes back from a child screen, and that
 * amount decides whether the channel choice is shown. Each channel first asks the server for a
 * payload built from the chosen coupon and card ids. Server status codes route to payment, order
 * details, a re-booking dialog or a reload. Payment results arrive as EventBus events or an
 * activity result, and every success ends in gotoOrderDetails, which finishes this screen.
 */
package com.obnelia.yuerdashi.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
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
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.home.ExpertAddressListActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.OrderDetails;
import com.obnelia.yuerdashi.order.CommonOrderDetailsActivity;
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.net.URLEncoder;

/**
 * Every clickable row and the submit button share this activity as their OnClickListener, so
 * onClick dispatches by view id.
 */
public class OrderPayActivity extends BaseAppCompatActivity implements View.OnClickListener {

    //标题
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;

    //订单
    private ScrollView mScrollView;
    private CircularImage mIvAvatar;
    private TextView mTvGoods;
    private TextView mTvTime;
    private TextView mTvAddress;
    private TextView mTvPrice;

    //优惠
    private LinearLayout mLlCoupon;
    private TextView mTvCouponMoney;
    private LinearLayout mLlCashCard;
    private TextView mTvCashCardMoney;

    //支付方式
    private LinearLayout mLlPaymentType;
    private LinearLayout mLlWxpay;
    private ImageView mIvRbtnWxpay;
    private LinearLayout mLlAlipay;
    private ImageView mIvRbtnAlipay;
    private LinearLayout mLlCmbpay;
    private ImageView mIvRbtnCmbpay;

    //实付款合计
    private TextView mTvOrderPriceBottom;

    private LinearLayout mLlCouponDiscount;
    private TextView mTvCouponDiscountPrice;

    private LinearLayout mLlCashCardDiscount;
    private TextView mTvCashCardDiscountPrice;

    private LinearLayout mLlBottomBar;
    private TextView mTvTotalPrice;
    private TextView mBtnSubmit;

    //加载异常处理
    private ProgressBar mProgressBar;
    private HintViewManager mManager;

    /**
     * Holds the order from the last successful load and is null until then; the coupon and card
     * handlers and the three payment requests check for null before using it.
     */
    private OrderDetails mOrderDetails;

    /**
     * Comes from the "orderId" intent extra and is -1 when that extra is absent; it is sent with
     * every server request and passed on to child screens.
     */
    private int mOrderId;
    /**
     * Comes from the "from_flag" extra. A value of -1 (no extra) makes gotoOrderDetails open the
     * details screen itself; any other value makes it only return RESULT_OK to the caller.
     */
    private int mFrom;
    /**
     * Holds the amount still to pay after coupon and card. Only updateMoney sets it, and it is
     * clamped to 0; a value of 0 lets submit skip the installed-app checks.
     */
    private double mActualPrice;

    /**
     * Channel ids used by setPaymentType and the submit switch; only the first three have a row
     * and a selection image on screen.
     */
    public static final int TYPE_WXPAY = 0;
    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_CMBPAY = 2;
    public static final int TYPE_CARDPAY = 3;

    @IntDef({TYPE_WXPAY, TYPE_ALIPAY, TYPE_CMBPAY, TYPE_CARDPAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentType {}
    /**
     * Starts as WeChat, and setDefaultPaymentType resets it to WeChat on every successful display,
     * so a reload drops the user's earlier choice.
     */
    private int mPaymentType = TYPE_WXPAY;

    /**
     * Created lazily on the first showProgressDialog call and reused by every later call.
     */
    private AppProgressDialog mDialog;

    //微信SDK
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two onEventMainThread handlers below only receive WeChat and Alipay results while
        // this registration is active; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_order_pay2);
    }

    @Override
    protected void findViewById() {
        // All view lookups happen here; setListener and init both dereference these fields, so
        // they need this step to have run first.
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mTvGoods = (TextView) findViewById(R.id.tv_goods);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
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
        // Shows the loading, no-network and message states that replace the content; setListener
        // wires its retry click.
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

        // Tapping the hint view after a failed load reruns the full load, loading state included.
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.payment);
        mOrderId = getIntent().getIntExtra("orderId", -1);
        mFrom = getIntent().getIntExtra("from_flag", -1);
        // Starts the first load; the content and bottom bar stay hidden until a response arrives
        // with status 1.
        refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used here: 24 is coupon selection, 25 cash card selection, 10 re-booking
        // from againBook, and 29 the CMB payment screen.
        if (RESULT_OK == resultCode) {
            if (24 == requestCode && data != null) {
                // Missing extras fall back to 0 for both id and money, and updateMoney then shows
                // the coupon as unavailable, because it only applies ids above 0.
                mOrderDetails.setCouponId(data.getIntExtra("couponId", 0));
                mOrderDetails.setCouponMoney(data.getDoubleExtra("couponValue", 0));
                updateMoney();
            } else if (25 == requestCode && data != null) {
                // The new card replaces the previous choice, and updateMoney recomputes from the
                // goods price, so no amount from the old card remains.
                mOrderDetails.setCardId(data.getIntExtra("cardId", 0));
                mOrderDetails.setCardMoney(data.getDoubleExtra("cardMoney", 0));
                updateMoney();
            } else if (10 == requestCode) {
                refreshData();
            }
        } else {
            //从招行支付页返回，查询支付状态
            if (29 == requestCode) {
                // Only a non-OK return from the CMB screen triggers the status query; an OK return
                // under code 29 matches no branch and does nothing here.
                checkPayStatus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause calls paired on each activity.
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
        // Matches the register in onCreate, so the bus no longer delivers events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;

            case R.id.btn_submit:
                // Expired orders stop here with a dialog before any channel is tried. The button
                // sits in the bottom bar, which showOrHideExceptionView only shows after a status
                // 1 response.
                if (mOrderDetails.isOverdue()) {
                    AppDialogBuilder.showConfirmDialog2(this, null, "订单已过期", null, getString(R.string.confirm), null, null);
                    return;
                }

                switch (mPaymentType) {
                    case TYPE_WXPAY:
                        // checkWeChatExit is the left operand, so it runs on every WeChat submit
                        // and also creates the wxApi that weChatPay needs. When the actual price
                        // is 0, the order request goes out even if WeChat is not installed.
                        if (checkWeChatExit() || 0 >= mActualPrice) {
                            getWeChatOrder(true);
                        } else {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                        }
                        return;

                    case TYPE_ALIPAY:
                        // Follows the same rule as WeChat: the Alipay account check is bypassed
                        // when nothing is left to pay.
                        if (checkAliExit() || 0 >= mActualPrice) {
                            getAliOrder(true);
                        } else {
                            ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                        }
                        return;

                    case TYPE_CMBPAY:
                        // The CMB channel has no install check and always goes straight to the
                        // server.
                        getCMBPaymentData();
                        return;

                    default:
                        // Reached only when mPaymentType holds TYPE_CARDPAY or another value
                        // outside the three on-screen channels.
                        ToastUtils.show(this, "请选择支付方式", Toast.LENGTH_SHORT);
                        break;

                }
                break;

            case R.id.ll_coupon:
                if (null != mOrderDetails) {
                    // Coupon ids as this code reads them: above 0 is a chosen coupon and -8888
                    // means coupons can be chosen, and both open the list. An id of 0 or -1 shows
                    // its own toast instead, and any other value does nothing.
                    if (0 < mOrderDetails.getCouponId() || -8888 == mOrderDetails.getCouponId()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("consultType", mOrderDetails.getConsultType());
                        bundle.putInt("couponId", mOrderDetails.getCouponId());
                        bundle.putInt("orderId", mOrderId);
                        // The consult type, the current coupon id and the order id go to the
                        // selection screen; its result comes back in onActivityResult under 24.
                        IntentUtils.startActivityForResult(this, CouponSelectActivity.class, bundle, 24);
                    } else {
                        if (0 == mOrderDetails.getCouponId()) {
                            ToastUtils.show(mContext, getString(R.string.is_to_use_coupons), Toast.LENGTH_SHORT);
                        } else if (-1 == mOrderDetails.getCouponId()) {
                            ToastUtils.show(mContext, getString(R.string.coupons_during_the_activity_do_not_use), Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;

            case R.id.ll_cash_card:
                if (null != mOrderDetails) {
                    // Card selection opens only when the order reports a usable card; the current
                    // card id is passed along, and the result returns under 25.
                    if (mOrderDetails.isUsableCard()) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("cardId", mOrderDetails.getCardId());
                        bundle2.putInt("orderId", mOrderId);
                        IntentUtils.startActivityForResult(this, MyReservedCardListActivity.class, bundle2, 25);
                    } else {
                        ToastUtils.show(mContext, getString(R.string.is_to_use_card), Toast.LENGTH_SHORT);
                    }
                }
                break;

            case R.id.ll_wxpay:
                setPaymentType(TYPE_WXPAY);
                break;

            case R.id.ll_alipay:
                setPaymentType(TYPE_ALIPAY);
                break;

            case R.id.ll_cmbpay:
                setPaymentType(TYPE_CMBPAY);
                break;

            default:
                break;
        }
    }

    /**
     * Hides the content and shows the loading hint before loading. The status 3 and 4 and fallback
     * paths call loadData directly, so in those cases the current page stays visible until the new
     * response arrives.
     */
    private void refreshData() {
        mManager.showFirstLoadingDetail();
        mScrollView.setVisibility(View.GONE);
        mLlBottomBar.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Posts the order id to the order-pay endpoint and parses the reply into OrderDetails.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
                if (null != json4Object) {
                    // Only status 1 with a data object replaces mOrderDetails; any other reply
                    // keeps the previous order and shows the server message.
                    if (1 == json4Object.getStatus() && null != json4Object.getData()) {
                        mOrderDetails = json4Object.getData();
                        displayData();
                    } else {
                        //判断token是否失效
                        if (EnvUtil.tokenError(OrderPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                            // When tokenError handles an invalid token, nothing else runs here,
                            // showOrHideExceptionView included.
                            return;
                        }
                        ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                    }
                    // The server status decides whether the content or the hint view is shown.
                    showOrHideExceptionView(json4Object.getStatus(), json4Object.getMsg());
                } else {
                    // A reply that does not parse is treated like a network failure, using status
                    // -1.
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

    private void displayData() {
        // Only an order in state 1 is shown for payment; any other state leaves at once through
        // gotoOrderDetails.
        if (1 == mOrderDetails.getOrderState()) {
            setDefaultPaymentType();
            UniversalImageLoadTool.disPlay(mOrderDetails.getGoodsIcon(), mIvAvatar, R.mipmap.default_person_icon);
            // Consult type 1 fills title, time and address. Other types put the expert name and
            // position in the first row and the goods title in the time row, and clear the
            // address.
            if (1 == mOrderDetails.getConsultType()) {
                //上门
                mTvGoods.setText(mOrderDetails.getGoodsTitle());
                mTvTime.setText(mOrderDetails.getConsultTime());
                mTvAddress.setText(mOrderDetails.getConsultAddress());
            } else {
                //非上门
                mTvGoods.setText(mOrderDetails.getExpertName() + " " + mOrderDetails.getPosition());
                mTvTime.setText(mOrderDetails.getGoodsTitle());
                mTvAddress.setText("");
            }

            // The goods price before discounts appears both on the order card and in the bottom
            // summary; updateMoney then fills in the discounts and the total.
            String price = "￥" + OrderUtile.getDecimalFormat(mOrderDetails.getGoodsPrice());
            mTvPrice.setText(price);
            mTvOrderPriceBottom.setText(price);//商品原价

            updateMoney();
        } else {
            //订单不在待付款状态
            gotoOrderDetails();
        }
    }

    private void showOrHideExceptionView(int errorCode, String msg) {
        mProgressBar.setVisibility(View.GONE);
        // Any status other than 1 hides the content. With a network available the server message
        // is shown; otherwise the no-network view is shown.
        if (1 != errorCode) {
            mScrollView.setVisibility(View.GONE);
            mLlBottomBar.setVisibility(View.GONE);
            mManager.showNoNetwork();
            if (NetworkUtil.isNetAvailable(this)) {
                mManager.showMsg(msg);
            } else {
                mManager.showNoNetwork();
            }
        } else {
            mManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
            mLlBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the payable amount from the goods price in a fixed order, coupon first and then
     * the cash card on what is left, and refreshes every discount label on the way. Example: a
     * price of 100 with a coupon of 30 leaves 70. A card of 50 then leaves 20 and shows -50.00. A
     * card of 80 instead shows -70.00 and leaves -10, which the final step turns into 0.00.
     */
    private void updateMoney() {
        //实付款兼容处理
        BigDecimal price = new BigDecimal(Double.toString(mOrderDetails.getGoodsPrice()));

        // A chosen coupon is subtracted in full, even when it exceeds the price, so price can go
        // negative here.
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
        } else {
            mTvCouponMoney.setText(getString(R.string.no_available));
            mTvCouponMoney.setTextColor(getResources().getColor(R.color.gray_999999));
            mLlCouponDiscount.setVisibility(View.GONE);
        }

        //先使用优惠卷支付再使用现金卷，若优惠卷已把订单价格扣成0，则现金卷不可用
        if (mOrderDetails.isUsableCard()) {
            // Within a usable card, only an id above 0 takes money off; otherwise the row only
            // says a card is available.
            if (0 < mOrderDetails.getCardId()) {
                String cashCardDiscount = "0.00";
                // The card only applies while something is left to pay. If the coupon already
                // brought the price to 0 or below, the label shows 0.00 and price stays unchanged.
                if (0 < price.compareTo(new BigDecimal(0))) {
                    BigDecimal temp = price.subtract(new BigDecimal(Double.toString(mOrderDetails.getCardMoney())));
                    // When the card covers less than the remaining price, the full card money is
                    // shown; otherwise only the remaining price is shown, so the label is never
                    // more than what the card removes.
                    if (0 < temp.compareTo(new BigDecimal(0))) {
                        cashCardDiscount = OrderUtile.getDecimalFormat(mOrderDetails.getCardMoney());
                    } else {
                        cashCardDiscount = OrderUtile.getDecimalFormat(price);
                    }
                    // price may become negative here; the check below clamps both the shown total
                    // and the stored total to 0.
                    price = temp;
                }
                mTvCashCardMoney.setText("-￥" + cashCardDiscount);
                mTvCashCardMoney.setTextColor(getResources().getColor(R.color.red_f37857));
                mTvCashCardDiscountPrice.setText("-￥" + cashCardDiscount);
                mLlCashCardDiscount.setVisibility(View.VISIBLE);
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

        // A positive remainder keeps the channel choice visible and becomes mActualPrice. Zero or
        // a negative value hides the channels and stores 0, which lets submit skip the app checks.
        if (0 < price.compareTo(new BigDecimal(0))) {
            mLlPaymentType.setVisibility(View.VISIBLE);
            mTvTotalPrice.setText("实付款:￥" + OrderUtile.getDecimalFormat(price));
            mActualPrice = price.doubleValue() ;
        } else {
            mLlPaymentType.setVisibility(View.GONE);
            mTvTotalPrice.setText("实付款:￥0.00");
            mActualPrice =  0;
        }
    }

    private void gotoOrderDetails() {
        //跳转到订单详情页,并finish当前Activity
        if (-1 == mFrom) {
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", mOrderId);
            IntentUtils.startActivityForResult(this, CommonOrderDetailsActivity.class, bundle, 26);
        } else {
            setResult(RESULT_OK);
        }
        // Runs on both branches, so every successful payment path, and every order that is not
        // payable, closes this screen.
        finish();
    }

    /**
     * Reuses one dialog. Each call overwrites its cancelable flag, message and cancel listener, so
     * a cancel acts on the request from the most recent call.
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
        // Does nothing when the dialog was never created or is already hidden, so every response
        // handler can call it unconditionally.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /*********************************************************************************************
     ***** 以下为支付宝支付、微信支付接入代码
     *********************************************************************************************/

    public boolean checkWeChatExit() {
        // Builds a new IWXAPI with the configured app id on each call and keeps it in wxApi for
        // weChatPay.
        wxApi = WXAPIFactory.createWXAPI(mContext,  SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }

    /**
     * Asks the server for a WeChat payment payload using the current coupon and card ids. Status 1
     * starts payment when pay is true, and status 2 with pay goes to the order details. Status 3
     * offers re-booking and status 4 reloads with a deleted-slot toast. Any other status is first
     * checked for an invalid token, then reloads and shows the message.
     */
    public void getWeChatOrder(final boolean pay) {
        if (null != mOrderDetails) {
            // The request starts before the dialog is shown, and the cancel listener below
            // captures the returned handle.
            RequestHandle requestHandle = RequestBiz.getWechatOrderInfo(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    // A null body only closes the dialog.
                    if (content != null) {
                        Json4Object<WeChatOrderInfo> json4Object = Json4Object.fromJson(content, WeChatOrderInfo.class);
                        if (json4Object.getStatus() == 1) {
                            WeChatOrderInfo weChatOrderInfo = json4Object.getData();
                            if (weChatOrderInfo != null && pay) {
                                weChatPay(weChatOrderInfo);
                            }
                        } else if (pay && json4Object.getStatus() == 2) {
                            gotoOrderDetails();
                            ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else if(json4Object.getStatus() == 3){//排班已删除，提示重新预约
                            againBook();
                        } else if(json4Object.getStatus() == 4){ //排班已删除，刷新订单
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
                        } else {
                            if (EnvUtil.tokenError(OrderPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                return;
                            }
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    // Network errors are only shown to the user when this call was meant to pay.
                    if (pay) {
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                }
            });

            // Cancelling the dialog aborts the HTTP request through its handle.
            showProgressDialog("支付中...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestHandle.cancel(true);
                }
            });
        }

    }

    private void weChatPay(WeChatOrderInfo weChatOrderInfo) {
        // checkWeChatExit sets wxApi, and submit calls it before getWeChatOrder; the null branch
        // only shows a network error toast.
        if (null != wxApi) {
            // Brings WeChat up first; WechatAlipayUtil then sends the payment request built from
            // the server payload.
            wxApi.openWXApp();
            //拉起微信支付
            WechatAlipayUtil.payByWechat(this, weChatOrderInfo);
        } else {
            ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Receives WeChat responses posted to EventBus, delivered on the main thread under the
     * onEventMainThread naming rule. Only ERR_OK leaves for the order details; any other code
     * keeps the user here to try again.
     */
    public void onEventMainThread(BaseResp event){
        if (event != null){
            switch (event.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    gotoOrderDetails();
                    break;
                default:
                    break;
            }
        }
    }


    public boolean checkAliExit() {
        // Creates a PayTask only to ask the Alipay SDK whether an account exists on the device.
        PayTask payTask = new PayTask(this);
        return payTask.checkAccountIfExist();
    }

    /**
     * Uses the same request flow and status handling as getWeChatOrder, but for an Alipay payload,
     * which aliPay turns into a signed order string.
     */
    public void getAliOrder(final boolean pay) {
        if (null != mOrderDetails) {
            RequestHandle requestHandle = RequestBiz.getAliOrderInfo(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    if (content != null) {
                        Json4Object<AliOrderInfo> json4Object = Json4Object.fromJson(content, AliOrderInfo.class);
                        if (json4Object.getStatus() == 1) {
                            AliOrderInfo aliOrderInfo = json4Object.getData();
                            if (aliOrderInfo != null && pay) {
                                aliPay(aliOrderInfo);
                            }
                        } else if (pay && json4Object.getStatus() == 2) {
                            gotoOrderDetails();
                            ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
                        } else if(json4Object.getStatus() == 3){//排班已删除，提示重新预约
                            againBook();
                        } else if(json4Object.getStatus() == 4){ //排班已删除，刷新订单
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
                        } else {
                            if (EnvUtil.tokenError(OrderPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                return;
                            }
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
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

    private void aliPay(AliOrderInfo aliOrderInfo) {
        // The order string and signature both come from WechatAlipayUtil, and only the signature
        // is URL-encoded before it is quoted into payInfo.
        String orderInfo = WechatAlipayUtil.getOrderInfo(aliOrderInfo);
        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch is not expected to run; if it did, the
            // signature would be sent unencoded.
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo =
                orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();
        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread and hands
        // the result back through EventBus instead of touching views.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                // Posted from the worker thread; onEventMainThread(PayResult) receives it on the
                // main thread.
                EventBus.getDefault().post(payResult);
            }
        };

        //必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Any result status other than the two success codes leaves the screen as it is, so the user
     * can choose a channel again.
     */
    public void onEventMainThread(PayResult event) {
        if (event != null) {
            String resultStatus = event.getResultStatus();
            // resultStatus 为“9000”或“8000”时视为支付完成
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {

                gotoOrderDetails();
            }
        }
    }

    /**************************************************************************************************************
     * 招行支付
     *************************************************************************************************************/

    public void getCMBPaymentData() {
        // Sends the order id, the coupon id as "dcid" and the card id to the CMB endpoint. On
        // status 1 the returned jsonRequestData string goes to CMBPayActivity under request code
        // 29, and onActivityResult handles its return.
        if (null != mOrderDetails) {
            RequestParams params = new RequestParams();
            params.put("orderId", mOrderId);
            params.put("dcid", mOrderDetails.getCouponId());
            params.put("cardId", mOrderDetails.getCardId());
            RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (1 == baseStatu.getStatus()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
                        IntentUtils.startActivityForResult(OrderPayActivity.this, CMBPayActivity.class, bundle, 29);
                    } else {
                        // Statuses 2 to 4 and the fallback match the WeChat and Alipay handlers,
                        // except that status 2 is acted on with no pay flag to check.
                        if (2 == baseStatu.getStatus()) {
                            gotoOrderDetails();
                            ToastUtils.show(OrderPayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        } else if(baseStatu.getStatus() == 3){//排班已删除，提示重新预约
                          againBook();
                        } else if(baseStatu.getStatus() == 4){ //排班已删除，刷新订单
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);

                        } else {
                            if (EnvUtil.tokenError(OrderPayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                return;
                            }
                            loadData();
                            ToastUtils.show(OrderPayActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    // Unlike the other two channels, this one always reports a network failure.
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

    /**
     * Asks the server whether the order is paid after the CMB screen returns without RESULT_OK.
     * payStatus true leads to the order details; false, a missing flag, another status or a failed
     * request only close the dialog.
     */
    private void checkPayStatus() {
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                hideProgressDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (1 == baseStatu.getStatus() && baseStatu.getData().optBoolean("payStatus", false)) {
                    gotoOrderDetails();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgressDialog();
            }
        });
        // The dialog is not cancelable and has no cancel listener, so the user waits for this
        // query to finish.
        showProgressDialog("加载中...", false, null);
    }

    /**
     * Clears all three selection images; callers then mark at most one.
     */
    private void resetPaymentType() {
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnAlipay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnCmbpay.setImageResource(R.mipmap.ic_unselect);
    }

    /**
     * Called on every successful display, so each load puts the selection back to WeChat.
     */
    private void setDefaultPaymentType() {
        resetPaymentType();
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
        mPaymentType = TYPE_WXPAY;
    }

    private void setPaymentType(@PaymentType int paymentType) {
        // Choosing the channel that is already active does nothing. Otherwise all images are
        // cleared and only the chosen one is marked; TYPE_CARDPAY clears every mark without
        // marking any row.
        if (paymentType != mPaymentType) {
            resetPaymentType();
            mPaymentType = paymentType;
            switch (paymentType) {
                case TYPE_WXPAY:
                    mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
                    break;

                case TYPE_ALIPAY:
                    mIvRbtnAlipay.setImageResource(R.mipmap.ic_selected);
                    break;

                case TYPE_CMBPAY:
                    mIvRbtnCmbpay.setImageResource(R.mipmap.ic_selected);
                    break;

                default:
                    break;
            }
        }
    }

    /** 排班已删除，提示重新预约*/
    private void againBook(){

        // Shows a dialog with cancel and re-book buttons; cancel has no listener and only closes
        // it. Re-book opens the address list with the expert id, the order id as a string and
        // isAgain true, under request code 10, and an OK result from that screen reloads this
        // order.
        AppDialogBuilder.showConfirmDialog2(this, null, "抱歉！专家已删除此时间段的排班", getString(R.string.cancel), getString(R.string.again_book), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //重新 预约
                Bundle bundle = new Bundle();
                bundle.putSerializable("expertId", mOrderDetails.getExpertId());
                bundle.putString("orderId", String.valueOf(mOrderId));
                bundle.putBoolean("isAgain", true);
                IntentUtils.startActivityForResult(OrderPayActivity.this, ExpertAddressListActivity.class, bundle, 10);
            }
        });
    }
}
