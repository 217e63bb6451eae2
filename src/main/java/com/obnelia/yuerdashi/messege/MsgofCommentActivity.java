/*
 * Shows a paged list of comment messages in which each row carries an unread badge. A long press
 * deletes a row on the server after a confirm dialog, a tap opens that comment thread, and the
 * header button marks all messages read. Pull-to-refresh and load-more both go through
 * refreshData, which posts the page request and passes the reply to displayData. displayData
 * updates pageNo, totalPage and mDatas. Every request path ends in showOrHideExceptionView, which
 * picks the no-network hint, the no-data hint or the list from the state of mDatas.
 */
package com.obnelia.yuerdashi.messege;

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
import com.obnelia.yuerdashi.model2.MdComment;
import com.obnelia.yuerdashi.model2.MdResponse;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 * 
 */
public class MsgofCommentActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle, mTvRight;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Null until the first reply reaches displayData, and showOrHideExceptionView reads null as a
     * network failure; the same list object is handed to the adapter, so removing or editing
     * entries here changes what the rows show.
     */
    private List<MdComment> mDatas;
    private CommonAdapter<MdComment> mAdapter;
    private int type;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_msg_of_comment);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);

        //进入该界面时刷新数据；列表下拉刷新或者加载更多时刷新数据。
        mAdapter = new CommonAdapter<MdComment>(MsgofCommentActivity.this, R.layout.listitem_nim_recent_chat) {
            @Override
            protected void convert(ViewHolderHelper helper, MdComment item, int position) {
                // Titles of rows with unread comments are dark and the others grey; the badge
                // shows the count up to 99 and "..." above it (5 shows "5", 120 shows "..."), and
                // it is hidden at 0. The red bubble in this layout is always hidden.
                helper
                        .setText(R.id.tv_title, item.getToNickname())
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.tv_time, item.getTime())
                        .setTextColor(R.id.tv_title, getResources().getColor(item.getUnreadNum() > 0 ? R.color.color_black_333333 : R.color.gray_999999))
                        .setVisibility(R.id.tv_red_buble, View.GONE)
                        .loadImage(R.id.iv_icon, item.getIconUrl())
                        .setVisibility(R.id.tv_unread, item.getUnreadNum() > 0 ? View.VISIBLE : View.GONE)
                        .setText(R.id.tv_unread, item.getUnreadNum() > 99 ? "..." : "" + item.getUnreadNum());

            }


        };

        mListView.setAdapter(mAdapter);
    }

    /**
     * Blocks a second delete request while one is in flight; it is set just before the POST and
     * cleared in the callbacks.
     */
    private boolean isDeleting = false;

    //在活动界面实现长按删除弹出对话框，确认删除后向服务器发送请求。
    private void createDelDialog(String message, final MdComment msg) {
        // Only the positive button gets a listener that does work; cancel passes null and just
        // closes the dialog.
        AppDialogBuilder.showConfirmDialog2(this, "", message,
                getString(R.string.cancle),
                getString(R.string.sure),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A confirm while an earlier delete is still pending only dismisses the
                        // dialog.
                        if (isDeleting) return;

                        RequestParams requestParams = new RequestParams();
                        // The server identifies the message by commenting user and course, not by
                        // a message id.
                        requestParams.put("comUserId", msg.getComUserId());
                        requestParams.put("courseId", msg.getCourseId());
                        isDeleting = true;

                        AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COMMENT_MSG,
                                requestParams, null, new StringHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        super.onSuccess(statusCode, content);
                                        final BaseStatu baseStatu = BaseStatu.parseJson(content);
                                        if (baseStatu.getStatus() == 1) {
                                            // msg is the same object the long-click handler took
                                            // from mDatas, so this drops that row from the list.
                                            mDatas.remove(msg);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            // When tokenError handles the status the method
                                            // returns at once, before the toast and the view
                                            // refresh.
                                            if (EnvUtil.tokenError(MsgofCommentActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) return;
                                            ToastUtils.show(ThreeUOLApplication.context,  baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                        isDeleting = false;
                                        // Deleting the last row leaves an empty list, which
                                        // switches the screen to the no-data hint.
                                        showOrHideExceptionView();
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        super.onFailure(error, content);
                                        isDeleting = false;
                                        ToastUtils.show(ThreeUOLApplication.context,
                                                ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                                    }
                                });


                    }
                });
    }

    @Override
    protected void setListener() {

        mImgBtnBack.setOnClickListener(this);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // List positions run one ahead of mDatas indexes (position 1 is index 0). An
                    // out-of-range position throws, the catch logs it, and no dialog appears.
                    final MdComment msg = mDatas.get(position - 1);
                    createDelDialog("是否删除该消息", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so the item click listener does not fire
                // for the same touch.
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MdComment clickmsg =  mDatas.get(position - 1);
                    // Zeroing the unread count locally greys the title and hides the badge without
                    // reloading the list.
                    clickmsg.setUnreadNum(0);
                    mAdapter.notifyDataSetChanged();

                    Bundle bundle = null;
                    bundle = new Bundle();
                    bundle.putString("title", clickmsg.getTitle());
                    bundle.putInt("courseId", clickmsg.getCourseId());
                    bundle.putInt("userId", clickmsg.getComUserId());
                    // Opens the thread for this course and commenter with request code 0; the
                    // commenter's id is passed under the key "userId".
                    IntentUtils.startActivityForResult(MsgofCommentActivity.this, CommentListNewActivity.class, bundle, 0);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mListView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }

            @Override
            public void onLoadMore() {
                refreshData(true);
            }
        });

        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks hide the progress bar again through showOrHideExceptionView.
                mProgressBar.setVisibility(View.VISIBLE);
                RequestParams params = new RequestParams();
                params.put("type", 2);
                AsyncDownloadUtils.getJsonByPost(UserInterface.SET_MSG_ALL_READ, params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // The reply body is not parsed: any success callback zeroes every loaded
                        // unread count locally.
                        if (mDatas != null && mDatas.size() > 0){
                            for (MdComment msg: mDatas){
                                msg.setUnreadNum(0);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showOrHideExceptionView();
                    }
                });
            }
        });

        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Tapping the hint view retries from the first page.
                refreshData(false);
            }
        });
    }

    private void clickMsgType(final MdComment clickitem) {
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        mTvRight.setText(getString(R.string.mark_all_as_read));

        // The loading hint stays up until a reply reaches showOrHideExceptionView.
        mExceptionManager.showFirstLoadingList();
        refreshData(false);
    }

    /**
     * Pages are zero-based on the wire. Only a successful reply sets pageNo, so this initial 1
     * only matters if load-more fires before the first one.
     */
    int pageNo = 1;
    /**
     * Zero until the first reply, so a load-more before then sees pageNo 1 >= -1 and stops without
     * a request.
     */
    int totalPage = 0;
    /**
     * A refresh always asks for page 0 and re-enables load-more. A load-more asks for pageNo + 1
     * unless pageNo is already the last zero-based page: with totalPage 3, pageNo 1 requests page
     * 2, while pageNo 2 hides the progress bar and returns. The page size is fixed at 10.
     */
    private void refreshData(boolean isLoadMore) {
        RequestParams requestParams = new RequestParams();
        int index = pageNo;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            index = pageNo + 1;

        } else {
            index = 0;
            mListView.setPullLoadEnable(true);
        }
        requestParams.put("page", index);
        requestParams.put("size", 10);

        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MESSAGE_OF_COMMENT_LIST,
                requestParams, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // displayData must run before showOrHideExceptionView so the view choice
                        // sees the new list. Stopping both refresh and load-more ends whichever
                        // gesture started the request.
                        displayData(isLoadMore, content);
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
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
     * Creates mDatas even when the status is not 1, so after any parsed reply the screen shows the
     * no-data hint instead of no-network.
     */
    private void displayData(boolean isLoadMore, String json) {
        if (mDatas == null)
            mDatas = new ArrayList<>();
        MdResponse baseStatu = MdResponse.fromApi(json);
        if (1 == baseStatu.getStatus()) {
            try {
                // Missing fields default to page 1 and totalPage 1, and 1 >= 0 turns load-more
                // off.
                pageNo = baseStatu.getDataJson().optInt("page", 1);
                totalPage = baseStatu.getDataJson().optInt("totalPage", 1);
                // Turns load-more off on the last page, for example page 4 when totalPage is 5.
                if (pageNo >= totalPage - 1){
                    mListView.setPullLoadEnable(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                List<MdComment> data = AutoParseJsonUtils.parseJson2List(baseStatu.getDataList(), MdComment.class);
                if (data != null) {
                    // A refresh replaces the rows and a load-more appends them; a null parse
                    // leaves the list as it was.
                    if (!isLoadMore)
                        mDatas.clear();
                    mDatas.addAll(data);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Runs even when parsing threw, so the adapter is always given the current mDatas.
            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * Hides the progress bar and then chooses the view: null mDatas shows the no-network hint, an
     * empty list shows the no-data hint, and any rows show the list.
     */
    private void showOrHideExceptionView(){
        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mExceptionManager.showNoData();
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
