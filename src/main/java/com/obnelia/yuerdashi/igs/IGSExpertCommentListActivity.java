/*
 * Shows an expert's comments in a pull-to-refresh list, ten per page, using the expert id from the
 * launching intent. Refresh and load-more both go through loadData, which picks the page from
 * pageNo and totalPage. displayData then stores the page counters from the server, turns off
 * load-more on the last page, and either replaces or appends rows in mDatas. After every response
 * showOrHideExceptionView chooses the no-network view, the no-data view or the list; its retry
 * action reloads from page 0.
 */
package com.obnelia.yuerdashi.igs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Comment;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 所有评价
 * */
public class IGSExpertCommentListActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	private ImageView mIvBack;
	private TextView mTvTitle; 

	/**下拉刷新列表*/
	private PullToRefreshListView mListView;
	/**进度条*/
	private ProgressBar mProgressBar;
	/**异常视图管理对象*/
	private HintViewManager mExceptionManager;
	
	/**适配器*/
	private CommonAdapter<Comment> mAdapter;
	/**列表数据*/
	private List<Comment> mDatas;
	
	/**当前页码*/
	private int pageNo = 0; 
	/**总页数*/
	private int totalPage = 1;
	/**专家id*/
	private int mExpertId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_igs_expert_comment_list);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mExceptionManager = new HintViewManager(this, null); 
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() { 
				refreshData();
			}
		});
	}
	
	@Override
	protected void init() {  
		setGrayStatusBar();
		mTvTitle.setText("所有评价");
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// If the intent has no extras, mExpertId stays 0 and 0 is still sent as expertId.
			mExpertId = bundle.getInt("id", 0);
		}

		// mDatas is still null at this point; displayData creates the list later and hands it over
		// with setDatas.
		mAdapter = new CommonAdapter<Comment>(this, R.layout.listitem_igs_comment, mDatas) {  
			
			@Override
			protected void convert(ViewHolderHelper helper, final Comment item, int position) {
				if(null != item) {
					helper.setText(R.id.tv_username, item.getUsername())
					.setRating(R.id.ratingbar, item.getCommentScore())
					.setText(R.id.tv_score, item.getCommentScore() + "分")
					.setText(R.id.tv_content, item.getContent())
					.setText(R.id.tv_tag, item.getTag())
					.setText(R.id.tv_date, TypeTransformUtil.formatTime(item.getCommentTime(), "yyyy-MM-dd HH:mm"))
					.loadImage(R.id.iv_avatar, item.getAvatar(), R.mipmap.default_person_icon); 
				}
			}
		};
		mListView.setAdapter(mAdapter);
		
		refreshData();
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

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

	/**
	 * 刷新数据
	 * */
	private void refreshData() {
		mProgressBar.setVisibility(View.VISIBLE);// 显示进度条
		loadData(false);
	}

	private void loadData(final boolean isLoadMore) {
		int page;
		// 加载下一页
		if (isLoadMore) {
			// Example: after page 1 of a totalPage of 3, load-more requests page 2; once pageNo is
			// 2 it returns without sending a request.
			if (pageNo >= totalPage - 1) {
				return;
			}
			page = pageNo + 1;
		} else {
			// A refresh requests page 0 and re-enables load-more, which displayData turns off
			// again on the last page.
			page = 0;
			// 显示加载更多
			mListView.setPullLoadEnable(true);
		} 
		RequestParams params = new RequestParams(); 
		params.put("page", page);
		params.put("size", 10);
		params.put("expertId", mExpertId);
		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_IGS_EXPERT_COMMENT_LIST, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				//解析json和显示数据
				displayData(isLoadMore, content);
				mListView.stopRefresh(true);// 停止刷新
				mListView.stopLoadMore();// 停止加载更多
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the refresh and load-more spinners are stopped as well.
				mListView.stopRefresh(false);// 停止刷新
				mListView.stopLoadMore();// 停止加载更多
				showOrHideExceptionView();
			}
		});
		
	}

	/**
	 * 显示数据
	 * */
	private void displayData(boolean isLoadMore, String json) {
		// mDatas exists from the first successful response onward, so only a failure before any
		// success shows the no-network view.
		if(null == mDatas) {
			mDatas = new ArrayList<Comment>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		if (1 == baseStatu.getStatus()) {
			// The page counters come from the response, not from the requested page, and default
			// to 0 and 1 when the fields are missing.
			pageNo = baseStatu.getData().optInt("page", 0);
			totalPage = baseStatu.getData().optInt("totalPage", 1);
			// 已加载到最后一页
			if (pageNo >= totalPage - 1) {
				mListView.setPullLoadEnable(false);
			}
			try {
				List<Comment> list = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list")
						.toString(), Comment.class);
				if (null != list) {
					// A load-more appends the new page after the existing rows, while a refresh
					// replaces them; a JSONException leaves the rows as they were.
					if (!isLoadMore) {
						// 非加载更多，表示刷新数据，先清空list
						mDatas.clear();
					}
					mDatas.addAll(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAdapter.setDatas(mDatas);
		}  
	}

	/**
	 * 显示或隐藏异常视图
	 * */
	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		if(null == mDatas) { 
			mExceptionManager.showNoNetwork();
			mListView.setVisibility(View.GONE); 
		} else if(mDatas.size() <= 0) { 
			// An empty list after a successful response shows the no-data view and hides the list.
			mExceptionManager.showNoData();
			mListView.setVisibility(View.GONE); 
		} else { 
			mExceptionManager.hide();
			mListView.setVisibility(View.VISIBLE); 
		}
	} 
}
