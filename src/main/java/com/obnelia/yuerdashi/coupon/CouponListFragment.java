/*
 * Shows one kind of coupon in a pull-to-refresh list and fetches it page by page; the kind comes
 * from the "type" argument. A pull or the retry button calls loadData, which sends the page
 * request. Its reply handler stops the list animations and passes the body to displayData, which
 * parses the items and paging, merges the rows and decides whether load more is allowed. Parsed
 * replies and failures both end in showOrHideExceptionView, which picks the list, the empty text
 * or the network error view from mDatas. isRefresh marks a request in flight so that pulls
 * arriving meanwhile are ignored.
 */
package com.obnelia.yuerdashi.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.Coupon;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponListFragment extends BaseFragment implements
		PullToRefreshListView.PullAndRefreshListViewListener, View.OnClickListener {

	private ProgressBar mPb;
	private PullToRefreshListView mListView;
	/**
	 * Stays null until the first non-null reply reaches displayData; showOrHideExceptionView reads
	 * null as never loaded and shows the network error view.
	 */
	private List<Coupon> mDatas;
	private CommonAdapter<Coupon> mAdapter;
	/**
	 * Zero-based page last parsed from a reply. With totalPage it decides whether load more may
	 * run: page 1 of totalPage 3 allows one more page, page 2 does not.
	 */
	private int pageNo = 0;
	private int totalPage = 1;
	/**
	 * True from the moment a request is sent until its success or failure handler runs; onRefresh
	 * and onLoadMore ignore pulls while it is set.
	 */
	private boolean isRefresh = false;
	private LinearLayout mLlExceptionView;
	private TextView mTvEmptyView;
	private Button mBtnRefresh;
	/**
	 * Coupon kind read from the arguments and sent to the server as "type". 1 picks the usable
	 * layout; 2 and 3 add the used or expired stamp. It stays -1 when no arguments are given.
	 */
	private int type = -1;

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.common_list, container, false);
	}

	@Override
	protected void findViewById() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
		mTvEmptyView = (TextView) findViewById(R.id.tv_data_exception);
		mPb = (ProgressBar) findViewById(R.id.progressbar);
		mLlExceptionView = (LinearLayout) findViewById(R.id.ll_network_exception);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
	}

	@Override
	protected void setListener() {
		mListView.setPullAndRefreshListViewListener(this);
		mBtnRefresh.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		// The row layout is fixed here from type, so type must be read from the arguments before
		// the adapter is built.
		mAdapter = new CommonAdapter<Coupon>(mActivity,
				1 == type ? R.layout.listitem_coupon
						: R.layout.listitem_coupon_overdued) {
			@Override
			protected void convert(ViewHolderHelper helper, Coupon item,
					int position) {
				String couponValue = String.valueOf(item.getCouponValue());
				// Drops the fraction from the printed value by cutting at the last dot, so a value
				// printed as 50.0 is shown as 50.
				helper.setText(R.id.tv_coupon_value,
						couponValue.substring(0, couponValue.lastIndexOf(".")))
						.setText(R.id.tv_coupon_title, item.getTitle())
						.setText(R.id.tv_coupon_limit,
								item.getStartTime() + "至" + item.getEndTime());
				if (2 == CouponListFragment.this.type) {
					helper.setImageResource(R.id.iv_coupon_status,
							R.mipmap.img_coupon_used).setVisibility(
							R.id.iv_coupon_status, View.VISIBLE);
				} else if (3 == CouponListFragment.this.type) {
					helper.setImageResource(R.id.iv_coupon_status,
							R.mipmap.img_coupon_overdued).setVisibility(
							R.id.iv_coupon_status, View.VISIBLE);
				} else {
					helper.setVisibility(R.id.iv_coupon_status, View.GONE);
				}

			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		// Load more stays off until a refresh runs; loadData(false) turns it on, and displayData
		// then sets it from the page counts.
		mListView.setPullLoadEnable(false);
		mListView.showHeaderAndRefresh();
	}

	@Override
	public void onRefresh() {
		if (!isRefresh) {
			loadData(false);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isRefresh) {
			loadData(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			loadData(false);
			break;

		default:
			break;
		}
	}

	public void loadData(final boolean isLoadMore) {
		int targetPage = 0;
		if (isLoadMore) {
			// With the starting values pageNo 0 and totalPage 1, a load more returns at once, so
			// no page past the last is requested.
			if (pageNo >= totalPage - 1) {
				return;
			}
			targetPage = pageNo + 1;
		} else {
			// A refresh requests page 0; pageNo changes only when the reply is parsed.
			targetPage = 0;
			mListView.setPullLoadEnable(true);
		}
		isRefresh = true;
		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(type));
		RequestBiz.getPagingData(UserInterface.LIST_COUPON, targetPage, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Both list animations are stopped because the handler does not know which
						// gesture started the request.
						mListView.stopRefresh(false);
						mListView.stopLoadMore();
						isRefresh = false;
						if (content != null) {
							displayData(isLoadMore, content);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						isRefresh = false;
						mListView.stopRefresh(false);
						mListView.stopLoadMore();
						showOrHideExceptionView();
					}

				});
	}

	/**
	 * A failed parse is caught and logged, and the previous list and paging values stay. A page
	 * with no items leaves mDatas as it was on load more, but empties it on refresh.
	 */
	private void displayData(boolean isLoadMore, String content) {
		// Created before parsing, so mDatas exists after any non-null reply. A first reply whose
		// list fails to parse therefore shows the empty text rather than the network error view.
		if (mDatas == null) {
			mDatas = new ArrayList<Coupon>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(content);
		try {
			List<Coupon> tempData = AutoParseJsonUtils.parseJson2List(
					baseStatu.getData().optJSONArray("list").toString(),
					Coupon.class);
			// Paging is stored even when the parsed list is null, so the load-more switch follows
			// the server's counts: page 0 of totalPage 1 turns it off.
			pageNo = baseStatu.getData().optInt("page");
			totalPage = baseStatu.getData().optInt("totalPage");
			if (pageNo >= totalPage - 1) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			if (tempData != null) {
				// Only a refresh clears the old rows, even when empty; load more appends after them.
				if (!isLoadMore) {
					mDatas.clear();
				}
				mDatas.addAll(tempData);
				mAdapter.setDatas(mDatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showOrHideExceptionView();
	}

	/**
	 * The three states exclude each other: nothing ever loaded shows the retry view, an empty list
	 * shows the empty text, and anything else shows the list. A failure after an earlier load
	 * keeps the old rows visible because mDatas is no longer null.
	 */
	private void showOrHideExceptionView() {
		mPb.setVisibility(View.INVISIBLE);
		if (mDatas == null) {
			mListView.setVisibility(View.GONE);
			mLlExceptionView.setVisibility(View.VISIBLE);
			mTvEmptyView.setVisibility(View.GONE);
		} else if (mDatas.size() == 0) {
			mListView.setVisibility(View.GONE);
			mLlExceptionView.setVisibility(View.GONE);
			mTvEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLlExceptionView.setVisibility(View.GONE);
			mTvEmptyView.setVisibility(View.GONE);
		}
	}

}
