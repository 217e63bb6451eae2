/*
 * Shows one expert's articles in a pull-to-refresh list, loaded page by page from a POST endpoint
 * with page, size and expertId parameters. init builds the row adapter and calls refreshData,
 * which puts up the loading hint and fetches page 0. Pulling down fetches page 0 again, and
 * scrolling past the end asks loadData for the next page. Each response updates the shared pageNo,
 * totalPage and mDatas through displayData. showOrHideExceptionView then chooses between the list,
 * a no-network hint and a no-data hint based on mDatas. Tapping a row opens
 * MasterArticleDetailsActivity with that article's id, title and url.
 */
package com.obnelia.yuerdashi.master.activity;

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
import com.obnelia.yuerdashi.model2.Article;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 专家文章列表
 */
public class ArticleListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;

    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;

    private HintViewManager mExceptionManager;
    private CommonAdapter<Article> mListAdapter;

    /**
     * Stays null until the first successful HTTP response reaches displayData;
     * showOrHideExceptionView reads null as a network failure and an empty list as no data.
     */
    private List<Article> mDatas;
    /**
     * Zero-based index of the last page the server reported; together with totalPage it decides
     * whether another page exists. Example: pageNo 1 and totalPage 3 allow one more request, for
     * page 2.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    /**
     * Set to -1 when the launching intent has no "id" extra; it is sent to the server unchanged.
     */
    private int mExpertId; // 专家标识ID

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article_list);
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
                // List positions count header rows, so subtracting them maps a tap onto mDatas.
                // With one header, position 1 is article 0, and the header itself gives -1 and is
                // ignored.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0) {
                    Bundle bundle = new Bundle();
                    //直接跳转到文章详情
                    Article cxfl = mDatas.get(pos);
                    bundle.putInt("id", cxfl.getArticleId());
                    bundle.putString("title", cxfl.getArticleTitle());
                    bundle.putString("url", cxfl.getUrl());
                    IntentUtils.startActivity(ArticleListActivity.this, MasterArticleDetailsActivity.class, bundle);
                }
            }
        });

        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retrying from the hint view goes through refreshData, so the loading hint shows
                // again and page 0 replaces the list.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.article_list));

        // Must be read before refreshData below, since every request sends it as expertId.
        mExpertId = getIntent().getIntExtra("id", -1);

        // Each row binds the title, view count, like count and icon image of one Article.
        mListAdapter = new CommonAdapter<Article>(this,
                R.layout.listitem_article2) {
            @Override
            protected void convert(ViewHolderHelper helper, Article item, int position) {
                helper.setText(R.id.tv_title, item.getArticleTitle())
                        .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getConsultNum()))
                        .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getLikeNum()))
                        .loadImage(R.id.iv_image, item.getArticleIcon());
            }
        };
        mListView.setAdapter(mListAdapter);

        refreshData();
    }

    private void refreshData() {
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        int page;
        if (isLoadMore) {
            // No request is made once the last page has arrived; with totalPage 3 this returns
            // when pageNo is 2.
            if (pageNo >= (totalPage - 1)) {
                return;
            }
            page = pageNo + 1;
        } else {
            // A refresh always restarts at page 0 and turns load-more back on, because displayData
            // may have switched it off at the last page.
            page = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", page);
        // Ten articles per page.
        params.put("size", 10);
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.MASTER_MORE_ARTICLE_LIST, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                // Both the refresh indicator and the load-more indicator are stopped, whichever of
                // the two started this request.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mDatas is left as it was, so rows from an earlier success stay on
                // screen. Only a failure before any success shows the no-network hint.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isLoadMore, String json) {
        // Created here, before the status check, so any successful response, even one with a
        // status other than 1, makes the screen show no-data rather than no-network.
        if (mDatas == null) {
            mDatas = new ArrayList<Article>();
        }

        BaseStatu result = BaseStatu.parseJson(json);
        if (1 == result.getStatus()) {
            try {
                // Paging state is updated before the list is parsed, so it changes even if reading
                // "list" throws below.
                pageNo = result.getData().optInt("page", 0);
                totalPage = result.getData().optInt("totalPage", 1);
                // Same last-page test as in loadData: when the returned page is the final one,
                // load-more is switched off.
                if (pageNo >= (totalPage - 1)) {
                    mListView.setPullLoadEnable(false);
                }
                List<Article> lists = AutoParseJsonUtils.parseJson2List(result.getData().getString("list").toString(), Article.class);
                if (lists != null) {
                    // A refresh replaces the rows, while a load-more appends them after the
                    // existing ones.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(lists);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also runs after a JSONException, so the adapter gets the list as it stands.
            mListAdapter.setDatas(mDatas);
        }
    }

    private void showOrHideExceptionView() {
        // Runs after every response, whether it succeeded or failed.
        mProgressBar.setVisibility(View.GONE);
        //网络错误或者暂无数据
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
            case R.id.imgbtn_back:
                onBackPressed();
                break;
        }
    }

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // Unlike refreshData, a pull does not show the loading hint; the list's own refresh
            // header shows progress instead.
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);

        }
    };
}
