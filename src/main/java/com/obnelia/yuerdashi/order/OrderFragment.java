/*
 * Shows one tab of the user's order list. init reads a tab name and an order type from the
 * fragment arguments, and each time the fragment becomes visible, loadData requests a page from
 * the server and displayData merges it into mDatas. A CommonAdapter draws each row: convert fills
 * the fields common to every order, then setItemByServiceType picks a handler by consult type, and
 * that handler sets up to four action buttons by order state. The button helpers either start
 * another screen or post a request behind one reused progress dialog, whose cancel aborts that
 * request. mDatas, pageNo and totalPage are shared by the loaders, the adapter and the delete
 * flow, and after every load showOrHideExceptionView chooses between the list, an empty hint and a
 * no-network hint.
 */
package com.obnelia.yuerdashi.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.home.OrganizationActivity;
import com.obnelia.yuerdashi.home.VipServiceActivity;
import com.obnelia.yuerdashi.igs.IGSHomeActivity;
import com.obnelia.yuerdashi.igs.IGSReportActivity;
import com.obnelia.yuerdashi.igs.IgsQuestionAllActivity;
import com.obnelia.yuerdashi.igs.ReportDownloadActivity;
import com.obnelia.yuerdashi.model2.Order;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 订单列表
 */
public class OrderFragment extends BaseFragment {

    /**
     * Passed to PreferencesUtils as the group under which gotoIMRecords keeps one integer flag per
     * order id; a missing entry reads back as -1.
     */
    public static final String IM_P2P = "ImP2P";
    /**
     * Same text as the literal init uses to read the order type from the arguments; loadData sends
     * that value under this name as a request parameter.
     */
    public static final String KEY_ORDER_TYPE = "orderType";
    /**
     * Bundle key for the order state that openP2PActivity hands to both chat screens.
     */
    public static final String KEY_ORDER_STATUS = "orderStatus";
    public static final String KEY_CONSULT_TYPE = "ConsultType";
    /**
     * Shared key: an int extra for the detail, pay, refund and report screens, and the request
     * parameter name for the confirm, delete, booking and visit-record calls.
     */
    public static final String KEY_ORDER_ID = "orderId";
    /**
     * Bundle key for the patient case object that openP2PActivity attaches when the chat should
     * open with the patient's details filled in.
     */
    public static final String EXTRA_BACK_USER_CASE_INFO = "userCaseInfo";
    /**
     * Shows the loading, empty and no-network hints in place of the list; tapping a hint reloads
     * through refreshData.
     */
    private HintViewManager mManager;
    private PullToRefreshListView mListView;
    /**
     * Set once in init and never cleared; until then setUserVisibleHint starts no load, because
     * the views and adapter do not exist yet.
     */
    private boolean isPrepared;
    /**
     * Tab name from the arguments, used only to build the analytics page name in onResume and
     * onPause.
     */
    private String mTab;
    /**
     * Orders the adapter shows. Stays null until the first server reply reaches displayData, and
     * showOrHideExceptionView treats null as "no network".
     */
    private List<Order> mDatas;
    /**
     * pageNo is one less than the page number in the last reply, and totalPage is the page count
     * from that reply. Starting at 0 and 1 makes a load-more request return early until a reply
     * has been parsed.
     */
    private int pageNo = 0, totalPage = 1;
    private CommonAdapter<Order> mAdapter;
    /**
     * One progress dialog reused by every request that a row button starts; showProgressDialog
     * creates it on first use.
     */
    private AppProgressDialog mDialog;
    private ProgressBar mProgressBar;
    /**
     * Order type from the arguments, 0 when absent, sent with every list request.
     */
    private int mOrderType;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {

        // findViewById builds the hint manager on mView, so this inflation has to run first.
        mView = inflater.inflate(R.layout.include_list, container, false);
    }

    @Override
    protected void findViewById() {

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mManager = new HintViewManager(getActivity(), mView);
        // showOrHideExceptionView hides this bar after the first reply or failure, and nothing in
        // this class shows it again.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {

        // The listener is an instance field initialised when the fragment is constructed, so it
        // already exists when it is registered here.
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions count the list's header rows first. Subtracting them gives the
                // index into mDatas, and a negative index means a header row was tapped.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Order order = mDatas.get(index);
                    // A tap on the row opens the order detail screen. The title and the buttons
                    // get their own click listeners per consult type.
                    gotoOrderDetails(order.getOrderId());
                }
            }
        });
        // Tapping the empty or no-network hint runs a full reload with the loading view.
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {

        // Marks the views and adapter as ready, so setUserVisibleHint may start loading from now
        // on.
        isPrepared = true;
        // getArguments() must not be null, so the fragment has to be created with a bundle. A
        // missing "tab" only makes the analytics page name end in "null".
        mTab = getArguments().getString("tab");
        mOrderType = getArguments().getInt("orderType", 0);

        // mDatas is still null here; displayData creates the list and passes it to the adapter
        // with setDatas once the first reply arrives.
        mAdapter = new CommonAdapter<Order>(mActivity, R.layout.listitem_order, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Order item, int position) {
                // Rows are recycled, so every bind resets the shared fields. tv_address is hidden,
                // and tv_time is shown only for type 19 with the expert name. The per-type handler
                // may then show them again; type 1, for example, shows both, with consult time and
                // address.
                helper.setText(R.id.tv_title, item.getMultiTitle())
                        .setVisibility(R.id.img_arrow, (item.getConsultType() == 14)? View.GONE : View.VISIBLE)    //屏蔽剧场跳转指引
                        .setText(R.id.tv_status, item.getOrderStateText())
                        .loadImage(R.id.iv_cover, item.getGoodsIcon())
                        .setText(R.id.tv_goods, item.getGoodsTitle())
                        .setText(R.id.tv_price, "￥" + OrderUtile.getDecimalFormat(Double.valueOf(item.getGoodsPrice())))
                        .setVisibility(R.id.tv_time, (item.getConsultType() == 19)?View.VISIBLE : View.GONE) //仅团队订单显示专家名
                        .setText(R.id.tv_time, item.getExpertName())
                        .setVisibility(R.id.tv_address, View.GONE);
                // The buttons and the title click depend on consult type and order state, so they
                // are set after the common fields.
                OrderFragment.this.setItemByServiceType(helper, item, position);
            }
        };
        // Pull-down refresh is always on. Load-more starts off and is switched on by each
        // loadData(false), then off again once the last page is known.
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Start and end are reported under the same tab-based name in onResume and onPause, so the
        // two calls pair up.
        MobclickAgent.onPageStart("订单列表-" + mTab);
        // Treats every resume as becoming visible. Coming back from a detail, pay, comment or chat
        // screen therefore reloads the list once init has run.
        setUserVisibleHint(true);
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("订单列表-" + mTab);
    }

    /**
     * Results from the screens started with request codes 26, 27 and 28 are not read here. The
     * list reloads instead through onResume and setUserVisibleHint.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is shown and init has run. Rows already present get the
        // header refresh, which keeps them on screen; an empty or never-loaded list gets the full
        // loading view.
        if (isVisibleToUser && isPrepared) {
            if (mDatas != null && mDatas.size() > 0) {
                refresh();
            } else {
                refreshData();
            }
        }
    }

    /**
     * 带动画刷新数据
     */
    private void refresh() {

        // Scrolls back to the first row, so the refresh header at the top is in view when it is
        // shown.
        mListView.setSelection(0);
        mListView.showHeaderAndRefresh();
    }

    /**
     * 带加载动画刷新数据
     */
    private void refreshData() {

        // The list is hidden while the first-load hint shows. showOrHideExceptionView shows the
        // list again only when a reply leaves at least one row.
        mListView.setVisibility(View.GONE);
        mManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * Requests one page of orders: page 0 for a full reload, or the page after pageNo for
     * load-more. Both indicators are stopped and the hint state is recomputed when the request
     * ends.
     */
    public void loadData(final boolean isLoadMore) {

        int page = 0;
        if (isLoadMore) {
            // Worked case: after a reply with page 3 of totalPage 3, pageNo is 2, and 2 >= 3 - 1,
            // so a further load-more returns without sending a request.
            if (pageNo >= totalPage - 1) {
                return;
            }
            page = pageNo + 1;
        } else {
            // A full reload asks for the first page and turns load-more back on.
            // displayData may turn it off again once it knows totalPage.
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        // Every page of this tab is fetched with the same order type value.
        params.put("orderType", mOrderType);
        RequestBiz.getPagingData(UserInterface.GET_ORDER_LIST, page, params, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Either spinner may be running, depending on whether the user pulled down or up,
                // so both are stopped before the data is applied.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                // Runs after displayData, so the choice of list, empty hint or no-network hint
                // reflects the rows just parsed.
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // mDatas is untouched on failure. Rows already loaded stay, and only a list that
                // never got a reply falls back to the no-network hint.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * Parses one list reply. It updates the paging fields, then either replaces the rows (full
     * reload) or appends to them (load-more), and hands the result to the adapter.
     */
    private void displayData(boolean isLoadMore, String json) {

        // Created before the status check, so after any reply, even an error one,
        // showOrHideExceptionView shows the empty hint rather than the no-network hint.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // When EnvUtil.tokenError reports a token problem, the rows and the paging fields are left
        // as they were.
        if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
            return;
        }
        if (1 == baseStatu.getStatus()) {
            // Worked numbers: page 1 of totalPage 3 gives pageNo 0, and load-more stays on; page 3
            // gives pageNo 2, which turns it off. With both keys missing, pageNo is -1 and
            // totalPage is 1, and load-more stays on.
            pageNo = baseStatu.getData().optInt("page", 0) - 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                List<Order> list;
                // A missing "list" array throws JSONException, which is logged. The rows then stay
                // as they were, although pageNo and totalPage already hold the new values.
                list = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Order.class);
                if (list != null) {
                    // A full reload replaces the rows and load-more appends to them. A null parse
                    // result changes nothing.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on every status-1 reply, including one whose list failed to parse.
            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * Chooses what is shown after a list request. If no reply was ever parsed, the no-network hint
     * shows; if the list is empty, the no-orders hint; otherwise the list itself.
     */
    private void showOrHideExceptionView() {

        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            mManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mManager.showNoOrder();
            mListView.setVisibility(View.GONE);
        } else {
            mManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    // =============================== private methods ====================================//

    private void setItemByServiceType(ViewHolderHelper helper, @NonNull Order order, int location) {

        // Picks the button set by consult type. Every handler has to set or hide all four button
        // slots, because a recycled row still carries the previous order's buttons.
        switch (order.getConsultType()) {
            case 1:
                setMeetItemByStatus(helper, order, location);
                break;
            //IM咨询
            case 3:
                setIMItemByStatus(helper, order, location);
                break;
            //电话咨询
            case 4:
                setPhoneItemByStatus(helper, order, location);
                break;
            //先锋图文
            case 6:
                setIGSMeetItemByStatus(helper, order, location);
                break;
            //先锋电话
            case 7:
                setIGSPhoneItemByStatus(helper, order, location);
                break;
            //先锋微信
            case 8:
                setIGSWeChatItemByStatus(helper, order, location);
                break;
            //先锋免费
            case 9:
                setIGSFreeItemByStatus(helper, order, location);
                break;
            //vip服务
            case 12:
                setVipItemByStatus(helper, order, location);
                break;
            // 课程服务
            case 13:
                setCourseItemByStatus(helper, order, location);
                break;
            // 剧场服务
            case 14:
                setAuditoriumItemByStatus(helper, order, location);
                break;
            // 助乳服务订单（没有订单详情）
            case 15:
                setInstrumentItemByStatus(helper, order, location);
                break;
            // 团队订单
            case 19:
                setTeamItemByStatus(helper, order, location);
                break;
            // Unknown types get no title action, an empty status and no buttons, so a recycled row
            // keeps nothing from an earlier order.
            default:
                helper.setOnClickListener(R.id.tv_title, null)
                        .setText(R.id.tv_status, "")
                        .setVisibility(R.id.btn_first, View.GONE)
                        .setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * 设置团队订单按钮
     */
    private void setTeamItemByStatus(ViewHolderHelper helper, Order order, int location) {

        // Matches the type 3 table state for state (1, 3, 4, 5, 6 and 9). The chat button differs
        // in its target: for type 19, openP2PActivity opens HttpChatActivity.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                // State 1: pay in the first slot and delete in the second; slots three and four
                // are hidden.
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 3:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                break;
            case 4:
                helper.setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                // The same chat helper appears as 咨询记录 here and in state 5, and as 去咨询 in state 9;
                // only the label differs.
                gotoIMRecords((Button) helper.getView(R.id.btn_second), "咨询记录", order);
                deleteOrder((Button) helper.getView(R.id.btn_third), order.getOrderId(), location);
                break;
            case 5:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoIMRecords((Button) helper.getView(R.id.btn_first), "咨询记录", order);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;

            case 6:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 9:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                Logs.v("ordertest","order fragment orderstatus=9");
                gotoIMRecords((Button) helper.getView(R.id.btn_first), "去咨询", order);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * Sets a type 1 row. The title tap opens a profile, the consult time and address are shown,
     * and the buttons follow the order state.
     */
    private void setMeetItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        // The title tap opens the expert or non-expert profile screen, chosen by isExpert, with
        // getMultiId as "id".
        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", order.getMultiId());
                IntentUtils.startActivity(mActivity,
                        order.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
            }
        })
                .setVisibility(R.id.tv_time, View.VISIBLE)
                .setVisibility(R.id.tv_address, View.VISIBLE)
                .setText(R.id.tv_time, order.getConsultTime())
                .setText(R.id.tv_address, order.getConsultAddress());
        // Same table as type 4 plus state 2, which offers delete alone. This type has no chat
        // button in any state.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 2:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 3:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                break;
            case 4:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 5:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 6:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * Sets a type 3 row: the same profile title tap as type 1, without time or address, and with
     * chat buttons in some states.
     */
    private void setIMItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", order.getMultiId());
                IntentUtils.startActivity(mActivity,
                        order.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
            }
        });
        // Differs from type 1 in three ways: no state 2, chat records added in states 4 and 5, and
        // state 9 showing only the chat button.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 3:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                break;
            case 4:
                helper.setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                gotoIMRecords((Button) helper.getView(R.id.btn_second), "咨询记录", order);
                deleteOrder((Button) helper.getView(R.id.btn_third), order.getOrderId(), location);
                break;
            case 5:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoIMRecords((Button) helper.getView(R.id.btn_first), "咨询记录", order);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;

            case 6:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 9:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoIMRecords((Button) helper.getView(R.id.btn_first), "去咨询", order);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * Sets a type 4 row. tv_time and tv_address stay hidden as convert left them.
     */
    private void setPhoneItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", order.getMultiId());
                IntentUtils.startActivity(mActivity,
                        order.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
            }
        });
        // State for state, the same buttons as type 1 except that state 2 falls to the default and
        // shows no buttons.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), com.obnelia.yuerdashi.payment.OrderPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 3:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                break;
            case 4:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 5:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 6:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * 设置先锋图文咨询订单按钮
     */
    private void setIGSMeetItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        // The IGS types 6 to 9 all send the title tap to IGSHomeActivity with no extras.
        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtils.startActivity(getActivity(), IGSHomeActivity.class, null);
            }
        });
        // Pay goes to IGSPayActivity rather than the general order pay screen. Slots fill from the
        // first, and state 4 uses all four, so none is hidden there.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), IGSPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            // State 2 offers the info form, booking and expert change; state 3 keeps booking and
            // expert change only.
            case 2:
                helper.setVisibility(R.id.btn_fourth, View.GONE);
                writeIGSInfo((Button) helper.getView(R.id.btn_first), order);
                bookIGSExpert((Button) helper.getView(R.id.btn_second), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_third), order);
                break;
            case 3:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                bookIGSExpert((Button) helper.getView(R.id.btn_first), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_second), order);
                break;
            case 4:
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                bookIGSExpert((Button) helper.getView(R.id.btn_second), order);
                seeIGSReport((Button) helper.getView(R.id.btn_third), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_fourth), order);
                break;
            case 5:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 6:
                helper.setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                seeIGSReport((Button) helper.getView(R.id.btn_second), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_third), order);
                break;
            case 7:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                seeIGSReport((Button) helper.getView(R.id.btn_second), order);
                break;
            case 8:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 9:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * 设置先锋电话咨询订单按钮
     */
    private void setIGSPhoneItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtils.startActivity(getActivity(), IGSHomeActivity.class, null);
            }
        });
        // Types 7 and 8 use the same table. Compared with type 6, they have no booking button:
        // state 2 offers form and change, state 3 change only, and state 4 puts the consult button
        // where booking was.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), IGSPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 2:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                writeIGSInfo((Button) helper.getView(R.id.btn_first), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_second), order);
                break;
            case 3:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                changeIGSExpert((Button) helper.getView(R.id.btn_first), order);
                break;
            case 4:
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                gotoIGSConsult((Button) helper.getView(R.id.btn_second), order);
                seeIGSReport((Button) helper.getView(R.id.btn_third), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_fourth), order);
                break;
            case 5:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 6:
                helper.setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                seeIGSReport((Button) helper.getView(R.id.btn_second), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_third), order);
                break;
            case 7:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                seeIGSReport((Button) helper.getView(R.id.btn_second), order);
                break;
            case 8:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 9:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * 设置先锋微信咨询订单按钮
     */
    private void setIGSWeChatItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtils.startActivity(getActivity(), IGSHomeActivity.class, null);
            }
        });
        // Kept identical to the type 7 table above, state for state.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), IGSPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 2:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                writeIGSInfo((Button) helper.getView(R.id.btn_first), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_second), order);
                break;
            case 3:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                changeIGSExpert((Button) helper.getView(R.id.btn_first), order);
                break;
            case 4:
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                gotoIGSConsult((Button) helper.getView(R.id.btn_second), order);
                seeIGSReport((Button) helper.getView(R.id.btn_third), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_fourth), order);
                break;
            case 5:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 6:
                helper.setVisibility(R.id.btn_fourth, View.GONE);
                confirmOrder((Button) helper.getView(R.id.btn_first), order);
                seeIGSReport((Button) helper.getView(R.id.btn_second), order);
                changeIGSExpert((Button) helper.getView(R.id.btn_third), order);
                break;
            case 7:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoComment((Button) helper.getView(R.id.btn_first), order.getOrderId());
                seeIGSReport((Button) helper.getView(R.id.btn_second), order);
                break;
            case 8:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 9:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * 设置先锋免费咨询订单按钮
     */
    private void setIGSFreeItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(getActivity(), IGSHomeActivity.class, null);
            }
        });
        // This type has no pay state. State 2 offers the info form and delete, state 3 shows no
        // buttons, state 8 the report and state 9 delete.
        switch (order.getOrderState()) {
            case 2:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                writeIGSInfo((Button) helper.getView(R.id.btn_first), order);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 3:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;

            case 8:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                seeIGSReport((Button) helper.getView(R.id.btn_first), order);
                break;
            case 9:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * Sets a type 12 row: the title opens the order's service page, and the buttons follow the
     * order state.
     */
    private void setVipItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {

        // The title tap opens VipServiceActivity with the order's URL only when one is present;
        // with an empty or null URL the tap does nothing.
        helper.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(order.getMultiUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", order.getMultiUrl());
                    IntentUtils.startActivity(getActivity(),
                            VipServiceActivity.class, bundle);
                }
            }
        });
        // Pay goes to CommonPayActivity. States 4 and 6 offer delete only, and every other state
        // shows no buttons.
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), CommonPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 4:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 6:
                helper.setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                      .setVisibility(R.id.btn_second, View.GONE)
                      .setVisibility(R.id.btn_third, View.GONE)
                      .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * Course rows show the course time in tv_time and open OrganizationActivity on a title tap,
     * with getMultiId as "id". Only state 1 shows buttons (pay and delete).
     */
    private void setCourseItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {
        helper
                .setOnClickListener(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", order.getMultiId());
                        IntentUtils.startActivity(mActivity, OrganizationActivity.class, bundle);
                    }
                })
                .setVisibility(R.id.tv_time, View.VISIBLE)
                .setText(R.id.tv_time, order.getCourseTime());
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), CommonPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                        .setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }

    }

    /**
     * The empty listener still replaces whatever title listener a recycled row had; convert also
     * hides the arrow for this type.
     */
    private void setAuditoriumItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {
        helper
                .setOnClickListener(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 剧场暂无跳转
                    }
                });
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), CommonPayActivity.class);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            // State 4 hides every button, the same as the default branch.
            case 4:
                helper.setVisibility(R.id.btn_first, View.GONE)
                        .setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                        .setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    private void setInstrumentItemByStatus(ViewHolderHelper helper, @NonNull final Order order, int location) {
        //助乳服务订单（没有订单详情）
        helper
                .setOnClickListener(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 无订单详情
                    }
                });
        switch (order.getOrderState()) {
            case 1:
                helper.setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                // With no pay screen given, the first slot is hidden, so state 1 shows only
                // delete, in the second slot.
                gotoPay((Button) helper.getView(R.id.btn_first), order.getOrderId(), null);
                deleteOrder((Button) helper.getView(R.id.btn_second), order.getOrderId(), location);
                break;
            case 4:
                helper.setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            case 6:
                helper.setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                deleteOrder((Button) helper.getView(R.id.btn_first), order.getOrderId(), location);
                break;
            default:
                helper.setVisibility(R.id.btn_first, View.GONE)
                        .setVisibility(R.id.btn_second, View.GONE)
                        .setVisibility(R.id.btn_third, View.GONE)
                        .setVisibility(R.id.btn_fourth, View.GONE);
                break;
        }
    }

    /**
     * Opens CommonOrderDetailsActivity with request code 27 and the slide-in transition. Used by
     * row taps and by the IGS consult button.
     */
    private void gotoOrderDetails(int orderId) {

        Intent intent = new Intent(getActivity(), CommonOrderDetailsActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        startActivityForResult(intent, 27);
        getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
    }

    private void gotoDetails(int orderId) {

        ToastUtils.show(mContext, "详情页", Toast.LENGTH_SHORT);
    }

    private void gotoPay(Button button, final int orderId, @NonNull final Class<?> cls) {
        // A pay button is set up only when a target screen is given; otherwise the slot is hidden.
        if (cls != null) {
            // The pay screen depends on consult type: order pay for types 1, 3, 4 and 19, IGS pay
            // for 6 to 8, common pay for 12 to 14.
            setPrimaryButton(button, "付款", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), cls);
                    intent.putExtra(KEY_ORDER_ID, orderId);
                    intent.putExtra("from_flag", 2);
                    // Request code 28. The list is reloaded on resume rather than from the result.
                    startActivityForResult(intent, 28);
                    getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void gotoIM(final int orderId) {

        ToastUtils.show(mContext, "IM聊天", Toast.LENGTH_SHORT);
    }

    /**
     * Sets a chat button. The first tap for an order asks the server for its visit record to
     * decide whether the chat opens with patient info; later taps use the stored flag.
     */
    private void gotoIMRecords(Button button, String btnTxt, final Order order) {

        setPrimaryButton(button, btnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is -1 when nothing is stored for this order and 1 once this method has
                // sent the request below. Any other stored value opens the chat with patient info.
                int flag = PreferencesUtils.getPreference(getActivity(), IM_P2P, order.getOrderId() + "", -1);
                if (-1 == flag) {
                    // Team orders open their chat once, in openP2PActivity when the request ends.
                    RequestParams params = new RequestParams();
                    params.put(KEY_ORDER_ID, order.getOrderId());
                    // Stored before the request returns, so a second tap opens the chat without
                    // patient info even if this request is still running or has failed.
                    PreferencesUtils.setPreferences(getActivity(), IM_P2P, order.getOrderId() + "", 1);
                    RequestHandle h = AsyncDownloadUtils.getJsonByPost(UserInterface.ORDER_GET_ORDER_VISIT_RECORD, params, null, new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            hideProgressDialog();
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if (1 == baseStatu.getStatus()) {
                                try {
                                    // A count of 0 attaches the patient info and a positive count
                                    // leaves it out. A missing key, a non-success status or a
                                    // network failure also attach it.
                                    int count = baseStatu.getData().getInt("im_count");
                                    if (count == 0) {
                                        openP2PActivity(order, 1); // 带入病人信息
                                    } else {
                                        openP2PActivity(order, 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    openP2PActivity(order, 1); // 带入病人信息
                                }
                            } else {
                                // On a token error the dialog is closed and no chat opens.
                                if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
                                } else {
                                    openP2PActivity(order, 1); // 带入病人信息
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            hideProgressDialog();
                            openP2PActivity(order, 1); // 带入病人信息
                        }
                    });
                    // Shown after the request starts. Cancelling the dialog cancels that request
                    // through its handle, so no chat opens.
                    showProgressDialog("加载中...", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            h.cancel(true);
                        }
                    });
                } else if (1 == flag) {
                    openP2PActivity(order, 0);
                } else {
                    openP2PActivity(order, 1);
                }
            }
        });
    }

    /**
     * getInfo 1 attaches the patient's name, age and case text from the order. Type 19 always goes
     * to HttpChatActivity with only the state and id, whatever getInfo is.
     */
    private void openP2PActivity(Order order, int getInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ORDER_STATUS, order.getOrderState());
        bundle.putInt(KEY_ORDER_ID, order.getOrderId());
        if (order.getConsultType() == 19 ) {//团队订单，跳转到实时聊天
            IntentUtils.startActivity(mActivity, HttpChatActivity.class, bundle);
        }
        else {
            // Non-team chats are addressed by the expert's IM id and titled with the expert name.
            bundle.putString("chatUser", order.getExpertIMId());
            bundle.putString("chatUserName", order.getExpertName());
            if (1 == getInfo) {
                UserCaeInfoListener userCaseInfo = new UserCaeInfoListener();
                userCaseInfo.setName(order.getPatientName());
                userCaseInfo.setAge(order.getPatientAge());
                userCaseInfo.setCaseInfo(order.getPatientInfo());
                bundle.putSerializable(EXTRA_BACK_USER_CASE_INFO, userCaseInfo);
            }
            IntentUtils.startActivity(mActivity, ChatActivity.class, bundle);
        }

    }

    /**
     * Request code 26. Unlike the int extras elsewhere, the evaluation screen gets the order id as
     * a String under the literal "orderId" key.
     */
    private void gotoComment(Button button, final int orderId) {

        setPrimaryButton(button, "去评价", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserEvaluationActivity.class);
                intent.putExtra("orderId", orderId + "");
                startActivityForResult(intent, 26);
                getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
            }
        });
    }

    private void confirmOrder(Button button, final Order order) {
        // While an expert change is in progress, the button shows a toast when tapped instead of
        // confirming the order.
        if (order.isReplaceExpert()) {
            setPrimaryButton(button, "确定完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(mContext,"工作人员正在处理更换专家,请稍候...", Toast.LENGTH_SHORT);
                }
            });
        } else {
            setPrimaryButton(button, "确定完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts to COMFIRM_ORDER only after the user confirms the dialog. Success runs
                    // refresh, so the list reloads with the header; other statuses show the server
                    // message unless they are token errors.
                    AppDialogBuilder.showConfirmDialog2(mActivity, null, "确定要结束您的咨询订单吗?",
                            getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params = new RequestParams();
                                    params.put(KEY_ORDER_ID, order.getOrderId());
                                    RequestHandle h = AsyncDownloadUtils.getJsonByPost(UserInterface.COMFIRM_ORDER, params, null, new StringHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            super.onSuccess(statusCode, content);
                                            hideProgressDialog();
                                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                                            if (1 == baseStatu.getStatus()) {
                                                refresh();
                                            } else {
                                                if (EnvUtil.tokenError(mActivity, baseStatu.getStatus(), baseStatu.getMessage())) {

                                                } else {
                                                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            super.onFailure(error, content);
                                            hideProgressDialog();
                                            ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                                        }
                                    });
                                    // Cancelling this dialog cancels the confirm request through
                                    // its handle, so neither result branch runs.
                                    showProgressDialog("正在提交中...", new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            h.cancel(true);
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    /**
     * Sets a delete button. After the user confirms, it posts to DEL_ORDER and removes the row
     * locally on success; any failure shows a toast.
     */
    private void deleteOrder(Button button, final int orderId, final int location) {

        // Delete is the only button drawn in the gray style with a transparent background; every
        // other action uses the primary style.
        setGrayButton(button, "删除订单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogBuilder.showConfirmDialog2(mContext, null, getString(R.string.order_status_del_order_message),
                        getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = new RequestParams();
                                params.put(KEY_ORDER_ID, orderId);
                                RequestHandle h = AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_ORDER, params, null, new StringHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        super.onSuccess(statusCode, content);
                                        hideProgressDialog();
                                        BaseStatu bs = BaseStatu.parseJson(content);
                                        if (1 == bs.getStatus()) {
                                            // location is the row position captured when the row
                                            // was bound. Rows that remain are redrawn in place;
                                            // when the last one goes, refreshData reloads page 0
                                            // behind the loading view, so the hint matches the
                                            // server's list.
                                            mDatas.remove(location);
                                            if (mDatas.size() > 0) {
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                refreshData();
                                            }
                                            ToastUtils.show(ThreeUOLApplication.context, bs.getMessage(), Toast.LENGTH_SHORT);
                                        } else {
                                            if (EnvUtil.tokenError(getActivity(), bs.getStatus(), bs.getMessage())) {
                                            } else {
                                                // An empty server message falls back to a fixed "try
                                                // again later" text.
                                                ToastUtils.show(ThreeUOLApplication.context, TextUtils.isEmpty(bs.getMessage()) ? "删除失败,稍候重试！" : bs.getMessage(), Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        super.onFailure(error, content);
                                        hideProgressDialog();
                                        ToastUtils.show(ThreeUOLApplication.context, "删除失败,稍候重试！", Toast.LENGTH_SHORT);
                                    }
                                });
                                // The dialog's cancel stops the delete request, and the row is
                                // then left in place.
                                showProgressDialog("正在删除...", new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        h.cancel(true);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Opens the IGS question screen with the order's IGS type, id and level; openQuestionType is
     * always 0 from this list.
     */
    private void writeIGSInfo(Button button, final Order order) {

        setPrimaryButton(button, "填写资料", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("detectionIGSType", order.getIGSType());
                bundle.putInt("IGSOrderId", order.getOrderId());
                bundle.putInt("level", order.getIGSLevel());
                bundle.putInt("openQuestionType", 0);
                IntentUtils.startActivity(mActivity, IgsQuestionAllActivity.class, bundle);
            }
        });
    }

    private void bookIGSExpert(Button button, final Order order) {

        setPrimaryButton(button, "预约专家", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an expert change is pending, booking shows a toast instead of the dialog.
                if (order.isReplaceExpert()) {
                    ToastUtils.show(mContext, "工作人员正在处理更换专家,请稍候...", Toast.LENGTH_SHORT);
                } else {
                    // The last listener belongs to the second (confirm) button, and only it posts
                    // the booking to CALL_AND_BOOK_TIME. Success and non-token errors both show
                    // the server message as a toast.
                    AppDialogBuilder.showConfirmDialog2(mActivity, null, getString(R.string.tel_set),
                            getString(R.string.Contact_you_later_launched),
                            getString(R.string.Contact_experts_launched), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params = new RequestParams();
                                    params.put(KEY_ORDER_ID, order.getOrderId());
                                    RequestHandle h = AsyncDownloadUtils.getJsonByPost(UserInterface.CALL_AND_BOOK_TIME, params, null, new StringHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            super.onSuccess(statusCode, content);
                                            hideProgressDialog();
                                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                                            if (baseStatu.getStatus() == 1) {
                                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                            } else {
                                                if (EnvUtil.tokenError(mActivity, baseStatu.getStatus(), baseStatu.getMessage())) {
                                                } else {
                                                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            super.onFailure(error, content);
                                            hideProgressDialog();
                                            ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                                        }
                                    });
                                    showProgressDialog("正在预约中...", new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            h.cancel(true);
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

    private void gotoIGSConsult(Button button, final Order order) {

        setPrimaryButton(button, "去咨询", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For IGS phone and WeChat orders in state 4, this button leads to the same detail
                // screen as a row tap.
                gotoOrderDetails(order.getOrderId());
            }
        });
    }

    private void changeIGSExpert(Button button, final Order order) {

        setPrimaryButton(button, "更换专家", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a change is already pending, the button shows a toast; otherwise it opens
                // RefundActivity in its IGS mode with the order id, through IntentUtils, with
                // request code 0.
                if (order.isReplaceExpert()) {
                    ToastUtils.show(mContext, "工作人员正在处理更换专家,请稍候...", Toast.LENGTH_SHORT);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_ORDER_ID, order.getOrderId());
                    bundle.putInt("isOpenType", RefundActivity.REFUND_TYPE_IGS);
                    IntentUtils.startActivityForResult(mActivity, RefundActivity.class, bundle, 0);
                }
            }
        });
    }

    private void seeIGSReport(Button button, final Order order) {

        setPrimaryButton(button, "查看报告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ORDER_ID, order.getOrderId());
                bundle.putInt("detectionIGSType", order.getIGSType());
                // Free IGS orders (type 9) open IGSReportActivity and types 6 to 8 open
                // ReportDownloadActivity; both get the order id and IGS type.
                IntentUtils.startActivity(mActivity, 9 == order.getConsultType()?
                        IGSReportActivity.class : ReportDownloadActivity.class , bundle);
            }
        });
    }

    // ========================= common methods =======================

    private void setPrimaryButton(@NonNull Button button, @NonNull String text, @NonNull View.OnClickListener listener) {

        // Sets background and text colour every time, because a recycled slot may last have been a
        // gray delete button.
        button.setBackgroundResource(R.drawable.btn_primary_boder_corner_style);
        button.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        setButton(button, text, listener);
    }

    private void setGrayButton(@NonNull Button button, @NonNull String text, @NonNull View.OnClickListener listener) {

        // The transparent background and gray text mark the delete action and replace any primary
        // style left from an earlier bind.
        button.setBackgroundResource(android.R.color.transparent);
        button.setTextColor(mContext.getResources().getColor(R.color.gray_333333));
        setButton(button, text, listener);
    }

    private void setButton(@NonNull Button button, @NonNull String text, @NonNull View.OnClickListener listener) {

        button.setText(text);
        button.setOnClickListener(listener);
        // Making the button visible here undoes any GONE left from an earlier bind of the same
        // row.
        button.setVisibility(View.VISIBLE);
    }

    private void showProgressDialog(CharSequence message, DialogInterface.OnCancelListener listener) {

        // One dialog serves all requests. setCancelable(true) lets the back key cancel it, which
        // runs the listener set by the latest caller.
        if (mDialog == null) {
            mDialog = new AppProgressDialog(mContext);
            mDialog.setCancelable(true);
        }
        mDialog.setMessage(message);
        // Replacing the listener on each call ties cancel to the request that opened the dialog
        // most recently.
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    private void hideProgressDialog() {

        // Does nothing when no dialog exists or it is already closed, so every reply handler can
        // call it unconditionally.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 上拉加载更多，下拉刷新
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        // Pull-down: reloads page 0. The current rows stay on screen until displayData replaces
        // them.
        @Override
        public void onRefresh() {

            loadData(false);
        }

        // Pull-up: asks for the next page; loadData skips the request when pageNo is already the
        // last page.
        @Override
        public void onLoadMore() {

            loadData(true);
        }
    };
}
