/*
 * Shows one consultation order and lets the user act on it. start() puts the order id and consult
 * type into the intent, and init() reads them back; types above 5 are handed to
 * OrderDetailsIgsActivity. Every onResume posts the order-details request through loadData(), and
 * a successful reply is stored in mOrderDetails and drawn by displayData(). The per-type view
 * method then sets the status label and the bottom button's text and enabled state from the order
 * state. Button taps branch on the same consult type and order state to confirm the order, open
 * evaluation, open chat, request a call or invite the expert; confirming reloads the order.
 */
package com.obnelia.yuerdashi.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.PhotoShowActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.model.OrderDetails;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the click listener for the back button and the bottom submit button, and onClick
 * dispatches on the view id.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	public static boolean mIsOrderListOpen = false;
	
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ProgressBar mPb;

	private ScrollView mSvOrderDetails;
	private RelativeLayout mRlOrderDetails;

	private TextView mTvOrderId;
	private TextView mTvOrderStatus;

	private RelativeLayout mRlExpertInfo;
	private CircularImage mIvHeadPortrai;
	private TextView mTvStatusTag;
	private TextView mTvExpertName;
	private TextView mTvJob;
	private TextView mTvHospital;
	private TextView mTvServiceType;
	private TextView mTvServiceDate;
	private LinearLayout mLlServiceAddress;
	private TextView mTvServiceAddress;
	private TextView mTvUserName;
	private TextView mTvIllnessInfo;
	private LinearLayout mLlOrderDetailsImage;
	private ExpandGridView mGvOrderDetailsImage;

	private TextView mTvPrice;
	private TextView mTvCouponInfo;
	private TextView mTvCoupon;
	private TextView mTvCardInfo;
	private TextView mTvCard;

	private TextView mTvPayPrice;
	private TextView mTvOrderDate;

	private Button mBtnSubmit;

	private HintViewManager mExceptionManager;

	private CommonAdapter<String> mAdapter;
	/**
	 * Holds the latest parsed order. It is null until a reply arrives and is overwritten by every
	 * reply, even one whose data is missing, so click handlers must null-check it.
	 */
	private OrderDetails mOrderDetails;
	private UserCaeInfoListener caseInfo;
	//订单Id
	private int mOrderId;
	//咨询方式 1=面对面，3=图文，4=电话
	private int mConsultType;

	private boolean isInvite = false;

	boolean isFirst = true;
	
	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top of the task instead of
	 * stacking a second details screen. The "orderId" and "ConsultType" keys must match the ones
	 * read in init().
	 */
	public static void start(Activity fromAty, int orderId, int consultType) {
		Intent intent = new Intent();
		intent.putExtra("ConsultType", consultType);
		intent.putExtra("orderId", orderId);
		intent.setClass(fromAty, OrderDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fromAty.startActivity(intent);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_details);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);

		mSvOrderDetails = (ScrollView) findViewById(R.id.sv_order_details);
		mRlOrderDetails = (RelativeLayout) findViewById(R.id.rl_order_details);

		mTvOrderId = (TextView) findViewById(R.id.tv_orderid);
		mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);

		mRlExpertInfo = (RelativeLayout) findViewById(R.id.rl_expert_info);
		mIvHeadPortrai = (CircularImage) findViewById(R.id.iv_head_portrai);
		mTvStatusTag = (TextView) findViewById(R.id.tv_status_tag);
		mTvExpertName = (TextView) findViewById(R.id.tv_expert_name);
		mTvJob = (TextView) findViewById(R.id.tv_job);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		mTvServiceType = (TextView) findViewById(R.id.tv_service_type);
		mTvServiceDate = (TextView) findViewById(R.id.tv_service_date);
		mLlServiceAddress = (LinearLayout) findViewById(R.id.ll_service_address);
		mTvServiceAddress = (TextView) findViewById(R.id.tv_service_address);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvIllnessInfo = (TextView) findViewById(R.id.tv_illness_info);
		mLlOrderDetailsImage = (LinearLayout) findViewById(R.id.ll_order_details_image);
		mGvOrderDetailsImage = (ExpandGridView) findViewById(R.id.gv_order_details_image);

		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvCouponInfo = (TextView) findViewById(R.id.tv_coupon_info);
		mTvCoupon = (TextView) findViewById(R.id.tv_coupon);
		mTvCardInfo = (TextView) findViewById(R.id.tv_card_info);
		mTvCard = (TextView) findViewById(R.id.tv_card);

		mTvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
		mTvOrderDate = (TextView) findViewById(R.id.tv_order_date);

		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		mPb = (ProgressBar) findViewById(R.id.progressbar);

		// A null second argument is passed as the manager's extra view. Tapping the hint view (no
		// network or no data) re-runs loadData() for the same order.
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
		mImgBtnBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mTvTitle.setText("订单详情");
		Intent intent = getIntent();
		// A missing extra leaves -1, and that value is still sent to the server by loadData().
		mOrderId = intent.getIntExtra("orderId",-1);
		mConsultType = intent.getIntExtra("ConsultType", -1);
		// With no return after finish(), the rest of init() still runs. For example, ConsultType 6
		// opens the other screen and this one finishes after its adapter is set up.
		if (mConsultType > 5) {
			OrderDetailsIgsActivity.start(this, mOrderId, mConsultType);
			finish();
		}
		// Grid cells show the order's image URLs. Tapping a cell opens PhotoShowActivity at that
		// cell's index with deletion turned off.
		mAdapter = new CommonAdapter<String>(this, R.layout.listitem_upload_photo) {

			@Override
			protected void convert(ViewHolderHelper helper, String item,final int position) {

				helper.loadImage(R.id.iv_upload_img, item).setOnClickListener
						(R.id.iv_upload_img, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//传参
						Bundle b = new Bundle();
						// Sends the whole image list, not just the tapped URL, so the viewer can
						// page between images starting at curIndex.
						b.putSerializable("data", (Serializable) mOrderDetails.getImg());
						b.putInt("curIndex", position);
						b.putBoolean("delAble", false);
						IntentUtils.startActivity(OrderDetailsActivity.this, PhotoShowActivity.class, b);
					}
				});
			}
		};
		mGvOrderDetailsImage.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Only the first resume shows the full-screen loading hint. Later resumes, for example
        // after returning from chat or from the confirm flow, keep the old content visible and
        // show just the progress bar.
        if (isFirst) {
            isFirst = false;
            mExceptionManager.showFirstLoadingList();
        } else {
            mPb.setVisibility(View.VISIBLE);
        }
		// The order is reloaded on every resume so the status and button reflect changes made on
		// other screens.
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_back:
			onPushBack();
			break;
		case R.id.btn_submit:
			// Taps before the first successful load do nothing. The consult type used here comes
			// from the loaded order, not from the intent.
			if (mOrderDetails != null) {
				switch (mOrderDetails.getConsultType()){
					case 1:
						meetButtonClick();
						break;
					case 3:
						imButtonClick();
						break;
					case 4:
						phoneButtonClick();
						break;
					default:
						break;
				}
			}
			break;

		default:
			break;
		}
	}

	//meet
	private void meetButtonClick() {
		// Face-to-face orders react only in states 3 (confirm) and 4 (evaluate). In state 2 the
		// button is shown disabled, so taps do not arrive.
		switch (mOrderDetails.getOrderState()){
			case 3:
				comfirmOrder(mOrderDetails.getOrderId());
				break;
			case 4:
				toUserEvaluation(mOrderDetails.getOrderId());
				break;
			default:
				break;
		}
	}

	//im
	private void imButtonClick() {
		// States 2 and 9 open the chat through toOrderHistory, which decides whether to attach the
		// case form.
		switch (mOrderDetails.getOrderState()){
			case 2:
			case 9:
				toOrderHistory(mOrderDetails);
				break;
			case 3:
				comfirmOrder(mOrderDetails.getOrderId());
				break;
			case 4:
				toUserEvaluation(mOrderDetails.getOrderId());
				break;
			default:
				break;
		}
	}

	//电话
	private void phoneButtonClick() {
		// When the order has no expert, the tap does nothing.
		Expert expert = mOrderDetails.getExpert();
		if (expert != null) {
			switch (mOrderDetails.getOrderState()){
				//发起通话或邀请专家上线
				case 2:
                case 9:
					if (expert.isOnLine()) {
						// The left button only dismisses. The right button starts the call request
						// through examineMeNim, which first makes sure an IM account id exists.
						NiftyDialogUtil.showConfirmNiftyDialogOrSo(OrderDetailsActivity.this, getString(R.string.tel_set), getString(R.string.Contact_you_later_launched), getString(R.string.Contact_experts_launched), new NiftyDialogUtil.OnConfirmDismissListener() {
							@Override
							public void onLeftBtnClick(NiftyDialogBuilder dialog) {}

							@Override
							public void onRightBtnClick(NiftyDialogBuilder dialog) {
								examineMeNim(mOrderDetails.getOrderId());
							}
						});
					} else {
						// An expert already invited (getIsInvite() == 1) gets a waiting toast
						// rather than a second invitation request.
						if (expert.getIsInvite() == 1) {
							ToastUtils.show(this, getString(R.string.please_wait_for_expert_online), Toast.LENGTH_SHORT);
						} else {
							toInviteExpertOpenService(mOrderDetails.getOrderId(), "" + expert.getExpertId());
						}
					}
					break;
				//待确认
				case 3:
					comfirmOrder(mOrderDetails.getOrderId());
					break;
				//待评价
				case 4:
					toUserEvaluation(mOrderDetails.getOrderId());
					break;
			}
		}
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// The consult type from the intent is sent with the id, not the one inside a previous
		// reply.
		params.put("orderId", mOrderId);
		params.put("consultType", mConsultType);
        AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_DETAILS_NEW, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (!TextUtils.isEmpty(content)) {
                    // Any non-empty body removes the hint view before parsing. If the status is
                    // not 1, the old content stays visible and only EnvUtil.tokenError sees the
                    // status and message.
                    showOrHideExceptionView(2);
                    Json4Object<OrderDetails> json4Object = Json4Object.fromJson(content, OrderDetails.class);
                    // Assigned before the status is checked, so a failed reply can replace a
                    // previously loaded order with null.
                    mOrderDetails = json4Object.getData();
                    if (json4Object.getStatus() == 1 && mOrderDetails != null) {
                        displayData();
                    } else if (EnvUtil.tokenError(OrderDetailsActivity.this,json4Object.getStatus(), json4Object.getMsg())) {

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
	 * The argument is 0 for a transport failure (no-network hint), 1 for an empty body (no-data
	 * hint), and any other value to show the order content. Every case hides the progress bar.
	 */
	private void showOrHideExceptionView(int i) {
		mPb.setVisibility(View.GONE);
		if (i == 0) {
			mRlOrderDetails.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if(i == 1){
			mRlOrderDetails.setVisibility(View.GONE);
			mExceptionManager.showNoData();
		}else {
			mExceptionManager.hide();
			mRlOrderDetails.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("SetTextI18n")
	private void displayData() {
		Expert expert = mOrderDetails.getExpert();
		if (expert != null) {
			mRlExpertInfo.setVisibility(View.VISIBLE);

			// The default drawable is passed for when the icon cannot be shown.
			UniversalImageLoadTool.disPlay(expert.getIcon(), mIvHeadPortrai, R.drawable.app_default_img);

			mTvExpertName.setText(expert.getExpertName());
			mTvJob.setText(expert.getPosition());
			mTvHospital.setText(expert.getAddress());
			// An empty address hides the hospital line instead of leaving a blank row.
			mTvHospital.setVisibility(TextUtils.isEmpty(expert.getAddress())?View.GONE:View.VISIBLE);
			// The online or offline tag is shown only for phone consultations. For other types it
			// keeps whatever visibility the layout gives it.
			if (mOrderDetails.getConsultType() == 4) {
				setExpertStatus(expert);
				mTvStatusTag.setVisibility(View.VISIBLE);
			}
		} else {
			mRlExpertInfo.setVisibility(View.GONE);
		}

		mTvOrderId.setText("订单号:" + mOrderDetails.getOrderNumber());

		// setFinalText inserts the value into the string resource and recolours the value part.
		setFinalText(mTvServiceType, R.string.order_service_type, mOrderDetails.getOrderInfo());
		mTvServiceDate.setText(mOrderDetails.getStartTime());
		mTvServiceAddress.setText(mOrderDetails.getAddress());

		setFinalText(mTvUserName, R.string.order_member_family, mOrderDetails.getVisitingperson());
		mTvIllnessInfo.setText(mOrderDetails.getIllness());
		List<String> imgs = mOrderDetails.getImg();
		// A null or empty list hides the whole image section, so the grid never shows empty.
		if (imgs != null && imgs.size() > 0) {
			mLlOrderDetailsImage.setVisibility(View.VISIBLE);
			mAdapter.setDatas(imgs);
		} else {
			mLlOrderDetailsImage.setVisibility(View.GONE);
		}
		mTvPrice.setText("￥" + mOrderDetails.getCost());
		// The discount row and its label appear only for a positive coupon value. Zero or negative
		// values hide both.
		if (mOrderDetails.getCouponValue() > 0) {
			mTvCoupon.setVisibility(View.VISIBLE);
			mTvCouponInfo.setVisibility(View.VISIBLE);
			mTvCoupon.setText("-￥" + mOrderDetails.getCouponValue());
		} else {
			mTvCoupon.setVisibility(View.GONE);
			mTvCouponInfo.setVisibility(View.GONE);
		}
		
		// Same rule as the coupon row, applied to the card amount.
		double rmb256 = mOrderDetails.getCardMoney();
        if(rmb256 > 0){
        	mTvCard.setVisibility(View.VISIBLE);
    		mTvCardInfo.setVisibility(View.VISIBLE);
    		mTvCard.setText("-￥" + mOrderDetails.getCardMoney());
        }else{
        	mTvCard.setVisibility(View.GONE);
    		mTvCardInfo.setVisibility(View.GONE);
        }
        
		// BigDecimal is built from the decimal text of each number to avoid binary float error.
		// Example: cost "100" gives 100.0, coupon 20.0 and card 30.0 give 50.0, shown as ￥50.0.
		BigDecimal b1 = new BigDecimal(Float.toString(TypeTransformUtil.parseString2Float(mOrderDetails.getCost())));
		 // 卡券额度
		BigDecimal b2 = new BigDecimal(Double.toString(mOrderDetails.getCouponValue()));
		 // 卡额度
        BigDecimal b3 = new BigDecimal(Double.toString(mOrderDetails.getCardMoney()));
        BigDecimal b4 = b1.subtract(b2).subtract(b3); 
		// A non-positive result is clamped. For example, cost 50 with a coupon of 60 gives -10,
		// which is shown as ￥0.00.
		if (b4.compareTo(new BigDecimal(0)) > 0) {
			mTvPayPrice.setText("￥" + b4);
		} else {
			mTvPayPrice.setText("￥0.00");
		}
		mTvOrderDate.setText("下单时间: " + mOrderDetails.getOrderTime());

		// Runs last because the per-type methods override fields set above, such as the service
		// date and address row visibility.
		consultTypeView();
	}

	private void consultTypeView () {
		switch (mOrderDetails.getConsultType()){
			case 1:
				meetServiceView();
				break;
			case 3:
				imageTextServiceView();
				break;
			case 4:
				phoneServiceView();
				break;
			default:
				break;
		}
	}

	//meet
	private void meetServiceView(){
		// Face-to-face orders show the diagnose time in place of the start time written by
		// displayData().
		mTvServiceDate.setText(mOrderDetails.getDiagnoseTime());
		switch (mOrderDetails.getOrderState()){
			//待咨询
			case 2:
				mTvOrderStatus.setText("待咨询");
				mBtnSubmit.setText("确认完成");
				// State 2 shows a visible but disabled confirm button. Confirming becomes possible
				// only in state 3.
				submitButHideAndShow(1);
				break;
			//待确认
			case 3:
				mTvOrderStatus.setText("待确认");
				mBtnSubmit.setText("确认完成");
				submitButHideAndShow(2);
				break;
			//待评价
			case 4:
				mTvOrderStatus.setText("待评价");
				mBtnSubmit.setText("咨询完毕,去评价");
				submitButHideAndShow(2);
				break;
			//已评价
			case 5:
				mTvOrderStatus.setText("已评价");
				submitButHideAndShow(0);
				break;
			//转诊中
			case 8:
				mTvOrderStatus.setText("转诊中");
				submitButHideAndShow(0);
				break;
			//新订单用户主动取消
			case 61:
				mTvOrderStatus.setText("已取消");
				submitButHideAndShow(0);
				break;
			//订单专家取消
			case 62:
				mTvOrderStatus.setText("专家取消");
				submitButHideAndShow(0);
				break;
			//旧订单作废取消
			case 63:
				mTvOrderStatus.setText("已取消");
				submitButHideAndShow(0);
				break;
		}
	}

	//图文
	private void imageTextServiceView(){
		// Image-text consultations have no service address, so that row is hidden. Unlisted states
		// leave the label and button as they were.
		mLlServiceAddress.setVisibility(View.GONE);
		switch (mOrderDetails.getOrderState()){
			//待咨询
			case 2:
				mTvOrderStatus.setText("待咨询");
				mBtnSubmit.setText("去咨询");
				submitButHideAndShow(2);
				break;
			//待确认
			case 3:
				mTvOrderStatus.setText("待确认");
				mBtnSubmit.setText("确认完成");
				submitButHideAndShow(2);
				break;
			//待评价
			case 4:
				mTvOrderStatus.setText("待评价");
				mBtnSubmit.setText("咨询完毕,去评价");
				submitButHideAndShow(2);
				break;
			//已评价
			case 5:
				mTvOrderStatus.setText("已评价");
				submitButHideAndShow(0);
				break;
			//咨询中
			case 9:
				mTvOrderStatus.setText("咨询中");
				mBtnSubmit.setText("去咨询");
				submitButHideAndShow(2);
				break;
			//新订单用户主动取消
			case 61:
				mTvOrderStatus.setText("系统取消");
				submitButHideAndShow(0);
				break;
			//订单专家取消
			case 62:
				mTvOrderStatus.setText("专家取消");
				submitButHideAndShow(0);
				break;
			//旧订单作废取消
			case 63:
				mTvOrderStatus.setText("系统取消");
				submitButHideAndShow(0);
				break;
		}
	}

	//电话
	private void phoneServiceView(){
		mLlServiceAddress.setVisibility(View.GONE);
		switch (mOrderDetails.getOrderState()){
			//待咨询
			case 2:
				mTvOrderStatus.setText("待咨询");
				// The text depends on whether the expert is online. phoneButtonClick makes the
				// same check to choose between calling and inviting.
				if (mOrderDetails.getExpert() != null && mOrderDetails.getExpert().isOnLine()) {
					mBtnSubmit.setText(getString(R.string.send_calls));
				} else {
					mBtnSubmit.setText(getString(R.string.invite_online));
				}
				submitButHideAndShow(2);
				break;
			//待确认
			case 3:
				mTvOrderStatus.setText("待确认");
				mBtnSubmit.setText("确认完成");
				submitButHideAndShow(2);
				break;
			//待评价
			case 4:
				mTvOrderStatus.setText("待评价");
				mBtnSubmit.setText("咨询完毕,去评价");
				submitButHideAndShow(2);
				break;
			//已评价
			case 5:
				mTvOrderStatus.setText("已评价");
				submitButHideAndShow(0);
				break;
			//咨询中
			case 9:
				mTvOrderStatus.setText("咨询中");
				Expert expert = mOrderDetails.getExpert();
				// State 9 adds a third text for an expert who is offline but already invited. It
				// matches the toast branch in phoneButtonClick.
				if (expert != null && expert.isOnLine()) {
					mBtnSubmit.setText(getString(R.string.to_initiate_conversations));
				} else {
					if (expert != null && expert.getIsInvite() == 1) {
						mBtnSubmit.setText(getString(R.string.has_invited));
					} else {
						mBtnSubmit.setText(getString(R.string.invite_online));
					}
				}
				submitButHideAndShow(2);
				break;
			//新订单用户主动取消
			case 61:
				//订单专家取消
			case 62:
				//旧订单作废取消
			case 63:
				// States 61, 62 and 63 fall through to one shared label and a hidden button.
				mTvOrderStatus.setText("系统取消");
				submitButHideAndShow(0);
				break;
		}
	}

	/**
	 * 设置专家状态,在线,离线
	 **/
	private void setExpertStatus(Expert expert) {
		if (expert != null) {
			if (expert.isOnLine()) {
				// The online and offline tags use fixed background colours rather than colour
				// resources.
				mTvStatusTag.setBackgroundColor(Color.parseColor("#00b42d"));
				mTvStatusTag.setText(getString(R.string.on_line));
			} else {
				mTvStatusTag.setBackgroundColor(Color.parseColor("#bebebe"));
				mTvStatusTag.setText(getString(R.string.offline));
			}
		}
	}

	/**
	 * 是否底部有提交按钮
	 * */
	private void submitButHideAndShow(int subState){
		// Bottom padding the height of margin50 keeps the last rows from sitting under the visible
		// button.
		int margin50 = getResources().getDimensionPixelSize(R.dimen.margin50);
		// 0 hides the button, 1 shows it disabled, 2 shows it enabled. Any other value changes
		// nothing.
		switch (subState){
			//隐藏
			case 0:
				mSvOrderDetails.setPadding(0, 0, 0, 0);
				mBtnSubmit.setVisibility(View.GONE);
				break;
			//显示
			case 1:
				mSvOrderDetails.setPadding(0, 0, 0, margin50);
				mBtnSubmit.setVisibility(View.VISIBLE);
				mBtnSubmit.setEnabled(false);
				break;
			case 2:
				mSvOrderDetails.setPadding(0, 0, 0, margin50);
				mBtnSubmit.setVisibility(View.VISIBLE);
				mBtnSubmit.setEnabled(true);
				break;
		}
	}
	
	
	private void setFinalText(TextView view, int id, String object) {
		// The resource must hold a format specifier for the value. The value is inserted with
		// String.format before spans are applied.
		SpannableString ssb = new SpannableString(String.format(getString(id), object));
		// Only characters from index 5 to the end are recoloured. This assumes the first five
		// characters of the resource are the label, so the colour applies to the inserted value.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_333333)), 5, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		view.setText(ssb);
	}
	
	/** 评价 */
	private void toUserEvaluation(int orderId) {
		Bundle bundle = new Bundle();
		// The evaluation screen receives the id as a string, not an int.
		bundle.putString("orderId", orderId + "");
		IntentUtils.startActivityForResult(this, UserEvaluationActivity.class, bundle, 0);
		// The details screen closes right after launching evaluation, so backing out of evaluation
		// does not return here.
		finish();
	}

	private void comfirmOrder(final int orderId) {
		// Nothing is sent unless the user confirms. The cancel button has no listener.
		AppDialogBuilder.showConfirmDialog(this, "提示", "确定要结束您的咨询订单吗?", "取消", "确定", null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPb.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams();
				params.put("orderId", orderId);
				AsyncDownloadUtils.getJsonByPost(UserInterface.COMFIRM_ORDER, params, null, new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						mPb.setVisibility(View.GONE);

						if (content != null) {
							BaseStatu baseStatu = BaseStatu.parseJson(content);
							// On success the order is reloaded, and the redrawn state, typically
							// 4, switches the button to the evaluation action.
							if (baseStatu.getStatus() == 1) {
								loadData();
							} else {
								if (!EnvUtil.tokenError(OrderDetailsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
									ToastUtils.show(OrderDetailsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
								}
							}
						} else {
							// A null body shows a no-data toast. An empty string still goes to
							// BaseStatu.parseJson.
							ToastUtils.show(OrderDetailsActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						mPb.setVisibility(View.GONE);
						ToastUtils.show(OrderDetailsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	private void toPhone(int orderId, String imId) {
		RequestParams params = new RequestParams();
		//订单id
		params.put("orderId", orderId);
		// The type is fixed at 1 and the caller's IM id is sent with the order id.
		params.put("type", 1);
		params.put("imId", imId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_CALL_EXPERT_OPEN_SERVICE, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (TextUtils.isEmpty(content)) {
					
				} else {
					try {
						mPb.setVisibility(View.GONE);
						BaseStatu baseStatu = BaseStatu.parseJson(content);
						if (baseStatu.getStatus() == 1) {
							// On success the button text changes locally without reloading the
							// order.
							if (mOrderDetails.getConsultType() != 7) {
								mBtnSubmit.setText(getString(R.string.to_initiate_conversations));
							}
							ToastUtils.show(OrderDetailsActivity.this, getString(R.string.please_refer_to_the_phone_call_later), Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(OrderDetailsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
					} catch (Exception e) {
						// Catches parse failures inside the success path, hides the progress bar
						// and reports a network error.
						mPb.setVisibility(View.GONE);
						e.printStackTrace();
						ToastUtils.show(OrderDetailsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mPb.setVisibility(View.GONE);
				super.onFailure(error, content);
				ToastUtils.show(OrderDetailsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}

	private void examineMeNim(final int orderId) {
		mPb.setVisibility(View.VISIBLE);
		// The IM id of the logged-in account is used when present.
		String imId = AccountUtils.getLoginAccount(this).getImId();
		if (TextUtils.isEmpty(imId)) {
			// With no stored IM id, ChatActivity.examineMeNim supplies an account through the
			// callback, and that account is used for the call request.
			ChatActivity.examineMeNim(OrderDetailsActivity.this, new ChatActivity.MeNimImplements() {
				@Override
				public void MeNimCallback(String imAccout, String imToken) {
					toPhone(orderId, imAccout);
				}
			});
		} else {
			toPhone(orderId, imId);
		}
	}

	/**
	 * 邀请专家上线
	 * */
	private void toInviteExpertOpenService(int orderId, String expertId) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("expertId", expertId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_INVITE_EXPERT_OPEN_SERVICE, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (!TextUtils.isEmpty(content)) {
					try {
						BaseStatu baseStatu = BaseStatu.parseJson(content);
						if (baseStatu.getStatus() == 1) {
							// On success only the button text changes. The order is not reloaded,
							// so the invited state appears from the server on the next resume.
							mBtnSubmit.setText(getString(R.string.has_invited));
							ToastUtils.show(OrderDetailsActivity.this, getString(R.string.invitation_successfully), Toast.LENGTH_SHORT);
                        } else {
                            if (!EnvUtil.tokenError(OrderDetailsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                ToastUtils.show(ThreeUOLApplication.context, "取消收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
                            }
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 1、接口获取
	 * （1）点击【咨询】,调用订单-查看会话记录接口
	 * （2）本地保存订单id值
	 * （3）查看结果判断
	 * - -> 发送im数为0  带上咨询表单进入聊天界面，其他情况直接进入聊天界面
	 * - -> 发送im数不为0  直接进入聊天界面
	 **/
	private void toOrderHistory(final OrderDetails orderDetails) {
		// The "ImP2P" preference store keeps one int per order id, keyed by the id as text. -1
		// means this order's chat has not been opened from here.
		int orderId = PreferencesUtils.getPreference(this, "ImP2P", orderDetails.getOrderId() + "", -1);
		if (orderId == -1) {
			mPb.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams();
			params.put("orderId", orderDetails.getOrderId());
			// The key is written as 1 before the request returns. For example, a second tap on
			// order 123 reads 1 and opens chat without the case form, even while the first request
			// is pending.
			PreferencesUtils.setPreferences(this, "ImP2P", orderDetails.getOrderId() + "", 1);
			AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_GET_ORDER_VISIT_RECORD, params, null, new StringHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					mPb.setVisibility(View.GONE);
					BaseStatu baseStatu = BaseStatu.parseJson(content);
					if (1 == baseStatu.getStatus()) {
						try {
							// A count of 0 means no messages have been sent yet, so the case form
							// is attached (flag 1). Any other count opens the plain chat (flag 0).
							int im_count = baseStatu.getData().getInt("im_count");
							if (im_count == 0) {
								openP2PActivity(orderDetails, 1);
							} else {
								openP2PActivity(orderDetails, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A missing im_count falls back to attaching the case form.
							openP2PActivity(orderDetails, 1);
						}
						PreferencesUtils.setPreferences(OrderDetailsActivity.this, "ImP2P", orderDetails.getOrderId() + "", 1);
                    } else {
                        if (!EnvUtil.tokenError(OrderDetailsActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                            openP2PActivity(orderDetails, 1);
                        }
                    }
				}

				@Override
				public void onFailure(Throwable error, String content) {
					openP2PActivity(orderDetails, 1);
					mPb.setVisibility(View.GONE);
				}
			});
		}else if ( orderId==1 ){
			openP2PActivity(orderDetails, 0);
		}else{
			openP2PActivity(orderDetails, 1);
		}
	}

	/**
	 * 咨询界面
	 * @param orderDetails
	 * @param i
	 */
	private void openP2PActivity(OrderDetails orderDetails, int i) {
		Bundle bundle = new Bundle();
		bundle.putInt("orderStatus", orderDetails.getOrderState());
		bundle.putInt("orderId", orderDetails.getOrderId());
		bundle.putString("chatUser", orderDetails.getImId());
		// The expert name is null when the order has no expert, and the chat screen receives that
		// null.
		bundle.putString("chatUserName", orderDetails.getExpert() != null ? orderDetails.getExpert().getExpertName() : null);
		// Flag 1 attaches the visiting person's name, illness age and illness text as the
		// "userCaseInfo" extra. Other values send no case info.
		if (i == 1) {
			UserCaeInfoListener caseInfo = new UserCaeInfoListener();
			caseInfo.setName(orderDetails.getVisitingperson());
			caseInfo.setAge(orderDetails.getIllnessAge());
			caseInfo.setCaseInfo(orderDetails.getIllness());
			bundle.putSerializable("userCaseInfo", caseInfo);
		}
		IntentUtils.startActivity(this, ChatActivity.class, bundle);
	}

	@Override
	public void onBackPressed() {
		onPushBack();
	}

	private void onPushBack() {
		// When this screen is the root of its task, for example when nothing was opened under it,
		// back goes to MainActivity instead of leaving the task empty.
		boolean run = isTopActivity(this);
		if (run) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("deprecation")
	protected static boolean isTopActivity(Activity activity) {
		// Holds this activity's full class name, which is compared with the task's base activity
		// class.
		String packageName = activity.getClass().getName();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task returned is checked. An empty list returns false, so back falls
		// through to the normal behaviour.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).baseActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
