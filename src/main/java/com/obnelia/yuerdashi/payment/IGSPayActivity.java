/*
 * Runs the payment screen for one order. It loads the unpaid order named by the intent's orderId
 * and shows its goods and price. The user can pick a family member, a delivery address, a coupon
 * and a card, and updateMoney recomputes the amount due after each change. Submit pays through one
 * of four channels: the WeChat SDK, the Alipay SDK, CMBPayActivity, or a direct server post of
 * card number and hashed password. Results return through onActivityResult, EventBus main-thread
 * events (BaseResp and PayResult) or the HTTP callbacks, and the success paths lead to
 * gotoOrderDetails. mOrderDetails is the shared state: selector results write into it and
 * updateMoney reads it, so the order must be loaded before they run.
 */
package com.obnelia.yuerdashi.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.home.BookAddressListActivity;
import com.obnelia.yuerdashi.igs.IgsQuestionAllActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.model2.OrderDetails;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;
import com.obnelia.yuerdashi.wechatalipay.PayResult;
import com.obnelia.yuerdashi.wechatalipay.WechatAlipayUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

/**
 * Implements View.OnClickListener so one onClick switch serves the back button, the submit button
 * and every tappable row that setListener registers.
 */
public class IGSPayActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Created only in checkWeChatExit. The WeChat submit path always calls that method first,
     * because it is the left operand of the ||. weChatPay shows a network-error toast if this is
     * still null.
     */
    private IWXAPI wxApi;

    /**
     * 返回按钮
     */
    private ImageButton mImgBtnBack;

    /**
     * 标题栏标题
     */
    private TextView mTvTitle;

    /**
     * Shown by refreshData while the order loads and hidden again by showOrHideExceptionView,
     * whatever the outcome.
     */
    private ProgressBar mProgressBar;

    /**
     * Hint view for failed loads. showOrHideExceptionView shows its no-network state for any
     * status other than 1, and its retry click calls refreshData.
     */
    private HintViewManager mManager;

    private ScrollView mScrollView;

    /**
     * When checked, the member row is shown and submit requires a member id, phone and address.
     * The card and CMB requests then send printReport 1 with memberId, and the WeChat and Alipay
     * requests pass the checked flag to RequestBiz.
     */
    private SwitchCompat mSwitchCompat;

    /**
     * 指定家庭成员布局
     */
    private LinearLayout mLlMember;

    /**
     * Holds the member name, first from the loaded order in displayData and later from the member
     * selector result (request code 21).
     */
    private TextView mTvMember;

    /**
     * Made visible by displayData only when consultType is 6. Tapping it opens the address list
     * with request code 17.
     */
    private TextView mTvAddress;

    private ImageView mIvCover;

    private TextView mTvGoods;

    /**
     * Undiscounted goods price, formatted with a leading ￥.
     */
    private TextView mTvPrice;

    /**
     * 选择优惠信息布局
     */
    private LinearLayout mLlDiscount;

    /**
     * Tapping this row opens the coupon selector or shows a toast, depending on the order's
     * current couponId.
     */
    private LinearLayout mLlCoupon;

    /**
     * Shows the coupon discount in red when a coupon is applied, the "available" text for the
     * -8888 couponId, and otherwise the gray "none available" text.
     */
    private TextView mTvCouponMoney;

    /**
     * Tapping this row opens the reserved-card list only when the order reports isUsableCard.
     */
    private LinearLayout mLlCashCard;

    /**
     * Shows the card deduction actually applied, which can be smaller than the card balance when
     * the remaining price is lower.
     */
    private TextView mTvCashCardMoney;

    /**
     * Hidden by updateMoney when the amount due is zero or less, since nothing is left to pay
     * through a channel.
     */
    private LinearLayout mLlPaymentType;

    private LinearLayout mLlWxpay;

    /**
     * Each channel has one of these radio images. resetPaymentType clears all four, and then the
     * chosen one is marked selected.
     */
    private ImageView mIvRbtnWxpay;

    private LinearLayout mLlAlipay;

    private ImageView mIvRbtnAlipay;

    private LinearLayout mLlCardpay;

    private ImageView mIvRbtnCardpay;

    private LinearLayout mLlCmbpay;

    private ImageView mIvRbtnCmbpay;

    /**
     * Repeats the undiscounted goods price in the price summary above the discount lines.
     */
    private TextView mTvOrderPriceBottom;

    /**
     * 优惠券优惠信息布局
     */
    private LinearLayout mLlCouponDiscount;

    /**
     * Coupon discount line in the summary, visible only while a coupon with a positive id is
     * applied.
     */
    private TextView mTvCouponDiscountPrice;

    /**
     * 充值卡优惠信息布局
     */
    private LinearLayout mLlCashCardDiscount;

    /**
     * Card discount line in the summary, visible only while a card with a positive id is applied
     * and the order allows cards.
     */
    private TextView mTvCashCardDiscountPrice;

    /**
     * Hidden together with the scroll view while loading or after a failed load, so submit cannot
     * be tapped before mOrderDetails exists.
     */
    private LinearLayout mLlBottomBar;

    /**
     * Amount-due text. updateMoney writes it, and in card mode showOrHideDiscountPanel(false)
     * overwrites it with the full goods price.
     */
    private TextView mTvTotalPrice;

    /**
     * Starts validation and the selected payment channel in onClick.
     */
    private TextView mBtnSubmit;

    /**
     * One progress dialog, created lazily and reused by every payment and status request. It is
     * distinct from the local dialog in showOrgCardDialog.
     */
    private AppProgressDialog mDialog;

    /**
     * 订单ID
     */
    private int mOrderId;

    /**
     * 订单详情
     */
    private OrderDetails mOrderDetails;

    /**
     * 需要实付的金额
     */
    private double mActualPrice;

    /**
     * 收货地址ID
     */
    private int mAddressId = -1;

    /**
     * 支付类型，默认微信
     * 0：微信支付
     * 1：支付宝支付
     * 2：招行支付
     * 3：微检卡支付
     */
    private int mPaymentType = 0;

    /**
     * 来源标记，-1 表示支付后跳转到问卷页面，否则返回结果
     */
    private int mFrom;

    /**
     * Registers for EventBus so the two onEventMainThread handlers receive WeChat BaseResp and
     * Alipay PayResult events. onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * The lookups in findViewById resolve against this layout, so the content view has to be set
     * before them.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_pay);
    }

    /**
     * Binds every view field used later. setListener and init dereference these, so this has to
     * run before them.
     */
    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mSwitchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
        mLlMember = (LinearLayout) findViewById(R.id.ll_member);
        mTvMember = (TextView) findViewById(R.id.tv_member);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvGoods = (TextView) findViewById(R.id.tv_goods);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mLlDiscount = (LinearLayout) findViewById(R.id.ll_discount);
        mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mTvCouponMoney = (TextView) findViewById(R.id.tv_coupon_money);
        mLlCashCard = (LinearLayout) findViewById(R.id.ll_cash_card);
        mTvCashCardMoney = (TextView) findViewById(R.id.tv_cash_card_money);
        mLlPaymentType = (LinearLayout) findViewById(R.id.ll_payment_type);
        mLlWxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
        mIvRbtnWxpay = (ImageView) findViewById(R.id.iv_rbtn_wxpay);
        mLlAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        mIvRbtnAlipay = (ImageView) findViewById(R.id.iv_rbtn_alipay);
        mLlCardpay = (LinearLayout) findViewById(R.id.ll_cardpay);
        mIvRbtnCardpay = (ImageView) findViewById(R.id.iv_rbtn_cardpay);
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
        // setListener attaches the retry callback to mManager, so mManager has to be created here
        // first.
        mManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        // Only toggles the member row's visibility. Turning the switch off keeps the selected
        // member in mOrderDetails; the submit checks and the request parameters read isChecked
        // instead.
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLlMember.setVisibility(View.VISIBLE);
                } else {
                    mLlMember.setVisibility(View.GONE);
                }
            }
        });
        mLlMember.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mLlCoupon.setOnClickListener(this);
        mLlCashCard.setOnClickListener(this);
        mLlWxpay.setOnClickListener(this);
        mLlAlipay.setOnClickListener(this);
        mLlCardpay.setOnClickListener(this);
        mLlCmbpay.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        // The retry button on the hint view reloads the whole order, showing the spinner again.
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    /**
     * Reads the order id and source flag from the intent and starts the first load.
     */
    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.payment);
        // A missing orderId extra yields -1, which is still posted to the server by loadData.
        mOrderId = getIntent().getIntExtra("orderId", -1);
        // With the default of -1, gotoOrderDetails opens the question screen after payment. Any
        // other value returns RESULT_OK to the caller instead.
        mFrom = getIntent().getIntExtra("from_flag", -1);
        refreshData();
    }

    /**
     * Request codes match the launches in onClick and getCMBPaymentData: 17 address, 21 member, 24
     * coupon, 25 card, 0x1d CMB payment. The first four are handled only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 17:
                    // A missing addressId becomes -1, the same value used for "no address chosen".
                    // That value is sent as addressId or addressID in every payment request.
                    mAddressId = data.getIntExtra("addressId", -1);
                    mTvAddress.setText(data.getStringExtra("address"));
                    break;
                case 21:
                    // A null member means the selection was cleared. memberId becomes -1 and the
                    // text fields become empty, so submitting with the switch on stops at the
                    // "请选择家庭成员" toast, because -1 <= 0.
                    Member member = (Member) data.getSerializableExtra("memberModel");
                    if (member != null) {
                        mOrderDetails.setMemberId(member.getMemberId());
                        mOrderDetails.setName(member.getName());
                        mTvMember.setText(member.getName());
                        mOrderDetails.setPhone(member.getPhone());
                        mOrderDetails.setAddress(member.getAddress());
                    } else {
                        mOrderDetails.setMemberId(-1);
                        mOrderDetails.setName("");
                        mTvMember.setText("");
                        mOrderDetails.setPhone("");
                        mOrderDetails.setAddress("");
                    }
                    break;
                case 24:
                    // A missing couponId defaults to 0. updateMoney subtracts a coupon only for
                    // ids above 0, so 0 shows "none available" and leaves the price unchanged.
                    mOrderDetails.setCouponId(data.getIntExtra("couponId", 0));
                    mOrderDetails.setCouponMoney(data.getDoubleExtra("couponValue", 0));
                    // Recomputes the discount lines and amount due because the coupon amount just
                    // changed.
                    updateMoney();
                    break;
                case 25:
                    // A missing cardId defaults to 0, which updateMoney shows as "available"
                    // without deducting anything.
                    mOrderDetails.setCardId(data.getIntExtra("cardId", 0));
                    mOrderDetails.setCardMoney(data.getDoubleExtra("cardMoney", 0));
                    updateMoney();
                    break;
            }
        } else if (0x1d == requestCode) {
            // Reached when CMBPayActivity returns with any result other than RESULT_OK. The server
            // is asked whether the order was paid anyway.
            checkPayStatus();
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

    /**
     * Single click dispatcher for all views registered in setListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // The overdue check comes before member validation and channel selection, so an
                // expired order shows only the confirm dialog.
                if (mOrderDetails.isOverdue()) {
                    AppDialogBuilder.showConfirmDialog2(this, null, "订单已过期", null, getString(R.string.confirm), null, null);
                } else {
                    // Member checks apply only when printing is switched on. Each failed check
                    // breaks out of the outer switch, so no payment request starts.
                    if (mSwitchCompat.isChecked()) {
                        if (mOrderDetails.getMemberId() <= 0) {
                            ToastUtils.show(mContext, "请选择家庭成员", Toast.LENGTH_SHORT);
                            break;
                        } else if (TextUtils.isEmpty(mOrderDetails.getPhone())) {
                            ToastUtils.show(mContext, "请填写家庭成员的电话", Toast.LENGTH_SHORT);
                            break;
                        } else if (TextUtils.isEmpty(mOrderDetails.getAddress())) {
                            ToastUtils.show(mContext, "请填写家庭成员的收货地址", Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                    // mPaymentType is set by setDefaultPaymentType and setPaymentType, and its
                    // values 0 to 3 map to the four channels below.
                    switch (mPaymentType) {
                        case 0:
                            // The install check is ignored when nothing is due. Example: goods 50
                            // with a 50 coupon gives mActualPrice 0, so the order request is sent
                            // even without WeChat installed.
                            if (checkWeChatExit() || 0 >= mActualPrice) {
                                getWeChatOrder(true);
                            } else {
                                ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                            }
                            break;
                        case 1:
                            // Same rule for Alipay, but it tests for an existing Alipay account
                            // through PayTask rather than an installed app.
                            if (checkAliExit() || 0 >= mActualPrice) {
                                getAliOrder(true);
                            } else {
                                ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
                            }
                            break;
                        case 2:
                            // CMB payment goes straight to the server request. No install or
                            // account check is done first.
                            getCMBPaymentData();
                            break;
                        case 3:
                            // Card payment first asks for the card number and password in a
                            // dialog. The request is sent only from that dialog's confirm button.
                            showOrgCardDialog();
                            break;
                        default:
                            ToastUtils.show(this, "请选择支付方式", Toast.LENGTH_SHORT);
                            break;
                    }
                }
                break;
            case R.id.ll_member:
                // Opens member management in select mode with the current memberId. The chosen
                // Member comes back under request code 21.
                Bundle memberBundle = new Bundle();
                memberBundle.putBoolean("isSelect", true);
                memberBundle.putInt("memberId", mOrderDetails.getMemberId());
                IntentUtils.startActivityForResult(this, MemberManageActivity.class, memberBundle, 21);
                break;
            case R.id.tv_address:
                // Passes the order's expertId and the current address id to the address list. The
                // result comes back under request code 17.
                Bundle bundleAddress = new Bundle();
                bundleAddress.putInt("expertId", mOrderDetails.getExpertId());
                bundleAddress.putInt("addressId", mAddressId);
                IntentUtils.startActivityForResult(this, BookAddressListActivity.class, bundleAddress, 17);
                break;
            case R.id.ll_coupon:
                if (mOrderDetails != null) {
                    // A positive couponId or the sentinel -8888 opens the selector with the
                    // consult type, current coupon and order id. A couponId of 0 shows one toast
                    // and -1 shows another, and any other negative value does nothing.
                    if (mOrderDetails.getCouponId() > 0 ||
                            -8888 == mOrderDetails.getCouponId()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("consultType", mOrderDetails.getConsultType());
                        bundle.putInt("couponId", mOrderDetails.getCouponId());
                        bundle.putInt("orderId", mOrderId);
                        IntentUtils.startActivityForResult(this, CouponSelectActivity.class, bundle, 24);
                    } else if (mOrderDetails.getCouponId() == 0) {
                        ToastUtils.show(mContext, getString(R.string.is_to_use_coupons), Toast.LENGTH_SHORT);
                    } else if (-1 == mOrderDetails.getCouponId()) {
                        ToastUtils.show(mContext, getString(R.string.coupons_during_the_activity_do_not_use), Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.ll_cash_card:
                if (mOrderDetails != null) {
                    // The card list opens only when the order allows cards. It receives the
                    // current cardId and returns its choice under request code 25.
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
            // Row-to-type mapping: WeChat 0, Alipay 1, CMB 2, card 3. setPaymentType ignores a tap
            // on the type already selected.
            case R.id.ll_wxpay:
                setPaymentType(0);
                break;
            case R.id.ll_alipay:
                setPaymentType(1);
                break;
            case R.id.ll_cmbpay:
                setPaymentType(2);
                break;
            case R.id.ll_cardpay:
                setPaymentType(3);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新页面
     */
    private void refreshData() {
        // Hides the form and bottom bar behind the spinner. showOrHideExceptionView reveals them
        // again once the response arrives.
        mProgressBar.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        mLlBottomBar.setVisibility(View.GONE);
        loadData();
    }

    /**
     * 根据订单ID获取待支付订单信息
     */
    private void loadData() {
        // Posts only the order id. The parsed OrderDetails replaces mOrderDetails, discarding any
        // coupon, card or member chosen on this screen. The payment paths also call this directly
        // after an unexpected status, without the spinner.
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
                if (json4Object != null) {
                    // The order is stored and displayed only when the status is 1 and data is
                    // present.
                    if (1 == json4Object.getStatus() &&
                            json4Object.getData() != null) {
                        mOrderDetails = json4Object.getData();
                        displayData();
                    } else {
                        // When EnvUtil.tokenError handles the status, the method returns before
                        // the toast and before showOrHideExceptionView.
                        if (EnvUtil.tokenError(IGSPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                            return;
                        }
                        ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                    }
                    // Status 1 reveals the form. Any other status, such as a server-side error,
                    // hides it and shows the no-network hint.
                    showOrHideExceptionView(json4Object.getStatus());
                } else {
                    // A response that Json4Object cannot parse is treated as status -1, which
                    // shows the no-network hint.
                    showOrHideExceptionView(-1);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * 显示数据
     */
    private void displayData() {
        // The form is filled only when orderState is 1. Any other state skips straight to
        // gotoOrderDetails, which finishes this screen.
        if (1 == mOrderDetails.getOrderState()) {
            // The address row is only ever made visible here, never hidden, so it stays shown
            // across reloads once consultType 6 has been seen.
            if (6 == mOrderDetails.getConsultType()) {
                mTvAddress.setVisibility(View.VISIBLE);
            }

            //默认选微信
            setDefaultPaymentType();

            mTvMember.setText(mOrderDetails.getName());
            UniversalImageLoadTool.disPlay(mOrderDetails.getGoodsIcon(), mIvCover, R.drawable.app_default_img);
            mTvGoods.setText(mOrderDetails.getGoodsTitle());
            // The same formatted price goes to the goods line and the summary. Discounts appear
            // separately, and updateMoney writes the amount due.
            String price = "￥" + OrderUtile.getDecimalFormat(mOrderDetails.getGoodsPrice());
            mTvPrice.setText(price);
            mTvOrderPriceBottom.setText(price);

            // Computes the discount lines, amount due and mActualPrice from the coupon and card
            // values just loaded.
            updateMoney();
        } else {
            gotoOrderDetails();
        }
    }

    /**
     * 显示请求异常提示
     */
    private void showOrHideExceptionView(int errorCode) {
        // 1 is the only status that reveals the form. The spinner is hidden in both branches.
        mProgressBar.setVisibility(View.GONE);
        if (1 != errorCode) {
            mScrollView.setVisibility(View.GONE);
            mLlBottomBar.setVisibility(View.GONE);
            mManager.showNoNetwork();
        } else {
            mManager.hide();
            mScrollView.setVisibility(View.VISIBLE);
            mLlBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新价格
     */
    private void updateMoney() {
        // Each double goes through Double.toString before BigDecimal, so a value such as 0.1
        // becomes exactly 0.1 rather than its binary approximation. Example: goods 100, coupon 20
        // and card balance 50 give 100 - 20 = 80, then 80 - 50 = 30 due with a card line of
        // -￥50.00.
        BigDecimal price = new BigDecimal(Double.toString(mOrderDetails.getGoodsPrice()));
        // Only a positive couponId is subtracted. The -8888 sentinel shows "available" in red
        // without a discount, and anything else shows gray "none available".
        if (mOrderDetails.getCouponId() > 0) {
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

        if (mOrderDetails.isUsableCard()) {
            if (mOrderDetails.getCardId() > 0) {
                String cashCardDiscount = "0.00";
                // The card is applied only while the price after the coupon is still positive.
                // Example: goods 30 with a 40 coupon leaves -10, so the card line shows -￥0.00 and
                // the price stays -10.
                if (price.compareTo(new BigDecimal(0)) > 0) {
                    //减去充值卡，大于0说明充值卡或优惠券的钱都足够。小于0说明充值卡不足以支付
                    BigDecimal temp = price.subtract(new BigDecimal(Double.toString(mOrderDetails.getCardMoney())));
                    // If the card covers the price, the deduction shown is the remaining price,
                    // not the balance. Example: 80 due with a card of 100 gives temp -20, a card
                    // line of -￥80.00, and a price of -20.
                    if (temp.compareTo(new BigDecimal(0)) > 0) {
                        cashCardDiscount = OrderUtile.getDecimalFormat(mOrderDetails.getCardMoney());
                    } else {
                        //充值卡不足以支付，所以应该就是充值卡的余额为优惠
                        cashCardDiscount = OrderUtile.getDecimalFormat(price);
                    }
                    // The price may go negative here. The final block clamps the displayed amount
                    // and mActualPrice to 0.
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

        // A positive amount shows the channel list and stores mActualPrice. Zero or less hides the
        // list and sets mActualPrice to 0, which lets submit skip the install and account checks.
        if (price.compareTo(new BigDecimal(0)) > 0) {
            mLlPaymentType.setVisibility(View.VISIBLE);
            mTvTotalPrice.setText("实付款:￥" + OrderUtile.getDecimalFormat(price));
            mActualPrice = price.doubleValue();
        } else {
            mLlPaymentType.setVisibility(View.GONE);
            mTvTotalPrice.setText("实付款:￥0.00");
            mActualPrice = 0;
        }
    }

    /**
     * 支付成功后跳转到详情
     */
    private void gotoOrderDetails() {
        // A source flag of -1 opens IgsQuestionAllActivity with the order id, IGS type and level.
        // Any other flag returns RESULT_OK to the caller. Both branches finish this screen.
        if (-1 == mFrom) {
            Bundle bundle = new Bundle();
            bundle.putInt("IGSOrderId", mOrderId);
            bundle.putInt("detectionIGSType", mOrderDetails.getIGSType());
            bundle.putInt("level", mOrderDetails.getIGSLevel());
            IntentUtils.startActivity(this, IgsQuestionAllActivity.class, bundle);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog(CharSequence message, boolean isCancelable, DialogInterface.OnCancelListener listener) {
        // Creates the dialog on first use and reuses it afterwards. The cancel listener is
        // replaced on every call, so cancelling aborts only the request that showed it.
        if (mDialog == null)
            mDialog = new AppProgressDialog(mContext);
        mDialog.setCancelable(isCancelable);
        mDialog.setMessage(message);
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void hideProgressDialog() {
        // Checks isShowing, so the response callbacks can call this even when the dialog was
        // already dismissed or never created.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * 判断是否安装微信
     */
    public boolean checkWeChatExit() {
        // Creates a new API instance with the configured app id on each call and stores it in
        // wxApi for weChatPay.
        wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
        return wxApi.isWXAppInstalled();
    }

    /**
     * 获取微信的预支付订单
     */
    public void getWeChatOrder(final boolean pay) {
        // Does nothing until the order has loaded. Coupon and card ids are sent as strings,
        // together with the address id, the print switch state and the member id.
        if (mOrderDetails != null) {
            RequestHandle requestHandle = RequestBiz.getWechatOrderInfo2(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()),
                    mAddressId, mSwitchCompat.isChecked(), mOrderDetails.getMemberId(), new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            hideProgressDialog();
                            if (content != null) {
                                Json4Object<WeChatOrderInfo> json4Object = Json4Object.fromJson(content, WeChatOrderInfo.class);
                                // Status 1 with data starts the WeChat payment. Status 2 is
                                // treated as already settled, so it goes to the details and shows
                                // the message. Other statuses reload the order and show the
                                // message, unless EnvUtil.tokenError handled them.
                                if (json4Object.getStatus() == 1) {//如果请求数据成功
                                    WeChatOrderInfo weChatOrderInfo = json4Object.getData();
                                    if (weChatOrderInfo != null && pay) {
                                        weChatPay(weChatOrderInfo);
                                    }
                                } else if (pay && json4Object.getStatus() == 2) {
                                    gotoOrderDetails();
                                    ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                } else if (!EnvUtil.tokenError(IGSPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                    loadData();
                                    ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            hideProgressDialog();
                            // The network-error toast appears only when pay is true. Every caller
                            // in this class passes true.
                            if (pay) {
                                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
            // The dialog is cancelable, and cancelling it aborts the HTTP request through its
            // handle. It does not stop a payment already handed to WeChat.
            showProgressDialog("支付中...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestHandle.cancel(true);
                }
            });
        }
    }

    /**
     * 微信支付请求数据
     */
    private void weChatPay(WeChatOrderInfo weChatOrderInfo) {
        // Opens the WeChat app and then starts the payment through WechatAlipayUtil. The outcome
        // arrives later as a BaseResp event.
        if (wxApi != null) {
            wxApi.openWXApp();
            WechatAlipayUtil.payByWechat(this, weChatOrderInfo);
        } else {
            ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only errCode 0 leads to gotoOrderDetails. Any other code leaves the user on this screen with
     * nothing shown.
     */
    public void onEventMainThread(BaseResp event) {
        if (event != null) {
            switch (event.errCode) {
                case 0:
                    gotoOrderDetails();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查本地是否存在支付宝账户信息
     *
     * @return 是否存在支付宝账户
     */
    public boolean checkAliExit() {
        // Uses the Alipay SDK's account check. A new PayTask is built for each call.
        PayTask payTask = new PayTask(this);
        return payTask.checkAccountIfExist();
    }

    /**
     * 获取支付宝预支付订单
     */
    public void getAliOrder(final boolean pay) {
        // Mirrors getWeChatOrder: the same parameters, status handling and cancelable dialog, but
        // through RequestBiz.getAliOrderInfo2 and aliPay.
        if (mOrderDetails != null) {
            RequestHandle requestHandle = RequestBiz.getAliOrderInfo2(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()),
                    mAddressId, mSwitchCompat.isChecked(), mOrderDetails.getMemberId(), new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            hideProgressDialog();
                            if (content != null) {
                                Json4Object<AliOrderInfo> json4Object = Json4Object.fromJson(content, AliOrderInfo.class);
                                // Status 1 with data starts the Alipay payment. Status 2 goes to
                                // the details, and other statuses reload the order unless
                                // EnvUtil.tokenError handled them.
                                if (json4Object.getStatus() == 1) {//如果请求数据成功
                                    AliOrderInfo aliOrderInfo = json4Object.getData();
                                    if (aliOrderInfo != null && pay) {
                                        aliPay(aliOrderInfo);
                                    }
                                } else if (pay && json4Object.getStatus() == 2) {
                                    gotoOrderDetails();
                                    ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                } else if (!EnvUtil.tokenError(IGSPayActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                                    loadData();
                                    ToastUtils.show(ThreeUOLApplication.context, json4Object.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            hideProgressDialog();
                            if (pay) {
                                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error),
                                        Toast.LENGTH_SHORT);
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
     * 支付宝支付，准备充值金额数据
     */
    private void aliPay(AliOrderInfo aliOrderInfo) {
        // Builds the order string from the server data and signs it with WechatAlipayUtil.
        String orderInfo = WechatAlipayUtil.getOrderInfo(aliOrderInfo);
        String sign = WechatAlipayUtil.sign(orderInfo);
        try {
            // The signature is URL-encoded before being quoted into the pay string. If UTF-8
            // encoding throws, the unencoded signature is used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Produces orderInfo, then &sign="<encoded signature>", then & and the sign-type part from
        // WechatAlipayUtil.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();
        // PayTask.pay blocks until Alipay finishes, so it runs on a new thread. The result is
        // posted through EventBus and handled on the main thread by onEventMainThread(PayResult).
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(IGSPayActivity.this);
                String result = alipay.pay(payInfo);
                PayResult payResult = new PayResult(result);
                EventBus.getDefault().post(payResult);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void onEventMainThread(PayResult event) {
        if (event != null) {
            // Any other status leaves the user on this screen without a message.
            String resultStatus = event.getResultStatus();
            // resultStatus 为“9000”代表支付成功，“8000”代表支付结果确认中
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                // 当支付结果为处理中的时候也跳转到详情页
                gotoOrderDetails();
            }
        }
    }

    /**
     * 显示机构微检卡对话框
     */
    public void showOrgCardDialog() {
        // This local dialog shadows the mDialog field, so the dismiss calls in this method close
        // only the card dialog and not the progress dialog.
        final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
        mDialog.setContentView(R.layout.dialog_mechanism_card);
        final EditText etCard = (EditText) mDialog.findViewById(R.id.et_card);
        final EditText etPwd = (EditText) mDialog.findViewById(R.id.et_pwd);
        TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
        TextView tvRefuse = (TextView) mDialog.findViewById(R.id.tv_refuse);
        ImageView ivCardIcon = (ImageView) mDialog.findViewById(R.id.iv_card_icon);
        // Scales the card icon image view through ImageUtils using these fixed numeric arguments.
        ImageUtils.setImageViewScale(this, ivCardIcon, 86, 54, 40, 40);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = etCard.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                // Both fields are trimmed, and both must be non-empty before a request is sent.
                // The dialog stays open after the toast.
                if (TextUtils.isEmpty(num) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(IGSPayActivity.this, "请输入正确的机构卡卡号和密码", Toast.LENGTH_SHORT);
                } else {
                    // The request starts and shows the progress dialog before this dialog is
                    // dismissed.
                    getOrgCardOrder(num, pwd);
                    if (mDialog != null)
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                }
            }
        });

        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null)
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
            }
        });

        mDialog.show();
    }

    /**
     * Card payment sends only the order, card, address and print fields. No coupon or card-list
     * ids are sent, which matches the undiscounted total shown in card mode.
     */
    public void getOrgCardOrder(String num, String pwd) {
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        params.put("institutionsCardNumber", num);
        // The password is sent as a lowercased MD5 of its bytes, never as plain text.
        params.put("institutionsCardPassword", EndecodeUtil.MD5(pwd.getBytes()).toLowerCase());
        params.put("addressID", mAddressId);
        //打印报告信息
        if (mSwitchCompat.isChecked()) {
            params.put("printReport", 1);
            params.put("memberId", mOrderDetails.getMemberId());
        } else {
            params.put("printReport", 0);
        }

        RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CARD_PAYMENT, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                hideProgressDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // Status 1 finishes to the details. Status 2 shows the message in a confirm dialog
                // and keeps the user here. Other statuses show a toast unless EnvUtil.tokenError
                // handled them; this path does not reload the order.
                if (1 == baseStatu.getStatus()) {
                    gotoOrderDetails();
                } else if (2 == baseStatu.getStatus()) {
                    AppDialogBuilder.showConfirmDialog2(IGSPayActivity.this, null, baseStatu.getMessage(), null, getString(R.string.confirm), null, null);
                } else if (!EnvUtil.tokenError(IGSPayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgressDialog();
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            }
        });

        showProgressDialog("支付中...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

    /**
     * 获取招行支付订单
     */
    public void getCMBPaymentData() {
        // Does nothing until the order has loaded. The coupon id is sent as dcid, along with the
        // card id, address id and print fields.
        if (mOrderDetails != null) {
            RequestParams params = new RequestParams();
            params.put("orderId", mOrderId);
            params.put("dcid", mOrderDetails.getCouponId());
            params.put("cardId", mOrderDetails.getCardId());
            params.put("addressID", mAddressId);

            //打印报告信息
            if (mSwitchCompat.isChecked()) {
                params.put("printReport", 1);
                params.put("memberId", mOrderDetails.getMemberId());
            } else {
                params.put("printReport", 0);
            }

            RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    hideProgressDialog();
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    // On status 1 the server's jsonRequestData string is handed to CMBPayActivity.
                    // Its non-OK return triggers checkPayStatus through onActivityResult.
                    if (1 == baseStatu.getStatus()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
                        IntentUtils.startActivityForResult(IGSPayActivity.this, CMBPayActivity.class,
                                bundle, 0x1d);
                    } else if (2 == baseStatu.getStatus()) {
                        gotoOrderDetails();
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
                                Toast.LENGTH_SHORT);
                    } else if (!EnvUtil.tokenError(IGSPayActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                        loadData();
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(),
                                Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideProgressDialog();
                    ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error),
                            Toast.LENGTH_SHORT);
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
     * 检测支付情况
     * 从招行的支付页面未成功返回时，向服务端确认是否真的支付了
     */
    private void checkPayStatus() {
        // Posts the order id to the pay-status endpoint behind a non-cancelable dialog, so the
        // user waits for the answer.
        RequestParams params = new RequestParams();
        params.put("orderId", mOrderId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        hideProgressDialog();
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        // Moves on only when the status is 1 and payStatus is true. A missing
                        // payStatus counts as false, and the user stays on this screen without a
                        // message.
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
        showProgressDialog("加载中...", false, null);
    }

    /**
     * 重置选择支付方式
     */
    private void resetPaymentType() {
        // Clears all four radio images. The callers then mark the one selected image.
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnAlipay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnCardpay.setImageResource(R.mipmap.ic_unselect);
        mIvRbtnCmbpay.setImageResource(R.mipmap.ic_unselect);
    }

    /**
     * 默认的支付方式
     */
    private void setDefaultPaymentType() {
        // Called from displayData on every load, so a reload resets the choice to WeChat. It does
        // not call showOrHideDiscountPanel.
        resetPaymentType();
        mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
        mPaymentType = 0;
    }

    /**
     * 设置支付方式
     * 0：微信支付
     * 1：支付宝支付
     * 2：招行支付
     * 3：微检卡支付
     */
    private void setPaymentType(int paymentType) {
        // Repeated taps on the current type are ignored. Types 0 to 2 show the discount panel and
        // recompute through updateMoney; type 3 hides it.
        if (paymentType != mPaymentType) {
            resetPaymentType();
            mPaymentType = paymentType;
            switch (paymentType) {
                case 0:
                    mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
                    showOrHideDiscountPanel(true);
                    break;
                case 1:
                    mIvRbtnAlipay.setImageResource(R.mipmap.ic_selected);
                    showOrHideDiscountPanel(true);
                    break;
                case 2:
                    mIvRbtnCmbpay.setImageResource(R.mipmap.ic_selected);
                    showOrHideDiscountPanel(true);
                    break;
                case 3:
                    mIvRbtnCardpay.setImageResource(R.mipmap.ic_selected);
                    showOrHideDiscountPanel(false);
                    break;
            }
        }
    }

    /**
     * 显示或隐藏优惠信息
     */
    private void showOrHideDiscountPanel(boolean isShow) {
        // Showing the panel reruns updateMoney. Hiding it also hides both discount lines and
        // replaces the amount due, but does not change mActualPrice.
        if (isShow) {
            mLlDiscount.setVisibility(View.VISIBLE);
            updateMoney();
        } else {
            mLlDiscount.setVisibility(View.GONE);
            mLlCouponDiscount.setVisibility(View.GONE);
            mLlCashCardDiscount.setVisibility(View.GONE);
            // In card mode the total is the undiscounted goods price. Example: goods 100 with a 20
            // coupon applied still shows 实付款:￥100.00.
            mTvTotalPrice.setText("实付款:￥" + OrderUtile.getDecimalFormat(Double.valueOf(mOrderDetails.getGoodsPrice())));
        }
    }
}
