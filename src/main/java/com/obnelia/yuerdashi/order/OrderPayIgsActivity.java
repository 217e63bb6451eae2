/*
 * Runs the payment screen for an IGS order: it loads the order by id and consult type, shows the
 * price, coupon, prepaid-card and address rows, lets the user pick one of four payment channels,
 * and submits the order to the server for that channel. The loaded OrderDetails is shared state:
 * coupon, card and address choices returned by other screens are written into it, and updateMoney
 * recomputes the amount due from it. WeChat and Alipay results arrive as EventBus events, CMB
 * payment returns through onActivityResult and a status query, and institution-card payment is
 * confirmed by the server reply itself. Each path that confirms payment ends in
 * openOrderDetailsActivity, which opens the question screen and finishes this activity.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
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
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponSelectActivity;
import com.obnelia.yuerdashi.home.BookAddressListActivity;
import com.obnelia.yuerdashi.home.MeetExpertActivity;
import com.obnelia.yuerdashi.home.MeetNoExpertActivity;
import com.obnelia.yuerdashi.igs.AddressManageActivity;
import com.obnelia.yuerdashi.igs.IgsQuestionAllActivity;
import com.obnelia.yuerdashi.model.AliOrderInfo;
import com.obnelia.yuerdashi.model.OrderDetails;
import com.obnelia.yuerdashi.model.WeChatOrderInfo;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.ordercard.MyReservedCardListActivity;
import com.obnelia.yuerdashi.payment.CMBPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wechatalipay.PayResult;
import com.obnelia.yuerdashi.wechatalipay.WechatAlipayUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

public class OrderPayIgsActivity extends BaseAppCompatActivity implements View.OnClickListener {

	/**
	 * Request codes for the screens started for a result; onActivityResult tells the replies apart
	 * by these values, so the four values here must differ from each other.
	 */
	private final int REQUEST_CODE_CMBPAY = 1;
	private final int REQUEST_CODE_SHIPPING_ADDRESS = 2;
	private final int SELECT_COUPON_REQUEST_CODE = 100;
	private final int SELECT_CARD_REQUEST_CODE = 101;

	/**
	 * Set by loadData on a status-1 reply, then changed in place by onActivityResult with the
	 * chosen coupon, card and address; the money calculations and every payment request read their
	 * values from it.
	 */
	private OrderDetails mOrderDetails;
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ScrollView mScrollView;
	private LinearLayout mLlDiscount;
	private LinearLayout mLlCoupon;
	private LinearLayout mLlCashCard;
	private LinearLayout mLlBottomBar;
	private LinearLayout mLlWxpay;
	private LinearLayout mLlAlipay;
	private LinearLayout mLlCardpay;
	private LinearLayout mLlCmbpay;
	private LinearLayout mLlAddress;
	private LinearLayout mLlCouponDiscount;
	private LinearLayout mLlCashCardDiscount;
	private LinearLayout mLlPaymentType;
	private TextView mTvExpertType;
	private TextView mTvExpertName;
	private TextView mTvCashCardMoney;
	private TextView mTvCouponMoney;
	private TextView mTvOrderPrice;
	private TextView mTvOrderPriceBottom;
	private TextView mTvTotalPrice;
	private TextView mTvOverDue;
	private TextView mTvCashCardDiscountPrice;
	private TextView mTvCouponDiscountPrice;
	private TextView mTvAddress;
	private TextView mBtnSubmit;
	private AppProgressDialog mProgressDialog;
	private TextView mTvShippingAddress;
	private ProgressBar mProgressBar;
	private ImageView mIvRbtnWxpay;
	private ImageView mIvRbtnAlipay;
	private ImageView mIvRbtnCmbpay;
	private ImageView mIvRbtnCardpay;
	private SwitchCompat mSwitchCompat;

	/**
	 * Read once from the launching intent in init and sent with the detail, payment and status
	 * requests.
	 */
	private String mOrderId;
	private int mConsultType;
	/**
	 * Only computed for consult type 1 in displayData; when true, the submit button just leaves
	 * the screen instead of paying.
	 */
	private boolean isOverDue;
	/**
	 * The part of the prepaid card value that actually applies after the coupon, written by
	 * getCcardMoneyActual and read by setCouponAndAppointment for the card rows.
	 */
	private BigDecimal mCardMoneyActual;

	private ExceptionManager mExceptionManager;
	private IWXAPI wxApi;
	/**
	 * -1 means no report shipping address has been chosen; submit refuses to pay while the switch
	 * is on and this is still -1, and otherwise it is sent as reportAddressId.
	 */
	private int mShippingAddressId = -1;

	/**
	 * Payment channel ids stored in mPaymentType; -1 means none is chosen, which submit answers
	 * with a toast asking for a payment type.
	 */
	private final int TYPE_WXPAY = 0;
	private final int TYPE_ALIPAY = 1;
	private final int TYPE_CMBPAY = 2;
	private final int TYPE_CARDPAY = 3;
	private int mPaymentType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy so the two onEventMainThread handlers
		// receive payment results for as long as the screen exists.
		EventBus.getDefault().register(this);
	}


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_pay_igs);
	}

	@Override
	protected void findViewById() {
		// These lookups must run before setListener and init, which use the fields set here.
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mTvExpertType = (TextView) findViewById(R.id.tv_expert_type);
		mTvExpertName = (TextView) findViewById(R.id.tv_expert_name);
		mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
		mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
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
		mSwitchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
		mTvShippingAddress = (TextView) findViewById(R.id.tv_shipping_address);
		mTvOrderPriceBottom = (TextView) findViewById(R.id.tv_order_price_bottom);
		mLlCouponDiscount = (LinearLayout) findViewById(R.id.ll_coupon_discount);
		mTvCouponDiscountPrice = (TextView) findViewById(R.id.tv_coupon_discount_price);
		mLlCashCardDiscount = (LinearLayout) findViewById(R.id.ll_cash_card_discount);
		mTvCashCardDiscountPrice = (TextView) findViewById(R.id.tv_cash_card_discount_price);
		mLlBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mTvOverDue = (TextView) findViewById(R.id.tv_over_due);
		mBtnSubmit = (TextView) findViewById(R.id.btn_submit);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_orderdetails);


		// Error view whose refresh action re-runs loadData directly, without the progress bar that
		// refreshData shows.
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
		mImgBtnBack.setOnClickListener(this);
		mLlAddress.setOnClickListener(this);
		mLlCoupon.setOnClickListener(this);
		mLlCashCard.setOnClickListener(this);
		mLlWxpay.setOnClickListener(this);
		mLlAlipay.setOnClickListener(this);
		mLlCardpay.setOnClickListener(this);
		mLlCmbpay.setOnClickListener(this);
		// The switch only toggles the shipping address row here; its checked state is read again
		// at submit and decides the printReport value sent with every payment request.
		mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTvShippingAddress.setVisibility(View.VISIBLE);
				} else {
					mTvShippingAddress.setVisibility(View.GONE);
				}
			}
		});
		mTvShippingAddress.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		mTvTitle.setText(R.string.payment);

		Intent intent = getIntent();
		// The order id arrives as a string extra; a missing consult type becomes -1 and is still
		// sent to the server as is.
		mOrderId = intent.getStringExtra("orderId");
		mConsultType = intent.getIntExtra("ConsultType", -1);


		// Hides the content and shows the progress bar before the first request, so nothing is
		// visible until the reply is handled.
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_back:
				onBackPressed();
				break;
			case R.id.btn_submit: {
				// Only order state 1 allows paying; any other state, or an overdue consultation,
				// makes the button simply leave the screen.
				if (mOrderDetails.getOrderState() == 1) {
					if (isOverDue) {
						onBackPressed();
					} else if (mSwitchCompat.isChecked() && -1 == mShippingAddressId) {
						// 如果没有收货地址
						ToastUtils.show(mContext, "请选择收货信息", Toast.LENGTH_SHORT);
					} else {
						switch (mPaymentType) {
							case TYPE_WXPAY:
								// checkWeChatExit also creates wxApi, which weChatPay needs later,
								// so this check has to run before getWeChatOrder.
								if (checkWeChatExit())
									getWeChatOrder(true);
								else
									ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
								break;
							case TYPE_ALIPAY:
								if (checkAliExit())
									getAliOrder(true);
								else
									ToastUtils.show(mContext, getString(R.string.application_is_not_installed), Toast.LENGTH_SHORT);
								break;
							case TYPE_CMBPAY:
								// CMB payment goes straight to the server without an installed-app
								// check.
								getCMBPaymentData();
								break;
							case TYPE_CARDPAY:
								// Institution-card payment first asks for card number and password
								// in a dialog; the request is sent from there.
								showMechanismCardDialog();
								break;
							default:
								ToastUtils.show(this, "请选择支付类型", Toast.LENGTH_SHORT);
								break;
						}
					}


				} else {
					onBackPressed();
				}

			}
			break;
			case R.id.ll_coupon:
				if (null != mOrderDetails) {
					// A positive coupon id or the value -8888 opens the coupon selector with the
					// current id; 0 and any other negative id only show an informational dialog
					// instead.
					if (mOrderDetails.getCouponId() > 0 || -8888 == mOrderDetails.getCouponId()) {
						Bundle bundle = new Bundle();
						bundle.putInt("consultType", mConsultType);
						bundle.putInt("couponId", mOrderDetails.getCouponId());
						bundle.putInt("orderId", mOrderDetails.getOrderId());
						IntentUtils.startActivityForResult(this, CouponSelectActivity.class, bundle, SELECT_COUPON_REQUEST_CODE);

					} else if (mOrderDetails.getCouponId() == 0) {
						AppDialogBuilder.showConfirmDialog2(this, null, getString(R.string.is_to_use_coupons), null, getString(R.string.i_see), null, null);
					} else {
						AppDialogBuilder.showConfirmDialog2(this, null, getString(R.string.coupons_during_the_activity_do_not_use), null, getString(R.string.i_see), null, null);
					}
				}

				break;
			case R.id.tv_shipping_address: {
				Bundle mBundleShippingAddress = new Bundle();
				// Passes the current shipping address id (or -1) to the address screen; the choice
				// comes back under REQUEST_CODE_SHIPPING_ADDRESS.
				mBundleShippingAddress.putInt("shippingAddressId", mShippingAddressId);
				IntentUtils.startActivityForResult(this, AddressManageActivity.class, mBundleShippingAddress, REQUEST_CODE_SHIPPING_ADDRESS);
			}
			break;
			case R.id.ll_address: {
				Bundle bundleAddress = new Bundle();
				// Sends the expert id and current booking address id; the picked address comes
				// back under Constant.REQUEST_CODE_ADDRESS_LIST.
				bundleAddress.putInt("expertId", mOrderDetails.getExpert().getExpertId());
				bundleAddress.putInt("addressId", mOrderDetails.getAddressID());
				IntentUtils.startActivityForResult(this, BookAddressListActivity.class, bundleAddress, Constant.REQUEST_CODE_ADDRESS_LIST);
			}
			break;
			case R.id.ll_cash_card:
				if (null != mOrderDetails) {
					// Only an order whose card flag is set can open the card list; otherwise a
					// dialog is shown and nothing changes.
					if (mOrderDetails.isUsableCard()) {
						Bundle bundle = new Bundle();
						bundle.putInt("cardId", mOrderDetails.getCardId());
						bundle.putInt("orderId", mOrderDetails.getOrderId());
						IntentUtils.startActivityForResult(this, MyReservedCardListActivity.class, bundle, SELECT_CARD_REQUEST_CODE);
					} else {
						AppDialogBuilder.showConfirmDialog2(this, null, getString(R.string.is_to_use_card), null, getString(R.string.i_see), null, null);
					}
				}

				break;
			case R.id.ll_wxpay:
				// setPaymentType ignores a tap on the channel that is already selected, so
				// repeated taps do not recompute the money rows.
				setPaymentType(TYPE_WXPAY);
				break;
			case R.id.ll_alipay:
				setPaymentType(TYPE_ALIPAY);
				break;
			case R.id.ll_cardpay:
				setPaymentType(TYPE_CARDPAY);
				break;
			case R.id.ll_cmbpay:
				setPaymentType(TYPE_CMBPAY);
				break;
			default:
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coupon, card, booking address and shipping address replies are only taken when the
		// result is RESULT_OK.
		if (Activity.RESULT_OK == resultCode) {
			if (SELECT_COUPON_REQUEST_CODE == requestCode && null != data) {
				// A missing extra becomes id 0 and value 0, which updateMoney treats as no coupon;
				// the shown amount is recomputed right away.
				mOrderDetails.setCouponId(data.getIntExtra("couponId", 0));
				mOrderDetails.setCouponValue(data.getDoubleExtra("couponValue", 0));
				updateMoney();
			} else if (SELECT_CARD_REQUEST_CODE == requestCode && null != data) {
				mOrderDetails.setCardId(data.getIntExtra("cardId", 0));
				mOrderDetails.setCardMoney(data.getDoubleExtra("cardMoney", 0));
				updateMoney();
			} else if (Constant.REQUEST_CODE_ADDRESS_LIST == requestCode) {
				// The tag keeps the chosen address id on the view next to the text, and the order
				// copy is updated so later payment requests send the new addressID.
				mTvAddress.setTag(data.getIntExtra("addressId", -1));
				mTvAddress.setText(data.getStringExtra("address"));
				mOrderDetails.setAddress(data.getStringExtra("address"));
				mOrderDetails.setAddressID(data.getIntExtra("addressId", -1));
			} else if (REQUEST_CODE_SHIPPING_ADDRESS == requestCode) {
				// Stores the id that submit checks against -1; the empty-string prefix turns a
				// missing address text into the word null rather than failing.
				mShippingAddressId = data.getIntExtra("shippingAddressId", -1);
				mTvShippingAddress.setText("" + data.getStringExtra("shippingAddress"));
			}
		} else if (REQUEST_CODE_CMBPAY == requestCode) {
			checkPayStatus();
		}

	}

	private void refreshData() {
		// Shows the spinner and hides content and bottom bar until the reply decides, via
		// showOrHideExceptionView, what to show.
		mProgressBar.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
		mLlBottomBar.setVisibility(View.GONE);
		loadData();
	}

	private void loadData() {

		RequestParams params = new RequestParams();
		params.put("orderId", mOrderId);
		params.put("consultType", mConsultType);

		AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_DETAILS_NEW, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An unparsable reply gives null and shows the network error view.
				Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
				if (json4Object != null) {
					if (1 == json4Object.getStatus()) {
						showOrHideExceptionView(1);
						mOrderDetails = json4Object.getData();// 拿到订单数据
						// An order whose IGS state is not 1 skips the payment screen and goes
						// straight to the question screen, which also finishes this activity.
						if (mOrderDetails.getIGSOrderState() != 1) {
							openOrderDetailsActivity();
						} else {// 正常显示订单详情
							displayData();
						}


					} else if (!EnvUtil.tokenError(OrderPayIgsActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
						ToastUtils.show(OrderPayIgsActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
						showOrHideExceptionView(-1);
					}
				} else {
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

	private void displayData() {
		// Selecting WeChat also runs restoreCouponAndAppointment(true), which shows the discount
		// section and fills its rows; on a reload where WeChat is already selected this call does
		// nothing.
		setPaymentType(TYPE_WXPAY);

		mTvExpertType.setText(mOrderDetails.getOrderInfo());
		Expert orderExpert = mOrderDetails.getExpert();
		if (null != orderExpert) {
			// Consult type 6 shows the booking address row, 7 and 8 hide it, and any other type
			// leaves it as laid out; nothing changes when the order has no expert.
			switch (mOrderDetails.getConsultType()) {
				case 6:
					mLlAddress.setVisibility(View.VISIBLE);
					break;

				case 7:
					mLlAddress.setVisibility(View.GONE);
					break;

				case 8:
					mLlAddress.setVisibility(View.GONE);
					break;

				default:
					break;
			}
		}


		if (mOrderDetails.getConsultType() == 1) {
			// Overdue means the current time is past the start time parsed with the given pattern;
			// for example a start of 10:00 checked at 10:05 sets the flag, shows the overdue label
			// and relabels the button.
			isOverDue = System.currentTimeMillis() > TimeUtils.stringToLong(mOrderDetails.getStartTime(), "yyyy-MM-dd HH:mm:ss") ? true : false;
			if (isOverDue) {
				mTvOverDue.setVisibility(View.VISIBLE);
				mBtnSubmit.setText(getString(R.string.ok));
			}
		}
		// The raw cost string is shown unformatted in both price rows, while the amount due is
		// formatted separately by splitMomey.
		String cost = "￥" + mOrderDetails.getCost();
		mTvOrderPrice.setText(cost);
		mTvOrderPriceBottom.setText(cost);

		updateMoney();
	}


	/**
	 * 显示或者隐藏异常布局
	 */
	private void showOrHideExceptionView(int status) {
		// Status -1 shows the no-network view, 0 the no-data view, and 1 hides the error view and
		// shows content and bottom bar; the spinner is hidden in every case.
		mProgressBar.setVisibility(View.GONE);
		switch (status) {
			case -1: // 没有网络
				mScrollView.setVisibility(View.GONE);
				mLlBottomBar.setVisibility(View.GONE);
				mExceptionManager.showNoNetwork();
				break;
			case 0: // 没有数据
				mScrollView.setVisibility(View.GONE);
				mLlBottomBar.setVisibility(View.GONE);
				mExceptionManager.showNoData();
				break;
			case 1: // 显示内容布局
				mExceptionManager.hide();
				mScrollView.setVisibility(View.VISIBLE);
				mLlBottomBar.setVisibility(View.VISIBLE);
				break;
		}
	}


	/**
	 * 更新计算金额
	 */
	private void updateMoney() {
		// Going through Float.toString keeps the decimal as printed, e.g. "99.9" becomes 99.9
		// rather than the long binary expansion new BigDecimal(float) would give.
		BigDecimal totalMoney = new BigDecimal(Float.toString(TypeTransformUtil.parseString2Float(mOrderDetails.getCost())));
		// Discounts are subtracted only when a real coupon or card id is set, so an id of -8888
		// with no card leaves the full cost. Example: cost 100, coupon 20, card 50 gives 30; cost
		// 100, coupon 80, card 50 gives -30, which is clamped to 0.
		if (mOrderDetails.getCouponId() > 0 || mOrderDetails.getCardId() > 0) {
			BigDecimal couponMoney = new BigDecimal(Double.toString(mOrderDetails.getCouponValue()));
			BigDecimal cardMoney = new BigDecimal(Double.toString(mOrderDetails.getCardMoney()));
			BigDecimal money = totalMoney.subtract(couponMoney).subtract(cardMoney);

			if (money.compareTo(new BigDecimal(0)) > 0) {
				splitMomey(money);
			} else {
				splitMomey(new BigDecimal(0));
			}
		} else {
			splitMomey(totalMoney);
		}

		// Refreshes the coupon and card labels after the total so both reflect the same
		// OrderDetails values.
		setCouponAndAppointment();
	}

	/**
	 * 设置优惠券和下次预约
	 */
	private void setCouponAndAppointment() {
		if (mOrderDetails != null) {
			// A positive id shows the coupon value in red, -8888 shows an available label in red,
			// and anything else shows a not-available label in gray.
			if (mOrderDetails.getCouponId() > 0) {
				mTvCouponMoney.setText("-￥" + String.format("%.2f", mOrderDetails.getCouponValue()));
				mTvCouponMoney.setTextColor(getResources().getColor(R.color.red_f37857));
			} else if (-8888 == mOrderDetails.getCouponId()) {
				mTvCouponMoney.setText(getString(R.string.available));
				mTvCouponMoney.setTextColor(getResources().getColor(R.color.red_f37857));
			} else {
				mTvCouponMoney.setText(getString(R.string.no_available));
				mTvCouponMoney.setTextColor(getResources().getColor(R.color.gray_999999));
			}

			// Must run before the card rows below, which print mCardMoneyActual rather than the
			// raw card value.
			getCcardMoneyActual();// 计算同一时间段内下次预约的实际值
			if (mOrderDetails.isUsableCard()) {
				if (mOrderDetails.getCardId() > 0) {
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

			// The coupon discount row needs both a positive id and a positive value; a selected
			// coupon worth 0 stays hidden.
			if (mOrderDetails.getCouponId() > 0 && mOrderDetails.getCouponValue() > 0) {
				mLlCouponDiscount.setVisibility(View.VISIBLE);

				mTvCouponDiscountPrice.setText("-￥" + OrderUtile.getDecimalFormat(mOrderDetails.getCouponValue()));
			} else {
				mLlCouponDiscount.setVisibility(View.GONE);
			}

			// The card discount row shows the capped amount, so it never exceeds what was left
			// after the coupon.
			if (mOrderDetails.getCardId() > 0) {
				mLlCashCardDiscount.setVisibility(View.VISIBLE);

				mTvCashCardDiscountPrice.setText("-￥" + OrderUtile.getDecimalFormat(mCardMoneyActual));
			} else {
				mLlCashCardDiscount.setVisibility(View.GONE);
			}
		}


	}

	/**
	 * 计算同一时间段，下次预约金额的实际值
	 */
	private void getCcardMoneyActual() {

		// Example: cost 100 and coupon 20 leave 80; a card worth 50 leaves 30, so the full 50
		// applies; a card worth 120 would go to -40, so only 80 applies; a coupon of 120 leaves
		// nothing and the card applies 0.
		BigDecimal orderPrice = new BigDecimal(Float.toString(TypeTransformUtil.parseString2Float(mOrderDetails.getCost())));
		BigDecimal couponMoney = new BigDecimal(Double.toString(mOrderDetails.getCouponValue()));
		BigDecimal sMomey = orderPrice.subtract(couponMoney);//总金额 - 优惠券

		if (sMomey.compareTo(new BigDecimal(0)) <= 0) {//如果金额小于等于 0， 下次预约卡实际值为0
			mCardMoneyActual = new BigDecimal(0);
		} else {
			BigDecimal cardMoney = new BigDecimal(Double.toString(mOrderDetails.getCardMoney()));
			BigDecimal money = sMomey.subtract(cardMoney);

			if (money.compareTo(new BigDecimal(0)) >= 0) {//如果 减去优惠券后的总金额 大于 下次预约卡实际值， 下次预约卡实际值为cardMoney
				mCardMoneyActual = cardMoney;
			} else {//如果 减去优惠券后的总金额  小于 下次预约卡实际值， 下次预约卡实际值为 减去优惠券后的总金额
				mCardMoneyActual = sMomey;
			}
		}
	}

	/**
	 * 实付款
	 *
	 * @param sMomey
	 */
	private void splitMomey(BigDecimal sMomey) {
		// Formatting is left to OrderUtile.getDecimalFormat, and the label always carries the
		// fixed amount-paid prefix.
		String format = OrderUtile.getDecimalFormat(sMomey);
		mTvTotalPrice.setText("实付款:￥" + format);
	}


	/**
	 * 显示ProgressDialog
	 */
	private void showProgressDialog() {
		// Created once and reused for every request; it can be cancelled by the user, which does
		// not cancel the request itself.
		if (mProgressDialog == null) {
			mProgressDialog = new AppProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.xlistview_header_hint_loading));
			mProgressDialog.setCancelable(true);
		}

		mProgressDialog.show();
	}

	/**
	 * 隐藏ProgressDialog
	 */
	private void hideProgressDialog() {
		// Skips dismissal once the activity is finishing, as happens after
		// openOrderDetailsActivity calls finish.
		if (!isFinishing() && null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}


	/**
	 * 获取支付Order
	 */
	public void getAliOrder(final boolean pay) {
		if (null != mOrderDetails) {
			showProgressDialog();
			// Sends the coupon and card ids as strings plus booking address, the report switch
			// state and the shipping address id, so the server prices the order with the current
			// selections.
			RequestBiz.getAliOrderInfo2(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), mOrderDetails.getAddressID(), mSwitchCompat.isChecked(), mShippingAddressId, new StringHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					hideProgressDialog();
					// A null body returns after hiding the dialog, leaving the user on the screen
					// with no message.
					if (null == content)
						return;
					Json4Object<AliOrderInfo> json4Object = Json4Object.fromJson(content, AliOrderInfo.class);
					// Status 1 with data starts Alipay only when pay is true; with pay false the
					// order info is fetched and dropped.
					if (json4Object.getStatus() == 1) {

						AliOrderInfo aliOrderInfo = json4Object.getData();
						if (null == aliOrderInfo)
							return;

						if (pay) {
							aliPay(aliOrderInfo);
						}

					} else if (pay && json4Object.getStatus() == 2) {
						openOrderDetailsActivity();
						ToastUtils.show(OrderPayIgsActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
					} else if (json4Object.getStatus() == 3) {
//						重新选择时间段
						NiftyDialogUtil.showConfirmNiftyDialog(OrderPayIgsActivity.this, "抱歉！专家已删除此时间段的排班", "预约其他时间段", "取消", new NiftyDialogUtil.OnConfirmDismissListener() {
							@Override
							public void onLeftBtnClick(NiftyDialogBuilder dialog) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("model", mOrderDetails.getExpert());
								bundle.putString("orderId", mOrderId);
								bundle.putInt("jump_flag", 3);
								IntentUtils.startActivityForResult(OrderPayIgsActivity.this, mOrderDetails.getExpert().isExpert() ? MeetExpertActivity.class : MeetNoExpertActivity.class, bundle, Constant.REQUEST_CODE_AGAIN_SELECT_TIME);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}

							}

							@Override
							public void onRightBtnClick(NiftyDialogBuilder dialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					} else if (json4Object.getStatus() == 4) {
						loadData();
						ToastUtils.show(OrderPayIgsActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
					} else if (!EnvUtil.tokenError(OrderPayIgsActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
						loadData();
						ToastUtils.show(OrderPayIgsActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					hideProgressDialog();

					// Failures are only reported when paying, and the toast uses the application
					// context rather than this activity.
					if (pay) {
						ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	// 支付宝支付流程分为3步：
	// 1.创建PayTask对象，
	// 2.调用pay进行支付，
	// 3.处理支付结果
	private void aliPay(final AliOrderInfo aliOrderInfo) {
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
		// The signed string is the order info, then &sign= with the quoted URL-encoded signature,
		// then the sign type; if encoding fails the signature is used unencoded.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + WechatAlipayUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; the blocking pay call's result is wrapped in
				// PayResult and posted to EventBus, which delivers it to
				// onEventMainThread(PayResult) on the main thread.
				PayTask alipay = new PayTask(OrderPayIgsActivity.this);
				String result = alipay.pay(payInfo);

				PayResult payResult = new PayResult(result);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				EventBus.getDefault().post(payResult);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 判断是否存在支付宝
	 */
	public boolean checkAliExit() {
		// Creates a fresh PayTask on each call just to ask whether an account exists.
		PayTask payTask = new PayTask(this);

		return payTask.checkAccountIfExist();
	}


	/**
	 * 判断是否存在微信
	 */
	public boolean checkWeChatExit() {
		// Creates wxApi with the configured app id on each call; weChatPay relies on this field
		// being set first.
		wxApi = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID);
		return wxApi.isWXAppInstalled();
	}

	/**
	 * 获取微信订单
	 */
	public void getWeChatOrder(final boolean pay) {
		if (null != mOrderDetails) {
			showProgressDialog();
			// Sends the same fields as getAliOrder, and the status handling below follows the same
			// rules: 1 pays, 2 opens the question screen only when paying, 3 offers time
			// reselection, 4 and other statuses reload.
			RequestBiz.getWechatOrderInfo2(mOrderId, String.valueOf(mOrderDetails.getCouponId()), String.valueOf(mOrderDetails.getCardId()), mOrderDetails.getAddressID(), mSwitchCompat.isChecked(), mShippingAddressId, new StringHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					hideProgressDialog();
					if (null == content)
						return;
					Json4Object<WeChatOrderInfo> json4Object = Json4Object.fromJson(content, WeChatOrderInfo.class);
					if (json4Object.getStatus() == 1) {
						WeChatOrderInfo weChatOrderInfo = json4Object.getData();
						if (null == weChatOrderInfo)
							return;

						if (pay) {
							weChatPay(weChatOrderInfo);
						}
					} else if (pay && json4Object.getStatus() == 2) {
						openOrderDetailsActivity();
						ToastUtils.show(OrderPayIgsActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
					} else if (json4Object.getStatus() == 3) {
//						重新选择时间段
						NiftyDialogUtil.showConfirmNiftyDialog(OrderPayIgsActivity.this, "抱歉！专家已删除此时间段的排班", "预约其他时间段", "取消", new NiftyDialogUtil.OnConfirmDismissListener() {
							@Override
							public void onLeftBtnClick(NiftyDialogBuilder dialog) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("model", mOrderDetails.getExpert());
								bundle.putString("orderId", mOrderId);
								bundle.putInt("jump_flag", 3);
								IntentUtils.startActivityForResult(OrderPayIgsActivity.this, mOrderDetails.getExpert().isExpert() ? MeetExpertActivity.class : MeetNoExpertActivity.class, bundle, Constant.REQUEST_CODE_AGAIN_SELECT_TIME);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}

							}

							@Override
							public void onRightBtnClick(NiftyDialogBuilder dialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					} else if (json4Object.getStatus() == 4) {
						loadData();
						ToastUtils.show(OrderPayIgsActivity.this, "抱歉！专家已删除此时间段的排班", Toast.LENGTH_SHORT);
					} else if (!EnvUtil.tokenError(OrderPayIgsActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
						loadData();
						ToastUtils.show(OrderPayIgsActivity.this, json4Object.getMsg(), Toast.LENGTH_SHORT);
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
	 * 调用微信支付
	 */
	private void weChatPay(WeChatOrderInfo weChatOrderInfo) {
		// wxApi is null only when checkWeChatExit has not run; the WeChat app is opened before the
		// payment request is handed over.
		if (null != wxApi) {
			wxApi.openWXApp();
			WechatAlipayUtil.payByWechat(this, weChatOrderInfo);
		} else {
			ToastUtils.show(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
		}
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(BaseResp event) {
		if (null != event) {

			// Only ERR_OK leads on; any other code leaves the user on this screen to try again.
			switch (event.errCode) {
				case BaseResp.ErrCode.ERR_OK:// 支付成功回调
					openOrderDetailsActivity();
					break;
				default:
					break;
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(PayResult event) {
		if (null != event) {

			String resultStatus = event.getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {

				if (OrderUtile.isIGSOrder(mOrderDetails.getConsultType())) {
					openOrderDetailsActivity();
				} else {
					openOrderDetailsActivity();
				}


			}
		}
	}

	/**
	 * 获取刷卡订单
	 */
	public void getMechanismCardOrder(String num, String pwd) {
		// Unlike the other channels, this request carries no coupon or card id, only order, card
		// credentials, booking address and report settings.
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("orderId", mOrderId);
		params.put("institutionsCardNumber", num);
		// The card number is sent as typed, while the password is sent as the lowercase MD5 hex of
		// its bytes in the default charset.
		params.put("institutionsCardPassword", EndecodeUtil.MD5(pwd.getBytes()).toLowerCase());
		params.put("addressID", mOrderDetails.getAddressID());
		// With the switch on, printReport 1 and the shipping address id are sent; otherwise only
		// printReport 0.
		if (mSwitchCompat.isChecked()) {
			params.put("printReport", 1);
			params.put("reportAddressId", mShippingAddressId);
		} else {
			params.put("printReport", 0);
		}

		AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CARD_PAYMENT, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				hideProgressDialog();
				BaseStatu baseStatu = BaseStatu.parseJson(content);
				// Status 1 means paid and moves on; status 2 shows the server message in a prompt
				// and stays; others toast the message when tokenError returns false.
				if (1 == baseStatu.getStatus()) {
					openOrderDetailsActivity();
				} else if (2 == baseStatu.getStatus()) {
					AppDialogBuilder.showPromptDialog(OrderPayIgsActivity.this, baseStatu.getMessage(), getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (!EnvUtil.tokenError(OrderPayIgsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
					ToastUtils.show(OrderPayIgsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();

				ToastUtils.show(OrderPayIgsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});

	}

	/**
	 * 获取招行支付订单的数据
	 */
	public void getCMBPaymentData() {
		if (null != mOrderDetails) {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("orderId", mOrderId);
			// The coupon id is sent under the key dcid, unlike the string-based requests of the
			// WeChat and Alipay calls.
			params.put("dcid", mOrderDetails.getCouponId());
			params.put("cardId", mOrderDetails.getCardId());
			params.put("addressID", mOrderDetails.getAddressID());
			if (mSwitchCompat.isChecked()) {
				params.put("printReport", 1);
				params.put("reportAddressId", mShippingAddressId);
			} else {
				params.put("printReport", 0);
			}

			AsyncDownloadUtils.getJsonByPost(UserInterface.PAY_BY_CMB, params, null, new StringHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					hideProgressDialog();
					BaseStatu baseStatu = BaseStatu.parseJson(content);
					// The dialog is shown again while CMBPayActivity opens with the server's
					// jsonRequestData; it is dismissed later in checkPayStatus's callbacks.
					if (1 == baseStatu.getStatus()) {
						showProgressDialog();
						Bundle bundle = new Bundle();
						bundle.putString("jsonRequestData", baseStatu.getData().optString("jsonRequestData"));
						IntentUtils.startActivityForResult(OrderPayIgsActivity.this, CMBPayActivity.class, bundle, REQUEST_CODE_CMBPAY);
					} else if (2 == baseStatu.getStatus()) {
						openOrderDetailsActivity();
						ToastUtils.show(OrderPayIgsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
					} else if (!EnvUtil.tokenError(OrderPayIgsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
						loadData();
						ToastUtils.show(OrderPayIgsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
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

	/**
	 * 查询招行支付后的订单支付状态
	 */
	private void checkPayStatus() {
		RequestParams params = new RequestParams();
		params.put("orderId", mOrderId);

		// Only a status-1 reply with payStatus true moves on; an unpaid or failed query just hides
		// the dialog and leaves the user here.
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_PAY_STATUS, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				hideProgressDialog();
				BaseStatu baseStatu = BaseStatu.parseJson(content);
				if (1 == baseStatu.getStatus()) {
					boolean payStatus = baseStatu.getData().optBoolean("payStatus", false);
					if (payStatus) {
						openOrderDetailsActivity();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgressDialog();
			}
		});

	}


	/**
	 * 跳转到IgsQuestionAllActivity,并结束当前Activity
	 */
	private void openOrderDetailsActivity() {

		// Carries the detection type, order id and level of the loaded order; finishing afterwards
		// keeps the back button from returning to this payment screen.
		Bundle bundle = new Bundle();
		bundle.putInt("detectionIGSType", mOrderDetails.getDetectionIGSType());
		bundle.putInt("IGSOrderId", mOrderDetails.getOrderId());
		bundle.putInt("level", mOrderDetails.getLevel());
		IntentUtils.startActivity(this, IgsQuestionAllActivity.class, bundle);
		finish();

	}

	/**
	 * 显示或隐藏优惠券和下次预约
	 */
	private void restoreCouponAndAppointment(boolean isShow) {
		// Showing restores the discount rows and recomputes the amount due from the stored coupon
		// and card values.
		if (isShow) {
			mLlDiscount.setVisibility(View.VISIBLE);

			setCouponAndAppointment();
			updateMoney();
		} else {
			mLlDiscount.setVisibility(View.GONE);
			mLlCouponDiscount.setVisibility(View.INVISIBLE);
			mLlCashCardDiscount.setVisibility(View.INVISIBLE);
			// Card payment sends no coupon or card id, so the discount rows are hidden and the
			// full cost is shown as the amount due.
			splitMomey(new BigDecimal(mOrderDetails.getCost()));
		}
	}


	public void showMechanismCardDialog() {

		final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
		mDialog.setContentView(R.layout.dialog_mechanism_card);

		LinearLayout layout = (LinearLayout) mDialog.findViewById(R.id.ll_content);
		final EditText etCard = (EditText) mDialog.findViewById(R.id.et_card);
		final EditText etPwd = (EditText) mDialog.findViewById(R.id.et_pwd);
		TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
		TextView tvRefuse = (TextView) mDialog.findViewById(R.id.tv_refuse);
		ImageView ivCardIcon = (ImageView) mDialog.findViewById(R.id.iv_card_icon);

		// Sizes the card icon before an image loads; the default drawable stays when the order has
		// no card image.
		ImageUtils.setImageViewScale(this, ivCardIcon, 86.0F, 54.0F, 40, 40);

		if (!TextUtils.isEmpty(mOrderDetails.getCardPayImage())) {
			UniversalImageLoadTool.disPlay(mOrderDetails.getCardPayImage(), ivCardIcon, R.mipmap.igs_card);
		}

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = etCard.getText().toString().trim();
				String pwd = etPwd.getText().toString().trim();
				// Both fields must be non-empty after trimming; the dialog closes once the request
				// starts, while missing input keeps it open with a toast.
				if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(pwd)) {

					getMechanismCardOrder(num, pwd);

					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} else {
					ToastUtils.show(OrderPayIgsActivity.this, "请输入正确的机构卡卡号和密码", Toast.LENGTH_SHORT);
				}
			}
		});

		tvRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		mDialog.show();
	}

	/**
	 * 重置支付类型
	 */
	private void resetPaymentType() {
		// Clears all four radio images so exactly one is marked after setPaymentType sets the
		// chosen one.
		mIvRbtnWxpay.setImageResource(R.mipmap.ic_unselect);
		mIvRbtnAlipay.setImageResource(R.mipmap.ic_unselect);
		mIvRbtnCmbpay.setImageResource(R.mipmap.ic_unselect);
		mIvRbtnCardpay.setImageResource(R.mipmap.ic_unselect);
	}

	/**
	 * 设置支付类型
	 */
	private void setPaymentType(int paymentType) {
		// A repeated choice returns early, so neither the radio images nor the money rows are
		// redrawn; any other value resets, stores and redraws, with the card channel hiding
		// discounts and the other three showing them.
		if (paymentType != mPaymentType) {
			resetPaymentType();
			mPaymentType = paymentType;
			switch (mPaymentType) {
				case TYPE_WXPAY:
					mIvRbtnWxpay.setImageResource(R.mipmap.ic_selected);
					restoreCouponAndAppointment(true);
					break;
				case TYPE_ALIPAY:
					mIvRbtnAlipay.setImageResource(R.mipmap.ic_selected);
					restoreCouponAndAppointment(true);
					break;
				case TYPE_CARDPAY:
					mIvRbtnCardpay.setImageResource(R.mipmap.ic_selected);
					restoreCouponAndAppointment(false);
					break;
				case TYPE_CMBPAY:
					mIvRbtnCmbpay.setImageResource(R.mipmap.ic_selected);
					restoreCouponAndAppointment(true);
					break;
				default:
					break;

			}
		}
	}


}
