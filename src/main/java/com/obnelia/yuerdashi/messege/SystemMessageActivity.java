/*
 * Shows a paged, pull-to-refresh list of system messages fetched from the server ten at a time,
 * and lets the user open one, delete one by long press, or mark all as read. The base activity's
 * hooks set the layout, find views and wire listeners, then init builds the adapter and starts the
 * first load through refreshData. loadData requests a page, displayData merges the reply into
 * mDatas and the paging counters, and showOrHideExceptionView chooses between the list, an empty
 * hint and a no-network hint after each network callback. Every handler shares mDatas, which stays
 * null until the first list reply with status 1.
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
import com.obnelia.yuerdashi.model2.Message;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 功能：提醒消息
 */
public class SystemMessageActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;

    private HintViewManager mExceptionManager;
    private CommonAdapter<Message> mAdapter;

    private List<Message> mDatas;
    /**
     * Zero-based page number as last reported by the server. totalPage starts at 1, so a load-more
     * before any reply is refused because 0 >= 1 - 1.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    private int type;

    /**
     * True while a delete request is in flight; a second confirmed delete in that time sends
     * nothing.
     */
    private boolean isDeleting=false;
    private TextView mTvRight;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_system_message);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this,null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply body is not inspected: any success callback marks every message
                // already in mDatas as read locally and redraws the list.
                mProgressBar.setVisibility(View.VISIBLE);
                RequestParams params = new RequestParams();
                params.put("type", 1);
                AsyncDownloadUtils.getJsonByPost(UserInterface.SET_MSG_ALL_READ, params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, String json) {
                        if(mDatas!=null&&mDatas.size()>0){
                            for(Message message:mDatas){
                                message.setRead(true);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                     showOrHideExceptionView();
                    }
                });
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list position is one more than the mDatas index. A bad index throws, is
                    // caught and printed, so the press does nothing. Returning true consumes the
                    // long press.
                    final Message clickmsg = mDatas.get(position-1);
                    createDelDialog("是否删除该消息?",clickmsg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry from the hint view reloads from page 0 with the full-screen loading hint.
                refreshData(false);
            }
        });
        //item监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Marked read locally before the detail screen opens, so the row is already
                    // grey when the user comes back. The Message travels as a Serializable under
                    // "msg".
                    final Message clickmsg = mDatas.get(position-1);
                    clickmsg.setRead(true);
                    mAdapter.notifyDataSetChanged();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("msg",clickmsg);
                    IntentUtils.startActivity(SystemMessageActivity.this,MsgDetailofSystem.class,bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //下拉，加载更多监听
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
    }

    private void createDelDialog(String title, final Message msg) {
        // The delete request is built only in the positive-button listener; cancel just closes the
        // dialog.
        AppDialogBuilder.showConfirmDialog2(SystemMessageActivity.this,"",title,getString(R.string.cancle),getString(R.string.sure), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(isDeleting){
                   //网络还没返回，此时不能再删第二次
                }else{
                    RequestParams params=new RequestParams();
                    params.put("messageStrId",msg.getMsgId());
                    isDeleting=true;
                    AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_SYSTEM_MSG,params,null,new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            // Status 1 means deleted. The same object is removed from mDatas, and
                            // showOrHideExceptionView below switches to the empty hint if it was
                            // the last one.
                            if (baseStatu.getStatus() == 1) {
                                mDatas.remove(msg);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // When tokenError reports the status as handled, the method
                                // returns at once, without the toast or the lines after it.
                                if (EnvUtil.tokenError(SystemMessageActivity.this,baseStatu.getStatus(),baseStatu.getMessage())) {
                                    return;
                                }
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            }
                            isDeleting=false;
                            showOrHideExceptionView();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // On network failure the list is left unchanged and only the flag is
                            // cleared.
                            isDeleting=false;
                            ToastUtils.show(ThreeUOLApplication.context,ThreeUOLApplication.context.getString(R.string.network_error),Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        // Title and type come from the launching intent; a missing type defaults to 0.
        type = getIntent().getIntExtra("type",0);
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mTvRight.setText(getString(R.string.mark_all_as_read));
        // Each row greys title and content once the message is read (black while unread) and
        // always hides the badge and unread views of the shared row layout.
        mAdapter = new CommonAdapter<Message>(this, R.layout.listitem_nim_recent_chat) {
            @Override
            protected void convert(ViewHolderHelper helper, Message item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.tv_time, item.getTime())
                        .setTextColor(R.id.tv_content,getResources().getColor(item.isRead()? R.color.gray_999999: R.color.color_black_333333))
                        .setTextColor(R.id.tv_title,getResources().getColor(!item.isRead()? R.color.color_black_333333: R.color.gray_999999))
                        .setVisibility(R.id.tv_red_buble, View.GONE)
                        .loadImage(R.id.iv_icon, item.getIconUrl())
                        .setVisibility(R.id.tv_unread, View.GONE);
            }


        };
        mListView.setAdapter(mAdapter);
        refreshData(false);
    }


    private void refreshData(boolean loadmore){
        // Only a full refresh shows the full-screen loading hint; a load-more keeps the list
        // visible.
        if(!loadmore)
            mExceptionManager.showFirstLoadingList();
        loadData(loadmore);
    }

    private void loadData(final boolean isLoadMore) {
        int targetPage = 0;
        if (isLoadMore) {
            // Example: totalPage 3 and pageNo 2 gives 2 >= 2, so no request is sent and only the
            // progress bar is hidden.
            if (pageNo >= totalPage - 1) {
                mProgressBar.setVisibility(View.GONE);
                return;
            }
            targetPage = pageNo + 1;
        } else {
            targetPage = 0;
            // A refresh turns load-more back on, because displayData may have disabled it on the
            // last page.
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", targetPage);
        params.put("size", 10);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_SYSTEM_MESSAGE_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int i, String json) {
                displayData(isLoadMore, json);
                // Both indicators are stopped on each reply, whichever gesture started the
                // request.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
            @Override
            public void onFailure(Throwable throwable, String s) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });

    }

    /**
     * Creates mDatas on the first reply even if the reply fails, which is what later shows the
     * empty hint instead of the no-network hint. Nothing changes unless status is 1.
     */
    private void displayData(boolean isLoadMore, String json) {
        if (mDatas == null) {
            mDatas = new ArrayList<Message>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // The server's page number replaces pageNo, so the next load-more asks for that page
            // plus one. Missing fields fall back to 0 and 1.
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            // Example: totalPage 3, page 2, so the list is on its last page and pull-to-load is
            // turned off.
            if(pageNo >= totalPage - 1){
                mListView.setPullLoadEnable(false);
            }
            try {
                // A reply without a "list" array throws JSONException, which is caught. mDatas
                // keeps its old contents, but the adapter is still given them.
                List<Message> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Message.class);
                if (data != null) {
                    // A refresh replaces the rows and a load-more appends them. A null parse
                    // result leaves mDatas untouched in both cases.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAdapter.setDatas(mDatas);
        }
    }
    /**
     * Always hides the progress bar. null means no list reply has succeeded yet and shows the
     * no-network hint. An empty list shows the no-data hint. Otherwise the list is shown.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if (mDatas != null && mDatas.size() <= 0) {
            mExceptionManager.showNoData();
            mListView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
