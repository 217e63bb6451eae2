/*
 * Shows one expert's evaluations as a paged, pull-to-refresh list, using the expert id from the
 * intent extra "id". A refresh, a pull-down or a tap on the retry hint calls loadData, which posts
 * page, size and expertId. On success, displayData parses the reply, updates pageNo and totalPage,
 * and fills mDatas. showOrHideExceptionView then shows either the list, a no-data hint or a
 * no-network hint. pageNo and totalPage are shared by loadData and displayData and decide whether
 * load-more fires. findViewById must run before setListener and init, because both use the views
 * and the hint manager it creates.
 */
package com.obnelia.yuerdashi.book;

import android.view.View;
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
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.UserEvaluate;
import com.obnelia.yuerdashi.ui.TagLayout;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.TextFormatUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 功   能：全部评价页
 */
public class EvaluationActivity extends BaseAppCompatActivity implements View.OnClickListener {
    //UI引用
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;

    //数据引用
    private HintViewManager mExceptionManager;
    /**
     * Stays null until the first successful response reaches displayData. showOrHideExceptionView
     * reads null as never loaded and shows no-network, while an empty list means loaded but empty.
     */
    private List<UserEvaluate> mDatas;
    private CommonAdapter<UserEvaluate> mAdapter;
    /**
     * Zero-based index of the last page received. With the defaults 0 and 1, load-more returns
     * early before any response, since 0 >= 1 - 1.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    /**
     * Defaults to 0 when the intent carries no "id" extra.
     */
    private int mExpertId; //专家id

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_evaluation);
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
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // A retry from the hint view goes through refreshData, so the first-load hint
                // shows again and page 0 is re-requested.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.all_evaluation));
        mExpertId = getIntent().getIntExtra("id", 0);
        // mDatas is still null here. Rows appear once displayData hands the filled list over
        // through setDatas.
        mAdapter = new CommonAdapter<UserEvaluate>(this, R.layout.listitem_evaluation, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, UserEvaluate item, int position) {
                if (item != null) {
                    helper.setText(R.id.tv_username, item.getUserName())
                            .setText(R.id.tv_content, item.getEvaluateInfo())
                            .setRating(R.id.ratingbar, item.getUserStarLevel())
                            .setText(R.id.tv_evaluation, item.getUserStarLevel() + "分")
                            .setText(R.id.tv_date, TypeTransformUtil.formatTime(item.getEvaluateTime(), "yyyy-MM-dd HH:mm"))
                            .setText(R.id.tv_reply_content, TextFormatUtils.getMutilColorText("专家：" + item.getReplyInfo(), getResources().getColor(R.color.red_f37857), 0, 3))
                            .setVisibility(R.id.tv_reply_content, item.isReply() ? View.VISIBLE : View.GONE)
                            .loadImage(R.id.iv_avatar, item.getUserIcon(), R.mipmap.default_person_icon);
                    TagLayout vgTags = helper.getView(R.id.vg_tags);
                    // Both branches set visibility, so each row's tag area matches its own item:
                    // shown for a non-empty tag list, hidden for a null or empty one.
                    if (item.getTags() != null && !item.getTags().isEmpty()) {
                        vgTags.setTags(item.getTags(), R.layout.tag_impression2);
                        vgTags.setVisibility(View.VISIBLE);
                    } else {
                        vgTags.setVisibility(View.GONE);
                    }
                }
            }
        };
        mListView.setAdapter(mAdapter);
        // init ends with the first page-0 load, after the adapter is attached.
        refreshData();
    }

    /**
     * 加载数据
     */
    private void refreshData() {
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        int targetPage = 0;
        if (isLoadMore) {
            // For example, with totalPage 3, pageNo 2 returns without a request, while pageNo 1
            // asks for page 2.
            if (pageNo >= totalPage - 1) {
                return;
            } else {
                targetPage = pageNo + 1;
            }
        } else {
            // A refresh requests page 0 and re-enables load-more. displayData disables it again
            // if page 0 is also the last page.
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", targetPage);
        // Pages hold 10 items. The server's reply, not this request, sets pageNo.
        params.put("size", 10);
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_EVALUATE_LIST, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                displayData(isLoadMore, content);
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // Runs after displayData, so the hint choice reflects the updated list.
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The list is left unchanged. The refresh and load-more indicators are stopped.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                // On failure mDatas is untouched, so a list that was never loaded still shows
                // no-network, and loaded data stays visible.
                showOrHideExceptionView();
            }
        });
    }


    /**
     * 显示获取到的内容
     */
    private void displayData(boolean isLoadMore, String json) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Only status 1 changes anything. Any other status leaves pageNo, totalPage, the list and
        // the adapter as they were.
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {//success
            pageNo = baseStatu.getData().optInt("page", 0);
            // Missing keys fall back to page 0 and one page. For example, page 0 of 1 disables
            // load-more at once.
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                // If "list" is absent, the JSONException is caught, mDatas keeps its old rows, and
                // the adapter is still refreshed.
                List<UserEvaluate> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), UserEvaluate.class);
                if (data != null) {
                    // A refresh replaces the rows and a load-more appends them. A null parse
                    // result leaves the previous rows in place, even on refresh.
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
     * 判断是否显示了异常view
     */
    private void showOrHideExceptionView() {
        // Hides the progress bar whatever the outcome.
        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            //显示无网络页
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else {
            if (mDatas.size() <= 0) {
                //显示无数据页
                mExceptionManager.showNoData();
                mListView.setVisibility(View.GONE);
            } else {
                mExceptionManager.hide();
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 下拉刷新与加载更多监听器
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // A pull-down reloads page 0 without the first-load hint.
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            // Does nothing while pageNo already marks the last page.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics SDK can track time on this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
