/*
 * Shows one course order fetched by the id passed in the "orderId" extra, and lets the user open
 * the organization, open the course or apply for a refund. init reads the id and calls loadData,
 * which posts it to the order-details endpoint. A status-1 reply is kept in mCourseOrder and drawn
 * by displayData. Other replies and network failures swap the scroll view for an ExceptionManager
 * view, whose retry calls loadData again. When the refund screen returns RESULT_OK the order is
 * reloaded and isBackRefresh is set, so leaving this screen reports RESULT_OK to whoever started
 * it.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.obnelia.yuerdashi.Manager.ExceptionManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.OrgCourseDetailsActivity;
import com.obnelia.yuerdashi.home.OrganizationActivity;
import com.obnelia.yuerdashi.model2.CourseOrder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.math.BigDecimal;

/**
 *
 *  课程订单详情
 *
 */
public class OrderDetailsClassActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mIvBack;
	private TextView mTvTitle;
	private TextView mTvRight;
	private ScrollView mSvOrderDetails;
	
	private TextView mTvOrganizationName;
	private LinearLayout mLlCoupon;
	private TextView mTvCoupon;
	private LinearLayout mLlCard;
	private TextView mTvCard;
	private TextView mTvPrice;
	private TextView mTvPayPrice;
	
	private TextView mTvOrderStatus;
	private ImageView mIvClassIcon;
	private TextView mTvClassName;
	private TextView mTvClassDate;
	private TextView mTvClassPrice;

	private TextView mTvOrderId;
	private TextView mTvUserName;
	private TextView mTvUserPhone;
	private TextView mTvPayType;
	private TextView mTvClassAddress;
    private TextView mTvOrderDate;
    private TextView mTvClassRule;
    
	private RelativeLayout mRlClassLayout;

	/**
	 * Stays 0 when the intent has no extras and becomes -1 when extras exist without "orderId";
	 * either value is sent to the server as it is.
	 */
	private int mOrderId;
	private ProgressBar mPb;
	private ExceptionManager mExceptionManager;
	
	/**
	 * Null until the first status-1 reply, and replaced on each later successful load, including
	 * the reload after a refund.
	 */
	private CourseOrder mCourseOrder;

	/**
	 * Set only after the refund screen returns RESULT_OK, so onBackPressed can tell the caller the
	 * order changed.
	 */
	private boolean isBackRefresh = false;
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_details_class);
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
		mTvClassDate = (TextView) findViewById(R.id.tv_class_date);
		mTvClassPrice = (TextView) findViewById(R.id.tv_class_price);
		mTvOrderId = (TextView) findViewById(R.id.tv_order_id);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		mTvPayType = (TextView) findViewById(R.id.tv_pay_type);
		mTvClassAddress = (TextView) findViewById(R.id.tv_class_address);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mLlCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mTvCoupon = (TextView) findViewById(R.id.tv_coupon);
        mLlCard = (LinearLayout) findViewById(R.id.ll_card);
        mTvCard = (TextView) findViewById(R.id.tv_card);
        mTvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        mTvOrderDate = (TextView) findViewById(R.id.tv_order_date);
        mTvClassRule = (TextView) findViewById(R.id.tv_class_rule);
        
        mPb = (ProgressBar) findViewById(R.id.progressbar);
		// Built with no root view, unlike the list fragment, which passes its own; the retry
		// callback reruns the same details request.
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
		mTvRight.setOnClickListener(this);
		mTvOrganizationName.setOnClickListener(this);
		mRlClassLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		
		mTvTitle.setText("订单详情");
		mTvRight.setText("申请退款");
		
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			
			mOrderId = bundle.getInt("orderId", -1);
		}
		
		loadData();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.imgbtn_back:
			onBackPressed();
			break;
			
		// 机构
		case R.id.tv_organization_name:
			
			Bundle bundleOrganization = new Bundle();
			// Both the organization click and the course click read mCourseOrder, which holds data
			// only once loadData has had a status-1 reply.
			bundleOrganization.putInt("id", mCourseOrder.getOrganizationId());
			IntentUtils.startActivity(this, OrganizationActivity.class, bundleOrganization);
			break;
			
		// 课程详情
		case R.id.rl_class_layout:
			
			Bundle bundle = new Bundle();
			bundle.putInt("courseId", mCourseOrder.getCourseId());
			IntentUtils.startActivity(this, OrgCourseDetailsActivity.class, bundle);
			break;
			
		// 申请退款
		case R.id.tv_right: 
			
			Bundle refundBundle = new Bundle();
			refundBundle.putInt("orderId", mOrderId);
			refundBundle.putInt("isOpenType", RefundActivity.REFUND_TYPE_CLASS);
			// onActivityResult checks this same request code; a different code there would stop
			// the reload after a refund.
			IntentUtils.startActivityForResult(this, RefundActivity.class, refundBundle, Constant.REQUEST_CODE_ORDER_CARD);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Without a refund result nothing is set here, so the caller receives Android's default
		// RESULT_CANCELED.
		if (isBackRefresh) {
			
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
		}  
        
        super.onBackPressed();
	}

	private void loadData() {

		RequestParams params = new RequestParams();
		params.put("orderId", mOrderId);
		// The progress bar stays visible until one of the callbacks calls showOrHideExceptionView,
		// which hides it in every case.
		mPb.setVisibility(View.VISIBLE);
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COURSE_ORDER_DETAILS, params, null, new StringHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				Json4Object<CourseOrder> json4Object = Json4Object.fromJson(content, CourseOrder.class);
				// Status 1 means success; mCourseOrder must be assigned before displayData,
				// because displayData reads only that field.
				if (1 == json4Object.getStatus()) {
					
					mCourseOrder = json4Object.getData();
					displayData();
					showOrHideExceptionView(2);
				} else {
					
					showOrHideExceptionView(1);
					// The server message is toasted only when tokenError returns false for this
					// status and message.
					if (!EnvUtil.tokenError(OrderDetailsClassActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
						
						ToastUtils.show(OrderDetailsClassActivity.this, json4Object.getMsg()
								, Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

				// 0 selects the no-network view; the 1 above selects the no-data view, and 2 shows
				// the order.
				showOrHideExceptionView(0);
			}

		});
	}

	private void displayData() {
		
		mTvOrganizationName.setText(mCourseOrder.getOrganizationName());
		// The refund action in the title bar is shown only when the order reports itself enabled.
		if (mCourseOrder.isEnable()) {
			
			mTvRight.setVisibility(View.VISIBLE);
		} else {
			
			mTvRight.setVisibility(View.GONE);
		}
		
		// Any status outside 1 to 6 leaves the status text as it was, whether from the layout or
		// from an earlier load.
		switch (mCourseOrder.getStatus()) {
		
		case 1:
			mTvOrderStatus.setText("已报名");
			break;

		case 2:
			mTvOrderStatus.setText("上课中");
			break;
			
		case 3:
			mTvOrderStatus.setText("已结束");
			break;
			
		case 4:
			mTvOrderStatus.setText("退款中");
			break;
			
		case 5:
			mTvOrderStatus.setText("退款成功");
			break;
			
		case 6:
			mTvOrderStatus.setText("退款失败");
			break;
			
		default:
			break;
			
		}
		
		UniversalImageLoadTool.disPlay(mCourseOrder.getCourseIcon(), mIvClassIcon, R.drawable.app_default_img);
		mTvClassName.setText(mCourseOrder.getCourseName());
		mTvClassDate.setText("上课日期:" + mCourseOrder.getDate());
		mTvClassPrice.setText("￥" + mCourseOrder.getPrice());
		
		setFinalText(mTvOrderId, R.string.order_id, mCourseOrder.getOrderNo());
		setFinalText(mTvUserName, R.string.class_order_info_name, mCourseOrder.getUserName());
		setFinalText(mTvUserPhone, R.string.class_order_info_phone, mCourseOrder.getPhone());
		
		String paymentType = "";
		// Pay types 0, 1 and 2 get their own labels; any other number, negative ones included, is
		// shown as "其它".
		switch (mCourseOrder.getPayType()) {
		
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
		
		mTvClassAddress.setText(mCourseOrder.getAddress());
		mTvPrice.setText("￥" + mCourseOrder.getPrice());
		
		// The coupon and card rows appear only for positive amounts, so a zero value hides the row
		// instead of showing "-￥0.0".
		if (mCourseOrder.getCouponValue() > 0) {
			
			mLlCoupon.setVisibility(View.VISIBLE);
			mTvCoupon.setText("-￥" + mCourseOrder.getCouponValue());
		} else {
			
			mLlCoupon.setVisibility(View.GONE);
		}
		
		
		
		if (mCourseOrder.getCardMoney() > 0) {
			
			mLlCard.setVisibility(View.VISIBLE);
			mTvCard.setText("-￥" + mCourseOrder.getCardMoney());
		} else {
			
			mLlCard.setVisibility(View.GONE);
		}
		
        // Going through Double.toString gives BigDecimal the short decimal text instead of the
        // double's exact binary value, so the subtraction carries no float noise. For price 99.9,
        // coupon 10 and card 0.5 the steps are 99.9 − 10.0 = 89.9, then 89.9 − 0.5 = 89.4, shown
        // as "￥89.4".
        BigDecimal big1 = new BigDecimal(Double.toString(mCourseOrder.getPrice()));
        BigDecimal big2 = new BigDecimal(Double.toString(mCourseOrder.getCouponValue()));
        BigDecimal big3 = new BigDecimal(Double.toString(mCourseOrder.getCardMoney()));
        BigDecimal payPrice = big1.subtract(big2).subtract(big3);
        // A zero or negative result is shown as "￥0.00" rather than as a negative amount; for
        // example, price 50 with coupon 30 and card 30 gives -10.
        if (payPrice.compareTo(new BigDecimal(0)) > 0) {
			
			mTvPayPrice.setText("￥" + payPrice);
		} else {
			
			mTvPayPrice.setText("￥0.00");
		}
        
        mTvOrderDate.setText("下单时间: " + mCourseOrder.getPayDate());
        mTvClassRule.setText(mCourseOrder.getRule());
	}

	/**
	 * result 0 means network failure, 1 means an unusable reply, and any other value means the
	 * order was drawn; each case hides the progress bar.
	 */
	private void showOrHideExceptionView(int result) {
		
		mPb.setVisibility(View.GONE);
		if (0 == result) {
			
			mSvOrderDetails.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if (1 == result) {
			
			mSvOrderDetails.setVisibility(View.GONE);
			mExceptionManager.showNoData();
		} else {
			
			mExceptionManager.hide();
			mSvOrderDetails.setVisibility(View.VISIBLE);
		}
	}
	
	private void setFinalText(TextView textView, int id, String text) {
	
		// The resource string is a format pattern that receives text as its argument. The span
		// then recolors from character 5 to the end, so the first five characters keep the view's
		// own color. A formatted string shorter than five characters makes setSpan throw.
		SpannableString str = new SpannableString(String.format(getString(id), text));
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gray_333333));
		str.setSpan(span, 5, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(str);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the refund screen's result is handled here. The order is reloaded so that its
        // status and the refund button reflect the refund, and isBackRefresh passes that change on
        // to the caller.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_ORDER_CARD) {

        	// 刷新
        	loadData();
        	isBackRefresh = true;
        }
	}
}
