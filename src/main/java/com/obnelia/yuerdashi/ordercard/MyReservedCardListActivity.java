/*
 * Shows a pull-to-refresh list of cards fetched page by page for an order, marks the card whose id
 * came in the "cardId" extra, and hands the user's pick back to the caller through setResult. init
 * reads the extras, builds the adapter and calls refreshData, which leads to loadData, then
 * RequestBiz.getPagingData, then displayData. displayData parses the reply, updates pageNo and
 * totalPage, merges the rows, re-marks the preselected card and finally calls
 * showOrHideExceptionView. The isRefresh flag is shared by loadData, its callbacks, onRefresh and
 * onLoadMore, so only one request runs at a time. Tapping the marked row asks to cancel and
 * returns cardId -8888; tapping any other row returns that card's id and money.
 */
package com.obnelia.yuerdashi.ordercard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.model2.Card;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.OrderUtile;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约卡列表界面
 */
public class MyReservedCardListActivity extends BaseFragmentActivity
		implements View.OnClickListener,
					PullToRefreshListView.PullAndRefreshListViewListener,
					AdapterView.OnItemClickListener{
	private ImageView mIvBack;
	private TextView mTvTitle;
	private PullToRefreshListView mListView;
	private ProgressBar mPb;
	private HintViewManager mExceptionManager;
	private SelectAdapter<Card> mAdapter;
	private List<Card> mDatas;
	/**
	 * Zero-based page index copied from the reply's "page" field, so the last page is totalPage -
	 * 1.
	 */
	private int pageNo = 0;// 第几页
	private int totalPage = 1;// 总页数
	/**
	 * True from the moment a request is sent until either callback runs; onRefresh and onLoadMore
	 * ignore pulls while it is set.
	 */
	private boolean isRefresh = false;
	/**
	 * Both ids stay -1 only when the intent has no extras at all.
	 */
	private int orderId = -1;// 预约Id
	private int cardId = -1;// 现金卡Id

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_card);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_reserved_card);
		mPb = (ProgressBar) findViewById(R.id.progressbar);
		mExceptionManager = new HintViewManager(this, null);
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the list's header rows, so subtract them; with one header,
				// the first card arrives as 1 and becomes 0, a valid index into mDatas.
				position -= mListView.getHeaderViewsCount();
				if(position == mAdapter.getSelectedPosition()){
					NiftyDialogUtil.showConfirmNiftyDialog(MyReservedCardListActivity.this,
							"确定要取消使用此现金卡？",
							"确定",
							"取消",
							new NiftyDialogUtil.OnConfirmDismissListener() {
								@Override
								public void onLeftBtnClick(NiftyDialogBuilder dialog) {
									if(dialog != null && dialog.isShowing()){
										dialog.dismiss();
									}
									// Clears the mark, then returns RESULT_OK with -8888 as the
									// card id, not RESULT_CANCELED, so the caller can tell an
									// explicit cancel from a plain back press.
									mAdapter.setSelectedPosition(-1);
									Intent intent = new Intent();
									// 取消使用现金卡
									intent.putExtra("cardId", -8888);
									setResult(RESULT_OK, intent);
									onBackPressed();
								}

								@Override
								public void onRightBtnClick(NiftyDialogBuilder dialog) {
									if(dialog != null && dialog.isShowing()){
										dialog.dismiss();
									}
								}
							});
				} else{
					mAdapter.setSelectedPosition(position);
					// The index is read back from the adapter just after it is set; the caller
					// receives the card's id and money.
					Card myReservedCard = mDatas.get(mAdapter.getSelectedPosition());
					Intent intent = new Intent();
					intent.putExtra("cardId", myReservedCard.getCardId());
					intent.putExtra("cardMoney", myReservedCard.getCardMoney());
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			}
		});
	}

	@Override
	protected void init() {
		mTvTitle.setText(R.string.my_order_card);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt yields 0 for a missing key, so a bundle without "cardId" sets 0 rather
			// than keeping -1.
			cardId = bundle.getInt("cardId");
			orderId = bundle.getInt("orderId");
		}
		
		// mDatas is still null here; displayData creates the list and passes it in with setDatas.
		mAdapter = new SelectAdapter<Card>(this,
				R.layout.listitem_my_reserved_card,
				mDatas) {
			@Override
			protected void convert(ViewHolderHelper helper, Card item, int position) {
				helper.setText(R.id.tv_reserved_card_title,
								item.getCardName() + ":" + item.getCardNum())
						.setText(R.id.tv_reserved_card_price,
								"￥" + OrderUtile.getDecimalFormat(Double.valueOf(item.getCardMoney())))
						.setText(R.id.tv_reserved_card_introduce, item.getCardDesc())
						.setText(R.id.tv_reserved_card_time, "有效期至:" + item.getCardExpiry())
						.loadImage(R.id.iv_reserved_icon, item.getCardIcon())
						.setVisibility(R.id.img_pitch_on, position == getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
			}

		};

		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		// Load-more starts off; loadData turns it on for a full refresh, and displayData then sets
		// it from the page counts.
		mListView.setPullLoadEnable(false);
		refreshData();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// The list stays hidden behind the first-load hint until showOrHideExceptionView makes it
		// visible again.
		mListView.setVisibility(View.GONE);
		mExceptionManager.showFirstLoadingList();
		loadData(false);
	}

	/**
	 * 加载预约卡列表数据
	 *
	 * @param isLoadMore 是否是加载更多
	 */
	public void loadData(final boolean isLoadMore) {
		int pageNumber = 0;
		if (isLoadMore) {
			// With totalPage 3, a pageNo of 2 stops here, while a pageNo of 1 requests page 2.
			if (pageNo >= totalPage - 1) {
				return;
			}
			pageNumber = pageNo + 1;
		} else {
			// A full refresh always requests page 0; pageNo changes only when the reply arrives.
			pageNumber = 0;
			mListView.setPullLoadEnable(true);
		}
		// Set before the request goes out, so a second pull made while waiting is dropped.
		isRefresh = true;

		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("orderId", orderId);

		RequestBiz.getPagingData(UserInterface.MY_RESERVED_CARD, pageNumber, params, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Both indicators are stopped whatever kind of load started the request.
				mListView.stopRefresh(false);
				mListView.stopLoadMore();
				isRefresh = false;
				// A null body leaves the rows and the hint view as they were.
				if (content != null) {
					displayData(isLoadMore, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				isRefresh = false;
				mListView.stopRefresh(false);
				mListView.stopLoadMore();
				// With no reply ever displayed, mDatas is null and the no-network hint shows;
				// otherwise the rows already loaded stay visible.
				showOrHideExceptionView();
			}
		});
	}


	private void displayData(boolean isLoadMore, String content) {
		if (mDatas == null) {
			mDatas = new ArrayList<Card>();
		}

		BaseStatu baseStatu = BaseStatu.parseJson(content);
		// When EnvUtil.tokenError returns true, the reply is dropped and the hint view is left as
		// it is.
		if(!EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {
			try {
				// If "list" is missing, optJSONArray returns null and toString throws; the catch
				// then leaves the rows, pageNo and totalPage unchanged.
				List<Card> tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().
						optJSONArray("list").toString(), Card.class);
				pageNo = baseStatu.getData().optInt("page");
				totalPage = baseStatu.getData().optInt("totalPage");

				// Uses the same last-page test as loadData.
				if (pageNo >= totalPage - 1) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				// A full refresh drops the previous rows even when its page is empty.
				if (!isLoadMore) {
					mDatas.clear();
					mAdapter.setDatas(mDatas);
				}
				if (tempData != null && tempData.size() > 0) {
					mDatas.addAll(tempData);
					mAdapter.setDatas(mDatas);
					// Re-run after every merge, so the preselected card gets marked once the page
					// holding it arrives.
					setSelectStatus();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the catch as well, so a parse failure still ends the loading state.
			showOrHideExceptionView();
		}
	}

	private void setSelectStatus(){
		if(mDatas != null){
			int position = -1;
			for (int i = 0; i < mDatas.size(); i++) {
				// Keeps the last matching index; with no match, position stays -1 and the mark is
				// cleared.
				if(cardId == mDatas.get(i).getCardId()){
					position = i;
				}
			}
			mAdapter.setSelectedPosition(position);
		}
	}

	private void showOrHideExceptionView() {
		mPb.setVisibility(View.INVISIBLE);
		// Only a null list, meaning no reply has been displayed yet, shows the no-network hint; an
		// empty list and a filled list are handled the same way.
		if (mDatas == null) {
			mListView.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if (mDatas.size() == 0) {
			mListView.setVisibility(View.VISIBLE);
			mExceptionManager.hide();
		} else {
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
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		if(!isRefresh){
			loadData(false);
		}
	}

	@Override
	public void onLoadMore() {
		if(!isRefresh){
			loadData(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
