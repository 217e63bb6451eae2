/*
 * Shows a paged, pull-to-refresh list of course collections, requested ten per page through
 * AsyncDownloadUtils.getJsonByPost, and opens CourseCollectionH5activity with the tapped item's id
 * and url. The first onResume runs refreshData, which shows the full loading hint and calls
 * loadData(false). Later resumes scroll to the top and start the list's own refresh display
 * instead. Pull and load-more gestures reach loadData through pullAndRefreshListViewListener. Each
 * reply goes through displayData, which updates pageNo, totalPage and mDatas and rebinds the
 * adapter, and then showOrHideExceptionView chooses between the hint views and the list.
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
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.CourseCollection2;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 课程合集列表
 *
 */

public class CourseCollectionListActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private CommonAdapter<CourseCollection2> mAdapter;
    /**
     * Stays null until the first successful response, so showOrHideExceptionView can tell a screen
     * that never loaded (no-network hint) apart from one that loaded nothing (no-data hint).
     */
    private List<CourseCollection2> mDatas ;
    private HintViewManager mExceptionManager;
    /**
     * Zero-based index of the last page loaded. totalPage starts at 1 so that 0 >= 1 - 1 holds,
     * and load-more therefore requests nothing before the first response arrives.
     */
    private int pageNo = 0;
    private int totalPage = 1;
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The Space added in init is a header, so raw positions are shifted by the header
                // count. With one header, tapping the first row gives i = 1 and position 0, while
                // tapping the header gives -1, which is ignored.
                int position = i - mListView.getHeaderViewsCount();
                if (position >= 0){
                    Bundle bundle = new Bundle();
                    Logs.v("wztest", "clickid"+i);
                    bundle.putInt("id",mDatas.get(position).getPackageId());
                    bundle.putString("url",mDatas.get(position).getPackageUrl());
                    IntentUtils.startActivity(CourseCollectionListActivity.this,CourseCollectionH5activity.class,bundle);
                }
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry from the hint view repeats the full refresh from page 0, with the loading
                // hint shown again.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.course_collection_list));
        mAdapter = new CommonAdapter<CourseCollection2>(this, R.layout.listitem_course_type) {
            @Override
            protected void convert(ViewHolderHelper helper, CourseCollection2 item, final int position) {

                helper.setText(R.id.tv_title, item.getPackageName());
                helper.setText(R.id.tv_tips, "￥"+item.getPrice());
                helper.setTextColor(R.id.tv_tips,getResources().getColor(R.color.red_da6c4e));
                helper.setTextByFlag(R.id.tv_second_tips, "￥" + item.getOrigPrice());
                helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
                // Counts above 10000 are shown as whole ten-thousands with the unit "万" and the
                // remainder dropped, e.g. 25300 becomes 2万; counts up to 10000 are shown as they are.
                helper.setText(R.id.tv_viewcount, (item.getWatchNum() > 10000 ? item.getWatchNum() / 10000 + "万" : String.valueOf(item.getWatchNum()))+ "人观看");

                helper.loadImage(R.id.iv_image, item.getImageUrl());
            }
        };
        // Adds a blank 30-pixel header above the first row (AbsListView.LayoutParams sizes are in
        // pixels). It is added before setAdapter, which ListView requires on older platform
        // versions.
        Space mSpace = new Space(CourseCollectionListActivity.this);
        AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,30);
        mSpace.setLayoutParams(layoutParams);
        mListView.addHeaderView(mSpace);
        mListView.setAdapter(mAdapter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            refreshData();
            isFirst = false;
        }else{//第一次进入时不显示下拉刷新效果
            // Later resumes show the list's own refresh at the top instead of the full-screen hint
            // that refreshData shows.
            mListView.setSelection(0);
            mListView.showHeaderAndRefresh();
        }
    }
    private void refreshData() {
        mExceptionManager.showFirstLoadingList();
        loadData(false);

    }
    /**
     * 加载数据
     * @param isLoadMore
     */
    private void loadData(final boolean isLoadMore) {
       int newPage =0;
        if (isLoadMore) {
            // Load-more stops at the last page. With totalPage = 3, pageNo = 0 requests page 1,
            // while pageNo = 2 returns here without a request, so stopLoadMore is not called on
            // this path.
            if (pageNo >= totalPage - 1) {
                return;
            }else {
                newPage = pageNo + 1;
            }

        }else {
            // A refresh requests page 0 and turns load-more back on, since it may have been
            // switched off when the last page was reached.
            newPage = 0;
            mListView.setPullLoadEnable(true);
        }

        final RequestParams params = new RequestParams();
        // Pages are requested zero-based with ten items each. displayData converts the response's
        // page back to the same zero-based index.
        params.put("page", newPage);
        params.put("size", 10);

        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_COURSE_COLLECTION_LIST,params,null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // displayData runs first, so mDatas and the list are current before the indicators
                // stop and the hint view is chosen.
                displayData(isLoadMore,content);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mDatas is left as it was. Rows from an earlier success stay visible,
                // and only a screen that never loaded falls back to the no-network hint.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });

    }

    /**
     * 显示数据
     * @param content
     */
    private void displayData(boolean isLoadMore,String content) {
        if (mDatas == null) {
            // Created on the first successful response, whatever its status. A reply whose status
            // is not 1 therefore leaves an empty list and produces the no-data hint.
            mDatas = new ArrayList<CourseCollection2>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if (1 == baseStatu.getStatus()) {
            // Reduces the response's page by one to the zero-based index that loadData uses. For
            // example, page = 2 and totalPage = 2 give pageNo = 1, which is the last page, so
            // load-more is switched off. A missing page gives -1.
            pageNo=baseStatu.getData().optInt("page",0)-1;
            totalPage=baseStatu.getData().optInt("totalPage",1);
            if (pageNo >= totalPage - 1) {
                //显示没有更多数据
                mListView.setPullLoadEnable(false);
            }
            try {
                List<CourseCollection2> list = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(),CourseCollection2.class);
              // A null parse result leaves mDatas untouched. Otherwise a refresh replaces the rows
              // and a load-more appends to them.
              if (list!=null) {
                  if (!isLoadMore) {
                      mDatas.clear();
                  }
                  mDatas.addAll(list);
                  
              }


            } catch (JSONException e) {
                // A missing or non-array "list" ends up here and keeps the current rows, but the
                // adapter below is still rebound.
                e.printStackTrace();
            }
            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * 是否显示异常界面
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mDatas== null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        }else if (mDatas.size() <= 0) {
            mExceptionManager.showNoData();
            mListView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉刷新和加载更多回调
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            // A pull-down refresh requests page 0 without the full-screen loading hint that
            // refreshData shows.
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
