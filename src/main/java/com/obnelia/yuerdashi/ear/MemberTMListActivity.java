/*
 * Shows a paged list of temperature records for the member whose id comes in the "id" extra;
 * without it (0) the screen closes at once. refreshData sends a request for either a fresh load
 * (page 0) or the next page, with 10 rows per page. displayData reads pageNo and totalPage from
 * the reply and replaces the shared mDatas rows on a refresh or appends to them on load more.
 * showOrHideExceptionView then shows either the list, a no-data hint or a no-network hint.
 * Pull-to-refresh, load more and the hint view's retry all go through refreshData.
 */
package com.obnelia.yuerdashi.ear;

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
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.MdComment;
import com.obnelia.yuerdashi.model2.MdResponse;
import com.obnelia.yuerdashi.model2.MdTmrRecord;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有体温数据列表刷新
 *
 */
public class MemberTMListActivity extends BaseAppCompatActivity implements
        View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ProgressBar mProgressBar;
    private PullToRefreshListView mListView;
    private HintViewManager mExceptionManager;
    private List<MdTmrRecord> mDatas;
    private CommonAdapter<MdTmrRecord> mAdapter;
    /**
     * Member whose records are listed; 0 means the extra was missing.
     */
    private int id;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_member_tm);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvRight.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
        mAdapter = new CommonAdapter<MdTmrRecord>(this, R.layout.listitem_tm_record) {
            @Override
            protected void convert(ViewHolderHelper helper, MdTmrRecord item, int position) {
                // Each row shows the description, the time and the degree value followed by ℃.
                helper.setText(R.id.tv_des, item.getDes());
                helper.setText(R.id.tv_time, item.getTime());
                helper.setText(R.id.tv_degree, item.getDegree()+"℃");
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mListView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }

            @Override
            public void onLoadMore() {
                refreshData(true);
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // A retry from the hint view is a fresh load from page 0.
                refreshData(false);
            }
        });
    }

    private void clickMsgType(MdComment clickitem) {
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("所有体温数据");
        id=getIntent().getIntExtra("id",0);
        // With no member id, no request is sent and the screen closes.
        if (id==0) finish();
        else {
            mTvRight.setText(getString(R.string.mark_all_as_read));
            mExceptionManager.showFirstLoadingList();
            refreshData(false);
        }
    }

    /**
     * Set only from server replies. A refresh asks for page 0 and load more asks for pageNo+1, so
     * the last page index is treated as totalPage-1.
     */
    int pageNo = 1;
    int totalPage = 0;

    private void refreshData(final boolean isLoadMore) {
        RequestParams requestParams = new RequestParams();
        int targetPage;
        if (isLoadMore) {
            // Example: with totalPage 3, a reply for page 1 gives 1 >= 2, false, so load more asks
            // for page 2. The reply for page 2 gives 2 >= 2, so later load-more calls stop here
            // without a request.
            if (pageNo >= totalPage - 1) {
                mProgressBar.setVisibility(View.GONE);
                return;
            } else {
                targetPage = pageNo + 1;
            }
        } else {
            // pageNo is set only by the reply, so a failed refresh keeps the paging state of the
            // rows shown.
            targetPage = 0;
            // A refresh starts again from the first page, so load more is turned back on;
            // displayData may turn it off again.
            mListView.setPullLoadEnable(true);
        }
        requestParams.put("page", targetPage);
        requestParams.put("size", 10);
        requestParams.put("memberid", id);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_TM_LIST, requestParams
                , null, new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // displayData runs first because showOrHideExceptionView decides what to
                        // show from the mDatas it fills.
                        displayData(isLoadMore, content);
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failure leaves mDatas untouched; if no reply has ever arrived it is
                        // still null, and the no-network hint is shown.
                        mListView.stopRefresh(true);
                        mListView.stopLoadMore();
                        showOrHideExceptionView();
                    }
                });
    }

    private void displayData(boolean isLoadMore, String json) {
        // Created on the first reply of any status, so a reply with a non-1 status leads to the
        // no-data hint rather than the no-network hint.
        if (mDatas == null) mDatas = new ArrayList<>();
        MdResponse baseStatu = MdResponse.fromApi(json);
        if (1 == baseStatu.getStatus()) {
            try {
                // optInt falls back to 1 when a key is missing; with both at 1, 1 >= 0 turns load
                // more off.
                pageNo = baseStatu.getDataJson().optInt("page", 1);
                totalPage = baseStatu.getDataJson().optInt("totalPage", 1);
                if (pageNo >= totalPage - 1) mListView.setPullLoadEnable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Kept in its own try so that a failure reading the paging fields does not stop
                // the rows from loading. If "tms" is missing, getString throws and the list stays
                // as it was.
                List<MdTmrRecord> baseBigData=AutoParseJsonUtils.parseJson2List(baseStatu.getDataJson().getString("tms"),MdTmrRecord.class);
                if(null!=baseBigData){
                    // Rows are cleared only after the new page has parsed, so a refresh whose rows
                    // fail to parse keeps the old rows on screen.
                    if (!isLoadMore) mDatas.clear();
                    mDatas.addAll(baseBigData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is given the same list object each time, so the rows it shows are always
            // the current mDatas.
            mAdapter.setDatas(mDatas);
        }
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // mDatas is null only while no reply has reached displayData, meaning every request so far
        // has failed.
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

    private boolean isDeleting = false;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

}
