/*
 * Shows a paged list of one expert's works, fetched 20 at a time, and opens the detail screen for
 * a tapped item. The overridden setup hooks find the views and attach listeners, and init builds
 * the adapter and starts the first load. loadData posts the page request. Its callbacks feed
 * displayData, which parses the reply into mDatas and updates pageNo and totalPage. They then call
 * showOrHideExceptionView, which picks the list, empty or no-network view. Pull-to-refresh,
 * load-more and the retry hint all go through loadData.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 所有作品
 */
public class ProductionActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private CommonAdapter<Video> mAdapter;
    private List<Video> mDatas;
    private HintViewManager mExceptionManager;
    /**
     * Sent as expertId with every page request.
     */
    private int mExpertId;

    /**
     * Zero-based index of the last page the server reported, and its page count. Before any reply,
     * 0 and 1 make the load-more check return at once, so only a refresh can start paging.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_production);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) this.findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView) this.findViewById(R.id.lv_production);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count list header views, so with one header the first item sits at
                // position 1 and maps to index 0. A tap on a header gives a negative index and is
                // ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mDatas.get(index).getVideoId());
                    bundle.putString("title", mDatas.get(index).getTitle());
                    IntentUtils.startActivity(ProductionActivity.this, WeCourseDetailActivity.class, bundle);
                }
            }
        });
        // Retry goes through refreshData so the full-page loading hint shows again before
        // reloading.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("所有作品");

        // Defaults to 0 when the intent has no "id" extra.
        mExpertId = getIntent().getIntExtra("id", 0);

        // mDatas is still null here; displayData creates it and hands it to the adapter with
        // setDatas once a reply arrives.
        mAdapter = new CommonAdapter<Video>(this, R.layout.listitem_video, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Video item, int position) {
                if (item != null) {
                    helper.setText(R.id.tv_title, item.getTitle())
                            .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getReadingCount()))
                            .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getPraiseCount()))
                            .loadImage(R.id.iv_image, item.getThumbnails());
                }
            }
        };
        mListView.setAdapter(mAdapter);


        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Only the first load and the retry show the full-page loading hint; pull-to-refresh calls
        // loadData directly.
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * 加载数据
     *
     * @param isLoadMore 是否是加载更多
     */
    private void loadData(final boolean isLoadMore) {
        int targetPage;
        if (isLoadMore) {
            // Example: after page 2 of totalPage 3 has arrived, 2 >= 2, so no request is made.
            if (pageNo >= totalPage - 1) {
                return;
            }
            // the current page is only updated from the server response
            targetPage = pageNo + 1;
        } else {
            // A refresh always requests page 0 and re-enables load-more, which the last-page
            // check in displayData may have switched off.
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        // Pages are zero-based and hold 20 items.
        params.put("page", String.valueOf(targetPage));
        params.put("size", "20");
        params.put("expertId", String.valueOf(mExpertId));
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_WORKS_LIST, params, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Parsing runs before the view choice, so showOrHideExceptionView sees the
                        // new mDatas.
                        displayData(isLoadMore, content);
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On failure mDatas stays null if no page has ever arrived, which shows
                        // the no-network view; after an earlier success the old list is kept.
                        // Refresh and load-more are stopped here as well.
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param isLoadMore 是否加载更多
     * @param json       json数据
     */
    private void displayData(boolean isLoadMore, String json) {
        // Because the list is created even for a non-success status, any parsed reply turns the
        // no-network view into the no-data view.
        if (mDatas == null) {
            mDatas = new ArrayList<Video>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Status 1 is the only success; any other status leaves pageNo, totalPage and the items
        // unchanged.
        if (1 == baseStatu.getStatus()) {
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            // Example: page 0 with totalPage 1 turns load-more off at once, while page 0 of 3
            // keeps it on.
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                // A missing or non-array "list" throws JSONException and keeps the current items;
                // the adapter is still given mDatas below.
                List<Video> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Video.class);
                if (data != null) {
                    // A refresh replaces the items, and a load-more appends the new page to them.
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
     * 显示或隐藏异常页面
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // null means no reply has ever been parsed; an empty list means replies came but held no
        // items.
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

    /**
     * Unlike the retry hint, pull-to-refresh skips the full-page loading state.
     */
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume and pause of this screen to the Umeng analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
