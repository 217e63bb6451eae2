/*
 * Lists the user's course orders of one type in a pull-to-refresh list, ten per page, and opens an
 * order's details, or its organization, when tapped. loadData builds the page request from pageNo
 * and totalPage. displayData then updates those fields from the reply and either replaces mData on
 * a refresh or appends to it on load-more. The first load waits until the fragment has been
 * created: isFirst blocks visibility hints that arrive before onCreate, and isLoad stops init from
 * starting a load when a hint already has.
 */
package com.obnelia.yuerdashi.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.ExceptionManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.OrganizationActivity;
import com.obnelia.yuerdashi.model2.Course;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrderMyClassListFragment extends BaseFragment {
	
	private PullToRefreshListView mListview;
	private ProgressBar mProgressbar;
	private CommonAdapter<Course> mListAdapter;
	private List<Course> mData;
	
	private OrderMyClassMainActivity mActivity;
	
	/**
	 * Sent as the "type" parameter; it is 1 unless the arguments carry "orderType".
	 */
	private int mOrderType = 1;
	
	/**
	 * Both come from the last successful reply; pageNo is zero-based, so the last page is
	 * totalPage - 1.
	 */
	private int pageNo;
	private int totalPage;
	private ExceptionManager mExceptionManager;
	
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
		
		@Override
		public void onRefresh() {
			
			loadData(false);
		}
		
		@Override
		public void onLoadMore() {
			
			loadData(true);
		}
	};

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.activity_topic_title, container, false);
	}

	@Override
	protected void findViewById() {
		
		mListview = (PullToRefreshListView) findViewById(R.id.listview);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mExceptionManager = new ExceptionManager(getActivity(), mView);
		mExceptionManager.setListener(new ExceptionManager.OnExceptionListener() {
			@Override
			public void onRefresh() {
				// Retry goes through the list's own header refresh rather than calling loadData
				// directly.
				mListview.showHeaderAndRefresh();
			}
		});
	}

	@Override
	protected void setListener() {
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions include the list's header views, so those are subtracted; a tap on a
				// header gives a negative index and is ignored.
				int count = position - mListview.getHeaderViewsCount();
				if (count >= 0) {
					Course mCourse = mData.get(count);
					Bundle bundle = new Bundle();
					bundle.putInt("orderId", mCourse.getOrderId());
					IntentUtils.startActivity(getActivity(), OrderDetailsClassActivity.class, bundle);
				}

			}
		});
	}

    private boolean isFirst = true;
    private boolean isLoad = false;

	@Override
	protected void init() {
		
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		mActivity = (OrderMyClassMainActivity) getActivity();
		
		Bundle bundle = getArguments();
		if (null != bundle) {
			
			mOrderType = bundle.getInt("orderType", 1);
		}
		
		mData = new ArrayList<Course>();
		mListAdapter = new CommonAdapter<Course>(getActivity(), R.layout.item_my_class, mData) {

			@Override
			protected void convert(ViewHolderHelper helper, final Course item,
					int position) {
				
				String statusTest = "";
				switch (item.getStatus()) {
				
				case 1:
					statusTest = "已报名";
					break;

				case 2:
					statusTest = "上课中";
					break;
					
				case 3:
					statusTest = "已结束";
					break;
					
				case 4:
					statusTest = "退款中";
					break;
					
				case 5:
					statusTest = "退款成功";
					break;
					
				case 6:
					statusTest = "退款失败";
					break;
					
				default:
					break;
					
				}
				
				helper.setText(R.id.tv_organization_name, item.getOrganizationName())
					.setText(R.id.tv_order_status, statusTest)
					.loadImage(R.id.iv_class_icon, item.getCourseIcon(), R.drawable.app_default_img)
					.setText(R.id.tv_class_name, item.getCourseName())
					.setText(R.id.tv_class_date, " 上课日期: " + item.getDate())
					.setText(R.id.tv_class_price, "￥" + item.getPayPrice());
				
				helper.setOnClickListener(R.id.rl_class, new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Bundle bundle = new Bundle();
						bundle.putInt("orderId", item.getOrderId());
						// Uses request code 102; the details screen returns RESULT_OK after a
						// successful refund.
						IntentUtils.startActivityForResult(getActivity(), OrderDetailsClassActivity.class, bundle, 102);
					}
				});
				
				helper.setOnClickListener(R.id.tv_organization_name, new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Bundle bundle = new Bundle();
						bundle.putInt("id", item.getOrganizationId());
						IntentUtils.startActivity(getActivity(), OrganizationActivity.class, bundle);
					}
				});
			}
		};
		mListview.setAdapter(mListAdapter);
		mListview.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		
        // 是否已经加载过
        if (!isLoad) {

            setUserVisibleHint(true);
        }
	}
	
	public void loadData(final boolean isLoadMore) {

		int targetPageNo = 0;
		if (isLoadMore) {
			// Load-more stops on the last page. With totalPage 3 and pageNo 2, 2 >= 2, so nothing
			// is sent; with pageNo 1, page 2 is requested.
			if (pageNo >= totalPage - 1) {
				return;
			}
			targetPageNo = pageNo + 1;
		} else {
			// A refresh asks for page 0 and turns load-more back on. The latter may have
			// been switched off when the previous last page arrived.
			targetPageNo = 0;
			mListview.setPullLoadEnable(true);
		}
		RequestParams params = new RequestParams();
		params.put("page", targetPageNo);
		params.put("size", 10);
		params.put("type", mOrderType);
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MY_COUSES, params, null, new StringHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {

				mListview.stopRefresh(true);
				mListview.stopLoadMore();
				displayData(isLoadMore, content);
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {

				mListview.stopRefresh(true);
				mListview.stopLoadMore();
				showOrHideExceptionView();
			}
		});
	}
	
	private void displayData(boolean isLoadMore, String jsonResult) {
		
		BaseStatu mBaseStatus = BaseStatu.parseJson(jsonResult);
		if (1 == mBaseStatus.getStatus()) {
			
			try {
				
				// The page fields are updated before the list is parsed, so a JSONException on
				// "list" still leaves them at the new values. A reply without "totalPage" counts
				// as a single page and turns load-more off.
				pageNo = mBaseStatus.getData().optInt("page", 0);
				totalPage = mBaseStatus.getData().optInt("totalPage", 1);
				if (pageNo >= totalPage - 1) {
					mListview.setPullLoadEnable(false);
				}
				
				// A null list leaves mData as it was, even on a refresh.
				List<Course> mList = AutoParseJsonUtils.parseJson2List(mBaseStatus.getData().getString("list").toString(), Course.class);
				if (null != mList) {
					if (!isLoadMore) {
						mData.clear();
						mData.addAll(mList);
						// A refresh replaces the rows and invalidates the adapter; load-more
						// appends and only notifies a change.
						mListAdapter.notifyDataSetInvalidated();
					} else {
						mData.addAll(mList);
						mListAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			if (!EnvUtil.tokenError(getActivity(), mBaseStatus.getStatus(), mBaseStatus.getMessage())) {
				ToastUtils.show(getActivity(), mBaseStatus.getMessage(), Toast.LENGTH_SHORT);
			}
		}

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Clearing isFirst here means only hints that arrive after creation can start a load.
        isFirst = false;
    }
	
	@Override
    public void setUserVisibleHint(boolean isVisileToUser) {

        // A visible hint after onCreate marks the fragment as loaded and starts a refresh; a
        // hidden hint does nothing.
        if (isVisileToUser && !isFirst) {

            isLoad = true;
            refreshListView();
        }
    }
	
	public void refreshListView() {

		mProgressbar.setVisibility(View.VISIBLE);
		loadData(false);
	}
	
	private void showOrHideExceptionView() {
		
		mProgressbar.setVisibility(View.GONE);

		// The empty view depends only on mData. A failed request while rows are shown keeps the
		// list visible, and an empty first page shows the no-course view.
		if (null == mData || 0 == mData.size()) {

			mListview.setVisibility(View.GONE);
			mExceptionManager.showNoCourseData();
		} else {

			mExceptionManager.hide();
			mListview.setVisibility(View.VISIBLE);
		} 
	}
}
