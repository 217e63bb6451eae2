/*
 * Shows a paged list of order messages in which a red bubble marks each unread one. init builds
 * the adapter and starts the first load. The pull listener sends refresh and load-more to
 * loadData, which posts the page request. displayData then updates pageNo, totalPage and mDatas
 * from the reply. Every request ends in showOrHideExceptionView, which chooses between the
 * no-network hint, the no-data hint and the list according to mDatas.
 */
package com.obnelia.yuerdashi.messege;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Message;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 订单消息
 * 
 */
public class OrderMessageActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle, mTvRight;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Null until a reply reaches displayData; showOrHideExceptionView treats null as a network
     * failure and an empty list as no data.
     */
    private List<Message> mDatas;
    private CommonAdapter<Message> mAdapter;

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

        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mListView.setPullAndRefreshListViewListener(mListener);

    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.order_message));
        mTvRight.setText(getString(R.string.mark_all_as_read));
        // The adapter is created here in init, after setListener has attached the pull listener;
        // the bubble is visible only while isRead() is false.
        mAdapter = new CommonAdapter<Message>(this, R.layout.listitem_message) {
            @Override
            protected void convert(ViewHolderHelper helper, Message item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.tv_time, item.getTime())
                        .setVisibility(R.id.tv_red_buble, item.isRead() ? View.GONE : View.VISIBLE);
            }
        };

        mListView.setAdapter(mAdapter);

        refreshData();
    }

    /**
     * Shows the first-load hint and then fetches page 0; pull-to-refresh calls loadData directly
     * and leaves the current view in place.
     */
    private void refreshData() {
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * Starting at page 0 of 1 makes a load-more before any reply see 0 >= 0 and return without a
     * request.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    /**
     * A refresh asks for page 0 and re-enables load-more. A load-more asks for pageNo + 1 unless
     * pageNo is the last zero-based page: with totalPage 2, pageNo 0 requests page 1, while pageNo
     * 1 returns.
     */
    private void loadData(boolean isLoadMore) {
        int index = pageNo;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                return;
            }
            index = pageNo + 1;

        } else {
            index = 0;
            mListView.setPullLoadEnable(true);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("page", index);
        requestParams.put("size", 10);//10 is the pageSize

        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_ORDER_MESSAGE_LIST, requestParams, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // displayData runs first so the view choice below sees the updated list;
                        // both stop calls cover either gesture.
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

    PullToRefreshListView.PullAndRefreshListViewListener mListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    private void displayData(boolean isLoadMore, String json) {
        // Created even when the status is not 1, so any parsed reply moves the screen off the
        // no-network hint.
        if (mDatas == null)
            mDatas = new ArrayList<>();

        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // Missing fields default to page 0 and totalPage 1, which turns load-more off.
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // Rows come from the "list" array inside data. If the array is missing, a
                // JSONException is thrown, logged, and mDatas is left unchanged.
                List<Message> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
                        .getJSONArray("list").toString(), Message.class);
                if (data != null) {
                    // A refresh replaces the rows and a load-more appends them.
                    if (!isLoadMore)
                        mDatas.clear();
                    mDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even after a parse failure, so the adapter always holds the current mDatas.
            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * Hides the progress bar, then shows the no-network hint for null mDatas, the no-data hint for
     * an empty list, or the list itself.
     */
    private void showOrHideExceptionView() {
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

}
