/*
 * Shows a paged, pull-to-refresh list of one organisation's courses; tapping a row opens
 * OrgCourseDetailsActivity with that course's id. A refresh requests page 0 and replaces the list,
 * while load-more requests the next page and appends to it. loadData reads pageNo and totalPage to
 * decide whether another page exists, and displayData writes both from each successful reply.
 * mDatas stays null until the first successful response, and showOrHideExceptionView uses that to
 * tell "never loaded" apart from "loaded but empty".
 */
package com.obnelia.yuerdashi.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Course;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 全部课程
 */
public class OrgCourseListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;

    private CommonAdapter<Course> mAdapter;
    /**
     * Read from the "id" intent extra, defaulting to 0, and sent with every page request.
     */
    private int mOrganizationId;
    /**
     * Set from the reply's "page" value minus 1; the next load-more requests pageNo + 1.
     */
    private int pageNo = 0;
    /**
     * Starts at 1, so before any reply only page 0 counts as available.
     */
    private int totalPage = 1;
    private List<Course> mDatas;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_org_course_list);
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
        mImgBtnBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows give a negative position and are ignored. The remaining positions
                // index straight into mDatas.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", mDatas.get(pos).getCourseId());
                    IntentUtils.startActivity(OrgCourseListActivity.this, OrgCourseDetailsActivity.class, bundle);
                }
            }
        });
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
        mTvTitle.setText(getString(R.string.all_course));
        mOrganizationId = getIntent().getIntExtra("id", 0);
        mAdapter = new CommonAdapter<Course>(OrgCourseListActivity.this, R.layout.listitem_course) {
            @Override
            protected void convert(ViewHolderHelper helper, Course item, int position) {
                helper.setText(R.id.tv_title, item.getCourseName())
                        .setText(R.id.tv_date, "上课日期：" + item.getDate())
                        .setText(R.id.tv_discount, "￥" + item.getDiscount())
                        .loadImage(R.id.iv_image, item.getCourseIcon());

                TextView tvPrice = (TextView) helper.getView(R.id.tv_price);
                if (item.getDiscount() >= item.getPrice()) {
                    tvPrice.setVisibility(View.GONE);
                } else {
                    tvPrice.setText("￥" + item.getPrice());
                    tvPrice.getPaint().setAntiAlias(true);
                    tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tvPrice.setVisibility(View.VISIBLE);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        // The first page is requested as soon as the adapter is attached.
        refreshData();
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
     * 刷新数据
     */
    private void refreshData() {
        // Shows the full loading view, then requests page 0 as a refresh.
        mExceptionManager.showFirstLoadingList();
        loadData(false);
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

    private void loadData(final boolean isLoadMore) {
        int curPage;
        if (isLoadMore) {
            // Load-more stops once the last page is loaded. With totalPage 3 and pageNo 2, 2 >= 2,
            // so no request is made.
            if (pageNo >= totalPage - 1) {
                return;
            }
            curPage = pageNo + 1;
        } else {
            // A refresh requests page 0 and turns load-more back on, because it may have been
            // disabled once the last page was reached.
            curPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", curPage);
        // Pages are requested ten items at a time.
        params.put("size", 10);
        params.put("organizationId", mOrganizationId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_ORG_COURSE_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                displayData(isLoadMore, content);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the list and load-more spinners are stopped, and if nothing
                // has ever loaded, mDatas is still null, so the no-network view is shown.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 展示数据
     */
    private void displayData(boolean isLoadMore, String json) {
        // The list is created on any successful HTTP reply, even one whose status is not 1. After
        // that, an empty result shows the no-data view instead of no-network.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // With a reply of page 2 and totalPage 2, pageNo becomes 1. Since 1 >= 1, load-more is
            // disabled.
            pageNo = baseStatu.getData().optInt("page", 0) - 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                // A refresh clears the old rows before adding the new ones, and load-more appends.
                // If "list" is missing, the JSONException leaves mDatas unchanged, but the adapter
                // is still given it.
                List<Course> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Course.class);
                if (data != null) {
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
     * 展示或隐藏异常view
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // Null means no reply has succeeded yet and shows no-network; an empty list shows no-data;
        // anything else shows the list.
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
