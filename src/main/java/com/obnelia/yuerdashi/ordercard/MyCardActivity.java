/*
 * Shows the user's cards in a list, with an "add card" header and, when the server reports expired
 * cards, a footer that links to them. Loading runs from refreshData to loadData to displayData to
 * showOrHideExceptionView, and isRefresh blocks the pull callbacks from starting a second request.
 * mDatas stays null until the first successful response, and showOrHideExceptionView uses that to
 * tell "never loaded" from "loaded". When adding a card returns RESULT_OK the whole list reloads;
 * tapping a row opens the card's details with its id and type.
 */
package com.obnelia.yuerdashi.ordercard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Card;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;

import java.util.ArrayList;
import java.util.List;

/**
 * @function: 我的卡包
 */
public class MyCardActivity extends BaseAppCompatActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener, AdapterView.OnItemClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle, mTvTopRight;
    private PullToRefreshListView mListView;// 卡列表
    /**
     * Null until a response arrives, so the adapter starts without items.
     */
    private List<Card> mDatas;
    private CommonAdapter<Card> mAdapter;
    private HintViewManager mExceptionManager;
    /**
     * True while a request is in flight; onRefresh and onLoadMore skip while it is set.
     */
    private boolean isRefresh = false;
    private ProgressBar mPb;
    private View mTvAddCard, mTvExpireCard;
    private View mHeaderView,mFooterView;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_card);
        // Header and footer are inflated without a parent here so that findViewById can already
        // look up the views inside them.
        mHeaderView=LayoutInflater.from(this).inflate(R.layout.header_add_card, null, false);
        mFooterView=LayoutInflater.from(this).inflate(R.layout.footer_my_expire_card, null, false);
    }

    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTopRight = (TextView) findViewById(R.id.tv_right);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_reserved_card);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mExceptionManager = new HintViewManager(this, null);
        mTvAddCard = mHeaderView.findViewById(R.id.tv_add_card);
        mTvExpireCard = mFooterView.findViewById(R.id.tv_expire);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvTopRight.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnItemClickListener(this);
        // The retry action on the hint view reloads the list.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
        mTvAddCard.setOnClickListener(this);
        mTvExpireCard.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(R.string.my_order_card);
        mTvTopRight.setVisibility(View.VISIBLE);
        mTvTopRight.setText(R.string.service_regulations);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mAdapter = new CommonAdapter<Card>(this, R.layout.listitem_my_reserved_card, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Card item, int position) {
                // Each row shows name and number, the price formatted by OrderUtile, the
                // description, the expiry date and the icon, with a default image.
                helper.setText(R.id.tv_reserved_card_title, item.getCardName() + "：" + item.getCardNum())
                        .setText(R.id.tv_reserved_card_price, "￥" + OrderUtile.getDecimalFormat(Double.valueOf(item.getCardMoney())))
                        .setText(R.id.tv_reserved_card_introduce, item.getCardDesc())
                        .setText(R.id.tv_reserved_card_time, "有效期:" + item.getCardExpiry())
                        .loadImage(R.id.iv_reserved_icon, item.getCardIcon(), R.drawable.app_default_img);
            };

        };
        mListView.setAdapter(mAdapter);
        // Both pull gestures are turned off, so the list reloads only through refreshData.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mExceptionManager.showFirstLoadingList();
        refreshData();
    }

    /**
     * @function: 刷新
     */
    private void refreshData() {
        // The list stays hidden until showOrHideExceptionView decides what to show.
        mListView.setVisibility(View.GONE);
        loadData();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Set before the request and cleared in both callbacks.
        isRefresh = true;
        RequestParams params=new RequestParams();
        params.put("type",1);
        RequestBiz.getPagingData(UserInterface.MY_RESERVED_CARD,0, params,new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                isRefresh = false;
                // A null body skips parsing, but the hint state is still updated.
                if (content != null) {
                    displayData(content);
                }
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isRefresh = false;
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 刷新界面
     */

    private void displayData(String content) {
        // Created before the token check, so any non-null response makes mDatas non-null, even
        // when nothing is parsed.
        if (mDatas == null) {
            mDatas = new ArrayList<Card>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // When EnvUtil.tokenError returns true, the body is not parsed at all.
        if (!EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {
            try {
                List<Card> tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list").toString(), Card.class);
                Boolean isHasExpire=baseStatu.getData().optBoolean("isHasExpire");//是否有过期的卡
                // The footer is added only when the server flags expired cards, and only once.
                if (isHasExpire){
                    mListView.removeFooterView(mFooterView);
                    mListView.addFooterView(mFooterView);
                }
                // An empty list keeps the previous items; mDatas and the adapter change only when
                // at least one card arrives.
                if (tempData != null && tempData.size() > 0) {
                    mDatas.clear();
                    mDatas.addAll(tempData);
                    mAdapter.setDatas(mDatas);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void showOrHideExceptionView() {
        mPb.setVisibility(View.INVISIBLE);
        // Still null means no body was ever parsed, so the no-network hint is shown.
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() == 0) {
            // An empty result with a working network still shows the list, so the "add card"
            // header stays reachable; without a network the hint is shown instead.
            if (NetworkUtil.isNetAvailable(this)) {
                mListView.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            } else {
                mExceptionManager.showNoNetwork();
            }
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_expire:
                //过期预约卡
                IntentUtils.startActivity(this,PastReservedCardActivity.class,null);
                break;
            case R.id.tv_add_card:
                //添加订单卡
                IntentUtils.startActivityForResult(this, AddOrderCardActivity.class, null, Constant.REQUEST_CODE_ORDER_CARD);
                break;
            case R.id.tv_right:
                Bundle bundle = new Bundle();
                bundle.putString("url", UserInterface.REGULATION);
                bundle.putString("title", "使用规则");
                IntentUtils.startActivity(this, BaseWebViewActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        if (!isRefresh) {
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isRefresh) {
            // The progress bar is shown only for load-more; showOrHideExceptionView hides it
            // again.
            mPb.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, so subtracting maps 0 to the first card. The header
        // then gives -1 and the footer gives mDatas.size(), and both are rejected below.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("id", mDatas.get(position).getCardId());
        bundle.putInt("type", mDatas.get(position).getCardType());
        IntentUtils.startActivity(this, OrderCardDetailActivity.class, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng session tracking is paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constant.REQUEST_CODE_ORDER_CARD == requestCode) {
            // AddOrderCardActivity returns RESULT_OK after a card passes validation, so the list
            // is reloaded to include it.
            if (RESULT_OK == resultCode) {//刷新列表
                refreshData();
            }

        }
    }
}
