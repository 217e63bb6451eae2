/*
 * Lets the user pick a shipping address from a list fetched from the server and hands the choice
 * back to the caller as the activity result. On start it posts the list request and fills mDatas,
 * which both the adapter and showOrHideExceptionView read. The row matching the passed-in id is
 * marked as selected; with no id, the default address is marked. Tapping a row returns that
 * address's id and text with RESULT_OK. The edit icon and the add button open AddressEditActivity;
 * its result either triggers a reload after a delete or is passed straight back to the caller.
 */
package com.obnelia.yuerdashi.igs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择收货地址
 * */
public class AddressManageActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	private ImageButton mImgBtnBack;
	private TextView mTvTitle; 

	/**列表*/
	private ListView mListView;
	/**添加地址按钮*/
	private Button mBtnAddAddress;
	/**异常视图管理对象*/
	private HintViewManager mManager;
	/**进度条*/
	private ProgressBar mProgressBar;

	/**传递过来的地址id*/
	private int mShippingAddressId;
	
	/**
	 * The edit icon and the add button share this request code, so onActivityResult treats both
	 * results the same way.
	 */
	private final int REQUEST_CODE_ADDRESS_EDIT = 1;
	/**最多添加地址数*/
	private final int MAX_NUM = 5;
	
	/**适配器*/
	private CommonAdapter<Address> mAdapter;
	/**列表数据*/
	private List<Address> mDatas;
 
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_address_manage);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.listview);
		mBtnAddAddress = (Button) findViewById(R.id.btn_add_address);
		mManager = new HintViewManager(this, null);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The result text joins area and address with no separator, the same text the row
				// displays.
				intent.putExtra("shippingAddressId", mDatas.get(position).getId());
				intent.putExtra("shippingAddress", mDatas.get(position).getArea() + mDatas.get(position).getAddress());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBtnAddAddress.setOnClickListener(this); 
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
		mTvTitle.setText(getString(R.string.choose_shipping_address));

		// -1 means no id was passed, so the row binder marks the default address as selected
		// instead.
		mShippingAddressId = getIntent().getIntExtra("shippingAddressId", -1);
		
		mAdapter = new CommonAdapter<Address>(this, R.layout.listitem_address2) { 
			@Override
			protected void convert(ViewHolderHelper helper, final Address item, int position) { 
				helper.setText(R.id.tv_name, item.getName())
				.setText(R.id.tv_phone, item.getPhone())
				.setText(R.id.tv_address, mDatas.get(position).getArea() + item.getAddress())
				.setVisibility(R.id.tv_default, item.isdefault() ? View.VISIBLE : View.GONE)
				.setOnClickListener(R.id.iv_edit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("addressModel", item);
						// The row's Address is passed serialized under addressModel so the edit
						// screen opens with this row's values.
						IntentUtils.startActivityForResult(AddressManageActivity.this, AddressEditActivity.class, bundle, REQUEST_CODE_ADDRESS_EDIT);
					}
				});
				// Example: a passed id of 7 marks only the row whose id is 7, even when a
				// different row is the default.
				if(-1 != mShippingAddressId) {
					helper.setImageResource(R.id.iv_selected, mShippingAddressId == item.getId() ? R.mipmap.ic_selected : R.mipmap.ic_unselect);
				} else {
					helper.setImageResource(R.id.iv_selected, item.isdefault() ? R.mipmap.ic_selected : R.mipmap.ic_unselect);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		
		// Shows the first-load placeholder before the request; showOrHideExceptionView replaces it
		// once a response arrives.
		mManager.showFirstLoadingList();
		refreshData();
	} 
	
	@Override
	public void onBackPressed() { 
		// An explicit cancel lets the caller tell a back press from a pick; the back image button
		// also goes through here.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_back:
			onBackPressed();
			break;
		case R.id.btn_add_address: 
			Bundle bundle = new Bundle();
			// isFirst is true when no list has loaded yet or the list is empty, meaning the new
			// address would be the first one.
			bundle.putBoolean("isFirst", (null == mDatas || mDatas.size() <= 0));
			IntentUtils.startActivityForResult(AddressManageActivity.this, AddressEditActivity.class, bundle, REQUEST_CODE_ADDRESS_EDIT);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode) {
			if(REQUEST_CODE_ADDRESS_EDIT == requestCode) {
				// A delete result reloads the list with the progress bar shown. Any other OK
				// result from an add or edit is treated as a pick: it is forwarded to the caller
				// and this screen closes. Results that are not OK are ignored.
				if(data.getBooleanExtra("isDelete", false)) {
					mProgressBar.setVisibility(View.VISIBLE);
					refreshData();
				} else { 
					Intent intent = new Intent();
					intent.putExtra("shippingAddressId", data.getIntExtra("shippingAddressId", 0));
					intent.putExtra("shippingAddress", data.getStringExtra("shippingAddress"));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} 
	}

	/**
	 * 刷新数据
	 * */
	private void refreshData() {
		// The list and the add button are hidden while loading; showOrHideExceptionView restores
		// the right one whether the request succeeds or fails.
		mListView.setVisibility(View.GONE);
		mBtnAddAddress.setVisibility(View.GONE);
		loadData();
	}
	
	private void loadData() {
		AsyncDownloadUtils.getJsonByPost(UserInterface.GET_SHIPPING_ADDRESS_LIST,
				null, null, new StringHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						// displayData runs first, so the visibility choice is based on the newly
						// parsed list.
						displayData(content);
						showOrHideExceptionView();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On failure mDatas keeps its current value: if no request has succeeded
						// yet it is null and the no-network view appears, otherwise the previous
						// rows stay on screen.
						showOrHideExceptionView();
					}

				});
	}
	
	/**
	 * 显示数据
	 * */
	private void displayData(String json) {
		// mDatas is created on the first successful response whatever its status, so from then on
		// it is never null and showOrHideExceptionView decides by size alone.
		if(null == mDatas) {
			mDatas = new ArrayList<Address>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		// Only a response with status 1 replaces the rows. A null parse result or a JSONException
		// leaves the old rows in place, but the adapter is still given the list.
		if (1 == baseStatu.getStatus()) {
			try {
				List<Address> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list")
						.toString(), Address.class);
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

	/**
	 * 显示或隐藏异常视图
	 * */
	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		if(null == mDatas) { 
			mManager.showNoNetwork();
			mListView.setVisibility(View.GONE); 
			mBtnAddAddress.setVisibility(View.GONE);
		} else if(mDatas.size() <= 0) { 
			// An empty list shows the add-address hint together with the add button, not a no-data
			// view.
			mManager.setHint("请添加1~" + MAX_NUM + "个收货地址", false, false);
			mListView.setVisibility(View.GONE); 
			mBtnAddAddress.setVisibility(View.VISIBLE);
		} else { 
			mManager.hide();
			mListView.setVisibility(View.VISIBLE); 
			if(MAX_NUM <= mDatas.size()) {
				mBtnAddAddress.setVisibility(View.GONE);
			} else {
				mBtnAddAddress.setVisibility(View.VISIBLE);
			}
		}
	} 
}
