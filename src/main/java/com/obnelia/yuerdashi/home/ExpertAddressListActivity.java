/*
 * Lists the addresses where an expert works, fetched by a POST with the expert id, and opens the
 * scheduling screen for the tapped address. In "again" mode the scheduling screen is started for a
 * result, and a successful result's "time" extra is passed back to this screen's caller, which
 * then closes. HintViewManager covers the list with a loading, no-network or no-data view, and its
 * retry callback runs refreshData again. Each response goes through displayData and then
 * showOrHideExceptionView, which decides between the hint and the list.
 */
package com.obnelia.yuerdashi.home;

import android.content.Intent;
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
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpertAddressListActivity extends BaseAppCompatActivity{
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ProgressBar mProgressBar;

	private HintViewManager mManager;
	private CommonAdapter<Address> mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Null until the first successful response; showOrHideExceptionView reads null as never loaded
	 * (no network) and an empty list as no data.
	 */
	private List<Address> mDatas;
	private String mOrderId;
	private int mExpertId;
	private boolean isAgain;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list2);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mManager = new HintViewManager(this, null);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted so the position indexes mDatas; with one header,
				// tapping row 1 selects mDatas.get(0).
				position -= mListView.getHeaderViewsCount();
				
				Bundle bundle = new Bundle();
				bundle.putInt("expertId", mExpertId);
				bundle.putInt("addressId", mDatas.get(position).getAddressId());
				if (isAgain) {
					bundle.putString("orderId", mOrderId);
					bundle.putBoolean("isAgain", isAgain);
					// Request code 10 is the value onActivityResult checks before relaying the
					// result.
					IntentUtils.startActivityForResult(ExpertAddressListActivity.this, 
							ExpertSchedulingActivity.class, bundle, 10);
				} else {
					IntentUtils.startActivity(ExpertAddressListActivity.this, 
							ExpertSchedulingActivity.class, bundle);
				}
			}
		});
		
		mManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				refreshData();
			}
		});
	}
	
	@Override
	protected void init() {
		setGrayStatusBar();
		mTvTitle.setText(R.string.choose_address);
		// Falls back to -1 when the extra is absent, and that value is sent as-is in the request.
		mExpertId = getIntent().getIntExtra("expertId", -1);
		mOrderId = getIntent().getStringExtra("orderId");
		isAgain = getIntent().getBooleanExtra("isAgain", false);
		
		// mDatas is still null here; the adapter receives the real list through setDatas once
		// displayData runs.
		mAdapter = new CommonAdapter<Address>(this, R.layout.listitem_expert_address, mDatas) {
			@Override
			protected void convert(ViewHolderHelper helper, Address item, int position) {
				helper.setText(R.id.tv_address, item.getAddress());
			}
		};
		
		mListView.setAdapter(mAdapter);
		// Both pull gestures are off, so the only reload is the retry from the hint view.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		
		refreshData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// -1 equals RESULT_OK; only a successful return from request 10 forwards "time" to this
		// screen's caller and closes this screen.
		if (-1 == resultCode) {
			if (10 == requestCode) {
				Intent intent = new Intent();
				intent.putExtra("time", data.getStringExtra("time"));
				setResult(RESULT_OK, intent);
				finish();
			}			
		}
	}
	
	private void refreshData() {
		// The list stays hidden under the loading hint until a response arrives and
		// showOrHideExceptionView picks what to show.
		mListView.setVisibility(View.GONE);
		mManager.showFirstLoadingList();
		loadData();
	}
	
	public void loadData() {
		RequestParams params = new RequestParams();
		params.put("expertId", mExpertId);
		
		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_ADDRESS_LIST, params, null, 
				new StringHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				
				displayData(content);
				showOrHideExceptionView();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showOrHideExceptionView();
			}
		});
	}
	
	private void displayData(String content) {
		// The list is created on any successful response, even one whose status is not 1, so a
		// rejected request then shows "no data" rather than "no network".
		if (null == mDatas) {
			mDatas = new ArrayList<Address>();
		}
		
		BaseStatu baseStatu = BaseStatu.parseJson(content);
		// Only status 1 replaces the list, whose items sit under data.list; if parsing throws or
		// yields null, the earlier contents stay and the adapter is still refreshed.
		if (1 == baseStatu.getStatus()) {
			try {
				List<Address> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Address.class);
				if (null != data) {
					mDatas.clear();
					mDatas.addAll(data);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mAdapter.setDatas(mDatas);
		}
	}
	
	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		// A failure after an earlier success finds mDatas non-null, so the previously loaded list
		// stays visible.
		if(mDatas == null) {
			mManager.showNoNetwork();
			mListView.setVisibility(View.GONE);
		} else if(mDatas != null && mDatas.size() <= 0) {
			mManager.showNoData();
			mListView.setVisibility(View.GONE);
		} else {
			mManager.hide();
			mListView.setVisibility(View.VISIBLE);
		}
	}
}
