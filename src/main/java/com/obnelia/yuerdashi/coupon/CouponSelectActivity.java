/*
 * Lets the user pick one coupon for the order given by orderId and returns the choice to the
 * calling activity through setResult. The caller passes consultType, orderId and the currently
 * chosen couponId as intent extras; consultType, orderId and type=1 are posted to the coupon list
 * endpoint and the returned list is stored in mDatas. setSelectStatus maps the incoming couponId
 * to a row index in SelectAdapter, which draws the check mark. Tapping another row returns its id
 * and value; tapping the already checked row asks for confirmation and then returns couponId -8888
 * with no value.
 */
package com.obnelia.yuerdashi.coupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.Coupon;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CouponSelectActivity extends BaseAppCompatActivity {
	TextView tv_big_title;
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ProgressBar mProgressBar;
	
	private HintViewManager mManager;
	private ListView mListView;
	private SelectAdapter<Coupon> mAdapter;
	/**
	 * Null until the first successful response; showOrHideExceptionView reads null as no network
	 * and empty as no coupons.
	 */
	private List<Coupon> mDatas;
	private int mConsultType;
	private int mOrderId;
	/**
	 * Coupon id chosen before this screen opened; init replaces this initial 1 with the couponId
	 * extra or -1, and setSelectStatus looks it up by id rather than by position.
	 */
	private int mSelectedId = 1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_coupon);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.listview);
		mManager = new HintViewManager(this, null);
		
		tv_big_title = (TextView) findViewById(R.id.tv_big_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void setListener() {

		mImgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the header spacer, so with one header a tap on the first
				// coupon arrives as 1 and becomes 0.
				position = position - mListView.getHeaderViewsCount();
				// ignore taps on the header and footer spacers
				if (mDatas == null || position < 0 || position >= mDatas.size()) {
					return;
				}
				// Tapping the row that is already checked means dropping the coupon, which needs
				// confirmation first.
				if (position == mAdapter.getSelectedPosition()) {
					AppDialogBuilder.showConfirmDialog2(CouponSelectActivity.this, null, "确定不使用优惠券？", getString(R.string.cancel),
							getString(R.string.confirm), null, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mAdapter.setSelectedPosition(-1);
									Intent intent = new Intent();
									// Only couponId is sent in this case, with no couponValue
									// extra.
									intent.putExtra("couponId", -8888);
									setResult(RESULT_OK, intent);
									onBackPressed();
								}
							});
				} else {				
					// Selecting a different row finishes right away, returning that coupon's
					// couponId and couponValue.
					mAdapter.setSelectedPosition(position);
	
					Intent intent = new Intent();
					intent.putExtra("couponId", mDatas.get(position).getCouponId());
					intent.putExtra("couponValue", mDatas.get(position).getCouponValue());
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			}
		});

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

		mTvTitle.setVisibility(View.GONE);
		tv_big_title.setText(R.string.my_coupon);

		Intent intent = getIntent();
		// Missing extras default to 0 for consultType and -1 for couponId and orderId; a couponId
		// of -1 leaves no row checked unless a coupon really has that id.
		mConsultType = intent.getIntExtra("consultType", 0);
		mSelectedId = intent.getIntExtra("couponId", -1);
		mOrderId = intent.getIntExtra("orderId", -1);

		// Built without a list; rows arrive through setDatas. The check mark uses INVISIBLE rather
		// than GONE so the row layout does not shift when the selection moves.
		mAdapter = new SelectAdapter<Coupon>(this, R.layout.listitem_coupon) {
			@Override
			protected void convert(ViewHolderHelper helper, Coupon item, int position) {
				helper.setText(R.id.tv_coupon_name, item.getTitle()).setText(R.id.tv_coupon_moneyOff, item.getMoneyOff()+"")
				.setText(R.id.tv_coupon_money, item.getMoneyTips()+"")	
				.setText(R.id.tv_coupon_useLimits, item.getUseLimits()+"")
				.setText(R.id.tv_coupon_expiry, "有效期至：" + item.getEndTime())
						.setVisibility(R.id.iv_choice, position == getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
			}
		};
		// 40 and 10 pixel spacers pad the list ends; the header is the reason onItemClick
		// subtracts getHeaderViewsCount.
		Space spaceHeader = new Space(this);
		spaceHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
		mListView.addHeaderView(spaceHeader);
		
		Space spaceFooter = new Space(this);
		spaceFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
		mListView.addFooterView(spaceFooter);
		
		mListView.setAdapter(mAdapter);

		refreshData();
	}

	private void refreshData() {
		mListView.setVisibility(View.GONE);
		mManager.showFirstLoadingList();
		loadData();
	}

	/**
	 * Sends the consult type and order id read from the intent, together with type=1.
	 */
	public void loadData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("consultType", mConsultType);
		requestParams.put("type", 1);
		requestParams.put("orderId", mOrderId);

		AsyncDownloadUtils.getJsonByPost(UserInterface.LIST_COUPON, requestParams, null, new StringHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				displayData(content);
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// mDatas is left unchanged, so a failed first load shows the no-network view and a
				// later failure keeps the previous rows.
				showOrHideExceptionView();
			}
		});
	}

	/**
	 * Same flow as the plain coupon list, plus setSelectStatus right after the list is replaced,
	 * so the check mark matches the new rows before the adapter redraws.
	 */
	private void displayData(String content) {
		if (mDatas == null) {
			mDatas = new ArrayList<Coupon>();
		}

		BaseStatu baseStatu = BaseStatu.parseJson(content);
		if (!EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {
			if (1 == baseStatu.getStatus()) {
				try {
					List<Coupon> cs = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Coupon.class);
					if (cs != null) {
						mDatas.clear();
						mDatas.addAll(cs);
						setSelectStatus();
						mAdapter.setDatas(mDatas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Also reached when parsing failed, so the adapter is refreshed with the previous
				// items.
				mAdapter.setDatas(mDatas);
			}
		}
	}
	
	/**
	 * Scans every row for mSelectedId and keeps the last matching index, or -1 (no check mark)
	 * when none match. Example: mSelectedId 12 with coupon ids 5, 12, 30 gives position 1.
	 */
	private void setSelectStatus() {
		if (mDatas != null) {
			int selectId = -1;
			for (int i = 0; i < mDatas.size(); i++) {
				if (mSelectedId == mDatas.get(i).getCouponId()) {
					selectId = i;
				} 
			}
			mAdapter.setSelectedPosition(selectId);
		}
	}

	/**
	 * Null mDatas shows the no-network view, an empty list the no-coupon view, otherwise the list.
	 */
	private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
		if (mDatas == null) {
			mListView.setVisibility(View.GONE);
			mManager.showNoNetwork();
		} else {
			if (mDatas.size()==0) {
				mListView.setVisibility(View.GONE);
				mManager.showNoCoupon();
			} else {
				mManager.hide();
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}	
	
}
