/*
 * Shows a paged pull-to-refresh list of Forum courses and opens a course's catalog screen when a
 * row is tapped. init builds the adapter over mData and starts the first load. The list listener
 * sends a refresh to loadData(false), which asks for page 0, and a load-more to loadData(true),
 * which asks for the next page. displayData stores the returned page numbers in pageNo and
 * totalPage, which decide whether later load-more calls go out, then replaces or appends rows.
 * showOrHideExceptionView then shows the list, the empty hint or the error hint depending on
 * mData.
 */
package com.obnelia.yuerdashi.order;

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
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Forum;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.CourseCatalogActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的大讲堂界面
 */
public class OrderForumListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListview;
    private ProgressBar mProgressbar;
    private HintViewManager mExceptionManager;

    private CommonAdapter<Forum> mListAdapter;
    private List<Forum> mData;
    /**
     * pageNo and totalPage hold the values from the last successful response and both start at 0.
     * Pages count from 0, so the last page is totalPage - 1.
     */
    private int pageNo;
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_order_forum_list);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListview = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);

        //异常处理管理器
        mExceptionManager = new HintViewManager(this, null);
        // A click on the hint view's retry asks the list to show its header and refresh again.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                mListview.showHeaderAndRefresh();
            }
        });
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        //点击课程跳转课程目录
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header rows, so those are subtracted first. For
                // example, with one header, position 1 maps to mData index 0, and the header
                // itself gives -1 and is ignored.
                int index = position - mListview.getHeaderViewsCount();
                if (index >= 0) {
                    Forum forum = mData.get(index);
                    // The catalog screen gets the course id and URL under the keys id and url.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", forum.getCourseId());
                    bundle.putString("url", forum.getCourseUrl());
                    IntentUtils.startActivity(OrderForumListActivity.this, CourseCatalogActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("我的大讲堂");
        // displayData and showOrHideExceptionView both read this list, and it is only created
        // here, so neither may run before init.
        mData = new ArrayList<Forum>();
        mListAdapter = new CommonAdapter<Forum>(OrderForumListActivity.this, R.layout.item_order_forum, mData) {
            @Override
            protected void convert(ViewHolderHelper helper, Forum item, int position) {
                ImageUtils.setImageViewScale(OrderForumListActivity.this, helper.getView(R.id.iv_course_url), 750.0f, 420.0f, 6, 6);
                // The v_cash_num marker is visible only for items where isRead() is false.
                helper.loadImage(R.id.iv_course_url, item.getCourseIcon(), R.drawable.app_default_img)
                      .loadImage(R.id.iv_icon, item.getIcon(), R.drawable.app_default_img)
                      .setText(R.id.tv_course_name, item.getCourseName())
                      .setText(R.id.tv_expert_name, item.getExpertName())
                      .setText(R.id.tv_hospital, item.getHospital())
                      .setVisibility(R.id.v_cash_num, item.isRead() ? View.GONE : View.VISIBLE);
            }
        };
        mListview.setAdapter(mListAdapter);
        mListview.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        // The first load starts by asking the list to show its header and refresh.
        mListview.showHeaderAndRefresh();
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
        final int page;
        if (isLoadMore) {
            // No request goes out once the last page is loaded. For example, with totalPage 3,
            // pageNo 2 returns here, while pageNo 1 asks for page 2.
            if (pageNo >= totalPage - 1) {
                return;
            } else {
                page = pageNo + 1;
            }
        } else {
            // A refresh always restarts at page 0 and turns load more back on, because displayData
            // may have turned it off on the last page.
            page = 0;
            mListview.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("size", 10);
        if (!isLoadMore) {
            // Only a full refresh shows the first-loading hint; a load-more keeps the current rows
            // on screen.
            mExceptionManager.showFirstLoadingList();
        }
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MY_LIVES, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Both the refresh and load-more indicators are stopped, whichever of them started
                // this request.
                mListview.stopRefresh(true);
                mListview.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mData is left unchanged, so rows from earlier pages stay and the hint
                // depends only on whether any rows were already loaded.
                mListview.stopRefresh(true);
                mListview.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isLoadMore, String json) {
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Status 1 marks success; any other status goes to the message branch below.
        if (1 == baseStatu.getStatus()) {
            try {
                pageNo = baseStatu.getData().optInt("page", 0);
                // Missing fields default to page 0 and totalPage 1. That counts as the last page
                // (0 >= 0), so load more is turned off.
                totalPage = baseStatu.getData().optInt("totalPage", 1);
                if (pageNo >= totalPage - 1) {
                    mListview.setPullLoadEnable(false);
                }
                List<Forum> list = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getString("list").toString(), Forum.class);
                // A null parse result leaves mData and the adapter untouched.
                if (list != null) {
                    if (!isLoadMore) {
                        mData.clear();
                        mData.addAll(list);
                        // Replacing the whole list and appending both notify a change.
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        mData.addAll(list);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A missing list field or bad JSON is only logged, and pageNo and totalPage may
                // already hold the new values.
                e.printStackTrace();
            }
        } else {
            // The message is shown as a toast only when tokenError returns false for this status
            // and message.
            if (!EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {
                ToastUtils.show(this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    private void showOrHideExceptionView() {
        // The progress bar is hidden after every response, whether or not rows arrived.
        mProgressbar.setVisibility(View.GONE);
        if (mData == null) {
            mListview.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mData.size() == 0) {
            mListview.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mListview.setVisibility(View.VISIBLE);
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
}
