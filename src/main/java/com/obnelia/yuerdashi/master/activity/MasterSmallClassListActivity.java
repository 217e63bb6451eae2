/*
 * Shows a paged, pull-to-refresh list of small classes for the searchId given in the launching
 * Intent, and opens the course detail screen when a row is tapped. init creates mData, binds the
 * adapter to that same list and calls loadData(false); the pull listener asks for a refresh or the
 * next page. Each successful reply goes through displayData, which updates pageNo and totalPage
 * and fills mData. showOrHideExceptionView then chooses between the list, an empty hint and a
 * no-network hint.
 */
package com.obnelia.yuerdashi.master.activity;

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
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.master.entity.SmallClassList;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 小课列表
 */

public class MasterSmallClassListActivity extends BaseActivity implements View.OnClickListener {

    private int mSearchId;

    private View mRootView;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private TextView mDoctornumTv;

    private HintViewManager mExceptionManager;
    private CommonAdapter<SmallClassList> mListAdapter;
    /**
     * Created in init before any load and shared with the adapter, so changing it and calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    private List<SmallClassList> mData;

    private ImageView iv_back;
    private TextView tv_title;//标题
    /**
     * Zero-based index of the last page shown: the reply's page field minus one.
     */
    private int pageNo = 0;
    /**
     * Starting at 1 makes pageNo 0 the last page until a reply says otherwise, so load-more does
     * nothing before the first reply.
     */
    private int totalPage = 1;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_master_article_list);
    }

    @Override
    protected void findViewById() {
        mRootView = findViewById(R.id.root_view);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mDoctornumTv = (TextView) findViewById(R.id.doctornum_tv);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                mListView.showHeaderAndRefresh();
            }
        });
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // -1 is used when no searchId extra is given, and it is sent as is.
        mSearchId = getIntent().getIntExtra("searchId", -1);
        tv_title.setText(getString(R.string.small_class_list));

        mData = new ArrayList<SmallClassList>();
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        initListAdapter();
        // The loading hint is shown only here, for the first load; pull-to-refresh does not show
        // it again.
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * 绑定Adapter
     */
    private void initListAdapter() {
        mListAdapter = new CommonAdapter<SmallClassList>(MasterSmallClassListActivity.this, R.layout.listitem_production, mData) {
            @Override
            protected void convert(ViewHolderHelper helper, SmallClassList item, int position) {
                helper.setText(R.id.tv_title, item.getSmallClassTitle()).setText(R.id.tv_username, item.getExpertName())
                        .setText(R.id.tv_job, item.getJobTitle())
                        .setText(R.id.tv_date, getResources().getString(R.string.fa_bu_shi_jian) + ": " + item.getReleaseTime())
                        .setText(R.id.tv_play_num, "" + item.getConsultNum())
                        .setText(R.id.tv_like, "" + item.getLikeNum())
                        .loadImage(R.id.iv_image, item.getSmallClassIcon(),R.mipmap.app_default_circular_icon);
            }
        };
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted to get the mData index; a tap on a header gives a
                // negative index and is ignored.
                int point = position - mListView.getHeaderViewsCount();
                if (point >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mData.get(point).getSmallClassId());
                    bundle.putString("title",mData.get(point).getSmallClassTitle());
                    // The detail screen gets the class id under "id" and its title under "title".
                    IntentUtils.startActivity(MasterSmallClassListActivity.this, WeCourseDetailActivity.class, bundle);
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(final boolean isLoadMore) {
        final int page;
        if (isLoadMore) {
            int nextpage = pageNo + 1;
            // Returns without a request when the last page is already shown.
            if (pageNo >= (totalPage - 1)) {
                return;
            }
            page = nextpage;
        } else {
            page = 0;
            // A refresh asks for page 0 and re-enables load-more, which displayData turns off at
            // the last page.
            mListView.setPullLoadEnable(true);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);
        // Ten items per page, filtered by searchId.
        requestParams.put("size", 10);
        requestParams.put("searchId",mSearchId);

        // On failure the refresh and load-more indicators are stopped and the hint views are
        // updated.
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.MASTER_MORE_SMALL_CLASS, requestParams, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String object) {
                // The data is applied before the hint views are chosen, because that choice reads
                // the size of mData.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, object);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });

    }

    /**
     * 显示数据
     */
    private void displayData(boolean isLoadMore, String content) {
        BaseStatu statue = BaseStatu.parseJson(content);
        if (1 == statue.getStatus()) {
            try {
                // Example: page 1 with totalPage 1 gives pageNo 0, and 0 >= 0, so load-more is
                // turned off at once.
                pageNo = statue.getData().optInt("page", 0) - 1;
                totalPage = statue.getData().optInt("totalPage", 1);

                if (pageNo >= (totalPage - 1)) {
                    mListView.setPullLoadEnable(false);
                }
                // The count banner uses totalCount. If it or list is missing, the JSONException is
                // logged and mData keeps its old items.
                mDoctornumTv.setText(getResources().getString(R.string.wei_ni_tui_jian) + statue.getData().getInt("totalCount") + getResources().getString(R.string.ge_wei_ke));
                List<SmallClassList> list = AutoParseJsonUtils.parseJson2List(statue.getData().getString("list").toString(), SmallClassList.class);
                if (null != list) {
                    // A refresh replaces the items; load-more appends.
                    if (!isLoadMore) {
                        mData.clear();
                    }
                    mData.addAll(list);
                    mListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the progress bar, then shows the no-network hint for a null mData, the no-data hint
     * when it is empty, or the list and banner otherwise.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (null == mData) {
            mListView.setVisibility(View.GONE);
            mDoctornumTv.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            if (mData.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mDoctornumTv.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            } else {
                mExceptionManager.hide();
                mListView.setVisibility(View.VISIBLE);
                mDoctornumTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
            default: {
            }
        }
    }

    /**
     * Refresh reloads from page 0; load-more asks for pageNo + 1.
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
}
