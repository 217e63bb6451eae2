/*
 * Fetches one card by the id in the "id" extra, fills the detail views, and uses the "type" extra
 * to decide whether the book button shows and which screen it opens. loadData posts the id to
 * CARD_DETAIL. displayData parses the reply into mCard, and the book click later reads that
 * object's multi id. The hint view's retry simply runs loadData again.
 */
package com.obnelia.yuerdashi.ordercard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.home.OrganizationActivity;
import com.obnelia.yuerdashi.model2.Card;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

/**
 * 现金卡详情
 */
public class OrderCardDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {
	private ImageView mIvBack;
	private TextView mTvTitle;
	private HintViewManager mHintViewManager;
	private ProgressBar mProgressBar;
	private ImageView mIvIcon;
	private TextView mTvName;
	private TextView mTvJob;
	private TextView mTvCardName;
	private TextView mTvCardMoney;
	private Button mBtnBook;
	private TextView mTvUseyCondition;
	private TextView mTvExpiry;
	private TextView mTvUseyDetail;

	/**
	 * Null until a reply with status 1 carries data; the book click does nothing while it is null.
	 */
	private Card mCard;
	/**
	 * Read from the "type" extra, 0 when missing; values above 1 show the book button.
	 */
	private int mCardType;// 卡类别
	private int mCardId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order_card_detail);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvIcon = (ImageView) findViewById(R.id.iv_icon);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvJob = (TextView) findViewById(R.id.tv_job);
		mTvCardName = (TextView) findViewById(R.id.tv_card_name);
		mTvCardMoney = (TextView) findViewById(R.id.tv_card_money);
		mBtnBook = (Button) findViewById(R.id.btn_book);
		mTvUseyCondition = (TextView) findViewById(R.id.tv_use_condition);
		mTvExpiry = (TextView) findViewById(R.id.tv_expiry);
		mTvUseyDetail = (TextView) findViewById(R.id.tv_use_detail);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mHintViewManager = new HintViewManager(this, null);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(this);
		mBtnBook.setOnClickListener(this);
		// 点击重新加载
		mHintViewManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				loadData();
			}
		});
	}

	@Override
	protected void init() {
		setStatusBarResource(android.R.color.transparent);
		mTvTitle.setText(R.string.order_card_detail);
		// Both extras fall back to 0 when absent.
		mCardId = getIntent().getIntExtra("id", 0);
		mCardType = getIntent().getIntExtra("type", 0);
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_book://预约
			if(mCard != null){
				Bundle bundle= new Bundle();
				// The card's multi id is passed to the target screen under the key "id".
				bundle.putInt("id", mCard.getMultiId());

				// Type 2 opens the expert or non-expert detail screen depending on isExpert, type
				// 3 opens the organization screen, and any other type opens nothing.
				if(2 == mCardType){
					IntentUtils.startActivity(this, mCard.isExpert() ?
							ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
				} else if(3 == mCardType){
					IntentUtils.startActivity(this, OrganizationActivity.class, bundle);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The loading hint is replaced by hide(), the no-network view or the read-error view,
		// depending on the outcome.
		mHintViewManager.showFirstLoadingDetail();

		RequestParams params = new RequestParams();
		params.put("cardId", mCardId);
		AsyncDownloadUtils.getJsonByPost(UserInterface.CARD_DETAIL, params, null, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// The progress bar is hidden in both callbacks before anything else happens.
				mProgressBar.setVisibility(View.GONE);
				displayData(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mProgressBar.setVisibility(View.GONE);
				mHintViewManager.showNoNetwork();
				ToastUtils.show(OrderCardDetailActivity.this, "无法获取网络，请稍后重试！", Toast.LENGTH_SHORT);
			}
		});
	}

	private void displayData(String json){
		Json4Object<Card> json4List = Json4Object
				.fromJson(json, Card.class);
		// A null parse result gives status 0, which takes the error branch; only status 1 counts
		// as success.
		int status = json4List != null ? json4List.getStatus() : 0;
		if(json4List != null && 1 == status){
			mCard = json4List.getData();
			// Status 1 with null data still hides the hint, but no views are filled and the button
			// keeps its layout visibility.
			if(mCard != null){
				UniversalImageLoadTool.disPlay(mCard.getCardIcon(),
						mIvIcon, R.drawable.app_default_img);
				mTvName.setText(mCard.getMultiName());// 机构名字
				mTvCardName.setText(mCard.getCardName());// 现金卡名字
				mTvJob.setText(mCard.getPosition());// 职位
				// Shows two decimals, so a money value of 50 displays as ￥50.00.
				mTvCardMoney.setText("￥" + String.format("%.2f", Double.valueOf(mCard.getCardMoney())));// 面值
				mTvUseyCondition.setText(mCard.getCardDesc());// 使用条件
				mTvExpiry.setText(mCard.getCardExpiry());// 有效期
				mTvUseyDetail.setText(mCard.getCardDetail());// 现金卡详情
				// 可预约
				if(1 < mCardType){
					mBtnBook.setVisibility(View.VISIBLE);
				} else{
					mBtnBook.setVisibility(View.INVISIBLE);
				}
			}
			mHintViewManager.hide();
		} else{
			mHintViewManager.showReadError();
			// A bad status or unparseable reply shows the same toast text as a network failure.
			ToastUtils.show(OrderCardDetailActivity.this, "无法获取网络，请稍后重试！", Toast.LENGTH_SHORT);
		}
	}
}
