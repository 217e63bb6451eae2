/*
 * Shows the user's paged video playing records in a pull-to-refresh list and lets them pick
 * records in an edit mode and delete them on the server. Pulling down or loading more calls
 * loadData, whose response goes to displayData, which fills mDatas and then calls
 * showOrHideExceptionView. That method in turn calls changeStatus to set the header buttons from
 * the list contents. The edit mode is the inherited mStatus (0 normal, 1 editing), and the
 * selection in mRemoveList is shared by the row checkboxes, delData and the delete request. The
 * isRefresh and isDeleting flags keep each kind of request to one at a time.
 */
package com.obnelia.yuerdashi.videorecord;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.collection.BaseEditActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.VideoInfo;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordActivity extends BaseEditActivity implements
		View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener,
		AdapterView.OnItemClickListener {
	private ImageView mIvBack;
	private TextView mTvTitle, mTvTopRight, mTvTopLeft, mTvEmptyView;
	private PullToRefreshListView mListView;
	private ProgressBar mPb;
	private LinearLayout mLlExceptionView;
	private Button mBtnRefresh;

	/**
	 * Stays null until the first successful response; showOrHideExceptionView reads null as "never
	 * loaded" and shows the network-error view rather than the empty view.
	 */
	private List<VideoInfo> mDatas;
	private CommonAdapter<VideoInfo> mAdapter;

	/**
	 * Zero-based page from the server; the last page is totalPage - 1.
	 */
	private int pageNo = 0, totalPage = 1;
	/**
	 * True while a page request is in flight, so refresh and load-more do not overlap.
	 */
	private boolean isRefresh = false;
	/**
	 * True while a delete request is in flight, so a second confirm sends nothing.
	 */
	private boolean isDeleting = false;
	/**
	 * Records checked in edit mode; rows look up their checkbox state here, so it survives row
	 * recycling.
	 */
	private List<VideoInfo> mRemoveList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_video_record);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTopRight = (TextView) findViewById(R.id.tv_right);
		mTvTopLeft = (TextView) findViewById(R.id.tv_left);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
		mTvEmptyView = (TextView) findViewById(R.id.tv_data_exception);
		mPb = (ProgressBar) findViewById(R.id.progressbar);
		mLlExceptionView = (LinearLayout) findViewById(R.id.ll_network_exception);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mTvTopRight.setOnClickListener(this);
		mTvTopLeft.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		mListView.setPullAndRefreshListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		mTvTitle.setText(R.string.title_video_record);
		mTvTopRight.setText(R.string.edit);
		mTvTopLeft.setText(R.string.del);
		mRemoveList = new ArrayList<VideoInfo>();
		mAdapter = new CommonAdapter<VideoInfo>(this,
				R.layout.listitem_collection_video, mDatas) {
			@Override
			protected void convert(ViewHolderHelper helper,
					final VideoInfo item, int position) {
				helper.setText(R.id.tv_comment_title, item.getTheme())
						.setText(
								R.id.tv_exper_position,
								item.getExpert().isEmpty() ? "" : "专家："
										+ item.getExpert())
						.setText(R.id.tv_come_from, item.getComefrom())
						.setText(R.id.tv_time, item.getTime())
						.loadImage(R.id.iv_image, item.getImgURL());
				// The listener is bound to this row's item before setChecked runs. setChecked then
				// fires it with a state that already matches mRemoveList, so nothing changes. Set
				// the other way round, the recycled row's old listener would add or remove the
				// previous item.
				CheckBox cb = helper.getView(R.id.cb_ischeck);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked && !mRemoveList.contains(item)) {
							mRemoveList.add(item);
						} else if (!isChecked && mRemoveList.contains(item)) {
							mRemoveList.remove(item);
						}
					}
				});
				if (mRemoveList.contains(item)) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				// Checkboxes only appear in edit mode (1); toggling mode redraws rows through
				// refreshPage.
				switch (mStatus) {
				case 0:
					cb.setVisibility(View.GONE);
					break;
				case 1:
					cb.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		// Starts the first load through the list's refresh callback, onRefresh.
		mListView.showHeaderAndRefresh();
	}

	/**
	 * Requests the next page when isLoadMore is true, otherwise page 0. It is reached only through
	 * onRefresh and onLoadMore, which skip the call while isRefresh is set.
	 */
	public void loadData(final boolean isLoadMore) {
		int targetPage;
		if (isLoadMore) {
			// No page is left: with pageNo 2 and totalPage 3, 2 >= 2 returns without a request.
			if (pageNo >= totalPage - 1) {
				return;
			}
			targetPage = pageNo + 1;
		} else {
			targetPage = 0;
			// A refresh restarts paging, so load-more is re-enabled until displayData reads the
			// new totals.
			mListView.setPullLoadEnable(true);
		}
		isRefresh = true;
		RequestBiz.getPagingData(UserInterface.VIDEO_RECORD, targetPage,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						mListView.stopRefresh(false);
						mListView.stopLoadMore();
						isRefresh = false;
						// Both callbacks clear isRefresh and stop the list's spinners before
						// updating views, so a failure does not block later pulls.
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
	 * Parses one page response and then updates the views. The views are updated even when parsing
	 * throws, because showOrHideExceptionView runs after the catch.
	 */
	private void displayData(boolean isLoadMore, String content) {
		if (mDatas == null) {
			mDatas = new ArrayList<VideoInfo>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(content);
		try {
			List<VideoInfo> tempData = AutoParseJsonUtils.parseJson2List(
					baseStatu.getData().optJSONArray("playingRecordewList")
							.toString(), VideoInfo.class);

			// The response's own page and totalPage replace the counters; with page 0 and
			// totalPage 1 load-more is turned off.
			pageNo = baseStatu.getData().optInt("page");
			totalPage = baseStatu.getData().optInt("totalPage");
			if (pageNo >= totalPage - 1) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// A refresh clears the list and selection even when its page is empty.
			if (!isLoadMore) {
				mDatas.clear();
				mRemoveList.clear();
				mAdapter.setDatas(mDatas);
			}
			// Load-more appends to the existing rows rather than replacing them.
			if (tempData != null && tempData.size() > 0) {
				mDatas.addAll(tempData);
				mAdapter.setDatas(mDatas);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		showOrHideExceptionView();
	}

	/**
	 * Flips between normal and edit mode: in edit mode the right text reads cancel, the delete
	 * text shows and back is hidden. The caller refreshes the rows afterwards.
	 */
	private void toggleStatus() {
		if (mStatus == 1) {
			mStatus = 0;
			mTvTopRight.setText(R.string.edit);
			mTvTopLeft.setVisibility(View.GONE);
			mIvBack.setVisibility(View.VISIBLE);
		} else {
			mStatus = 1;
			mTvTopRight.setText(R.string.cancle);
			mTvTopLeft.setVisibility(View.VISIBLE);
			mIvBack.setVisibility(View.GONE);

		}
	}

	/**
	 * The right header text toggles edit mode and redraws rows so checkboxes appear or vanish; the
	 * left one starts deletion.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			mListView.showHeaderAndRefresh();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_left:
			delData();
			break;
		case R.id.tv_right:
			toggleStatus();
			refreshPage();
			break;
		}
	}

	/**
	 * Both list callbacks are ignored while a page request is running.
	 */
	public void onRefresh() {
		if (!isRefresh) {
			loadData(false);
		}
	}

	public void onLoadMore() {
		if (!isRefresh) {
			loadData(true);
		}
	}

	/**
	 * Called after a mode change; both modes just redraw rows, since convert reads mStatus for
	 * each row.
	 */
	@Override
	public void refreshPage() {
		switch (mStatus) {
		case 0:
			mAdapter.notifyDataSetChanged();
			break;
		case 1:
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Refuses an empty selection with a toast; otherwise the prompt depends on the count. All 5 of
	 * 5 selected asks to delete all records, while 3 of 5 gives the "删除3条记录" text.
	 */
	@Override
	public void delData() {
		if (mRemoveList.isEmpty()) {
			ToastUtils.show(ThreeUOLApplication.context, "未选中任何数据",
					Toast.LENGTH_SHORT);
		} else {
			createDelDialog(mRemoveList.size() == mDatas.size() ? "删除所有记录？" : "删除"
					+ mRemoveList.size() + "条记录");
		}
	}

	/**
	 * Sets header controls from data and mode. An empty or missing list forces normal mode and
	 * hides both edit and delete, so edit mode cannot be left on with nothing to select.
	 */
	private void changeStatus() {
		if (mDatas == null || mDatas.isEmpty()) {
			mStatus = 0;
			mTvTopRight.setVisibility(View.GONE);
			mTvTopLeft.setVisibility(View.GONE);
			mIvBack.setVisibility(View.VISIBLE);
		} else {
			if (mStatus == 0) {
				mTvTopRight.setText(R.string.edit);
				mTvTopRight.setVisibility(View.VISIBLE);
				mTvTopLeft.setVisibility(View.GONE);
				mIvBack.setVisibility(View.VISIBLE);
			} else if (mStatus == 1) {
				mTvTopRight.setText(R.string.cancle);
				mTvTopRight.setVisibility(View.VISIBLE);
				mTvTopLeft.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The left button is the confirm (sure) button; it sends the selected video ids to the server
	 * as one comma-separated string.
	 */
	private void createDelDialog(String title) {
		NiftyDialogUtil.showConfirmNiftyDialog(this, title,
				getString(R.string.sure), getString(R.string.cancle),
				new NiftyDialogUtil.OnConfirmDismissListener() {

					@Override
					public void onLeftBtnClick(NiftyDialogBuilder dialog) {
						dialog.dismiss();
						if (!isDeleting) {
							RequestParams params = new RequestParams();
							StringBuilder removeValue = new StringBuilder();
							for (VideoInfo item : mRemoveList) {
								removeValue.append(item.getVideoId() + ",");
							}
							// The trailing comma is dropped: ids 7 and 9 build "7,9," and send
							// "7,9". delData only opens this dialog with a non-empty selection, so
							// length - 1 is never negative.
							params.put("playingRecordStrId", removeValue
									.substring(0, removeValue.length() - 1));
							isDeleting = true;
							AsyncDownloadUtils.getJsonByPost(
									UserInterface.DEL_VIDEO_RECORD, params,
									null, new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												String content) {
											super.onSuccess(statusCode, content);
											BaseStatu baseStatu = BaseStatu
													.parseJson(content);
											// Only status 1 removes the rows locally; either way
											// the server's message is shown.
											if (baseStatu.getStatus() == 1) {
												// 删除成功后将选中的数据从Adapter中移除
												mDatas.removeAll(mRemoveList);
												mRemoveList.clear();
												mAdapter.notifyDataSetChanged();
											}
											// Cleared in both callbacks so a later confirm can
											// send again.
											isDeleting = false;
											ToastUtils.show(
													ThreeUOLApplication.context,
													baseStatu.getMessage(),
													Toast.LENGTH_SHORT);
											showOrHideExceptionView();
										}

										@Override
										public void onFailure(Throwable error,
												String content) {
											super.onFailure(error, content);
											isDeleting = false;
											ToastUtils.show(ThreeUOLApplication.context
													, getString(R.string.network_error),Toast.LENGTH_SHORT);				
										}
									});
						}
					}

					@Override
					public void onRightBtnClick(NiftyDialogBuilder dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Hides the progress bar, syncs header buttons, then shows exactly one of list, network-error
	 * view, or empty-text view.
	 */
	private void showOrHideExceptionView() {
		mPb.setVisibility(View.INVISIBLE);
		changeStatus();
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

	/**
	 * Opens the course detail screen for the tapped record, passing its collection id and theme.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count the pull-to-refresh header rows, so they are subtracted to index
		// mDatas.
		VideoInfo videoInfo = mDatas.get(position
				- mListView.getHeaderViewsCount());
		Bundle bundle = new Bundle();
		bundle.putInt("id", videoInfo.getCollectionId());
		bundle.putString("title", videoInfo.getTheme());
		IntentUtils.startActivity(this, WeCourseDetailActivity.class, bundle);
	}
	
	/**
	 * Reports the screen's resume and pause to the analytics agent so it can time the session.
	 */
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

}
