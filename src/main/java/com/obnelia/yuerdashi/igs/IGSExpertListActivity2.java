/*
 * Shows a paged, pull-to-refresh list of IGS experts, filtered by the type, level and consult type
 * from the starting intent, and lets the user search, open an expert's details or place an order
 * directly. refreshData and the list's refresh and load-more listener all lead into loadData,
 * which posts the page request. The response goes through displayData into mListDatas and the
 * adapter, and then showOrHideExceptionView picks between the list, the no-network view and the
 * no-data view. pageNo and totalPage are shared by loadData and displayData to decide which page
 * to request next. Tapping an item's choose button stores its expert id in mExpertId and calls
 * submitOrder, which needs a logged-in user and opens the payment screen on success.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * IGS专家列表
 */
public class IGSExpertListActivity2 extends BaseAppCompatActivity {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnSearch;
    private PullToRefreshListView mListView;
    private CommonAdapter<Expert> mListAdapter;
    private List<Expert> mListDatas;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Zero-based index of the last page loaded, taken from the response's page minus one; loadData
     * asks for pageNo + 1 on load-more.
     */
    private int pageNo = 0;//页数
    /**
     * Page count from the last successful response; with the default of 1, load-more is refused
     * until a response says otherwise (pageNo 0 >= 1 - 1).
     */
    private int totalPage = 1;//总页数
    private ProgressDialog mProgressDialog;
    /**
     * Expert picked through an item's choose button; it is set just before submitOrder, which
     * reads it.
     */
    private int mExpertId;
    private int mType; //IGS种类
    private int mLevel;//专家级别
    private int mConsultType;// 沟通方式


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_expert_list2);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnSearch = (ImageButton) findViewById(R.id.imgbtn_search);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImgBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", mType);
                bundle.putInt("level", mLevel);
                bundle.putInt("consultType", mConsultType);
                IntentUtils.startActivity(IGSExpertListActivity2.this, IGSSearchActivity.class, bundle);
            }
        });
        mListView.setPullAndRefreshListViewListener(mListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header rows, so those are subtracted; a tap on a
                // header gives a negative index and is ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    // 专家详情
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mListDatas.get(index).getExpertId());
                    bundle.putInt("type", mType);
                    bundle.putInt("level", mLevel);
                    bundle.putInt("consultType", mConsultType);
                    IntentUtils.startActivity(IGSExpertListActivity2.this, IGSExpertDetailsActivity.class, bundle);
                }
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // The retry in the hint view reloads from the first page with the progress bar
                // shown.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.choose_igs_expert));

        // Each filter defaults to -1 when the intent lacks it, and all are sent unchanged with the
        // list, search, detail and order requests.
        mType = getIntent().getIntExtra("type", -1);
        mLevel = getIntent().getIntExtra("level", -1);
        mConsultType = getIntent().getIntExtra("consultType", -1);
        mListAdapter = new CommonAdapter<Expert>(this, R.layout.listitem_igs_expert) {
            @Override
            protected void convert(ViewHolderHelper helper, Expert item, final int position) {
                RelativeLayout rlCover = helper.getView(R.id.rl_cover);
                // Sizes the cover area from the screen width before the row's texts and image are
                // bound.
                ImageUtils.setImageViewScale(rlCover, Env.screenWidth, 1.7857143f);
                helper.setText(R.id.tv_username, item.getExpertName())
                        .setText(R.id.tv_position, item.getPosition())
                        .setText(R.id.tv_intro, item.getIntro())
                        .setText(R.id.tv_choose, "选择专家，立即下单")
                        .setOnClickListener(R.id.tv_choose, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the position captured at bind time to look up the expert in
                                // mListDatas, the same list given to the adapter.
                                mExpertId = mListDatas.get(position).getExpertId();
                                submitOrder();
                            }
                        })
                        .setText(R.id.tv_distance, item.getDistance())
                        .setText(R.id.tv_address, item.getAddress())
                        .setVisibility(R.id.divider, (getCount() - 1 == position ? View.GONE : View.VISIBLE))
                        .loadImage(R.id.iv_cover, item.getBigIcon(), R.mipmap.bg_non_expert_profile);
            }
        };
        mListView.setAdapter(mListAdapter);
        refreshData();
    }

    /**
     * Used for the first load and for retries: it hides the list and shows the progress bar until
     * showOrHideExceptionView runs in the response callback.
     */
    private void refreshData() {
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        loadData(false);
    }

    /**
     * Pull-down reloads page 0 without hiding the list; pull-up requests the next page.
     */
    PullToRefreshListView.PullAndRefreshListViewListener mListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        public void onRefresh() {
            loadData(false);
        }

        public void onLoadMore() {
            loadData(true);
        }
    };

    // 参数-当前上下拉的状态
    private void loadData(final boolean isLoadMore) {
        int targetPage;
        if (isLoadMore) {
            // Load-more returns here without a request once the last page is loaded; for example,
            // pageNo 2 with totalPage 3 returns early.
            if (pageNo >= totalPage - 1) return;//最后一页了
            targetPage = pageNo + 1;
        } else {
            // A refresh always restarts at page 0 and turns pull-up back on, because displayData
            // may have turned it off on the last page.
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", targetPage);
        // Ten experts per page.
        params.put("size", 10);
        // Coordinates are sent only when a location result exists and reports success; otherwise
        // the request has no lat or lng.
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }
        params.put("type", mType);
        params.put("level", mLevel);
        params.put("consultType", mConsultType);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_IGS_EXPERT_LIST2, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Both the refresh and the load-more indicators are stopped, whichever one started
                // the call.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // On failure mListDatas is left unchanged, so the no-network view appears only
                // when nothing has loaded yet, and pages already loaded stay visible.
                showOrHideExceptionView();
            }
        });
    }

    /**
     * Parses one page response into mListDatas. A status other than 1 leaves the rows and paging
     * unchanged but still creates mListDatas, so showOrHideExceptionView then shows the no-data
     * view instead of the no-network view.
     */
    private void displayData(boolean isLoadMore, String json) {
        if (mListDatas == null) {
            mListDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // Converts the response page to the zero-based index loadData uses: page 2 with
            // totalPage 3 gives pageNo 1, which is below 2, so pull-up stays enabled and the next
            // load asks for page 2.
            pageNo = baseStatu.getData().optInt("page", 0) - 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                List<Expert> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Expert.class);
                if (data != null) {
                    // A refresh replaces the rows and a load-more appends to them; the clear
                    // happens only after the new page has parsed, so a failed parse keeps the old
                    // rows.
                    if (!isLoadMore) {
                        mListDatas.clear();
                    }
                    mListDatas.addAll(data);
                }
            } catch (JSONException e) {
                // A missing or malformed list array is only logged, and the adapter is still
                // refreshed with the current rows.
                e.printStackTrace();
            }
            mListAdapter.setDatas(mListDatas);
        }
    }

    /**
     * A null list means no response has ever been parsed, so the no-network view is shown; an
     * empty list means no experts; otherwise the list is shown.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mListDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mListDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoExpertData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A user who is not logged in is sent to login and no order is made, so the choose button must
     * be tapped again afterwards.
     */
    private void submitOrder() {
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("expertId", mExpertId);
            params.put("level", mLevel);
            params.put("detectionIGSType", mType);
            params.put("consultType", mConsultType);
            // The dialog covers the order request and is hidden in both callbacks.
            showProgressDialog();
            AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_ORDER, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    hideProgressDialog();
                    Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content, OrderByNoPay.class);
                    // An order counts as placed only with status 1 and order data, and its id is
                    // passed to the payment screen.
                    if (json4Object != null && 1 == json4Object.getStatus() && json4Object.getData() != null) {
                        ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderId", json4Object.getData().getOrderId());
                        IntentUtils.startActivity((Activity) mContext, IGSPayActivity.class, bundle);
                    } else if (json4Object == null || !EnvUtil.tokenError(IGSExpertListActivity2.this, json4Object.getStatus(), json4Object.getMsg())) {
                        // Uses the server message when it is present and not empty, and otherwise
                        // a fixed retry text.
                        String message = (json4Object != null && !"".equals(json4Object.getMsg())) ? json4Object.getMsg() : "提交预约订单失败,稍候重试！";
                        NiftyDialogUtil.showPromptNiftyDialog(mContext, message, "我知道了", null);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideProgressDialog();
                    ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Creates the dialog once and reuses it; it is cancelable, so the user can dismiss it while
     * the request keeps running.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
