/*
 * Shows the user's expired reserved cards in a list filled by one request. init sets up the header
 * and adapter and turns off both pull gestures, then calls refreshData. refreshData hides the list
 * behind a loading hint and calls loadData, which posts type 2 for page 0. On success, displayData
 * appends the parsed cards to mDatas, and showOrHideExceptionView then chooses the list, an empty
 * hint or a network hint from the state of mDatas. isRefresh stays set while a request is in
 * flight, so refresh and load-more callbacks skip starting a second one, and tapping the hint view
 * runs refreshData again.
 */
package com.obnelia.yuerdashi.ordercard;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Card;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 已预约 - 已过期 界面
 * </p>
 */
public class PastReservedCardActivity extends BaseAppCompatActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {

    private ImageView                 mIvBack;
    private TextView                  mTvTitle;
    private PullToRefreshListView     mListView;
    private HintViewManager           mExceptionManager;
    private ProgressBar               mPb;

    private List<Card>                mDatas;
    private CommonAdapter<Card>       mAdapter;

    private View                      mHeader;
    private TextView mTvEmptyView;

    private int                       pageNo         = 0;
    private int                       totalPage      = 1;

    /**
     * Set when loadData sends a request and cleared in both callbacks; onRefresh and onLoadMore
     * check it to avoid overlapping requests.
     */
    private boolean isRefresh = false;// 正在加载

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_past_reserved_card);
        // Inflated here so init can add it as the list header before the adapter is set.
        mHeader = LayoutInflater.from(this).inflate(R.layout.interval, null, false);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_reserved_card);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(this,null);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(this);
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
        mTvTitle.setText(R.string.title_past_reserved_card);
        mListView.addHeaderView(mHeader);// 为列表设置头
        // mDatas is still null at this point because no reply has arrived; rows come from the list
        // passed in later through setDatas.
        mAdapter = new CommonAdapter<Card>(PastReservedCardActivity.this, R.layout.listitem_past_reserved_card, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Card item, int position) {
                // Each row joins name and number with a colon and formats the money to two
                // decimals, so name A, number 12 and money 30 show as A:12 and ￥30.00; the money
                // value must be numeric for Double.valueOf.
                helper.setText(R.id.tv_reserved_card_title, item.getCardName() + ":" + item.getCardNum()).setText(R.id.tv_reserved_card_price,
                        "￥" + String.format("%.2f", Double.valueOf(item.getCardMoney()))).setText(R.id.tv_reserved_card_introduce, item.getCardDesc())
                        .setText(R.id.tv_reserved_card_time, "有效期:" + item.getCardExpiry()).loadImage(R.id.iv_reserved_icon, item.getCardIcon(),
                                R.drawable.app_default_img);

            }
        };
        mListView.setAdapter(mAdapter);
        // With both gestures off, the whole list comes from the single request made by
        // refreshData.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        refreshData();
    }

    /**
     * 获取数据显示前提示
     */
    private void refreshData() {
        // The list stays hidden until showOrHideExceptionView finds data and makes it visible
        // again.
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData();
    }

    public void loadData() {
        isRefresh = true;
        RequestParams params = new RequestParams();
        params.put("type", 2);// type 2：失效中
        // The page index passed here is the literal 0.
        RequestBiz.getPagingData(UserInterface.MY_RESERVED_CARD, 0, params, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Both indicators are stopped whichever one was running, and isRefresh is cleared
                // before parsing; a null body skips displayData and leaves the loading hint
                // showing.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                isRefresh = false;
                if (content != null) {
                    displayData(content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isRefresh = false;
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                // If no earlier request succeeded, mDatas is still null and the no-network hint
                // appears; otherwise the cards already loaded stay on screen.
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(String content) {
        // Creating the list here marks that a reply was parsed, so an answered request with no
        // cards gives an empty list rather than null, and showOrHideExceptionView can tell the two
        // cases apart.
        if (mDatas == null) {
            mDatas = new ArrayList<Card>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // When tokenError returns true, the empty statement ends the method, so neither the list
        // nor the hint views change.
        if(EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage()));
        else {
            try {
                // Expects data.list to be a JSON array; a missing array or a parse failure throws,
                // is printed, and the hint update below still runs with mDatas unchanged.
                List<Card> tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list").toString(), Card.class);
                if(tempData != null && tempData.size() > 0){
                    // Cards are appended after any already held, not swapped in.
                    mDatas.addAll(tempData);
                    mAdapter.setDatas(mDatas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showOrHideExceptionView();
        }
    }

    /**
     * 显示/隐藏 数据提示异常界面
     */
    private void showOrHideExceptionView() {
        // The progress bar is hidden in every branch.
        mPb.setVisibility(View.INVISIBLE);
        // Null means no reply was ever parsed, so the no-network hint shows; an empty list gets
        // the no-card hint; anything else shows the list.
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        }
        else if (mDatas.size() == 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoReservedCard();
        }
        else {
            mListView.setVisibility(View.VISIBLE);
            mExceptionManager.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        }

    }

    @Override
    public void onRefresh() {
        // Skipped while a request is in flight, so a pull gesture cannot start a second
        // overlapping load.
        if (!isRefresh) {
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isRefresh) {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the Umeng analytics library records this screen's
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
