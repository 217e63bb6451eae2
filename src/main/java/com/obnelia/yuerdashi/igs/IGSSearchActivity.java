/*
 * Searches experts by keyword and shows the results in a paged list, where each row can either
 * book that expert directly or open their service list. The view hooks bind the widgets and
 * listeners, and init reads the type, level and consultType extras that choose which of those two
 * modes the row button uses. The Enter key, the retry hint and the pull listener all lead to
 * loadData, which posts the keyword, an optional location and a page index. displayData merges the
 * reply into mDatas and updates pageNo and totalPage, and showOrHideExceptionView then shows the
 * list, an empty-result hint or an error hint. In booking mode submitOrder posts the booking and
 * opens the payment page when it succeeds.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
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
 * 专家搜索页面
 */
public class IGSSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Zero-based index of the last page shown. displayData sets it to the reply's page value minus
     * one, and loadData reads it to find the next page.
     */
    private int pageNo = 0;
    /**
     * Page count from the last successful reply. Together with pageNo it decides when load-more
     * stops.
     */
    private int totalPage = 1;

    private EditText mEtSearch;
    private TextView mTvCancel;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;

    private CommonAdapter<Expert> mAdapter;
    private List<Expert> mDatas;
    private HintViewManager mExceptionManager;

    /**
     * Set by a row's booking button just before submitOrder reads it.
     */
    private int mExpertId;
    /**
     * The three intent values below default to -1 when the extra is missing. Booking mode is on
     * only when none of them is -1.
     */
    private int mType;
    private int mLevel;
    private int mConsultType;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_search);
    }

    @Override
    protected void findViewById() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey runs for both key down and key up, so checking ACTION_DOWN runs one search
                // per Enter press. Returning false lets the EditText still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SoftKeyboardUtils.hideSoftKeyboard(IGSSearchActivity.this, v);
                    search();
                }
                return false;
            }
        });
        mTvCancel.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(mListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so the header count is subtracted to index
                // mDatas. A negative result means a header was tapped.
                position = position - mListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", mDatas.get(position).getExpertId());
                // The booking values are passed only as a complete set, so the details page gets
                // all three or none.
                if (!(-1 == mType || -1 == mLevel || -1 == mConsultType)) {
                    bundle.putInt("type", mType);
                    bundle.putInt("level", mLevel);
                    bundle.putInt("consultType", mConsultType);
                }
                IntentUtils.startActivity(IGSSearchActivity.this, IGSExpertDetailsActivity.class, bundle);
            }
        });

        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retry from the hint view reruns the keyword search from the first page.
                search();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mType = getIntent().getIntExtra("type", -1);
        mLevel = getIntent().getIntExtra("level", -1);
        mConsultType = getIntent().getIntExtra("consultType", -1);
        // Pull-to-refresh is turned off, so paging happens only through load-more, which each new
        // search turns back on.
        mListView.setPullRefreshEnable(false);
        mAdapter = new CommonAdapter<Expert>(this, R.layout
                .listitem_igs_expert) {

            @Override
            protected void convert(ViewHolderHelper helper, Expert item, final int position) {
                RelativeLayout rlCover = helper.getView(R.id.rl_cover);
                ImageUtils.setImageViewScale(rlCover, Env.screenWidth, 1.7857143f);

                // The divider is hidden on the last row, where position equals getCount() - 1.
                helper.setText(R.id.tv_username, item.getExpertName())
                        .setText(R.id.tv_position, item.getPosition())
                        .setText(R.id.tv_intro, item.getIntro())
                        .setText(R.id.tv_distance, item.getDistance()) // 距离
                        .setText(R.id.tv_address, item.getAddress())
                        .setVisibility(R.id.divider, getCount() - 1 == position ? View.GONE : View
                                .VISIBLE)
                        .loadImage(R.id.iv_cover, item.getBigIcon(), R.mipmap.bg_expert_profile);

                // Booking mode: the button stores the expert id and submits an order straight away
                // instead of opening the service list.
                if (!(-1 == mType || -1 == mLevel || -1 == mConsultType)) {
                    helper.setText(R.id.tv_choose, "选择专家，立即下单")
                            .setOnClickListener(R.id.tv_choose, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // position is captured when the row is bound, and mDatas is
                                    // read when the button is clicked.
                                    mExpertId = mDatas.get(position).getExpertId();
                                    submitOrder();
                                }
                            });
                } else {
                    helper.setText(R.id.tv_choose, "选择专家")
                            .setOnClickListener(R.id.tv_choose, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", mDatas.get(position).getExpertId());
                                    IntentUtils.startActivity(IGSSearchActivity.this,
                                            IGSServiceListActivity.class, bundle);
                                }
                            });
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
        }
    }

    private void search() {
        // A blank keyword does nothing: no request is sent and the progress bar stays hidden.
        if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
            mProgressBar.setVisibility(View.VISIBLE);
            loadData(false);
        }
    }

    private void loadData(final boolean isLoadMore) {
        int targetPage;
        if (isLoadMore) { // 加载更多
            // With totalPage 3 and pageNo 2, 2 >= 2 returns without a request. With pageNo 1, page
            // 2 is requested.
            if (pageNo >= totalPage - 1) { // 最后一页
                return;
            }
            targetPage = pageNo + 1;
        } else {
            // A new search resets paging to the first page and turns load-more back on.
            // displayData may turn it off again if the reply is the last page.
            pageNo = targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("keyword", mEtSearch.getText().toString());
        // Latitude and longitude are sent only when LocationService holds a result whose status is
        // true. Otherwise the search has no location.
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }
        params.put("page", targetPage);
        params.put("size", 10);
        AsyncDownloadUtils.getJsonByPost(UserInterface.SEARCH_IGS_EXPERT, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Both indicators are stopped whichever kind of load started the request.
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        displayData(isLoadMore, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        // Passing -1 always selects the no-network hint, whatever mDatas holds.
                        showOrHideExceptionView(-1);
                    }
                });
    }

    /**
     * 显示数据
     */
    private void displayData(boolean isLoadMore, String json) {
        // The list is created on the first reply, so showOrHideExceptionView reads null as nothing
        // ever loaded.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // A reply with page 2 and totalPage 2 gives pageNo 1. Then 1 >= 1 turns off load-more.
            pageNo = baseStatu.getData().optInt("page", 0) - 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);// 总页数
            if (pageNo >= totalPage - 1) { // 最后一页
                mListView.setPullLoadEnable(false);
            }

            try {
                List<Expert> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData()
                        .getJSONArray
                                ("list").toString(), Expert.class);
                // A null parse result, or a JSONException when "list" is missing, leaves mDatas
                // unchanged. The adapter is still refreshed.
                if (data != null) {
                    // A fresh search replaces the old results, while load-more appends to them.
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
        showOrHideExceptionView(baseStatu.getStatus());
    }

    /**
     * 显示或者隐藏异常视图
     */
    private void showOrHideExceptionView(int errorCode) {
        mProgressBar.setVisibility(View.GONE);
        // Any code other than 1, or a list never created, hides the list behind the no-network
        // hint. With code 1, an empty list shows the no-result hint instead.
        if (mDatas == null || 1 != errorCode) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            if (mDatas.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mExceptionManager.showNoSearchResult();
            } else {
                mExceptionManager.hide();
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 提交预约订单
     */
    private void submitOrder() {
        // A user who is not logged in is sent to login and the booking is dropped. After logging
        // in they must tap the button again.
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        params.put("level", mLevel);
        // The server receives mType under the name detectionIGSType.
        params.put("detectionIGSType", mType);
        params.put("consultType", mConsultType);
        showProgressDialog();
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_ORDER, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        hideProgressDialog();
                        Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content,
                                OrderByNoPay.class);
                        // Success needs a parsed reply with status 1 and order data. Anything else
                        // goes to the error branch.
                        if (json4Object != null && 1 == json4Object.getStatus() && json4Object.getData()
                                != null) {
                            ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);

                            // 创建订单成功,跳转到支付页面
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderId", json4Object.getData().getOrderId());
                            IntentUtils.startActivity((Activity) mContext, IGSPayActivity.class,
                                    bundle);
                        } else {
                            // The prompt dialog is skipped only when EnvUtil.tokenError returns
                            // true for this status and message. A reply that could not be parsed
                            // always gets the dialog.
                            if (json4Object == null || !EnvUtil.tokenError(IGSSearchActivity.this,
                                    json4Object.getStatus(), json4Object.getMsg())) {
                                String errorTxt = "提交预约订单失败,稍候重试！";
                                // A non-empty server message replaces the default failure text.
                                if (json4Object != null && !"".equals(json4Object.getMsg())) {
                                    errorTxt = json4Object.getMsg();
                                }
                                NiftyDialogUtil.showPromptNiftyDialog(mContext, errorTxt, "我知道了", null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideProgressDialog();
                        // The application context is used for this toast, not the activity.
                        ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * onRefresh restarts the search at the first page, and onLoadMore asks for the page after
     * pageNo.
     */
    PullToRefreshListView.PullAndRefreshListViewListener mListener = new PullToRefreshListView
            .PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    private void showProgressDialog() {
        // The dialog is built once and then reused. Because it is cancelable, back can close it,
        // but the request keeps running and its callback still calls hideProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The guard makes this a no-op when the dialog was never created or is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
