package com.obnelia.yuerdashi.messege;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.MdMsgCenter;
import com.obnelia.yuerdashi.model2.MdResponse;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MsgCenterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private List<MdMsgCenter> mDatas;
    private CommonAdapter<MdMsgCenter> mAdapter;
    private HintViewManager mExceptionManager;
    private LinearLayout ll_loading;
    private ProgressBar mProgressBar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_message_center);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        mAdapter = new CommonAdapter<MdMsgCenter>(this, R.layout.listitem_nim_recent_chat) {

            @Override
            protected void convert(ViewHolderHelper helper, MdMsgCenter item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_content, item.getMessage()).setText(R.id.tv_time, item.getTime())
                        .setVisibility(R.id.tv_red_buble, View.GONE)
                        .loadImage(R.id.iv_icon, item.getIconUrl())
                        .setVisibility(R.id.tv_unread, item.getUnReadCount() > 0 ? View.VISIBLE : View.GONE)
                        .setText(R.id.tv_unread, item.getUnReadCount() > 99 ? "..." : "" + item.getUnReadCount());
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retrying from the error view shows the loading state again before it requests
                // the data.
                mExceptionManager.showFirstLoadingList();
                refreshData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position is offset by one, presumably for a header row in the
                    // pull-to-refresh list; any failed lookup, including a click before data
                    // arrives while mDatas is still null, is caught and ignored.
                    MdMsgCenter clickitem = mDatas.get(position - 1);
                    clickMsgType(clickitem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    // 根据类型分别跳转到不同的界面
    private void clickMsgType(MdMsgCenter clickitem) {
        Bundle bundle = new Bundle();
        bundle.putString("title", clickitem.getTitle());
        bundle.putInt("type", clickitem.getMessageType());
        // Types other than 1, 2 and 3 open nothing. The title and type are passed along for the
        // target screen.
        switch (clickitem.getMessageType()) {
            case 1:
                // 进入聊天列表
                IntentUtils.startActivity(this, NimRecentChatActivity.class, bundle);
                break;
            case 2:
                // 进入评论消息
                IntentUtils.startActivity(this, MsgofCommentActivity.class, bundle);
                break;
            case 3:
                // 系统消息列表
                IntentUtils.startActivity(this, SystemMessageActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.message));
        ll_loading.setVisibility(View.VISIBLE);
        mExceptionManager.showFirstLoadingList();
        refreshData();
    }

    /**
     * 获取网络数据
     */
    private void refreshData() {
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MESSAGE_CENTER_LIST, null,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        displayData(content);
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

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume so unread counts and previews stay current after
        // returning from a chat. On first launch this runs together with the request made in init.
        refreshData();
    }

    /**
     * 显示消息列表
     */
    private void displayData(String json) {
        // The list is created on the first successful response, so a null mDatas later means no
        // response has ever been parsed. showOrHideExceptionView reads that as the no-network
        // state.
        if (mDatas == null) {
            mDatas = new ArrayList<MdMsgCenter>();
        }
        MdResponse baseStatu = MdResponse.fromApi(json);
        // Only status 1 replaces the list contents. Any other status leaves the earlier list as it
        // is.
        if (1 == baseStatu.getStatus()) {
            // The message center always returns a single page, so load-more stays disabled.
            mListView.setPullLoadEnable(false);
            try {
                List<MdMsgCenter> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData(), MdMsgCenter.class);
                if (data != null) {
                    for (MdMsgCenter item : data) {
                        try {
                            // The total unread count for chat is read fresh for every item, but
                            // only the first item with message type 1 receives it; the loop stops
                            // after that item.
                            int unreadNim = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                            if (item.getMessageType() != 1) {
                                continue;
                            }
                            item.setUnReadCount(unreadNim);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is cleared only when parsing returns a non-null list. A parse
                    // failure keeps the previous entries on screen.
                    mDatas.clear();
                    mDatas.addAll(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter.setDatas(mDatas);
            NIMClient.getService(MsgService.class).queryRecentContacts()
                    .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> recents, Throwable e) {
                            // This callback runs after the list has already been handed to the
                            // adapter, so it changes the items in place and must call
                            // notifyDataSetChanged to redraw them.
                            if (recents == null || recents.size() == 0) {
                                for (MdMsgCenter item : mDatas) {
                                    if (item.getMessageType() == 1) {
                                        item.setMessage("暂无消息");
                                        item.setTime("");
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                String content = "暂无消息";
                                String time = "";
                                // The first recent contact gives a fallback preview. The loop then
                                // keeps going until it finds the first contact with unread
                                // messages, which overrides that fallback.
                                boolean setFirst = false;
                                for (RecentContact item : recents) {
                                    if (!setFirst) {
                                        // Reminder messages are shown as "[通知]" and are not cut at
                                        // the marker.
                                        if (item.getContent().equals("[提醒消息]")) {
                                            content = "[通知]";
                                        } else {
                                            // The preview keeps only the text before the last
                                            // "&#$#&" marker; a text without it shows whole.
                                            content = cutOrderMark(item.getContent());
                                        }
                                        time = TimeUtil.getTimeShowString(item.getTime(), true);
                                        setFirst = true;
                                    }
                                    if (item.getUnreadCount() <= 0) {
                                        continue;
                                    }
                                    if (item.getContent().equals("[提醒消息]")) {
                                        content = "[通知]";
                                    } else {
                                        content = cutOrderMark(item.getContent());
                                    }
                                    time = TimeUtil.getTimeShowString(item.getTime(), true);
                                    break;
                                }
                                for (MdMsgCenter item : mDatas) {
                                    if (item.getMessageType() == 1) {
                                        item.setMessage(content);
                                        item.setTime(time);
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private static String cutOrderMark(String content) {
        int mark = content.lastIndexOf("&#$#&");
        return mark >= 0 ? content.substring(0, mark) : content;
    }

    /**
     * 显示或隐藏异常View
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        // The loading indicators are hidden in every case. The list itself is shown only when at
        // least one entry exists.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
