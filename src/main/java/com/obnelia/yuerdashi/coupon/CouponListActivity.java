/*
 * Loads a coupon list with one POST request and shows it in a ListView, switching between a
 * loading hint, an error or empty hint, and the list itself. The overridden base-activity hooks
 * set the layout, look up views, attach listeners and, in init, build the adapter and start the
 * first load through refreshData; init relies on the views found in findViewById. The response is
 * parsed by displayData into the shared mDatas list, and showOrHideExceptionView then decides what
 * is visible from mDatas alone. Clicking the hint view runs refreshData again.
 */
package com.obnelia.yuerdashi.coupon;

import android.support.v4.widget.Space;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.StringUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.Coupon;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CouponListActivity extends BaseAppCompatActivity {
	TextView tv_big_title;
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	
	private ProgressBar mProgressBar;
	private HintViewManager mManager;
	private ListView mListView;
	private CommonAdapter<Coupon> mAdapter;
	/**
	 * Null until the first successful HTTP response reaches displayData; showOrHideExceptionView
	 * reads null as a network failure and an empty list as no coupons.
	 */
	private List<Coupon> mDatas;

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

		// Clicking the hint view, whichever state it shows, reloads the list from scratch.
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
		tv_big_title.setText("优惠券");
		
		// mDatas is still null here; the adapter receives the list later through setDatas in
		// displayData.
		mAdapter = new CommonAdapter<Coupon>(this, R.layout.listitem_coupon, mDatas) {
			@Override
			protected void convert(ViewHolderHelper helper, Coupon item, int position) {
				// The money-off and use-limit rows are hidden when the coupon has no value for
				// them, so empty labels take no space.
				helper.setText(R.id.tv_coupon_name, item.getTitle())
				.setText(R.id.tv_coupon_moneyOff, item.getMoneyOff()+"")
				.setVisibility(R.id.tv_coupon_moneyOff, StringUtils.isEmpty(item.getMoneyOff())?View.GONE:View.VISIBLE)
				.setText(R.id.tv_coupon_money, item.getMoneyTips()+"")
				.setText(R.id.tv_coupon_useLimits, item.getUseLimits()+"")
				.setVisibility(R.id.tv_coupon_useLimits, StringUtils.isEmpty(item.getUseLimits())?View.GONE:View.VISIBLE)
				.setText(R.id.tv_coupon_expiry, "有效期至：" + item.getEndTime());
			}
		};
		// Spacer header of 40 and footer of 10 pixels (AbsListView.LayoutParams takes pixels) pad
		// the list ends; they are added before setAdapter, which older Android versions require
		// for header views.
		Space spaceHeader = new Space(this);
		spaceHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
		mListView.addHeaderView(spaceHeader);
		
		Space spaceFooter = new Space(this);
		spaceFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
		mListView.addFooterView(spaceFooter);
		
		mListView.setAdapter(mAdapter);

		refreshData();
	}

	/**
	 * Hides the list and shows the first-load hint before the request, so old rows are not visible
	 * while loading.
	 */
	private void refreshData() {
		mListView.setVisibility(View.GONE);
		mManager.showFirstLoadingList();
		loadData();
	}

	/**
	 * Posts type=1 to the coupon list endpoint; both callbacks finish with
	 * showOrHideExceptionView, which clears the progress bar.
	 */
	public void loadData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", 1);
		AsyncDownloadUtils.getJsonByPost(UserInterface.LIST_COUPON, requestParams, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logs.v("return", content);
				displayData(content);
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logs.v("return", content);
				// mDatas is left as it is: still null before any successful load, so the
				// no-network view shows, or the last loaded list otherwise.
				showOrHideExceptionView();
			}
		});
	}

	/**
	 * Creates mDatas before parsing, so after any successful HTTP response the list is non-null
	 * even if the body is rejected; its contents are replaced only when tokenError returns false,
	 * the status is 1 and the list parses.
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
					// A null parse result or a JSONException (for example no "list" array) keeps
					// the previous items instead of clearing them.
					if (cs != null) {
						mDatas.clear();
						mDatas.addAll(cs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs on every status-1 response, so the adapter works on the same list object as
				// mDatas.
				mAdapter.setDatas(mDatas);
			}
		}
	}

	/**
	 * For example, a first request that fails leaves mDatas null and shows the no-network view,
	 * while a status-1 reply with an empty list leaves mDatas empty and shows the no-coupon view.
	 */
	private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
		if (mDatas == null) {
			mManager.showNoNetwork();
			mListView.setVisibility(View.GONE);
		} else {
			if (mDatas.size() <= 0) {
				mManager.showNoCoupon();
				mListView.setVisibility(View.GONE);
			} else {
				mManager.hide();
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

}
