/*
 * Shows a paged list of mini-course videos for the smallClassId and title passed in the intent,
 * and opens the course detail screen for a tapped row. init sets up the adapter and calls
 * refreshData, which hides the list behind a loading view; pull-to-refresh, load-more and the
 * retry on the error view all go through loadData, which asks for pages of 10. displayData stores
 * the server's page and totalPage, which loadData then uses to pick the next page, and merges each
 * page into mDatas. showOrHideExceptionView then shows the list, an empty view or a no-network
 * view depending on mDatas.
 */
package com.obnelia.yuerdashi.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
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
 * 微课更多界面
 */
public class MiniCourseMoreActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private CommonAdapter<Video> mAdapter;
    private List<Video> mDatas;
    private HintViewManager mExceptionManager;
    /**
     * The last page loaded, counted from 0 and taken from the server's reply.
     */
    private int pageNo = 0;
    /**
     * Starts at 1, so load-more before the first reply finds pageNo 0 >= 0 and sends nothing.
     */
    private int totalPage = 1;
    private int smallClassId;//类型
    private String title;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_mini_course_more);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come before the data in list positions, so they are subtracted; taps
                // on a header give a negative index and are ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mDatas.get(index).getVideoId());
                    bundle.putString("title", mDatas.get(index).getTitle());
                    IntentUtils.startActivity(MiniCourseMoreActivity.this, WeCourseDetailActivity.class, bundle);
                }
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retrying from the error view runs a full refresh from page 0.
                refreshData();
            }
        });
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

    @Override
    protected void init() {
        smallClassId = getIntent().getIntExtra("smallClassId",0);
        title = getIntent().getStringExtra("title");
        mTvTitle.setText(title);
        mAdapter = new CommonAdapter<Video>(this, R.layout.listitem_production) {
            @Override
            protected void convert(ViewHolderHelper helper, Video item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_date, "发布时间：" + item.getPublicTime())
                        .setText(R.id.tv_play_num, TypeTransformUtil.parseInt2String(item.getPlayNum()))
                        .setText(R.id.tv_like, TypeTransformUtil.parseInt2String(item.getPraiseNum()))
                        .setText(R.id.tv_username, item.getExpertName())
                        .setText(R.id.tv_job, item.getPosition())
                        .setVisibility(R.id.divider, position == mAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE)
                        .loadImage(R.id.iv_image, item.getImage());
            }
        };

        mListView.setAdapter(mAdapter);
        refreshData();
    }


    private void refreshData() {
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * Refresh requests page 0 and re-enables load-more before sending. Load-more asks for pageNo
     * + 1 and does nothing once the last page is reached. For example, with totalPage 3 the pages
     * are 0, 1 and 2, and no request is made at pageNo 2.
     */
    private void loadData(final boolean isLoadMore) {
        int index;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                return;
            } else {
                index = pageNo + 1;
            }
        } else {
            index = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", index);
        params.put("size", 10);
        params.put("smallClassId", smallClassId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_MINI_COURSE_LIST, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Both indicators are stopped because either a refresh or a load-more may
                        // have started this request.
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        displayData(isLoadMore, content);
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

    private void displayData(boolean isLoadMore, String json) {
        // The list exists after the first reply of any status, so a null list in
        // showOrHideExceptionView means no reply has arrived yet.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            // Load-more is turned off at the last page, e.g. page 2 with totalPage 3; a later
            // refresh turns it on again.
            if (pageNo >= totalPage -1 ) {
                mListView.setPullLoadEnable(false);
            }
            try {
                List<Video> datas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Video.class);
                if (null != datas) {
                    // A refresh replaces the shown rows, while load-more appends the new page to
                    // them.
                    if (!isLoadMore) { //刷新时清除先前数据
                        mDatas.clear();
                    }
                    mDatas.addAll(datas);
                }
            } catch (JSONException e) {
                // If the list field cannot be read, the rows stay as they were even though pageNo
                // and totalPage have already been updated.
                e.printStackTrace();
            }
            mAdapter.setDatas(mDatas);
        }
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // Null means no reply arrived, empty means the server returned no items, and anything else
        // shows the list.
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
