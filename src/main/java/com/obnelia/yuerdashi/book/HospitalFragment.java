/*
 * Shows a two-pane picker: a left list of cities with their hospital counts, and a right list of
 * hospitals for the selected city, fetched by a POST request each time a city is chosen. The city
 * list comes from outside through refreshOneLevelData, which may run before or after init;
 * whichever of the two finds both the views and the data ready starts loading the hospitals of the
 * first city. mPrevSelected and mPreHelper together track the highlighted city row, and
 * mTwoLevelRequestId makes only the latest hospital request update the screen. Tapping a hospital
 * opens ExpertListActivity for it.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.CityModel;
import com.obnelia.yuerdashi.model.HospitalModel;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HospitalFragment extends BaseFragment {
	/**
	 * Takes no arguments; the city data is supplied later through refreshOneLevelData.
	 */
	public static HospitalFragment newInstance() {
		HospitalFragment areaFragment = new HospitalFragment();
		return areaFragment;
	}
	private LinearLayout mLlContainer;
	private ListView mLvOneLevel;
	/**
	 * Null selects the network-error panel and an empty list selects the no-data text in
	 * showOrHideExceptionView.
	 */
	private List<CityModel> mOneLevelDatas;
	private CommonAdapter<CityModel> mOneLevelAdapter;
	private ListView mLvTwoLevel;
	/**
	 * Set to null when a hospital request starts and left null if it fails; a successful response
	 * replaces it with a list, possibly empty, so null and empty lead to different views.
	 */
	private List<HospitalModel> mTwoLevelDatas;
	private CommonAdapter<HospitalModel> mTwoLevelAdapter;
	private LinearLayout mLlNetworkException;
	private Button mBtnRefresh;
	private TextView mTvDataException;
	/**
	 * This fragment never loads the city list itself, so the city retry button only calls this
	 * listener, which setRefreshClickListener must set first.
	 */
	private BookExpertFragment.OnRefreshClickListener listener;
	/**
	 * Helper of the city row currently drawn as selected, kept so the next click can unhighlight
	 * it directly instead of rebinding the whole list.
	 */
	private ViewHolderHelper mPreHelper;
	/**
	 * Index of the selected city, read while binding rows and by the hospital retry button.
	 */
	private int mPrevSelected;
	private ProgressBar mTwoLevelProgressBar;
	private LinearLayout mLlTwoLevelNetworkException;
	private Button mBtnTwoLevelRefresh;
	private TextView mTvTwoLevelDataException;
	/**
	 * Grows by one for each hospital request; callbacks compare the value they captured against
	 * it.
	 */
	private int mTwoLevelRequestId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_expert_select, container, false);
	}

	@Override
	protected void findViewById() {
		mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
		mLvOneLevel = (ListView) findViewById(R.id.lv_one_level);
		mLvTwoLevel = (ListView) findViewById(R.id.lv_two_level);
		mLlNetworkException = (LinearLayout) findViewById(R.id.ll_network_exception);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
		mTwoLevelProgressBar = (ProgressBar) findViewById(R.id.two_level_progressbar);
		mLlTwoLevelNetworkException = (LinearLayout) findViewById(R.id.ll_two_level_network_exception);
		mBtnTwoLevelRefresh = (Button) findViewById(R.id.btn_two_level_refresh);
		mTvTwoLevelDataException = (TextView) findViewById(R.id.tv_two_level_data_exception);
	}

	@Override
	protected void setListener() {
		mLvOneLevel.setOnItemClickListener(mOnItemClickListener);
		mLvTwoLevel.setOnItemClickListener(mOnItemClickListener);

		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
		mBtnTwoLevelRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the hospitals of the city that is still selected.
				loadTwoLevelData(mPrevSelected);
			}
		});
	}

	@Override
	protected void init() {
		// Built over whatever mOneLevelDatas holds now, which is null if refreshOneLevelData has
		// not run yet.
		mOneLevelAdapter = new CommonAdapter<CityModel>(getActivity(), R.layout.listitem_one_level, mOneLevelDatas) {

			@Override
			protected void convert(ViewHolderHelper helper, CityModel item, int position) {
				if (item == null)
					return;
				helper.setText(R.id.tv_name, item.getCityName() + "\n(" + item.getHospitalNum() + ")");
				// Row views are reused, so each bind sets the highlight again from mPrevSelected
				// instead of keeping what the reused view last showed.
				drawCurrentSelectedIndicator(position, helper);
			}
		};
		mTwoLevelAdapter = new CommonAdapter<HospitalModel>(getActivity(), R.layout.listitem_hospital, mTwoLevelDatas) {

			@Override
			protected void convert(ViewHolderHelper helper, HospitalModel item, int position) {
				if (item == null) {
					return;
				}
				helper.setText(R.id.tv_hospital, item.getHospitalName()).setText(R.id.tv_address, item.getAddress());
				// The distance text from the model is shown only with a valid location fix;
				// otherwise a fixed fallback text is shown.
				helper.setText(R.id.tv_distance, LocationService.result != null && LocationService.result.getStatus() ? item.getKm() : "无法获取位置");
			}
		};
		mLvOneLevel.setAdapter(mOneLevelAdapter);
		mLvTwoLevel.setAdapter(mTwoLevelAdapter);

		mLvOneLevel.setSelection(0);
		// Covers the case where refreshOneLevelData stored data before the views existed; the
		// first city's hospitals are loaded here instead.
		if (mOneLevelDatas != null && mOneLevelDatas.size() > 0) {
			loadTwoLevelData(0);
		}
		showOrHideExceptionView();
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.lv_one_level:
					if (mPreHelper != null) { //第一次选中不去清空
						mPreHelper.setVisibility(R.id.indicator, View.GONE).setTextColor(R.id.tv_name, getResources().getColor(R.color.gray_303030)).setBackgroundResource(R.id.tv_name, R.color.transparent);
					}
					ViewHolderHelper viewHolderHelper = (ViewHolderHelper) view.getTag();
					viewHolderHelper.setVisibility(R.id.indicator, View.VISIBLE).setTextColor(R.id.tv_name, getResources().getColor(R.color.green_00B42D)).setBackgroundResource(R.id.tv_name, R.color.white);
					mPreHelper = viewHolderHelper;
					// Recorded before loading so the retry button and later row binds use the new
					// city.
					mPrevSelected = position;
					loadTwoLevelData(position);
					break;
				case R.id.lv_two_level:
					Bundle bundle = new Bundle();
					bundle.putInt("from", 0);
					// Position indexes mTwoLevelDatas directly; the extras are "from" set to 0 and
					// the hospital id.
					bundle.putInt("id", mTwoLevelDatas.get(position).getHospitalId());
					IntentUtils.startActivity(getActivity(), ExpertListActivity.class, bundle);
					break;
			}
		}
	};

	public void drawCurrentSelectedIndicator(int position, ViewHolderHelper helper) {
		// Leaves the row untouched when position is outside the city list or the fragment is not
		// attached, since getResources below needs an attached fragment.
		if (mOneLevelDatas == null || mOneLevelDatas.size() <= position || !isAdded()) {
			return;
		}
		if (mPrevSelected == position) {
			helper.setVisibility(R.id.indicator, View.VISIBLE).setTextColor(R.id.tv_name, getResources().getColor(R.color.green_00B42D)).setBackgroundResource(R.id.tv_name, R.color.white);
			// Recording the helper here lets the click handler find the highlighted row even after
			// it was rebound to another view.
			mPreHelper = helper;
		} else {
			helper.setVisibility(R.id.indicator, View.GONE).setTextColor(R.id.tv_name, getResources().getColor(R.color.gray_303030)).setBackgroundResource(R.id.tv_name, R.color.transparent);
		}
	}

	public void refreshOneLevelData(List<CityModel> datas) {
		// Selection goes back to the first city, matching the load of position 0 below.
		mPrevSelected = 0;
		this.mOneLevelDatas = datas;
		// The adapter exists only after init; before that, only the data is stored and init does
		// the rest.
		if (mOneLevelAdapter != null) {
			mOneLevelAdapter.setDatas(mOneLevelDatas);
			mLvOneLevel.setSelection(0);
			if (mOneLevelDatas != null && mOneLevelDatas.size() > 0) {
				loadTwoLevelData(0);
			}
			showOrHideExceptionView();
		}
		if (mTwoLevelAdapter != null) {
			mTwoLevelAdapter.notifyDataSetChanged();
		}
	}

	private void loadTwoLevelData(int position) {
		// An index outside the list, such as -1, or a null city list does nothing, leaving the
		// progress bar and hospital list as they were.
		if (-1 < position && mOneLevelDatas != null && position < mOneLevelDatas.size()) {
			mTwoLevelProgressBar.setVisibility(View.VISIBLE);
			// Clearing first empties the right list while loading and makes a failed request end
			// in the null, network-error state.
			mTwoLevelDatas = null;
			mTwoLevelAdapter.setDatas(mTwoLevelDatas);

			RequestParams params = new RequestParams();
			params.put("areaId", String.valueOf(mOneLevelDatas.get(position).getCityId()));
			// Coordinates are sent only with a valid location fix; otherwise the request carries
			// just areaId.
			if (LocationService.result != null && LocationService.result.getStatus()) {
				params.put("lat", String.valueOf(LocationService.result.getLatitude()));
				params.put("lng", String.valueOf(LocationService.result.getLngitude()));
			}
			// Each request gets an id; responses from requests older than the latest one are ignored.
			final int requestId = ++mTwoLevelRequestId;
			AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_HOSPITAL, params, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					if (requestId != mTwoLevelRequestId)
						return;
					displayTwoLevelData(content);
					showOrHideTwoLevelExceptionView();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (requestId != mTwoLevelRequestId)
						return;
					showOrHideTwoLevelExceptionView();
				}
			});
		}
	}

	private void displayTwoLevelData(String json) {
		// After any successful HTTP response the list is no longer null, so a status other than 1
		// or a JSON error leaves it empty and the no-data text shows instead of the network-error
		// panel.
		if (mTwoLevelDatas == null) {
			mTwoLevelDatas = new ArrayList<>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		if (1 == baseStatu.getStatus()) {//success
			try {
				List<HospitalModel> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), HospitalModel.class);
				// The same list object is reused, cleared and refilled, then handed back to the
				// adapter.
				mTwoLevelDatas.clear();
				mTwoLevelDatas.addAll(data);
				mTwoLevelAdapter.setDatas(mTwoLevelDatas);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows exactly one of the container, the no-data text or the network-error panel, hiding the
	 * other two.
	 */
	private void showOrHideExceptionView() {
		if (mOneLevelDatas == null) {//网络异常
			mLlContainer.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.GONE);
			mLlNetworkException.setVisibility(View.VISIBLE);
		} else {
			if (mOneLevelDatas.size() <= 0) {//无数据
				mLlContainer.setVisibility(View.GONE);
				mLlNetworkException.setVisibility(View.GONE);
				mTvDataException.setVisibility(View.VISIBLE);
			} else {//正常
				mTvDataException.setVisibility(View.GONE);
				mLlNetworkException.setVisibility(View.GONE);
				mLlContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showOrHideTwoLevelExceptionView() {
		// The progress bar is hidden on every outcome, success or failure, before one of the three
		// states is chosen.
		mTwoLevelProgressBar.setVisibility(View.GONE);
		if (mTwoLevelDatas == null) {//网络异常
			mLvTwoLevel.setVisibility(View.GONE);
			mTvTwoLevelDataException.setVisibility(View.GONE);
			mLlTwoLevelNetworkException.setVisibility(View.VISIBLE);
		} else {
			if (mTwoLevelDatas.size() <= 0) {//无数据
				mLvTwoLevel.setVisibility(View.GONE);
				mLlTwoLevelNetworkException.setVisibility(View.GONE);
				mTvTwoLevelDataException.setVisibility(View.VISIBLE);
			} else {//正常
				mTvTwoLevelDataException.setVisibility(View.GONE);
				mLlTwoLevelNetworkException.setVisibility(View.GONE);
				mLvTwoLevel.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setRefreshClickListener(BookExpertFragment.OnRefreshClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested only while the fragment is visible; the hospital list asks last.
		if (isVisible()) {
			mLvOneLevel.requestFocus();
			mLvTwoLevel.requestFocus();

		}

	}
}
