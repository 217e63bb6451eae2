/*
 * Queries the IM service's recent sessions on every resume, on pull-to-refresh and on a retry tap.
 * Each answer refills the shared mDatas list, which the adapter renders with ChatViewHolder rows.
 * showOrHideExceptionView then picks the no-network, no-message or list view from the loaded flag
 * and the list size. Tapping a person-to-person row clears that session's unread count and opens
 * ChatActivity with the contact id, the display name and the order id read by the row's holder.
 */
package com.obnelia.yuerdashi.messege;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nim.uikit.recent.viewholder.RecentContactAdapter;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.nim.extension.SnapChatAttachment;
import com.obnelia.yuerdashi.nim.extension.StickerAttachment;
import com.obnelia.yuerdashi.nim.utils.ChatViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表：云信最近会话，点击进入该会话的咨询聊天
 */
public class NimRecentChatActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    private RecentContactAdapter mAdapter;
    /**
     * The adapter gets this same instance, so refreshes change it in place rather than replacing
     * it.
     */
    private final List<RecentContact> mDatas = new ArrayList<RecentContact>();
    /** False until the first answer of the IM service has been shown. */
    private boolean loaded = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_nim_recent_chat);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header comes before the rows.
                int index = position - mListView.getHeaderViewsCount();
                // Positions outside the data rows are ignored.
                if (index < 0 || index >= mDatas.size()) {
                    return;
                }
                // The row holder has read the order id out of the last message of the session.
                int orderId = 0;
                // A row without a ChatViewHolder tag opens the chat with order id 0.
                if (view.getTag() instanceof ChatViewHolder) {
                    orderId = ((ChatViewHolder) view.getTag()).getOrderId();
                }
                openChat(mDatas.get(index), orderId);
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

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getIntent().getStringExtra("title"));
        // All sessions come in one answer, so there is nothing more to load.
        mListView.setPullLoadEnable(false);
        // Tip messages get no digest. Sticker and burn-after-reading attachments get fixed labels,
        // and other attachment types return null.
        mAdapter = new RecentContactAdapter(mDatas, new RecentContactsCallback() {
            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                return null;
            }

            @Override
            public String getDigestOfAttachment(MsgAttachment attachment) {
                if (attachment instanceof StickerAttachment) {
                    return "[贴图]";
                }
                if (attachment instanceof SnapChatAttachment) {
                    return "[阅后即焚]";
                }
                return null;
            }
        }, ChatViewHolder.class);
        mListView.setAdapter(mAdapter);
        // The first-loading state stays until the first query answers.
        mExceptionManager.showFirstLoadingList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded here rather than in init, so unread counts and previews are current again after
        // coming back from a chat.
        refreshData();
    }

    /**
     * 读取最近会话
     */
    private void refreshData() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        // Runs on every answer, success or failure, so the pull header always
                        // stops refreshing.
                        mListView.stopRefresh(true);
                        // A failed query keeps the rows shown before.
                        if (recents != null) {
                            // Once set, the flag stays true, so a later failure still shows the
                            // list rather than the no-network view.
                            loaded = true;
                            mDatas.clear();
                            mDatas.addAll(recents);
                            mAdapter.notifyDataSetChanged();
                        }
                        showOrHideExceptionView();
                    }
                });
    }

    /**
     * 进入会话：清除该会话的未读数，由 ChatActivity 登录云信后打开聊天
     */
    private void openChat(RecentContact recent, int orderId) {
        // The consult chat is person to person only.
        if (recent.getSessionType() != SessionTypeEnum.P2P) {
            return;
        }
        // The unread count is cleared before the chat opens, so the list shows no badge for this
        // session on return.
        NIMClient.getService(MsgService.class).clearUnreadCount(recent.getContactId(), recent.getSessionType());
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", orderId);
        bundle.putString(ChatActivity.KEY_CHAT_USER, recent.getContactId());
        bundle.putString(ChatActivity.KEY_CHAT_USER_NAME,
                UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
        IntentUtils.startActivity(this, ChatActivity.class, bundle);
    }

    private void showOrHideExceptionView() {
        // Any answer, even a failed one, ends the progress bar.
        mProgressBar.setVisibility(View.GONE);
        // The checks run in this order: a first query that fails shows no-network, a successful
        // query with zero sessions shows no-message, and any sessions show the list.
        if (!loaded) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mExceptionManager.showNoMessage();
            mListView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
