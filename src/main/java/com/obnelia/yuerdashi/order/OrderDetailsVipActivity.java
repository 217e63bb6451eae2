/*
 * Shows the details of a VIP order. It reads orderId from the intent extras, posts it to the
 * order-info endpoint and parses the reply into ChildVip. From that it fills the refund label, the
 * item, the order number, the pay type, the amount paid and the date. Sections of the shared order
 * layout that have no VIP data are hidden in findViewById and init. HintViewManager shows the
 * loading, no-network and no-data states, and its retry reloads. A successful return for
 * REQUEST_CODE_ORDER_CARD reloads the data and makes the back press report RESULT_OK.
 */
package com.obnelia.yuerdashi.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.VipServiceDetailsActivity;
import com.obnelia.yuerdashi.model2.ChildVip;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

/**
 * 订单详情VIP
 */
public class OrderDetailsVipActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mIvBack;
	private TextView mTvTitle;
	private TextView mTvRight;
	private ScrollView mSvOrderDetails;

	private TextView mTvOrganizationName;
	private TextView mTvOrderStatus;

	private RelativeLayout mRlClassLayout;
	private ImageView mIvClassIcon;
	private TextView mTvClassName;
	private TextView mTvClassPrice;

	private TextView mTvOrderId;
	private TextView mTvUserName;
	private TextView mTvUserPhone;
	private TextView mTvPayType;
	private LinearLayout mLlClassAddress;
	private LinearLayout mLlPrice;
	private LinearLayout mLlCoupon;
	private LinearLayout mLlCard;
	private TextView mTvPayPrice;
	private TextView mTvOrderDate;

	private TextView mTvClassRule;
	private ProgressBar mPb;
	private HintViewManager mExceptionManager;

	/**
	 * Set to -1 when extras exist without the key. It stays 0 when there are no extras at all.
	 */
	private int mOrderId;
	/**
	 * Set only from a status-1 reply. The item click reads its share fields and URL.
	 */
	private ChildVip mChildVip;

	/**
	 * Set once a card request returned OK and the data was reloaded.
	 */
	private boolean isBackRefresh = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_details_vip);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvRight = (TextView) findViewById(R.id.tv_right);

		mSvOrderDetails = (ScrollView) findViewById(R.id.sv_order_details);

		mTvOrganizationName = (TextView) findViewById(R.id.tv_organization_name);
		mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);

		mRlClassLayout = (RelativeLayout) findViewById(R.id.rl_class_layout);
		mIvClassIcon = (ImageView) findViewById(R.id.iv_class_icon);
		mTvClassName = (TextView) findViewById(R.id.tv_class_name);
		mTvClassPrice = (TextView) findViewById(R.id.tv_class_price);

		mTvOrderId = (TextView) findViewById(R.id.tv_order_id);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		mTvPayType = (TextView) findViewById(R.id.tv_pay_type);
		mLlClassAddress = (LinearLayout) findViewById(R.id.ll_class_address);
		mLlPrice = (LinearLayout) findViewById(R.id.ll_price);
		mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		mLlCard = (LinearLayout) findViewById(R.id.ll_card);

		mTvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
		mTvOrderDate = (TextView) findViewById(R.id.tv_order_date);

		// The specification rows of the shared layout have no VIP data.
		findViewById(R.id.v_class_specifications_line).setVisibility(View.GONE);
		findViewById(R.id.tv_class_specifications).setVisibility(View.GONE);
		findViewById(R.id.tv_price_line).setVisibility(View.GONE);

		mTvClassRule = (TextView) findViewById(R.id.tv_class_rule);

		mPb = (ProgressBar) findViewById(R.id.progressbar);
		mExceptionManager = new HintViewManager(this, null);
		// The retry action of the no-network and no-data views sends the request again.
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
		mRlClassLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mTvTitle.setText("订单详情");
		mTvRight.setTextColor(getResources().getColor(R.color.red_f37857));
		mTvOrganizationName.setText("二胎VIP");

		// These rows belong to other order types and stay hidden for VIP orders.
		mTvOrderStatus.setVisibility(View.GONE);
		mTvUserName.setVisibility(View.GONE);
		mTvUserPhone.setVisibility(View.GONE);
		mLlClassAddress.setVisibility(View.GONE);
		mLlPrice.setVisibility(View.GONE);
		mLlCoupon.setVisibility(View.GONE);
		mLlCard.setVisibility(View.GONE);

		mTvClassRule.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mOrderId = bundle.getInt("orderId", -1);
		}

		// 加载数据
		mExceptionManager.showFirstLoadingList();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_back:
			onBackPressed();
			break;

		case R.id.rl_class_layout:// 点击进入二胎vip详情
			// Passes the share text, icon and goods URL to the VIP detail page.
			Bundle bundle = new Bundle();
			bundle.putString("shareIcon", mChildVip.getShareIcon());
			bundle.putString("shareTitle", mChildVip.getShareTitle());
			bundle.putString("shareContent", mChildVip.getShareContent());
			bundle.putString("url", mChildVip.getGoodsUrl());
			IntentUtils.startActivity(this, VipServiceDetailsActivity.class,
					bundle);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is reported only after this screen has refreshed its data.
		if (isBackRefresh) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	/**
	 * 加载订单详情数据
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		// Sends -1 or 0 when the intent lacked the id.
		params.put("orderId", mOrderId);

		AsyncDownloadUtils.getJsonByPost(
				UserInterface.GET_CHILD_VIP_ORDER_INFO, params, null,
				new StringHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						super.onSuccess(statusCode, responseString);
						Json4Object<ChildVip> json4Object = Json4Object
								.fromJson(responseString, ChildVip.class);
						// Status 1 means success. Code 2 stands for any value other than 0 or 1
						// and shows the details.
						if (1 == json4Object
								.getStatus()) {
							mChildVip = json4Object.getData();
							displayData();
							showOrHideExceptionView(2);
						} else {
							showOrHideExceptionView(1);
							// The message is toasted only when tokenError returns false.
							if (!EnvUtil.tokenError(
									OrderDetailsVipActivity.this,
									json4Object.getStatus(),
									json4Object.getMsg())) {
								ToastUtils.show(OrderDetailsVipActivity.this,
										json4Object.getMsg(), Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A transport failure shows the no-network state.
						showOrHideExceptionView(0);
					}
				});
	}

	/**
	 * 设置订单详情
	 */
	private void displayData() {
		// Status 0 hides the label. Statuses 1–3 each set a refund text. Any other non-zero status
		// shows the label without changing its text.
		if (mChildVip.getStatus() == 0) {// 不显示退款状态
			mTvRight.setVisibility(View.GONE);
		} else {// 显示退款状态
			mTvRight.setVisibility(View.VISIBLE);
			if (mChildVip.getStatus() == 1) {
				mTvRight.setText("退款中");
			} else if (mChildVip.getStatus() == 2) {
				mTvRight.setText("退款成功");
			} else if (mChildVip.getStatus() == 3) {
				mTvRight.setText("系统取消");
			}
		}
		// 二胎vip
		UniversalImageLoadTool.disPlay(mChildVip.getIcon(), mIvClassIcon,
				R.drawable.app_default_img);
		mTvClassName.setText(mChildVip.getTitle());
		mTvClassPrice.setText("￥" + mChildVip.getPrice());
		// 订单号
		setFinalText(mTvOrderId, R.string.order_id, mChildVip.getOrderNo());
		// 支付方式
		String paymentType;
		// Pay types 0–2 map to WeChat, Alipay and bank card. Any other value shows "其它".
		switch (mChildVip.getPayType()) {
		case 0:
			paymentType = "微信支付";
			break;
		case 1:
			paymentType = "支付宝支付";
			break;
		case 2:
			paymentType = "一网通银行卡";
			break;
		default:
			paymentType = "其它";
			break;
		}
		setFinalText(mTvPayType, R.string.class_order_pay_type, paymentType);

		// 实付费用
		mTvPayPrice.setText("￥" + mChildVip.getPayPrice());
		// 下单时间
		mTvOrderDate.setText("下单时间: " + mChildVip.getPayDate());
	}

	/**
	 * 显示正常或异常视图
	 * 
	 * @param showOrHide
	 *            0：无网络 1：暂无数据 其它：显示详情
	 */
	private void showOrHideExceptionView(int showOrHide) {
		// The progress bar is hidden in every case, including the one shown by onActivityResult.
		mPb.setVisibility(View.GONE);
		if (showOrHide == 0) {
			mSvOrderDetails.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if (showOrHide == 1) {
			mSvOrderDetails.setVisibility(View.GONE);
			mExceptionManager.showNoData();
		} else {
			mExceptionManager.hide();
			mSvOrderDetails.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 将前5个字之后的文字设为灰色
	 */
	private void setFinalText(TextView tv, int stringId, String text) {
		// Formats the string resource with text, then colours everything from character 5 to the
		// end. Example: a 12-character result colours characters 5 to 11. The formatted string
		// must be at least 5 characters long, or setSpan throws.
		SpannableString ssb = new SpannableString(String.format(
				getString(stringId), text));
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
				.getColor(R.color.gray_333333));
		ssb.setSpan(fcs, 5, ssb.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code with RESULT_OK triggers a reload, shown by the progress bar.
		if (RESULT_OK == resultCode
				&& Constant.REQUEST_CODE_ORDER_CARD == requestCode) {
			mPb.setVisibility(View.VISIBLE);
			loadData();// 刷新数据
			isBackRefresh = true;
		}
	}

}
