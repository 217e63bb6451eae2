/*
 * Shows a two-level disease picker for choosing experts. The owner supplies the first-level
 * categories through refreshOneLevelData, and the second-level subcategories of the selected
 * category are fetched over HTTP. Tapping a category restyles its row, stores its position in
 * mPrevSelected and loads its subcategories. Tapping a subcategory opens ExpertListActivity with
 * that subcategory's id. For each level, null data shows the network-error layout, an empty list
 * shows the no-data text, and a request counter drops second-level responses that a newer request
 * has replaced.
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
import com.android.framework.http.client.CacheParams;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.DiseaseModel;
import com.obnelia.yuerdashi.model.DiseaseSubModel;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**      
 * 类描述：按疾病类型选择专家
 *
 */
public class DiseaseFragment extends BaseFragment {
	
	// 一级疾病列表
	private ListView mLvOneLevel;
	// 二级疾病列表
	private ListView mLvTwoLevel;
	// 第一级数据
	private List<DiseaseModel> mOneLevelDatas;
	// 第二级数据
	private List<DiseaseSubModel> mTwoLevelDatas;
	/**
	 * Both adapters are built in init over whatever lists exist then, so either may start with
	 * null data and be refilled later through setDatas.
	 */
	private CommonAdapter<DiseaseModel> mOneLevelAdapter;
	private CommonAdapter<DiseaseSubModel> mTwoLevelAdapter;
	// 刷新接口
	private BookExpertFragment.OnRefreshClickListener listener;
	// 容器
	private LinearLayout mLlContainer; 
	// 网络异常布局
	private LinearLayout mLlNetworkException;
	// 网络异常刷新按钮
	private Button mBtnRefresh;
	// 暂时没有数据提示
	private TextView mTvDataException;
	// 上一个选中项
	private ViewHolderHelper mPreHelper;
	// 第一级当前选中项
	private int mPrevSelected;
	// 第二级加载提示
	private ProgressBar mTwoLevelProgressBar;
	// 二级网络异常布局
	private LinearLayout mLlTwoLevelNetworkException;
	// 二级列表刷新
	private Button mBtnTwoLevelRefresh;
	// 二级暂时没有数据
	private TextView mTvTwoLevelDataException;
	// 最近一次二级请求序号
	private int mTwoLevelRequestId;

	public static DiseaseFragment newInstance() {
		DiseaseFragment diseaseFragment=new DiseaseFragment();
		return diseaseFragment;
	}
	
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

	/**
	 * One listener serves both lists and tells them apart by the clicked AdapterView's id.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.lv_one_level :
					// Clears the highlight of the previously selected category row before
					// highlighting the new one, so only one row looks selected.
					if(mPreHelper != null) {
						mPreHelper.setVisibility(R.id.indicator, View.GONE).setTextColor(R.id.tv_name, getResources().getColor(R.color.gray_303030)).setBackgroundResource(R.id.tv_name , R.color.transparent);
					}
					ViewHolderHelper viewHolderHelper = (ViewHolderHelper) view.getTag();
					viewHolderHelper.setVisibility(R.id.indicator, View.VISIBLE).setTextColor(R.id.tv_name, getResources().getColor(R.color.green_00B42D)).setBackgroundResource(R.id.tv_name , R.color.white);
					mPreHelper = viewHolderHelper;
					mPrevSelected = position;
					loadTwoLevelData(position);
					break;
				case R.id.lv_two_level :
					Bundle bundle = new Bundle();
					bundle.putInt("from", 1);
					// The position indexes mTwoLevelDatas, which holds the rows of the latest
					// successful response; "from" set to 1 goes to the expert list along with the
					// subcategory id.
					bundle.putInt("id", mTwoLevelDatas.get(position).getDiseaseSubclassId());
					IntentUtils.startActivity(getActivity(),ExpertListActivity.class, bundle);
					break;
				default : 	break;
			}
		}
	};
	
	@Override
	protected void setListener() {
		mLvOneLevel.setOnItemClickListener(mOnItemClickListener);
		mLvTwoLevel.setOnItemClickListener(mOnItemClickListener);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The owner reloads the first-level categories and is expected to push them back
				// through refreshOneLevelData.
				listener.onClick();
			}
		});
		mBtnTwoLevelRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the second-level request for the category that is currently selected.
				loadTwoLevelData(mPrevSelected);
			}
		});
	}

	@Override
	protected void init() {
		// Highlighting is applied while binding so that recycled rows show the right selected
		// state as the list scrolls.
		mOneLevelAdapter = new CommonAdapter<DiseaseModel>(getActivity(), R.layout.listitem_one_level, mOneLevelDatas) {
			@Override
			protected void convert(ViewHolderHelper helper, DiseaseModel item, int position) {
				if(item != null) {
					helper.setText(R.id.tv_name, item.getDiseaseName()).setTextSize(R.id.tv_name, 15.0F);
					drawCurrentSelectedIndicator(position, helper);
				}
			}
		};
		mTwoLevelAdapter = new CommonAdapter<DiseaseSubModel>(getActivity(), R.layout.listitem_subjectl, mTwoLevelDatas) {
			@Override
			protected void convert(ViewHolderHelper helper, DiseaseSubModel item, int position) {
				if(item != null) {
					helper.setText(R.id.tv_disease, item.getDiseaseSubclassName()).setText(R.id.tv_doctor_num, item.getDoctorNum() + "位医生");
				}
			}
		};
		mLvOneLevel.setAdapter(mOneLevelAdapter);
		mLvTwoLevel.setAdapter(mTwoLevelAdapter);
		// If categories arrived before init ran, the first category's subcategories load at once;
		// otherwise refreshOneLevelData starts the load later.
		mLvOneLevel.setSelection(0);
		if(mOneLevelDatas != null && mOneLevelDatas.size() > 0) {
			loadTwoLevelData(0);
		}
		showOrHideExceptionView();
	}

	/**
	 * 选中时，绘制指示符并改变选中颜色
	 * @param position
	 * @param helper
	 */
	public void drawCurrentSelectedIndicator(int position, ViewHolderHelper helper) {
		// Only the row at mPrevSelected is highlighted, and its helper is stored in mPreHelper so
		// the next click can clear it; every other row is reset to the plain style.
		if(mOneLevelDatas != null && mOneLevelDatas.size() > position) {
			// getResources needs the fragment to be attached, so binding while detached leaves the
			// row unstyled.
			if (isAdded()) {
				if(mPrevSelected == position) {
					helper.setVisibility(R.id.indicator, View.VISIBLE).setTextColor(R.id.tv_name, getResources().getColor(R.color.green_00B42D)).setBackgroundResource(R.id.tv_name , R.color.white);
					mPreHelper = helper;
				} else {
					helper.setVisibility(R.id.indicator, View.GONE).setTextColor(R.id.tv_name, getResources().getColor(R.color.gray_303030)).setBackgroundResource(R.id.tv_name , R.color.transparent);
				}
			}
		}
	}

	/**
	 * 刷新一级疾病列表
	 * @param datas
	 */
	public void refreshOneLevelData(List<DiseaseModel> datas) {
		// New category data always resets the selection to the first row.
		mPrevSelected = 0;
		mOneLevelDatas = datas;
		// A null adapter means init has not run yet; the data is only stored here, and init binds
		// it and loads the second level.
		if(mOneLevelAdapter != null) {
			mOneLevelAdapter.setDatas(mOneLevelDatas);
			mLvOneLevel.setSelection(0);
			if(mOneLevelDatas != null && mOneLevelDatas.size() > 0) {
				loadTwoLevelData(0);
			}
			showOrHideExceptionView();
		}
		if (mTwoLevelAdapter != null) {
			mTwoLevelAdapter.notifyDataSetChanged();
		}
	}

	private void loadTwoLevelData(int position) {
		// Out-of-range positions are ignored; for example, position 3 with three categories
		// (indices 0 to 2) sends no request.
		if (-1 < position && mOneLevelDatas != null && position < mOneLevelDatas.size()) {
			mTwoLevelProgressBar.setVisibility(View.VISIBLE);
			// Clearing the second-level list first keeps the old category's subcategories from
			// showing while the new ones load, and it leaves the list null if the request fails.
			mTwoLevelDatas = null;
			mTwoLevelAdapter.setDatas(mTwoLevelDatas);
			RequestParams params = new RequestParams();
			params.put("diseaseId", String.valueOf(mOneLevelDatas.get(position).getDiseaseId()));
			// 缓存12小时
			CacheParams cacheParams = new CacheParams(1, 12 * 60 * 60 * 1000L, false);
			// Each request takes the next id. If category A gets id 1 and category B then gets id
			// 2, A's late reply sees 1 != 2 and is dropped, so it cannot overwrite B's list.
			final int requestId = ++mTwoLevelRequestId;
			// The disease id travels both in the query string and as a form parameter.
			AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_DISEASE + "?diseaseId=" + mOneLevelDatas.get(position).getDiseaseId(), params, cacheParams, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					if (requestId != mTwoLevelRequestId) {
						return;
					}
					displayTwoLevelData(content);
					showOrHideTwoLevelExceptionView();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (requestId != mTwoLevelRequestId) {
						return;
					}
					// mTwoLevelDatas is still null from the start of this request, so a failure
					// shows the second-level network-error layout.
					showOrHideTwoLevelExceptionView();
				}
			});
		}
	}

	private void displayTwoLevelData(String json) {
		// Any response that arrives creates a list, so a status other than 1 or a parse error
		// gives an empty list and the no-data text rather than the network error.
		if (mTwoLevelDatas == null) {
			mTwoLevelDatas = new ArrayList<>();
		}
		BaseStatu  baseStatu = BaseStatu.parseJson(json);
		if (1 == baseStatu.getStatus()) {
			try {
				// A JSONException leaves the list empty and only prints the stack trace.
				List<DiseaseSubModel> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), DiseaseSubModel.class);
				mTwoLevelDatas.clear();
				mTwoLevelDatas.addAll(data);
				mTwoLevelAdapter.setDatas(mTwoLevelDatas);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异常处理
	 */
	private void showOrHideExceptionView() {
		// Null is read as a failed load and an empty list as a successful load with nothing to
		// show; only non-empty data shows the two-pane container.
		if (mOneLevelDatas == null){
			mLlContainer.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.GONE);
			mLlNetworkException.setVisibility(View.VISIBLE);
		} else if (mOneLevelDatas.size() <= 0) {
			mLlContainer.setVisibility(View.GONE);
			mLlNetworkException.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.VISIBLE);
		} else {
			mTvDataException.setVisibility(View.GONE);
			mLlNetworkException.setVisibility(View.GONE);
			mLlContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 二级分类异常处理
	 */
	private void showOrHideTwoLevelExceptionView() {
		// Every second-level response ends the loading state here, whether it succeeded or failed.
		mTwoLevelProgressBar.setVisibility(View.GONE);
		if (mTwoLevelDatas == null) {
			mLvTwoLevel.setVisibility(View.GONE);
			mTvTwoLevelDataException.setVisibility(View.GONE);
			mLlTwoLevelNetworkException.setVisibility(View.VISIBLE);
		} else if (mTwoLevelDatas.size() <= 0) {
			mLvTwoLevel.setVisibility(View.GONE);
			mLlTwoLevelNetworkException.setVisibility(View.GONE);
			mTvTwoLevelDataException.setVisibility(View.VISIBLE);
		} else {
			mTvTwoLevelDataException.setVisibility(View.GONE);
			mLlTwoLevelNetworkException.setVisibility(View.GONE);
			mLvTwoLevel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新接口回调的设置
	 * @param listener
     */
	public void setRefreshClickListener(BookExpertFragment.OnRefreshClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested only while the fragment is visible; the second request runs last, so
		// the subcategory list ends up with focus.
		if(isVisible()) {
			mLvOneLevel.requestFocus();
			mLvTwoLevel.requestFocus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the end of the disease-type page with the Umeng analytics agent each time the
		// fragment pauses.
		MobclickAgent.onPageEnd("疾病类型");
	}
}
