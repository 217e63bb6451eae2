/*
 * Shows the user's favorited experts in a paged pull-to-refresh list and lets the user open or
 * remove them. init builds the adapter and calls refreshData, which hides the list, shows a
 * loading hint and loads page 0. loadData posts the page request, displayData parses the reply
 * into mDatas and the paging counters pageNo and totalPage, and showOrHideExceptionView then picks
 * the no-network hint, the empty hint or the list. A tap opens a detail screen with request code
 * 8, and a RESULT_OK return triggers a refresh. A long press asks for confirmation, then delete
 * posts the expert id behind a cancellable progress dialog.
 */
package com.obnelia.yuerdashi.collection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpertFavoritesFragment extends BaseFragment{

	private PullToRefreshListView mListView;
	
	/**
	 * Stays null until a server response is handled; showOrHideExceptionView reads null as no
	 * network.
	 */
	private List<Expert> mDatas;
	
	private CommonAdapter<Expert> mAdapter;
	
	private HintViewManager mManager;
	
	private ProgressBar mProgressBar;//进度圈
	
	private AppProgressDialog mDialog;
	
	/**
	 * Zero-based index of the last page the server returned.
	 */
	private int pageNo = 0;
	/**
	 * Page count from the server; together with pageNo it decides whether load-more may fetch
	 * another page.
	 */
	private int totalPage = 1;
	
	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.include_list, container, false);
	}

	@Override
	protected void findViewById() {
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mManager = new HintViewManager(getActivity(), mView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void setListener() {
		mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count list header rows, so those are subtracted to index mDatas; a tap
				// on a header gives a negative index and is ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0) {
					Intent intent = new Intent(getActivity(), mDatas.get(index).isExpert()?ExpertDetailActivity.class : NonExpertDetailActivity.class);
					intent.putExtra("id", mDatas.get(index).getExpertId());
					// Request code 8 is matched in onActivityResult to refresh after the detail
					// screen returns.
					startActivityForResult(intent, 8);
					getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
				}
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final int index = position - mListView.getHeaderViewsCount();
				// Long presses on header rows return false so the event is not consumed.
				if (index < 0) {
					return false;
				}
				AppDialogBuilder.showConfirmDialog2(mContext, null, "确定要删除此专家吗？", getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(index);
					}
				});
				return true;
			}
		});
		
		mManager.setListener(new HintViewManager.OnExceptionListener() {
			
			@Override
			public void onClick() {
				// Tapping the hint view retries the full first load.
				refreshData();
			}
		});
		
	}

	@Override
	protected void init() {
		// Binds each expert's name, position, hospital plus department, good-at text and avatar to
		// a row; mDatas is passed before any data arrives, and displayData later hands over the
		// filled list through setDatas.
		mAdapter = new CommonAdapter<Expert>(mActivity, R.layout.listitem_home_recommend, mDatas) {

			@Override
			protected void convert(ViewHolderHelper helper, Expert item,
					int position) {
				helper.setText(R.id.tv_username, item.getExpertName())
				.setText(R.id.tv_job, item.getPosition())
				.setText(R.id.tv_info, item.getHospital() + " " + item.getDepartment())
				.setText(R.id.tv_good_at, item.getGoodAt())
				.loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon);
			}
			
		};
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a refresh in loadData turns it on.
		mListView.setPullLoadEnable(false); 
		
		refreshData();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reports page start and end to Umeng analytics under the same page name, so these two
		// calls must stay paired.
		MobclickAgent.onPageStart("我的收藏-专家");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏-专家");
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when a detail screen opened from this list returns RESULT_OK.
		if (Activity.RESULT_OK == resultCode && 8 == requestCode) {
			mListView.showHeaderAndRefresh();
		}
	}
	
	private void refreshData() {
		// The list stays hidden behind a loading hint until showOrHideExceptionView decides what
		// to display.
		mListView.setVisibility(View.GONE);
		mManager.showFirstLoadingList();
		loadData(false);
	}
	
	/**
	 * Pull-down reloads page 0 and pull-up appends the next page.
	 */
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
	 * Refresh requests page 0 and re-enables load-more; load-more fetches pageNo + 1 and does
	 * nothing once the last page is reached, e.g. pageNo 2 with totalPage 3.
	 */
	public void loadData(final boolean isLoadMore){
		int targetPage;
		if (isLoadMore) {
			if (pageNo >= (totalPage - 1)) {
				return;
			}
			targetPage = pageNo + 1;
		}else {
			targetPage = 0;
			mListView.setPullLoadEnable(true);
			
		}
		
		RequestParams params = new RequestParams();
		// Pages are zero-based, with ten items per page.
		params.put("page", targetPage);
		params.put("size", 10);
		AsyncDownloadUtils.getJsonByPost(UserInterface.MY_COLLECTION_EXPERTS, params, null, new StringHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Both indicators are stopped whatever kind of load ran, on success and on failure
				// alike.
				mListView.stopRefresh(false);
				mListView.stopLoadMore();
				displayData(isLoadMore, content);
				showOrHideExceptionView();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mListView.stopRefresh(false);
				mListView.stopLoadMore();
				// On failure mDatas is left as it is, so earlier results stay visible; if no
				// response has been handled yet, the no-network hint appears.
				showOrHideExceptionView();
			}
			
			
		});
	}
	
	
	
	private void displayData(boolean isLoadMore,String content){
		//加载成功
		if (mDatas == null) {
			mDatas = new ArrayList<Expert>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(content);
		// When EnvUtil.tokenError reports true, nothing more is done with this response.
		if(EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())){
			return;
		}
		if (1 == baseStatu.getStatus()){
			
			// Counters come from the response and default to page 0 of 1; for example, page 2 with
			// totalPage 3 gives 2 >= 2 and disables load-more, as does a response lacking both
			// fields.
			pageNo = baseStatu.getData().optInt("page", 0);
			totalPage = baseStatu.getData().optInt("totalPage", 1);
			if (pageNo >= (totalPage - 1)) {
				mListView.setPullLoadEnable(false);
			}
			
			try {
				List<Expert> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Expert.class);
				
				if (data!= null) {
					// A refresh replaces the list while load-more appends to it; a null parse
					// result leaves the list unchanged.
					if (!isLoadMore ) {
						mDatas.clear();
					}
					mDatas.addAll(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// setDatas runs even when the list array failed to parse, so the adapter shows the
			// current list.
			mAdapter.setDatas(mDatas);
			 return;
		}
	}
	
	private void showOrHideExceptionView(){
		// The progress bar is hidden every time; then null data shows the no-network hint, an
		// empty list the no-favorites hint, and otherwise the list.
		mProgressBar.setVisibility(View.GONE);
		if (null == mDatas) {
			mManager.showNoNetwork();
			mListView.setVisibility(View.GONE);
		}else {
			if (mDatas.size() <= 0) {
				mManager.showNoColectExpert();
				mListView.setVisibility(View.GONE);
			}else {
				mManager.hide();
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 删除
	 * @param index
	 */
	private void delete(final int index){
		// The item at index is read when the dialog is confirmed and removed only after the
		// server reports status 1.
		RequestParams params = new RequestParams();
		// The expert object is captured, so the later removal is by object rather than by index.
		final Expert expert = mDatas.get(index);
		params.put("expertId", String.valueOf(expert.getExpertId()));
		// The request starts before the dialog opens, and its handle lets cancelling the dialog
		// abort it.
		final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COLLECTION_EXPERTS, params, null,
				new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						hideDialog();
						BaseStatu baseStatu = BaseStatu.parseJson(content);
						if (1 == baseStatu.getStatus()) {
							mDatas.remove(expert);
							// When the last favorite is removed, the list is reloaded from the
							// server instead of just redrawn.
							if (mDatas.size() > 0) {
								// 删除成功
								mAdapter.notifyDataSetChanged();
							}else {
								mListView.showHeaderAndRefresh();
							}
						} else {
							// 删除失败
							if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
								return;
							}
							// Other failures show the server's own message.
							ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideDialog();
						ToastUtils.show(ThreeUOLApplication.context, "删除失败,稍候重试！", Toast.LENGTH_SHORT);
					}
				});
		showDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				requestHandle.cancel(true);
			}
		});
	}
	
	/**
	 * 显示弹出框
	 * @param listener
	 */
	private void showDialog(DialogInterface.OnCancelListener listener){
		// The dialog is built once and reused; only the cancel listener is replaced, so cancelling
		// aborts the most recent delete request.
		if (mDialog == null) {
			mDialog = new AppProgressDialog(getActivity());
			mDialog.setMessage("正在删除...");
			mDialog.setCancelable(true);
		}
		mDialog.setOnCancelListener(listener);
		mDialog.show();
	}
	
	/**
	 * 隐藏弹出框
	 */
	private void hideDialog(){
		// Does nothing when the dialog was never created or is already closed, as after a cancel.
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
}
