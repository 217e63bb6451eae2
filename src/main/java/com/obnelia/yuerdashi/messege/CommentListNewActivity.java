/*
 * Shows a paged list of comments, each with its nested replies, for a course, a video or a single
 * comment's floor, and lets the user like a comment or post a comment or reply. The adapter is
 * built in setListener and attached in init, so setListener must run before init. loadData picks
 * the endpoint from whichever id extra is set, and displayData reads the page counters, then
 * replaces or extends mDatas before showOrHideExceptionView chooses between the list, the empty
 * view and the no-network view. Tapping a comment or reply stores the target in replyCommentId and
 * mCurrClickCommentDetail; sendReply reads them and refreshEtComment clears them.
 */
package com.obnelia.yuerdashi.messege;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.CommentDetail;
import com.obnelia.yuerdashi.model.CommentItem;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommentListNewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvRigth;
    private PullToRefreshListView mListView;
    private LinearLayout mReplyCommentView;
    private EditText mEtComment;
    private TextView mEtCommentLine;
    private TextView mTvSend;
    private ProgressBar mProgressBar;
    private CommonAdapter<CommentDetail> mCommentAdapter;
    /**
     * Inflated once and added to the list when the last page is reached; a refresh removes it
     * again.
     */
    private View mFooterView;

    private HintViewManager mExceptionManager;
    private String mTitle;
    private List<CommentDetail> mDatas;
    /**
     * Zero-based page last received from the server; load-more is refused once pageNo >= totalPage
     * - 1. For example, with totalPage 3 the pages are 0, 1 and 2.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    /**
     * True while the input box targets a comment; the back key uses it to cancel the reply instead
     * of closing the screen.
     */
    private boolean isReply = false;
    /**
     * -1 means the extra was not given; loadData checks courseId first, then mVideoId, then
     * mCommentsId.
     */
    private int mVideoId = -1;
    private int mCommentsId = -1;
    private int courseId = -1;
    private int userId = -1;
    /**
     * 0 means the next post is a top-level comment; otherwise it is sent as the commentId being
     * answered.
     */
    private int replyCommentId = 0;
    /**
     * Row whose reply list sendReply replaces with the server's list after a successful reply;
     * null makes sendReply refresh the whole list instead.
     */
    private CommentDetail mCurrClickCommentDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_comment_list_new);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.
                footer_comment_list, null, false);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvRigth = (ImageView) findViewById(R.id.iv_right);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mReplyCommentView = (LinearLayout) findViewById(R.id.reply_comment_view);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mEtCommentLine = (TextView) findViewById(R.id.et_comment_line);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Tapping the hint view retries by refreshing the list.
        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                mListView.showHeaderAndRefresh();
            }
        });
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mIvRigth.setOnClickListener(this);
        mTvSend.setOnClickListener(this);

        // The underline view is disabled while the input has focus and enabled again when focus
        // leaves.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEtCommentLine.setEnabled(false);
                } else {
                    mEtCommentLine.setEnabled(true);
                }
            }
        });
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so input made only of spaces keeps the send button disabled.
                String content = mEtComment.getText().toString().trim();
                if (content != null && content.length() > 0) {
                    mTvSend.setEnabled(true);
                } else {
                    mTvSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Binds one comment row: avatar, name, like count and state, text, time, and its replies
        // built by createItemView.
        mCommentAdapter = new CommonAdapter<CommentDetail>(this, R.layout.item_listitem_comment_new) {
            @Override
            protected void convert(ViewHolderHelper helper, final CommentDetail item, int position) {
                helper.loadImage(R.id.iv_head_portrait, item.getAvatar(), R.mipmap.default_person_icon)
                        .setText(R.id.tv_username, item.getUsername())
                        .setText(R.id.tv_admire, likeNumToString(item.getLikeNum()))
                        .setTextColor(R.id.tv_admire, getResources().
                                getColor(item.isLike() ? R.color.orange_ffd291 : R.color.color_grey_999999))
                        .setImageResource(R.id.iv_admire_icon, item.isLike() ?
                                R.mipmap.ic_sel_admire : R.mipmap.ic_admire)
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.tv_time, item.getCommentTime())
                        .setOnClickListener(R.id.rl_comment_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the comment itself makes both the hint and the reply
                                // target that comment.
                                setCommentText(item.getUsername(), item);
                                replyCommentId = item.getCommentId();
                                mReplyCommentView.setVisibility(View.VISIBLE);
                            }
                        })
                        .setOnClickListener(R.id.ll_admire_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The server toggles the like; only on status 1 is the local state
                                // flipped by one. For example, a liked comment with 5 likes
                                // becomes unliked with 4, and the same toast is shown either way.
                                // A token error is handled by EnvUtil and shows no toast.
                                mProgressBar.setVisibility(View.VISIBLE);
                                CommentService.praiseComment(item.getCommentId(), new StringHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        mProgressBar.setVisibility(View.GONE);
                                        if (content != null) {
                                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                                            if (baseStatu.getStatus() == 1) {
                                                if (item.isLike()) {
                                                    item.setLike(false);
                                                    item.setLikeNum(item.getLikeNum() - 1);
                                                } else {
                                                    item.setLike(true);
                                                    item.setLikeNum(item.getLikeNum() + 1);
                                                }
                                                mCommentAdapter.notifyDataSetChanged();
                                                ToastUtils.show(ThreeUOLApplication.context, "点赞成功！", Toast.LENGTH_SHORT);
                                            } else if (!EnvUtil.tokenError(CommentListNewActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        ToastUtils.show(ThreeUOLApplication.context,
                                                ThreeUOLApplication.context.getString(R.string.network_error),
                                                Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        });
                // Rows are recycled, so old reply views must be removed before this item's replies
                // are added.
                LinearLayout llReplyContainer = (LinearLayout) helper.getView(R.id.ll_reply_container);
                llReplyContainer.removeAllViews();
                if (item.getCommentList() != null) {
                    for (CommentItem commentItem: item.getCommentList()) {
                        llReplyContainer.addView(createItemView(commentItem, item));
                    }
                }
                if (item.getCommentList() != null && item.getCommentList().size() > 0) {
                    llReplyContainer.setVisibility(View.VISIBLE);
                } else {
                    llReplyContainer.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected void init() {
        // Without extras the title stays null and every id stays -1, so loadData shows the empty
        // or no-network view at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTitle = bundle.getString("title", "全部评论");
            mVideoId = bundle.getInt("videoId", -1);
            mCommentsId = bundle.getInt("commentsId", -1);
            courseId = bundle.getInt("courseId", -1);
            userId = bundle.getInt("userId", -1);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        mDatas = new ArrayList<>();
        // The book icon appears only when a userId was passed; tapping it opens the course or
        // video detail.
        if (userId != -1) {
            mIvRigth.setImageResource(R.mipmap.ic_book);
            mIvRigth.setVisibility(View.VISIBLE);
        }
        mCommentAdapter.setDatas(mDatas);
        mListView.setAdapter(mCommentAdapter);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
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
     * For load-more, targetPage is pageNo + 1; for example, pageNo 1 with totalPage 3 requests
     * page 2, while pageNo 2 returns at once. A refresh requests page 0, resets pageNo, takes the
     * footer away and enables load-more again.
     */
    private void loadData(final boolean isLoadMore) {
        int targetPage = 0;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                return;
            } else {
                targetPage = pageNo + 1;
            }
        } else {
            pageNo = 0;
            mListView.removeFooterView(mFooterView);
            mListView.setPullLoadEnable(true);
        }
        // The first-load spinner only replaces an empty list, so a refresh over loaded rows keeps
        // them visible.
        if (pageNo == 0 && (mDatas == null || mDatas.size() == 0)) {
            mExceptionManager.showFirstLoadingList();
        }
        String url = "";
        RequestParams params = new RequestParams();
        // With no id set there is nothing to request, so the empty or no-network view is
        // shown at once.
        if (courseId != -1) {
            // userId is sent as comUserId as it is, so it is -1 when the extra is absent.
            url = UserInterface.GET_USER_COMMENT;
            params.put("courseId", courseId);
            params.put("comUserId", userId);
        } else if (mVideoId != -1) {
            url = UserInterface.GET_MC_COMMENT_LIST;
            params.put("videoId", mVideoId);
        } else if (mCommentsId != -1) {
            // A comment opened from "我的评论" shows its floor: the comment and its replies.
            url = UserInterface.GET_MC_COMMENT_FLOOR;
            params.put("commentId", mCommentsId);
        } else {
            showOrHideExceptionView();
            return;
        }
        // Pages hold 10 items.
        params.put("page", targetPage);
        params.put("size", 10);
        AsyncDownloadUtils.getJsonByPost(url,
                params,
                null, new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Both indicators are stopped because either a refresh or a load-more may
                        // have started the request.
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        displayData(isLoadMore, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
                    }
                });
    }

    /**
     * The server's page and totalPage overwrite the local counters; the defaults 0 and 1 treat a
     * missing field as a single page. A token error returns before the hint view is updated, while
     * a JSONException still falls through to showOrHideExceptionView.
     */
    private void displayData(final boolean isLoadMore, String json) {
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            try {
                pageNo = baseStatu.getData().optInt("page", 0);
                totalPage = baseStatu.getData().optInt("totalPage", 1);
                // On the last page the footer is shown and pull-to-load is turned off, so
                // onLoadMore is not requested again until a refresh.
                if (pageNo >= totalPage -1) {
                    mListView.addFooterView(mFooterView);
                    mListView.setPullLoadEnable(false);
                }
                List<CommentDetail> list = AutoParseJsonUtils
                        .parseJson2List(baseStatu.getData().getString
                                ("list").toString(), CommentDetail.class);
                if (list != null) {
                    // Load-more appends to the rows; a refresh replaces them all. A null list
                    // leaves mDatas unchanged.
                    if (isLoadMore) {
                        mDatas.addAll(list);
                        mCommentAdapter.notifyDataSetChanged();
                    } else {
                        mDatas.clear();
                        mDatas.addAll(list);
                        mCommentAdapter.notifyDataSetInvalidated();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (EnvUtil.tokenError(this, baseStatu.getStatus(),
                    baseStatu.getMessage())) {
                return;
            }
        }
        showOrHideExceptionView();
    }

    // Colors the sender name, and the recipient name when replying
    private SpannableString setFinalText(boolean inTo, String content) {
        SpannableString ssb = new SpannableString(content);
        int start = 0;
        int end;
        if (inTo) {
            end = content.indexOf("回复");
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_f37857)), start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = end + 2;
            end = content.indexOf(":");
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_f37857)), start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            end = content.indexOf(":");
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_f37857)), start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                sendReply();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                Bundle bundle = new Bundle();
                // The detail screen gets courseId when set, otherwise mVideoId.
                bundle.putInt("id",courseId != -1 ? courseId : mVideoId);
                bundle.putString("title", mTitle);
                IntentUtils.startActivity(this, WeCourseDetailActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * A user who is not logged in is sent to LoginActivity and nothing is posted. commentId is
     * added only while a reply target is set. videoId is first set to mVideoId and then
     * overwritten with courseId when a course id exists.
     */
    private void sendReply() {
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
            return;
        }
        String content = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        if (replyCommentId != 0) {
            params.put("commentId", replyCommentId);
        }
        params.put("videoId", mVideoId);
        if (courseId != -1) {
            params.put("videoId", courseId);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_MC_COMMENT, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    if (baseStatu.getStatus() == 1) {
                        // For a reply, the response's list replaces the replies of the row that
                        // was tapped; for a top-level comment, the whole list is refreshed. Either
                        // way, refreshEtComment then resets the input to top-level mode.
                        if (mCurrClickCommentDetail != null) {
                            List<CommentItem> list = AutoParseJsonUtils
                                    .parseJson2List(baseStatu.getData().getString
                                            ("list").toString(), CommentItem.class);
                            if (list != null) {
                                List<CommentItem> commentList = mCurrClickCommentDetail.getCommentList();
                                if (commentList == null) {
                                    // A comment without replies gets a list of its own here.
                                    commentList = new ArrayList<>();
                                    mCurrClickCommentDetail.setCommentList(commentList);
                                }
                                commentList.clear();
                                commentList.addAll(list);
                                mCommentAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(CommentListNewActivity.this,
                                        getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        } else {
                            mListView.showHeaderAndRefresh();
                        }
                        refreshEtComment();
                    } else {
                        ToastUtils.show(CommentListNewActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.show(CommentListNewActivity.this,
                        getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Only the hint, the reply flag and the target row are set; callers set replyCommentId
     * themselves.
     */
    private void setCommentText(String toName, CommentDetail commentDetail) {
        mEtComment.setHint("回复" + toName + ":");
        isReply = true;
        mCurrClickCommentDetail = commentDetail;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mListView.showHeaderAndRefresh();
        }
    }

    /**
     * mDatas is null only before init has run. An empty list shows no-data or no-network depending
     * on connectivity, and hides the reply bar along with the list.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
            mReplyCommentView.setVisibility(View.GONE);
        } else if (mDatas.size() == 0) {
            mListView.setVisibility(View.GONE);
            if (NetworkUtil.isNetAvailable(this)) {
                mExceptionManager.showNoData();
            }else {
                mExceptionManager.showNoNetwork();
            }
            mReplyCommentView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
            isShowReplyCommentView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            isBack = true;
            if (isReply) {
                refreshEtComment();
            } else {
                finish();
            }
        }
        return isBack;
    }

    private void refreshEtComment() {
        mEtComment.setText("");
        mEtComment.setHint("写评论");
        isReply = false;
        // Clearing both makes the next post a top-level comment.
        mCurrClickCommentDetail = null;
        replyCommentId = 0;
        isShowReplyCommentView();
    }

    /**
     * Shows the input bar and hides the soft keyboard.
     */
    private void isShowReplyCommentView() {
        mReplyCommentView.setVisibility(View.VISIBLE);
        SoftKeyboardUtils.hideSoftKeyboard(this,mEtComment);
    }

    /**
     * A reply line is "from: text", or "from回复to: text" when the reply has a recipient. Tapping it
     * targets this reply's id and author, but keeps the parent comment as mCurrClickCommentDetail
     * so that the parent's reply list is the one replaced.
     */
    private View createItemView(final CommentItem commentItem, final CommentDetail commentDetail) {
        TextView view = (TextView) View.inflate(this, R.layout.comment_lisetview_item_view, null);
        SpannableString spannable;
        if (TextUtils.isEmpty(commentItem.getTo())) {
            String str = commentItem.getFrom() + ": " + commentItem.getContent();
            spannable = setFinalText(false, str);
        } else {
            String str = commentItem.getFrom() + "回复" + commentItem.getTo() + ": " + commentItem.getContent();
            spannable = setFinalText(true, str);
        }

        view.setText(spannable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommentText(commentItem.getFrom(), commentDetail);
                replyCommentId = commentItem.getCommentId();
                mReplyCommentView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    /**
     * Counts below 10000 are shown as they are; larger counts are divided by 10000, rounded
     * half-up to two decimals and suffixed with 万. For example, 12345 becomes 1.2345, then 1.23,
     * giving "1.23万", and 20000 gives "2.0万".
     */
    private String likeNumToString(int num) {
        String s;
        if (num < 10000) {
            s = String.valueOf(num);
        } else {
            double f = new BigDecimal(num/10000.0).
                    setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = String.valueOf(f) + "万";
        }
        return s;
    }
}
