/*
 * Shows a paged list of top-level comments for one video, whose id and title come from the intent
 * extras. init uses the views that findViewById assigns, so it must run after it; it builds the
 * adapter and requests page 0. loadData sends the page request, displayData parses the reply into
 * mDatas and the paging fields, and showOrHideExceptionView then picks one of three panels:
 * network error, empty data, or the list. Each row shows up to two nested replies, with a toggle
 * that shows all of them, and tapping a row opens a dialog to reply, praise or report. The
 * isRefresh flag stops pull gestures from starting a second request while one is in flight.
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

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.FirstComment;
import com.obnelia.yuerdashi.model.SecondComment;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @描述 点评列表
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {

    private ImageView mIvBack;
    private TextView mTvTitle;

    // 数据异常界面
    private LinearLayout mLlNetworkException;
    /**
     * Shown when a response arrived but produced no comments.
     */
    private TextView mTvDataException;
    /**
     * Holds the comment list; it is visible only when mDatas has at least one item.
     */
    private LinearLayout mLllContainer;
    private Button mBtnRefresh;

    private PullToRefreshListView mListView;
    private TextView mTvComment;

    private ProgressBar mProgressBar;

    /**
     * Set from the "title" extra, with a default only when extras exist but lack that key; it
     * stays null when there are no extras.
     */
    private String mTitle;
    /**
     * Sent as "videoId" in every list request, passed to each reply floor and to the write-comment
     * screen; 0 when absent.
     */
    private int mVideoId;

    /**
     * Stays null until the first successful HTTP response, so showOrHideExceptionView can tell
     * "never loaded" (network panel) apart from "loaded but empty".
     */
    private List<FirstComment> mDatas;
    private CommonAdapter<FirstComment> mAdapter;

    /**
     * Zero-based page numbers as reported by the server. For example, page 2 with totalPage 3
     * gives 2 >= 2, so no further page is requested.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    /**
     * True from the moment a request is sent until either callback runs; onRefresh and onLoadMore
     * do nothing while it is set, but the refresh button does not check it.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_comment_list);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mLlNetworkException = (LinearLayout) findViewById(R.id.ll_network_exception);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
        mLllContainer = (LinearLayout) findViewById(R.id.ll_container);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(this);
        mTvComment.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default title applies only if the bundle exists without a "title" key.
            mTitle = bundle.getString("title", "评论详情");
            mVideoId = bundle.getInt("id", 0);
        }
        mTvTitle.setText(mTitle);

        // mDatas is still null here, so the adapter starts without rows; they appear when
        // displayData calls setDatas.
        initAdapter();

        mListView.setAdapter(mAdapter);

        loadData(false);
    }

    private void initAdapter() {
        // Rows are recycled, so every branch below clears the reply container and sets both
        // visibilities again; otherwise replies from a previously bound item would remain.
        mAdapter = new CommonAdapter<FirstComment>(this, R.layout.listitem_comment, mDatas) {
            protected void convert(ViewHolderHelper helper, final FirstComment item, int position) {
                if (item == null) {
                    return;
                }
                // 数据填充
                helper.setText(R.id.tv_username, item.getNickName()) // 昵称
                        .setText(R.id.tv_time, item.getCommentTime()) // 评论时间
                        .setText(R.id.tv_admire, item.getPraiseCount() + "") // 点赞数目
                        .setText(R.id.tv_content, item.getContent()) // 评论内容
                        .loadImage(R.id.iv_head_portrait, item.getThumbnails()); // 缩略图

                // 评论内容弹出 赞-回复-举报
                RelativeLayout rlCommentItem = (RelativeLayout) helper.getView(R.id.rl_comment_item);
                rlCommentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCommentItem(item);
                    }
                });

                // 楼中楼开始
                final LinearLayout llReplyContainer = (LinearLayout) helper.getView(R.id.ll_reply_container);
                // 收起或弹开
                final TextView tvShrink = (TextView) helper.getView(R.id.tv_shrink);
                // Captured per binding; the toggle listener is replaced on every bind, so it
                // always works on the item currently shown in this row.
                final List<SecondComment> list = item.getSubComment();
                tvShrink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (list == null) {
                            return;
                        }
                        // The expanded state is read from the child count and not stored. More
                        // than two children means expanded: for example, 5 shown replies collapse
                        // to the first two and the label switches to "展开".
                        if (2 < llReplyContainer.getChildCount()) {
                            llReplyContainer.removeAllViews();
                            for (int i = 0; i < 2; i++) {
                                View floorView = CommentFloorManager.createFloor(CommentListActivity.this, mVideoId, list.get(i));
                                if (floorView != null) {
                                    llReplyContainer.addView(floorView);
                                }
                            }

                            // setCompoundDrawables draws with the drawable's own bounds, so the
                            // bounds must be set first or the icon would not show.
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_open);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvShrink.setCompoundDrawables(null, null, drawable, null);
                            tvShrink.setText("展开");
                        } else {
                            llReplyContainer.removeAllViews();
                            for (int i = 0; i < list.size(); i++) {
                                View floorView = CommentFloorManager.createFloor(CommentListActivity.this, mVideoId, list.get(i));
                                if (floorView != null) {
                                    llReplyContainer.addView(floorView);
                                }
                            }

                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_stop);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvShrink.setCompoundDrawables(null, null, drawable, null);
                            tvShrink.setText("收起");
                        }
                    }
                });

                // Initial layout for more than two replies: for example, 4 replies show the first
                // two, with the toggle visible.
                if (list != null && 2 < list.size()) {
                    llReplyContainer.removeAllViews();
                    for (int i = 0; i < 2; i++) {
                        View floorView = CommentFloorManager.createFloor(CommentListActivity.this, mVideoId, list.get(i));
                        if (floorView != null) {
                            llReplyContainer.addView(floorView);
                        }
                    }
                    llReplyContainer.setVisibility(View.VISIBLE);
                    tvShrink.setVisibility(View.VISIBLE);
                } else if (list != null && list.size() > 0 && 2 >= list.size()) {
                    llReplyContainer.removeAllViews();
                    for (int i = 0; i < list.size(); i++) {
                        View floorView = CommentFloorManager.createFloor(CommentListActivity.this, mVideoId, list.get(i));
                        if (floorView != null) {
                            llReplyContainer.addView(floorView);
                        }
                    }

                    llReplyContainer.setVisibility(View.VISIBLE);
                    tvShrink.setVisibility(View.GONE);
                } else {
                    llReplyContainer.removeAllViews();
                    llReplyContainer.setVisibility(View.GONE);
                    tvShrink.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * A refresh (isLoadMore false) always asks for page 0. Loading more asks for pageNo + 1 and
     * returns early when the last page has already been loaded. For example, pageNo 1 with
     * totalPage 3 requests page 2, while pageNo 2 returns without a request.
     */
    private void loadData(final boolean isLoadMore) {
        int targetPage;
        if (isLoadMore) {
            if (pageNo >= (totalPage - 1)) {
                return;
            }

            // pageNo is only updated from the server response
            targetPage = pageNo + 1;
        } else {
            targetPage = 0;
            // A refresh turns paging back on; displayData turns it off again when the reply shows
            // the last page.
            mListView.setPullLoadEnable(true);
        }

        isRefresh = true;
        RequestParams params = new RequestParams();
        params.put("videoId", String.valueOf(mVideoId));
        isRefresh = true;

        String url = UserInterface.GET_ALL_COMMENT_LIST;
        // Both callbacks stop the pull indicators and clear isRefresh before touching the UI, so
        // the next pull gesture can start a request.
        RequestBiz.getPagingData(url, targetPage, params, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                isRefresh = false;
                displayData(isLoadMore, content);

                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mDatas is left as it was, so rows already loaded stay on screen and
                // only a never-loaded list shows the network panel.
                ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                isRefresh = false;

                // 显示，隐藏异常
                showOrHideExceptionView();
            }
        });
    }

    /**
     * Creates mDatas on the first response whatever its status, so after any response the network
     * panel no longer appears. A status of 1 means success.
     */
    private void displayData(boolean isLoadMore, String content) {
        if (mDatas == null) {
            mDatas = new ArrayList<FirstComment>();
        }
        BaseStatu entity = BaseStatu.parseJson(content);
        if (1 == entity.getStatus()) { // success
            // optInt yields 0 for a missing key; then 0 >= -1 holds and load-more is disabled.
            pageNo = entity.getData().optInt("page");
            totalPage = entity.getData().optInt("totalPage");
            if (pageNo >= (totalPage - 1)) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // If "list" is absent, the JSONException is caught and mDatas keeps its previous
                // contents; setDatas still runs.
                List<FirstComment> list = AutoParseJsonUtils.parseJson2List(entity.getData().getJSONArray("list").toString(), FirstComment.class);
                if (list != null) {
                    // A refresh replaces the rows, while load-more appends the new page after the
                    // existing ones.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAdapter.setDatas(mDatas);
        } else {
            // For any other status, EnvUtil.tokenError receives the status and message; the data
            // and paging fields stay unchanged.
            if (EnvUtil.tokenError(this, entity.getStatus(), entity.getMessage())) {
                return;
            }
        }
    }

    /**
     * 显示或隐藏异常界面
     */
    private void showOrHideExceptionView() {
        // The progress bar is hidden after the first request finishes, whichever way it ended.
        mProgressBar.setVisibility(View.GONE);

        if (mDatas == null) {
            mLlNetworkException.setVisibility(View.VISIBLE);
            mTvDataException.setVisibility(View.GONE);
            mLllContainer.setVisibility(View.GONE);
        } else {
            // A loaded but empty list shows the empty-data text instead of the list.
            if (mDatas.size() <= 0) {
                mLlNetworkException.setVisibility(View.GONE);
                mLllContainer.setVisibility(View.GONE);
                mTvDataException.setVisibility(View.VISIBLE);
            } else {
                mLlNetworkException.setVisibility(View.GONE);
                mTvDataException.setVisibility(View.GONE);
                mLllContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment: // 评论
                Bundle b = new Bundle();
                b.putInt("type", 0); // 0表示评论视频，1表示评论评论
                b.putInt("videoId", mVideoId); // 视频id
                // Opens the write-comment screen with type 0, which comments on the video itself.
                IntentUtils.startActivityForResultBottomIn(this, WriteCommentActivity.class, b, 0);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_refresh:
                // Restarts from page 0 without checking isRefresh.
                loadData(false);
                break;
        }
    }

    /**
     * Called by the pull-to-refresh list; it is skipped while a request is pending.
     */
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

    /**
     * Dialog buttons: left replies to this comment, middle praises it, right reports it, each
     * using the item's commentId.
     */
    private void clickCommentItem(final FirstComment item) {
        NiftyDialogUtil.showCommentNiftyDialog(this, new NiftyDialogUtil.OnCommentDismissListener() {
            @Override
            public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // 回复评论
                Bundle bundle = new Bundle();
                // Type 1 targets a comment; commentId and the receiver's nickname tell the write
                // screen which comment is being answered.
                bundle.putInt("type", 1);
                bundle.putInt("videoId", mVideoId); // 视频id
                bundle.putInt("commentId", item.getCommentId()); // 回复的评论id
                bundle.putString("receiver", item.getNickName()); // 被回复者昵称
                IntentUtils.startActivityForResultBottomIn(CommentListActivity.this, WriteCommentActivity.class, bundle, 0);

            }

            @Override
            public void onMiddleBtnClick(NiftyDialogBuilder dialog) {
                // 点赞
                CommentService.praiseComment(item.getCommentId(), new StringHttpResponseHandler() {
                    // A null body is ignored. Status 1 shows a success toast; otherwise tokenError
                    // is given the status first, and only if it returns false is the server
                    // message shown.
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (content != null) {
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if (baseStatu.getStatus() == 1) {
                                ToastUtils.show(ThreeUOLApplication.context, "点赞成功！", Toast.LENGTH_SHORT);
                            } else {
                                if (EnvUtil.tokenError(CommentListActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                    return;
                                } else {
                                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onRightBtnClick(NiftyDialogBuilder dialog) {
                // 举报
                CommentService.reportComment(item.getCommentId(), new StringHttpResponseHandler() {
                    // Handles the report reply the same way as praise: null ignored, status 1
                    // toasts success, other statuses go to tokenError and then to a message toast.
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (content != null) {
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if (baseStatu.getStatus() == 1) {
                                ToastUtils.show(ThreeUOLApplication.context, "举报成功！", Toast.LENGTH_SHORT);
                            } else {
                                if (EnvUtil.tokenError(CommentListActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                    return;
                                } else {
                                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context, CommentListActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is told about resume and pause so it can track the time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
