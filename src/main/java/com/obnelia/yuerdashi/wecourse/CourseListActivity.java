/*
 * Shows a paged list of courses of one type, fetched ten at a time from the course-list endpoint,
 * and opens CourseDetailsActivity for a tapped row. onResume starts the first load. Pull-down
 * refresh, pull-up load-more and the hint view's retry tap all go through loadData, whose response
 * handler passes the JSON to displayData and then calls showOrHideExceptionView. pageNo and
 * totalPage come from the last successful response and decide whether load-more sends a request
 * and whether pull-up stays enabled. mDatas stays null until the first successful response, and
 * that null is what selects the no-network hint.
 */
package com.obnelia.yuerdashi.wecourse;

import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.AbsListView;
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
import com.obnelia.yuerdashi.model2.Auditorium2;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 课程列表
 */
public class CourseListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private List<Auditorium2> mDatas;
    private CommonAdapter<Auditorium2> mAdapter;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;
    /**
     * Sent as the "type" request parameter. It is read from the intent extra "type" with 1 as the
     * default, and a value of 2 makes onResume refresh again each time the screen comes back.
     */
    private int mType;  // 课程类型
    /**
     * Zero-based index of the last loaded page, stored as the response "page" minus one; load-more
     * requests pageNo + 1.
     */
    private int pageNo = 0;
    /**
     * Page count from the last successful response; load-more sends nothing once pageNo reaches
     * totalPage - 1.
     */
    private int totalPage = 1;

    /**
     * True until the first onResume, so only that first resume shows the loading hint and loads
     * from scratch.
     */
    private boolean isFirst = true;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list);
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
                // Positions also count header rows, including the 30-pixel Space added in init, so
                // the header count is taken off to get an mDatas index. A negative index means a
                // header was tapped, and nothing opens.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Bundle bundle = new Bundle();
                    // CourseDetailsActivity receives the course id, url and title under the keys
                    // "id", "url" and "title".
                    bundle.putInt("id", mDatas.get(index).getCourseId());
                    bundle.putString("url", mDatas.get(index).getCourseUrl());
                    bundle.putString("title", mDatas.get(index).getCourseTitle());
                    IntentUtils.startActivity(CourseListActivity.this, CourseDetailsActivity.class, bundle);
                }
            }
        });
        // A retry from the hint view shows the first-load hint again and reloads page 0.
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

        mTvTitle.setText(getString(R.string.course_list));
        mType = getIntent().getIntExtra("type", 1);

        // Binds one Auditorium2 to each row of listitem_course_type: title, expert, position,
        // hospital, price tag, watch count and course icon.
        mAdapter = new CommonAdapter<Auditorium2>(this, R.layout.listitem_course_type) {
            @Override
            protected void convert(ViewHolderHelper helper, Auditorium2 item, int position) {
                helper.setText(R.id.tv_title, item.getCourseTitle());
                helper.setText(R.id.tv_username, item.getExpertName());
                helper.setText(R.id.tv_job, item.getPosition());
                helper.setText(R.id.tv_hospital, item.getHospital());

                // Each branch sets the visibility of tv_second_tips itself, so neither branch
                // depends on the state the view starts in. Free courses show "免费" in blue with the
                // second view hidden.
                if (item.isFree()) {
                    helper.setVisibility(R.id.tv_second_tips, View.GONE);
                    helper.setText(R.id.tv_tips, "免费");
                    helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.blue_39e296));
                } else {
                    // Paid courses show the current price in red in tv_tips and the original price
                    // in tv_second_tips through setTextByFlag.
                    helper.setText(R.id.tv_tips, "￥" + item.getCurrPrice());
                    helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.red_da6c4e));
                    helper.setTextByFlag(R.id.tv_second_tips, "￥" + item.getOrigPrice());
                    helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
                }

                // Counts above 10000 are divided by 10000 using integer division, with the unit
                // "万" added to the text. For example, 25000 shows as "2万人观看".
                helper.setText(R.id.tv_viewcount,
                        (item.getWatchNum() > 10000 ?
                                item.getWatchNum() / 10000 + "万" : String.valueOf(item.getWatchNum())) + "人观看");
                helper.loadImage(R.id.iv_image, item.getCourseIcon());
            }
        };
        AbsListView.LayoutParams params;
        // A blank header above the first row. AbsListView.LayoutParams sizes are in pixels, so the
        // 30 is not scaled for screen density.
        Space space = new Space(this);
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30);
        space.setLayoutParams(params);
        // The header is added before setAdapter, because ListView on older Android releases
        // rejects headers added after an adapter is set.
        mListView.addHeaderView(space);

        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume does a full load with the loading hint. Later resumes for type 2 jump
        // to the top and ask the list to show its header and refresh; other types keep what is
        // already shown.
        if (isFirst) {
            refreshData();
            isFirst = false;
        } else {
            if(2 == mType){
                mListView.setSelection(0);
                mListView.showHeaderAndRefresh();
            }
        }
    }

    private void refreshData(){
        // The first-load hint is shown before the request starts; showOrHideExceptionView replaces
        // it when the request ends.
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        if (isLoadMore) {
            // Load-more stops here once the last page is loaded. Example: pageNo 2 and totalPage 3
            // gives 2 >= 2, so nothing is requested.
            if (pageNo >= totalPage - 1) {
                return;
            }
        } else {
            // A refresh asks for page 0 again and turns pull-up loading back on, since an earlier
            // load may have turned it off.
            mListView.setPullLoadEnable(true);
        }

        RequestParams params = new RequestParams();
        // A refresh always asks for page 0; load-more asks for the page after pageNo.
        params.put("page", isLoadMore ? pageNo + 1 : 0);
        params.put("size", 10);
        params.put("type", mType);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COURSE_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // displayData runs before the indicators stop and before the hint views update, so
                // showOrHideExceptionView sees the new rows.
                displayData(isLoadMore, content);

                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mDatas is left alone: rows already loaded stay, and if nothing has
                // ever loaded it is still null, which shows the no-network hint.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();

                showOrHideExceptionView();

            }
        });
    }

    private void displayData(boolean isLoadMore, String json){
        // The list is created on the first successful response even when its status is not 1. From
        // then on a failed request shows the no-data hint or the old rows instead of the
        // no-network hint.
        if(mDatas == null){
            mDatas = new ArrayList<>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // The response "page" is stored minus one. Example: page 3 with totalPage 3 gives
            // pageNo 2, and 2 >= 3 - 1 turns pull-up loading off.
            pageNo = baseStatu.getData().optInt("page", 0) - 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // If the list cannot be parsed, mDatas keeps its old rows while pageNo and
                // totalPage already hold the new response's values.
                List<Auditorium2> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
                        .getJSONArray("list").toString(), Auditorium2.class);
                if (data != null) {
                    // A refresh drops the old rows only when the parsed list is not null;
                    // load-more appends to them.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //更新UI界面
            mAdapter.setDatas(mDatas);
        }
    }

    private void showOrHideExceptionView() {
        // The progress bar is hidden after every request, whether it succeeded or failed.
        mProgressBar.setVisibility(View.GONE);

        // Three states. A null mDatas means no response has succeeded yet and shows the no-network
        // hint. An empty list shows the no-data hint. Otherwise the list is shown and the hint is
        // hidden.
        if (mDatas == null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else {
            if (mDatas.size() <= 0) {
                mExceptionManager.showNoData();
                mListView.setVisibility(View.GONE);
            } else {
                mExceptionManager.hide();
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
    //数据加载
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        /**
         * 下拉刷新事件回调
         */
        @Override
        public void onRefresh() {
            loadData(false);
        }

        /**
         * 上拉加载事件回调
         */
        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
        }
    }
}
