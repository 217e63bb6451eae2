/*
 * Shows two lists of IGS service packages, one for children and one for parents, both loaded from
 * one POST sent without a token, and lets the user pick one package before pressing the buy
 * button. init reads the expert id and starting tab from the intent, builds a single-selection
 * adapter and starts the first load; it relies on the views found in findViewById. The response
 * fills both list fields, and the adapter shows whichever list matches mTabCurrIndex. Pressing buy
 * copies type, level and consult type from the selected package. It then either opens the expert
 * list, when no expert id was passed, or submits an order and opens payment with the returned
 * order id.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.model.OrderByNoPay;
import com.obnelia.yuerdashi.model2.IGSProject;
import com.obnelia.yuerdashi.payment.IGSPayActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGSServiceListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvChildrenTab;
    private TextView mTvParentTab;
    private LinearLayout mLlContent;
    private ListView mListView;
    private View mFooterView;
    private Button mBtnBuy;

    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    private SelectAdapter<IGSProject> mAdapter;

    /**
     * The -1 default means no expert was passed in the intent. It decides both the buy button's
     * label and whether buy opens the expert list or submits an order.
     */
    private int mExpertId = -1;
    /**
     * mLevel, mType and mConsultType are copied from the selected package when buy is pressed, and
     * submitOrder reads them, so they hold values only after a buy press with a selection.
     */
    private int mLevel;
    private int mType;
    /**
     * 0 means the children tab and 1 the parents tab; the buy handler uses it to choose which list
     * the selected position indexes into.
     */
    private int mTabCurrIndex;
    private int mConsultType;
    private ProgressDialog mProgressDialog;

    /**
     * Both lists stay null until the first successful response and are assigned together in
     * displayData.
     */
    private List<IGSProject> mChildrenServiceList;
    private List<IGSProject> mParentServiceList;

    /**
     * Holds the data object of the last response with status 1. It stays null until one arrives,
     * and showOrHideExceptionView then treats the page as having no content.
     */
    private JSONObject jsonObject;

    /**
     * A click on the tab that is already selected does nothing. Otherwise the selection is cleared
     * and buy disabled, because the old position would point at a different package in the other
     * list.
     */
    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                clearTabSelectStatus();
                mBtnBuy.setEnabled(false);
                mAdapter.setSelectedPosition(-1);
                switch (v.getId()) {
                    case R.id.tv_children_tab:  //儿童IGS
                        setTabSelectStatus(0);
                        mAdapter.setDatas(mChildrenServiceList);
                        break;
                    case R.id.tv_parent_tab:    //父母IGS
                        setTabSelectStatus(1);
                        mAdapter.setDatas(mParentServiceList);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_service_list);
        // The footer is inflated with no parent because it is attached later, through
        // addFooterView in init.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_igs_service_hint, null, false);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvChildrenTab = (TextView) findViewById(R.id.tv_children_tab);
        mTvParentTab = (TextView) findViewById(R.id.tv_parent_tab);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mListView = (ListView) findViewById(R.id.listview);
        mBtnBuy = (Button) findViewById(R.id.btn_buy);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(this, null);

    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mTvChildrenTab.setOnClickListener(mOnTabClickListener);
        mTvParentTab.setOnClickListener(mOnTabClickListener);
        // A row tap stores its position as the single selection and enables buy; the adapter reads
        // that position to draw the check marks.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedPosition(position);
                mBtnBuy.setEnabled(true);
            }
        });
        mBtnBuy.setOnClickListener(this);

        // The retry action in the hint view repeats the whole load, showing the spinner again.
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
        mExpertId = getIntent().getIntExtra("id", -1);//-1:未指定专家
        // A tabIndex other than 0 or 1 highlights no tab, yet the value is kept in mTabCurrIndex.
        // For example, 2 makes displayData show the parent list, and buy reads from the parent
        // list.
        mTabCurrIndex = getIntent().getIntExtra("tabIndex", 0);

        // The footer is added before setAdapter so the ListView wraps the adapter with its footer.
        // It is not selectable, so a tap on the hint picks no package.
        mListView.addFooterView(mFooterView, null, false);
        mAdapter = new SelectAdapter<IGSProject>(this, R.layout.listitem_igs_service2) {
            @Override
            protected void convert(ViewHolderHelper helper, IGSProject item, int position) {
                if (item != null) {
                    // The check icon follows getSelectedPosition. The price is shown with two
                    // decimals after a fullwidth currency sign, so 99.5 shows as ￥99.50. The
                    // divider is hidden on the adapter's last row; getCount here counts only the
                    // adapter's items, not the footer.
                    helper.setImageResource(R.id.iv_checkbox, position == getSelectedPosition() ? R.mipmap.ic_selected : R.mipmap.ic_unselect)
                            .setText(R.id.tv_igs_name, item.getName())
                            .setText(R.id.tv_service_name, item.getConsultName())
                            .setText(R.id.tv_price, "\uFFE5" + String.format("%.2f", item.getPrice()))
                            .setVisibility(R.id.divider, position == getCount() - 1 ? View.GONE : View.VISIBLE);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        // The label tells the user which path buy will take, matching the -1 check in onClick.
        if (-1 == mExpertId) {
            mBtnBuy.setText("选择专家");
        } else {
            mBtnBuy.setText("立即下单");
        }
        // The starting tab is highlighted before data arrives, so displayData picks the list that
        // matches it.
        setTabSelectStatus(mTabCurrIndex);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_buy:  //选择专家/立即下单
                // Buy acts only with a selection. The position is valid for the list of the
                // current tab because the tab listener and displayData always set the adapter data
                // and mTabCurrIndex to match.
                if (mAdapter.getSelectedPosition() >= 0) {
                    if (0 == mTabCurrIndex) {
                        mType = mChildrenServiceList.get(mAdapter.getSelectedPosition()).getType();
                        mLevel = mChildrenServiceList.get(mAdapter.getSelectedPosition()).getLevel();
                        mConsultType = mChildrenServiceList.get(mAdapter.getSelectedPosition()).getConsultType();
                    } else {
                        mType = mParentServiceList.get(mAdapter.getSelectedPosition()).getType();
                        mLevel = mParentServiceList.get(mAdapter.getSelectedPosition()).getLevel();
                        mConsultType = mParentServiceList.get(mAdapter.getSelectedPosition()).getConsultType();
                    }
                    // With no expert chosen, the three package values are handed to the expert
                    // list so the user can pick an expert for that package.
                    if (-1 == mExpertId) {  //IGS专家列表
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", mType);
                        bundle.putInt("level", mLevel);
                        bundle.putInt("consultType", mConsultType);
                        IntentUtils.startActivity(this, IGSExpertListActivity2.class, bundle);
                    } else {    //立即购买
                        submitOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The spinner is hidden again by showOrHideExceptionView, which both the success and failure
     * paths reach.
     */
    private void refreshData() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    //获取IGS服务列表接口
    private void loadData() {
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_IGS_SERVICE_LIST, null, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                displayData(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // -1 never equals the success status 1, so a request failure always shows the
                // no-network view.
                showOrHideExceptionView(-1);
            }
        });
    }

    private void displayData(String json) {
        // Status 1 means success. If either array key is missing, the JSONException is caught and
        // the adapter keeps its old data. mChildrenServiceList may already be replaced by then,
        // when only parentServiceList is missing.
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            jsonObject = baseStatu.getData();
            try {
                mChildrenServiceList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("childServiceList").toString(), IGSProject.class);
                mParentServiceList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("parentServiceList").toString(), IGSProject.class);
                if (0 != mTabCurrIndex) {   //父母IGS
                    mAdapter.setDatas(mParentServiceList);
                } else {    //儿童IGS
                    mAdapter.setDatas(mChildrenServiceList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs for every parsed response, whatever its status, so the spinner always goes
        // away.
        showOrHideExceptionView(baseStatu.getStatus());
    }

    private void showOrHideExceptionView(int errorCode) {
        mProgressBar.setVisibility(View.GONE);
        // Content is shown only when some successful data exists and this call reports status 1.
        // Any other code, including a server error status, shows the no-network view. An empty
        // data object "{}" shows the no-data view instead.
        if (null != jsonObject && 1 == errorCode) {
            if ("{}".equals(jsonObject.toString())) {
                mLlContent.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            } else {
                mExceptionManager.hide();
                mLlContent.setVisibility(View.VISIBLE);
            }
        } else {
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        }
    }

    /**
     * Positions other than 0 and 1 clear both tabs and leave mTabCurrIndex unchanged.
     */
    private void setTabSelectStatus(int position) {
        clearTabSelectStatus();
        switch (position) {
            case 0:
                mTabCurrIndex = 0;
                mTvChildrenTab.setSelected(true);
                break;
            case 1:
                mTabCurrIndex = 1;
                mTvParentTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void clearTabSelectStatus() {
        mTvChildrenTab.setSelected(false);
        mTvParentTab.setSelected(false);
    }

    private void submitOrder() {
        // A user who is not logged in is sent to the login screen and no request is made; pressing
        // buy again after login submits the order.
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("expertId", mExpertId);
            params.put("level", mLevel);
            params.put("detectionIGSType", mType);
            params.put("consultType", mConsultType);
            showProgressDialog();
            AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_ORDER, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    hideProgressDialog();
                    Json4Object<OrderByNoPay> json4Object = Json4Object.fromJson(content, OrderByNoPay.class);
                    // Success needs a parsed object, status 1 and a non-null data object. Only
                    // then is the order id passed on to the payment screen.
                    if (null != json4Object && 1 == json4Object.getStatus() && null != json4Object.getData()) {
                        ToastUtils.show(mContext, "提交预约订单成功！", Toast.LENGTH_LONG);
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderId", json4Object.getData().getOrderId());
                        IntentUtils.startActivity((Activity) mContext, IGSPayActivity.class, bundle);
                    } else if (null == json4Object || !EnvUtil.tokenError(IGSServiceListActivity.this, json4Object.getStatus(), json4Object.getMsg())) {
                        // The server's message is preferred, and the fixed retry text is used when
                        // there is no parsed object or the message is empty.
                        String s = (null != json4Object && !"".equals(json4Object.getMsg())) ? json4Object.getMsg() : "提交预约订单失败,稍候重试！";
                        NiftyDialogUtil.showPromptNiftyDialog(mContext, s, "我知道了", null);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideProgressDialog();
                    // The application context is used for this toast, unlike the success path,
                    // which uses mContext.
                    ToastUtils.show(ThreeUOLApplication.context, "提交预约订单失败,稍候重试！", Toast.LENGTH_LONG);
                }
            });
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused for later submissions. It can be cancelled by the
        // user, and nothing here stops the request when that happens.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("正在提交中...");
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The check lets both callbacks call this safely, even when the dialog was never created
        // or was already dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
