/*
 * Lists the user's courses in a pull-to-refresh list that pages through the GET_MY_COURSE
 * endpoint. Each request goes through refreshData. Its response handler passes the body to
 * displayData, which reads the page counters and replaces or extends mDatas.
 * showOrHideExceptionView then chooses between the list, an empty hint and a no-network hint.
 * Pull-down refresh, pull-up load-more and the hint view's retry all call refreshData, so pageNo
 * and totalPage are the shared state that decides the next page. Tapping a row opens
 * CourseDetailsActivity for that course. A confirm dialog can post a comment deletion, and
 * isDeleting keeps at most one such request pending.
 */
package com.obnelia.yuerdashi.wecourse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Auditorium2;
import com.obnelia.yuerdashi.model2.MdComment;
import com.obnelia.yuerdashi.model2.MdResponse;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCourseActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private List<Auditorium2> mDatas;
	private CommonAdapter<Auditorium2> mAdapter;
	private PullToRefreshListView mListView;
	private ProgressBar mProgressBar;
	private HintViewManager mExceptionManager;
	private ImageButton mImgBtnBack;
	private TextView mTvTitle, mTvRight;
	/**
	 * Raised just before a delete request is posted and lowered when it completes, so a confirm
	 * tap during a pending delete does nothing.
	 */
	private boolean isDeleting = false;
	private TextView tv_big_title;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_course);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvRight = (TextView) findViewById(R.id.tv_right);
		mTvRight.setVisibility(View.GONE);
		tv_big_title = (TextView) findViewById(R.id.tv_big_title);
		mListView=(PullToRefreshListView)findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mExceptionManager = new HintViewManager(this, null);
		mAdapter = new CommonAdapter<Auditorium2>(MyCourseActivity.this,
				R.layout.item_my_class) {
			@Override
			protected void convert(final ViewHolderHelper helper, final Auditorium2 item, final int position) {

				// A study status of 2 grays both the title and the tips text; any other status
				// gives a black title and tips in blue_39e296.
				helper.setText(R.id.tv_title, item.getCourseTitle())
						.setText(R.id.tv_tips, item.getCourseStatus())
						.setTextColor(R.id.tv_title, getResources().getColor(item.getStudyStatus()==2? R.color.gray_999999:R.color.black))
						.setTextColor(R.id.tv_tips,
								getResources().getColor(item.getStudyStatus()!=2? R.color.blue_39e296:R.color.gray_999999))
						.loadImage(R.id.img_icon,
								item.getCourseIcon());
			}
		};
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Overwritten by the page number the server returns.
	 */
	int pageNo=1;
	/**
	 * Page count from the last response; pages start at 0, so the last page index is totalPage -
	 * 1, which refreshData and displayData compare with pageNo.
	 */
	int totalPage=0;

	private void createDelDialog(String title, final MdComment msg) {
		AppDialogBuilder.showConfirmDialog2(
				MyCourseActivity.this, "", title,
				getString(R.string.cancle), getString(R.string.sure), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The flag is set before the post rather than in the callback, so a second
						// confirmation arriving at once is already blocked.
						if (!isDeleting) {
							RequestParams params = new RequestParams();
							params.put("comUserId", msg.getComUserId());
							params.put("courseId", msg.getCourseId());
							isDeleting = true;
							AsyncDownloadUtils.getJsonByPost(
									UserInterface.DEL_COMMENT_MSG, params,
									null, new StringHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode, String content) {
											super.onSuccess(statusCode, content);
											BaseStatu baseStatu = BaseStatu.parseJson(content);
											// Only status 1 counts as a deletion; other statuses
											// first go to EnvUtil.tokenError, and when it returns
											// true the handler returns, skipping the toast and the
											// lines after it.
											if (baseStatu.getStatus() == 1 ) {
												mDatas.remove(msg);
												mAdapter.notifyDataSetChanged();
											} else {
												if (EnvUtil.tokenError(
														MyCourseActivity.this,
														baseStatu.getStatus(),
														baseStatu.getMessage())) {
													return;
												}
												ToastUtils
														.show(ThreeUOLApplication.context,
																baseStatu.getMessage(),
																Toast.LENGTH_SHORT);
											}
											isDeleting = false;
											showOrHideExceptionView();
										}

										@Override
										public void onFailure(
												Throwable error,
												String content) {
											super.onFailure(error, content);
											// A network failure lowers the guard so the delete can
											// be tried again, and leaves the list unchanged.
											isDeleting = false;
											ToastUtils
													.show(ThreeUOLApplication.context,
															ThreeUOLApplication.context
																	.getString(R.string.network_error),
															Toast.LENGTH_SHORT);
										}
									});
						}

					}
				});
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// List positions are offset by one from mDatas, so the row at position 1 is
					// index 0; a position outside mDatas throws and the catch swallows it, so that
					// tap opens nothing.
					final Auditorium2 clickmsg = mDatas.get(position - 1);
					mAdapter.notifyDataSetChanged();
					Bundle bundle=new Bundle();
					bundle.putInt("id",clickmsg.getCourseId());
					bundle.putString("url",clickmsg.getCourseUrl());
					bundle.putString("title",clickmsg.getCourseTitle());
					IntentUtils.startActivityForResult(MyCourseActivity.this, CourseDetailsActivity.class, bundle, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Refresh and load-more both go through refreshData, differing only in the flag.
		mListView.setPullAndRefreshListViewListener(new
			  PullToRefreshListView.PullAndRefreshListViewListener() {
				  @Override
				  public void onRefresh() {
					  refreshData(false);
				  }
				  @Override
				  public void onLoadMore() {
					  refreshData(true);
				  }
			  });
		// Retry from the error or empty hint reloads from the first page.
		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				refreshData(false);
			}
		});
	}

	private void clickMsgType(MdComment clickitem) {
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		tv_big_title.setText(R.string.my_course);
		mTvTitle.setVisibility(View.GONE);
		mTvRight.setText(getString(R.string.mark_all_as_read));
		// The first-load placeholder stays up until the first response reaches
		// showOrHideExceptionView.
		mExceptionManager.showFirstLoadingList();
		refreshData(false);
	}

	private void refreshData(boolean isLoadMore) {
		RequestParams requestParams = new RequestParams();
		int targetPage = 0;
		if (isLoadMore) {
			// Example: with totalPage 3 the pages are 0, 1 and 2; at pageNo 1 load-more asks for
			// page 2, and once pageNo is 2 further load-more calls only hide the progress bar and
			// return.
			if (pageNo >= totalPage - 1) {
				mProgressBar.setVisibility(View.GONE);
				return;
			}
			targetPage = pageNo + 1;
		} else {
			// A refresh restarts at page 0 and re-enables load-more, which displayData may have
			// switched off at the last page.
			targetPage = 0;        //页码默认从0开始
			mListView.setPullLoadEnable(true);
		}
		requestParams.put("page", targetPage);
		requestParams.put("size", 30);
		// Copied into a final local so the anonymous handler can read it.
		final boolean tempIsLoadMore = isLoadMore;
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MY_COURSE,
				requestParams, null, new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						displayData(tempIsLoadMore, content);
						// Both indicators are stopped whichever gesture started the request.
						mListView.stopRefresh(true);
						mListView.stopLoadMore();
						showOrHideExceptionView();
					}

					// On failure mDatas keeps its state, so if no request has ever succeeded it is
					// still null and the no-network hint appears.
					@Override
					public void onFailure(Throwable error, String content) {
						mListView.stopRefresh(true);
						mListView.stopLoadMore();
						showOrHideExceptionView();
					}
				});
	}

	private void displayData(boolean isLoadMore, String json) {
		// Created only here, on an HTTP success, so null elsewhere means no response has arrived
		// yet.
		if (mDatas == null) {
			mDatas = new ArrayList<>();
		}
		MdResponse baseStatu = MdResponse.fromApi(json);
		// Any status other than 1 leaves mDatas, the page counters and the adapter untouched.
		if (1==baseStatu.getStatus()) {
			try {
				// Missing fields fall back to 1, giving pageNo 1 >= totalPage - 1 = 0, which
				// switches load-more off.
				pageNo=baseStatu.getDataJson().optInt("page",1);
				totalPage=baseStatu.getDataJson().optInt("totalPage",1);
				if(pageNo >= totalPage - 1){
					mListView.setPullLoadEnable(false);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				List<Auditorium2> data = AutoParseJsonUtils.parseJson2List(baseStatu.getDataList(), Auditorium2.class);
				if (data != null) {
					// A refresh replaces the rows and load-more appends; a null parse result keeps
					// the current rows.
					if (!isLoadMore) {
						mDatas.clear();
					}
					mDatas.addAll(data);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			mAdapter.setDatas(mDatas);
		}
	}

	/**
	 * Hides the progress bar, then shows the no-network hint for null, the no-courses hint for an
	 * empty list, and otherwise the list.
	 */
	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		if (mDatas == null) {
			mExceptionManager.showNoNetwork();
			mListView.setVisibility(View.GONE);
		} else if (mDatas.size() <= 0) {
			mExceptionManager.showNoColectWecourse();
			mListView.setVisibility(View.GONE);
		} else {
			mExceptionManager.hide();
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_back:
				onBackPressed();
				break;
		}
	}
}
