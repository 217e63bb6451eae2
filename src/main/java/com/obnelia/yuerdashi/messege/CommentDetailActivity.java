/*
 * Shows one comment with its replies, loaded by the comment id from the intent extras, and offers
 * reply, praise and report through a dialog on the comment. loadData posts the id. displayData
 * parses the reply into mCommentDetail and status and fills the views, and showOrHideExceptionView
 * then picks the content, the empty text or the network error view from those two fields. Replies
 * are drawn as floor views into mLlReplyContainer, and a toggle switches between the first two and
 * all of them. A success event from EventBus reloads the detail.
 */
package com.obnelia.yuerdashi.messege;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.CommentDetail;
import com.obnelia.yuerdashi.model.CommentDetailSubClass;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 评论详情
 */
public class CommentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mIvBack;
	private TextView mTvTitle;
	private Button mBtnRefresh;
	private ImageView mIvRigth;
	private LinearLayout mLlNetworkException;
	private LinearLayout mRoot;
	private ImageView mIvHeadPortrait;
	private TextView mTvUsername;
	private TextView mTvTime;
	private TextView mTvAdmire;
	private TextView mTvContent;
	private RelativeLayout mRlCommentItem;
	private LinearLayout mLlReplyContainer;
	private TextView mTvShrink;
	private ProgressBar mProgressBar;
	private TextView mTvDataException;
	private String mTitle;
	private int mCommentsId;
	/**
	 * Set to 1 only after a reply parsed with status 1, and to 0 when parsing returns null. The
	 * failure handler leaves it unchanged, so a failed reload after a good one keeps the earlier
	 * content shown.
	 */
	private int status;
	/**
	 * Set only when status is 1. The toggle, the book icon and the dialog actions read their ids
	 * and reply list from it.
	 */
	private CommentDetail mCommentDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy lets onEventMainThread receive events
		// for the whole life of the activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_comment_detail);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvRigth = (ImageView) findViewById(R.id.iv_right);
		mRoot = (LinearLayout) findViewById(R.id.ll_root);
		mRlCommentItem = (RelativeLayout) findViewById(R.id.rl_comment_item);
		mIvHeadPortrait = (ImageView) findViewById(R.id.iv_head_portrait);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvAdmire = (TextView) findViewById(R.id.tv_admire);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mLlReplyContainer = (LinearLayout) findViewById(R.id.ll_reply_container);
		mTvShrink = (TextView) findViewById(R.id.tv_shrink);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mLlNetworkException = (LinearLayout) findViewById(R.id.ll_network_exception);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mIvRigth.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		mRlCommentItem.setOnClickListener(this);
		mTvShrink.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The title is wrapped in 《》, so a missing "title" extra gives 评论《评论详情》. With no
			// extras at all, mTitle stays null and the id stays 0.
			mTitle = "评论《" + bundle.getString("title", "评论详情") + "》";
			mCommentsId = bundle.getInt("id", 0);
		}
		mTvTitle.setText(mTitle);
		mIvRigth.setImageResource(R.mipmap.ic_book);
		mIvRigth.setVisibility(View.VISIBLE);
		// The content root stays hidden until showOrHideExceptionView confirms a detail with a
		// positive comment id.
		mRoot.setVisibility(View.GONE);
		loadData();
	}

	private void loadData() {
		// showOrHideExceptionView hides the spinner again on both success and failure.
		mProgressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("commentId", String.valueOf(mCommentsId));
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COMMENT_DETAIL,
				params, null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						// displayData must run first because it sets status and mCommentDetail,
						// which the view switch reads.
						displayData(content);
						showOrHideExceptionView();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showOrHideExceptionView();
					}

				});
	}

	private void displayData(String json) {
		Json4Object<CommentDetail> json4Object = Json4Object.fromJson(json,
				CommentDetail.class);
		// A reply that does not parse counts as status 0, which shows the network error view.
		if (json4Object == null) {
			status = 0;
			return;
		}
		status = json4Object.getStatus();
		if (1 == status) {
			mCommentDetail = json4Object.getData();
			if (mCommentDetail != null) {
				mTvUsername.setText(mCommentDetail.getUsername());
				mTvTime.setText(mCommentDetail.getTime());
				mTvAdmire.setText("" + mCommentDetail.getPraise());
				mTvContent.setText(mCommentDetail.getContent());
				if (mCommentDetail.isPraiseStatus()) {
					// The pressed thumb is set only when the user has already praised; otherwise
					// the icon is left as it was.
					mTvAdmire.setCompoundDrawables(null, null,
							CommentService.getTextDrawable(this,
									R.mipmap.ic_thumb_pressed), null);
				}
				UniversalImageLoadTool.disPlay(
						mCommentDetail.getUserIconURL(), mIvHeadPortrait);
				List<CommentDetailSubClass> list = mCommentDetail
						.getAchildList();
				// With more than two replies, only the first two are drawn and the expand toggle
				// is shown, so five replies draw two floors. One or two replies are all drawn with
				// no toggle, and none hides the container.
				if (list != null && 2 < list.size()) {
					// Each branch clears the container first so that a reload does not stack new
					// floors on top of those from the earlier reply.
					mLlReplyContainer.removeAllViews();
					for (int i = 0; i < 2; i++) {
						View floorView = CommentFloorManager
								.createFloor(this, mCommentDetail.getVideoId(),
										list.get(i));
						if (floorView != null) {
							mLlReplyContainer.addView(floorView);
						}
					}
					mLlReplyContainer.setVisibility(View.VISIBLE);
					mTvShrink.setVisibility(View.VISIBLE);
				} else if (list != null && list.size() > 0
						&& 2 >= list.size()) {
					mLlReplyContainer.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						View floorView = CommentFloorManager
								.createFloor(this, mCommentDetail.getVideoId(),
										list.get(i));
						if (floorView != null) {
							mLlReplyContainer.addView(floorView);
						}
					}
					mLlReplyContainer.setVisibility(View.VISIBLE);
					mTvShrink.setVisibility(View.GONE);
				} else {
					mLlReplyContainer.removeAllViews();
					mLlReplyContainer.setVisibility(View.GONE);
					mTvShrink.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		// Any status other than 1, including a failed parse, shows the network error view with its
		// retry button. Status 1 with no detail, or with a comment id of 0 or less, shows the data
		// error text.
		if (1 != status) {
			mRoot.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.GONE);
			mLlNetworkException.setVisibility(View.VISIBLE);
		} else {
			if(mCommentDetail != null && mCommentDetail.getCommentId() > 0){
				mLlNetworkException.setVisibility(View.GONE);
				mTvDataException.setVisibility(View.GONE);
				mRoot.setVisibility(View.VISIBLE);
			}else{
				mRoot.setVisibility(View.GONE);
				mLlNetworkException.setVisibility(View.GONE);
				mTvDataException.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shrink:
			if(mCommentDetail != null){
				List<CommentDetailSubClass> list = mCommentDetail.getAchildList();
				// The expanded state is read from the container itself: more than two children
				// means all replies are showing, so this branch collapses to two.
				if(2 < mLlReplyContainer.getChildCount()){
					mLlReplyContainer.removeAllViews();
					// The toggle is made visible only when there are more than two replies, so
					// indexes 0 and 1 exist here.
					for (int i = 0; i < 2; i++) {
						View floorView = CommentFloorManager
								.createFloor(this, mCommentDetail.getVideoId(),
										list.get(i));
						if (floorView != null) {
							mLlReplyContainer.addView(floorView);
						}
					}
					Drawable drawable = getResources().getDrawable(
							R.mipmap.ic_open);
					// setCompoundDrawables draws the drawable with the bounds it already has, so
					// they are first set to its natural size; with empty bounds the icon would not
					// appear.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mTvShrink.setCompoundDrawables(null, null, drawable, null);
					mTvShrink.setText("展开");
				}else{
					mLlReplyContainer.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						View floorView = CommentFloorManager
								.createFloor(this, mCommentDetail.getVideoId(),
										list.get(i));
						if (floorView != null) {
							mLlReplyContainer.addView(floorView);
						}
					}
					Drawable drawable = getResources().getDrawable(
							R.mipmap.ic_stop);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mTvShrink.setCompoundDrawables(null, null, drawable, null);
					mTvShrink.setText("收起");
				}
			}
			break;
		case R.id.btn_refresh:
			loadData();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_right:
			if (mCommentDetail != null) {
				Bundle bundle = new Bundle();
				// Opens the comment list for the video this comment belongs to, passing the
				// already wrapped title.
				bundle.putInt("id", mCommentDetail.getVideoId());
				bundle.putString("title", mTitle);
				IntentUtils.startActivity(this, CommentListActivity.class,
						bundle);
			}
			break;
		case R.id.rl_comment_item: {
			NiftyDialogUtil.showCommentNiftyDialog(this,
					new NiftyDialogUtil.OnCommentDismissListener() {

						@Override
						public void onLeftBtnClick(NiftyDialogBuilder dialog) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Bundle bundle = new Bundle();
							bundle.putInt("type", 1);
							// WriteCommentActivity gets type 1, the video and comment ids and the
							// comment's author as receiver, and is started for a result with
							// request code 0.
							bundle.putInt("videoId", mCommentDetail.getVideoId());
							bundle.putInt("commentId", mCommentDetail.getCommentId());
							bundle.putString("receiver", mCommentDetail.getUsername());
							IntentUtils.startActivityForResultBottomIn(
									CommentDetailActivity.this, WriteCommentActivity.class,
									bundle, 0);
						}

						@Override
						public void onMiddleBtnClick(NiftyDialogBuilder dialog) {
							CommentService.praiseComment(mCommentDetail.getCommentId(),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(
												int statusCode, String content) {
											if (content != null) {
												BaseStatu baseStatu = BaseStatu.parseJson(content);
												if (baseStatu.getStatus() == 1) {
													// The count shown is the server's "zanNumber" rather
													// than a local increment, and the thumb switches to
													// the pressed icon.
													mTvAdmire.setText(""+ baseStatu.getData().optInt("zanNumber"));
													mTvAdmire.setCompoundDrawables(
															null,
															null,
															CommentService.getTextDrawable(ThreeUOLApplication.context,
																	R.mipmap.ic_thumb_pressed),
															null);
													ToastUtils.show(
															ThreeUOLApplication.context, "点赞成功！",
															Toast.LENGTH_SHORT);
												} else {
													ToastUtils.show(
															ThreeUOLApplication.context,
															baseStatu.getMessage(),
															Toast.LENGTH_SHORT);
												}
											}
										}

										@Override
										public void onFailure(Throwable error,
												String content) {
											ToastUtils.show(
													ThreeUOLApplication.context,
													ThreeUOLApplication.context.getString(R.string.network_error),
													Toast.LENGTH_SHORT);
										}
									});

						}

						@Override
						public void onRightBtnClick(NiftyDialogBuilder dialog) {
							CommentService.reportComment(mCommentDetail.getCommentId(),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, String content) {
											if (content != null) {
												BaseStatu baseStatu = BaseStatu.parseJson(content);
												if (baseStatu.getStatus() == 1) {
													ToastUtils.show(
															ThreeUOLApplication.context,
															"举报成功！",
															Toast.LENGTH_SHORT);
												} else {
													ToastUtils.show(
															ThreeUOLApplication.context,
															baseStatu.getMessage(),
															Toast.LENGTH_SHORT);
												}
											}
										}

										@Override
										public void onFailure(Throwable error,
												String content) {
											ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context
															.getString(R.string.network_error),
													Toast.LENGTH_SHORT);
										}
									});
						}
					});
		}
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted BaseStatu while the activity is
	 * registered, so the views can be touched directly.
	 */
	public void onEventMainThread(BaseStatu event) {
		// 收到成功状态的事件时重新加载详情
		if (event != null && event.getStatus() == 1) {
			loadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from holding this destroyed activity or calling into its
		// views.
		EventBus.getDefault().unregister(this);
	}

}
