/*
 * Shows a paged list of experts loaded from the server, filtered by four drop-down tabs: disease
 * category, region, sort order and consult type. Each tab's selection stores a filter field and
 * calls refreshData, which hides the list, shows a loading hint and requests page 0.
 * Pull-to-refresh and load-more also go through loadData, and the filter fields are sent with
 * every request. displayData parses each successful response into the shared mListDatas and
 * updates the paging state. showOrHideExceptionView then chooses between the list, a no-network
 * hint and a no-data hint. The click listeners read adapters and lists that are only built in
 * init, so they rely on init having run before any tap.
 */
package com.obnelia.yuerdashi.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.AddressManager;
import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.Manager.RegionPickerManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.adapter.ConditionAdapter;
import com.obnelia.yuerdashi.model2.ConsultType;
import com.obnelia.yuerdashi.model2.DiseaseType;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.Region;
import com.obnelia.yuerdashi.model2.SortType;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.DiseaseTagLayout;
import com.obnelia.yuerdashi.ui.DropDownMenuLayout;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * 专家列表活动
 */

public class MasterExpertListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private View iv_back;
	private PullToRefreshListView mListView;
	private ProgressBar mProgressBar;
	private HintViewManager mExceptionManager;
	/**
	 * Stays null until the first successful HTTP response reaches displayData;
	 * showOrHideExceptionView treats null as "never loaded" and shows the no-network hint.
	 */
	private List<Expert> mListDatas;
	private CommonAdapter<Expert> mListAdapter;
	private View mContentView;
	private DropDownMenuLayout mDropDownMenuLayout;
	private ListView mLvCategory;
	private List<DiseaseType> mCategoryDatas;
	private ConditionAdapter<DiseaseType> mCategoryAdapter;
	private ListView mLvConsult;
	private List<ConsultType> mConsultDatas;
	private ConditionAdapter<ConsultType> mConsultAdapter;
	private List<SortType> mSortDatas;
	private ConditionAdapter<SortType> mSortAdapter;
	private ListView mLvSort;
	private RegionPickerManager mRegionPickerManager;
	private List<Region> mRegionDatas;
	/**
	 * Tab order here must match the order in which init adds views to popupViews (category,
	 * region, sort, consult); the listeners also use these entries by index as fallback tab texts.
	 */
	private String headers[] = { "全部类型", "区域", "综合排序", "咨询类型" };
	private List<View> popupViews = new ArrayList<>();
	/**
	 * Holds the zero-based index of the last page shown; displayData derives it from the server's
	 * "page" value.
	 */
	private int pageNo = 0;// 第一页从0开始
	/**
	 * Starting at 1 makes pageNo 0 already the last page, so load-more does nothing until a
	 * response reports the real total.
	 */
	private int totalPage = 1;
	// 入参
	private int mDiseaseType;
	/**
	 * The region ids stay 0 until the region picker is confirmed, and 0 is what gets sent before
	 * then.
	 */
	private int mPId;
	private int mCId;
	private int mAId;
	private int mSort;
	private int mConsultType;
	private int mDiseaseId;
	private LinearLayout mDoctornumLl;
	private TextView mDoctornuTv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_master_expert_list);
		// Inflated on its own rather than found in the activity layout, because init hands it to
		// the drop-down menu as the content area; the list, progress bar and hint views are looked
		// up inside it.
		mContentView = View.inflate(mContext, R.layout.master_consult_list, null);
	}

	@Override
	protected void findViewById() {
		mDropDownMenuLayout = (DropDownMenuLayout) findViewById(R.id.dropdownmenu);
		mLvCategory = new ListView(mContext);
		mLvSort = new ListView(mContext);
		mLvConsult = new ListView(mContext);
		mRegionDatas = ConditionManager.getConditionData(mContext, "region.data", "list",
				Region.class);
		// The extra Region is added before the picker is built, so picker indexes match
		// mRegionDatas positions including this leading entry.
		mRegionDatas.add(0, new Region());
		mRegionPickerManager = new RegionPickerManager(mContext, mRegionDatas);

		mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
		mExceptionManager = new HintViewManager(mContext, mContentView);
		iv_back = findViewById(R.id.iv_back);
		mDoctornumLl = (LinearLayout) mContentView.findViewById(R.id.doctornum_lla);
		mDoctornuTv = (TextView) mContentView.findViewById(R.id.doctornum_tv);// 为您推荐28位医生
	}

	@Override
	protected void setListener() {
		// 初始化分类监听
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCategoryAdapter.setSelectedPosition(position);
				// A type of 0 or less puts the tab back to its default header text instead of the
				// item name; the same rule is used for sort and consult.
				mDropDownMenuLayout.setTabText(mCategoryDatas.get(position).getDiseaseType() <= 0 ? headers[0]
						: mCategoryDatas.get(position).getDiseaseTypeName());
				mDiseaseType = mCategoryDatas.get(position).getDiseaseType();
				mDropDownMenuLayout.closeMenu();
				// Any new filter restarts from page 0 rather than appending to the current list.
				refreshData();
			}
		});

		// 初始化综合排序监听
		mLvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSortAdapter.setSelectedPosition(position);
				mDropDownMenuLayout.setTabText(mSortDatas.get(position).getSortType() <= 0 ? headers[2]
						: mSortDatas.get(position).getSortName());
				mSort = mSortDatas.get(position).getSortType();
				mDropDownMenuLayout.closeMenu();
				refreshData();
			}
		});
		// 初始化服务类型监听
		mLvConsult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mConsultAdapter.setSelectedPosition(position);
				mDropDownMenuLayout.setTabText(mConsultDatas.get(position).getConsultType() <= 0 ? headers[3]
						: mConsultDatas.get(position).getConsultName());
				mConsultType = mConsultDatas.get(position).getConsultType();
				mDropDownMenuLayout.closeMenu();
				refreshData();
			}
		});
		// 初始化region监听
		mRegionPickerManager.setOnRegionPickerListener(new RegionPickerManager.OnRegionPickerListener() {

			@Override
			public void onCancelClick() {
				mDropDownMenuLayout.closeMenu();
			}

			@Override
			public void onSureClick(int btnOptionsIndex, int onOnOptionsIndex, int thrOptionsIndex) {
				// The three picker indexes select province, then its city, then that city's area
				// in mRegionDatas, so each index is only valid within the list chosen by the one
				// before it.
				mPId = mRegionDatas.get(btnOptionsIndex).getpId();
				mCId = mRegionDatas.get(btnOptionsIndex).getcList().get(onOnOptionsIndex).getcId();
				mAId = mRegionDatas.get(btnOptionsIndex).getcList().get(onOnOptionsIndex).getaList()
						.get(thrOptionsIndex).getaId();
				// The tab shows the most specific level whose id is 0 or more. Example: aId -1 and
				// cId 5 shows the city name; if all three are -1, the header text is shown.
				if (-1 < mAId) {
					mDropDownMenuLayout.setTabText(mRegionDatas.get(btnOptionsIndex).getcList().get(onOnOptionsIndex)
							.getaList().get(thrOptionsIndex).getA());
				} else if (-1 < mCId) {
					mDropDownMenuLayout.setTabText(mRegionDatas.get(btnOptionsIndex).getcList().get(onOnOptionsIndex)
							.getC());
				} else if (-1 < mPId) {
					mDropDownMenuLayout.setTabText(mRegionDatas.get(btnOptionsIndex).getP());
				} else {
					mDropDownMenuLayout.setTabText(headers[1]);
				}
				mDropDownMenuLayout.closeMenu();
				refreshData();
			}
		});
		mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header rows of the pull-to-refresh list, so the header count
				// is subtracted; a negative index means a header was tapped and is ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", mListDatas.get(index).getExpertId());
					IntentUtils.startActivity(MasterExpertListActivity.this, ExpertDetailActivity.class, bundle);
				}
			}
		});
		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

			@Override
			public void onClick() {
				refreshData();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MasterExpertListActivity.this.onBackPressed();
			}
		});

	}

	@Override
	@SuppressWarnings("unchecked")
	protected void init() {
		Intent intent = getIntent();
		// Missing extras default to -1, and that value is sent to the server as is.
		mDiseaseType = intent.getIntExtra("diseaseType", -1);
		mDiseaseId = intent.getIntExtra("diseaseId", -1);
		// 初始化地区选择器
		mRegionPickerManager.setWheelViewCyclic(false);

		// All three filter lists come from the same data file, each under a different key.
		mCategoryDatas = ConditionManager.getConditionData(mContext,
				"expert_condition_item.data", "diseaseTypeList", DiseaseType.class);
		mSortDatas = ConditionManager.getConditionData(mContext, "expert_condition_item.data",
				"sortList", SortType.class);
		mConsultDatas = ConditionManager.getConditionData(mContext,
				"expert_condition_item.data", "consultList", ConsultType.class);

		// 初始化分类
		mCategoryAdapter = new ConditionAdapter<DiseaseType>(mContext, R.layout.listitem_consult_type,
				mCategoryDatas) {

			@Override
			protected void convert(ViewHolderHelper helper, DiseaseType item, int position) {
				helper.setText(R.id.tv_name, item.getDiseaseTypeName())
						.setTextColor(
								R.id.tv_name,
								position == mCategoryAdapter.getSelectedPosition() ? getResources().getColor(
										R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
						.setVisibility(R.id.iv_selected_icon,
								position == mCategoryAdapter.getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
			}
		};
		mLvCategory.setAdapter(mCategoryAdapter);
		// 初始化综合排序
		mSortAdapter = new ConditionAdapter<SortType>(mContext, R.layout.listitem_consult_type, mSortDatas) {

			@Override
			protected void convert(ViewHolderHelper helper, SortType item, int position) {
				helper.setText(R.id.tv_name, item.getSortName())
						.setTextColor(
								R.id.tv_name,
								position == mSortAdapter.getSelectedPosition() ? getResources().getColor(
										R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
						.setVisibility(R.id.iv_selected_icon,
								position == mSortAdapter.getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
			}
		};
		mLvSort.setAdapter(mSortAdapter);
		// 初始化服务类型
		mConsultAdapter = new ConditionAdapter<ConsultType>(mContext, R.layout.listitem_consult_type, mConsultDatas) {

			@Override
			protected void convert(ViewHolderHelper helper, ConsultType item, int position) {
				helper.setText(R.id.tv_name, item.getConsultName())
						.setTextColor(
								R.id.tv_name,
								position == mConsultAdapter.getSelectedPosition() ? getResources().getColor(
										R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
						.setVisibility(R.id.iv_selected_icon,
								position == mConsultAdapter.getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
			}
		};
		mLvConsult.setAdapter(mConsultAdapter);

		// 初始化列表
		mListAdapter = new CommonAdapter<Expert>(mContext, R.layout.listitem_doctor2) {

			@Override
			protected void convert(final ViewHolderHelper helper, Expert item, int position) {
				helper.setText(R.id.tv_username, item.getExpertName()).setText(R.id.tv_department, item.getDepartment())
						.setText(R.id.tv_job, item.getPosition()).setText(R.id.tv_hospital, item.getHospital())
						.setVisibility(R.id.tv_hospital, TextUtils.isEmpty(item.getHospital()) ? View.GONE : View.VISIBLE)
						.setRating(R.id.ratingBar, (float) item.getScore())
						.setText(R.id.tv_score, item.getScore() + "分").setText(R.id.tv_consult_num, "咨询量:" + item.getConsulted() + "人")
						.setVisibility(R.id.tv_activity1_name, View.GONE)
						.setVisibility(R.id.tv_activity2_name, View.GONE)
						.setImageResource(R.id.iv_teletext_icon,
								1 == item.getPicConsult() ? R.mipmap.ic_pic_enable : R.mipmap.ic_pic_disabled)
						.setTextColor(R.id.tv_teletext_status,
								1 == item.getPicConsult() ? getResources().getColor(R.color.green_88c239)
										: getResources().getColor(R.color.gray_999999))
						.setText(R.id.tv_teletext_status, getStatusText(item.getPicConsult()))
						.setImageResource(R.id.iv_phone_icon,
								1 == item.getPhoneConsult() ? R.mipmap.ic_phone_enable : R.mipmap.ic_phone_disabled)
						.setTextColor(R.id.tv_phone_status,
								1 == item.getPhoneConsult() ? getResources().getColor(R.color.green_88c239)
										: getResources().getColor(R.color.gray_999999))
						.setText(R.id.tv_phone_status, getStatusText(item.getPhoneConsult()))
						.setImageResource(R.id.iv_video_icon,
								1 == item.getVideoConsult() ? R.mipmap.ic_video_enable : R.mipmap.ic_video_disabled)
						.setTextColor(R.id.tv_video_status,
								1 == item.getVideoConsult() ? getResources().getColor(R.color.green_88c239)
										: getResources().getColor(R.color.gray_999999))
						.setText(R.id.tv_video_status, getStatusText(item.getVideoConsult()))
						.setVisibility(R.id.tv_expert_intro, View.GONE);
				// When isExpert is false, the row shows "从业" years and hides the department; when
				// it is true, it shows "从医" years and shows the department.
				if (!item.isExpert()) {
					helper.setText(R.id.tv_job_age, "从业" + item.getWorkTime() + "年").setVisibility(R.id.tv_department, View.GONE).loadImage(R.id.iv_avatar, item.getIcon(),R.mipmap.default_person_icon);
				} else {
					helper.setText(R.id.tv_job_age, "从医" + item.getWorkTime() + "年").setVisibility(R.id.tv_department, View.VISIBLE).loadImage(R.id.iv_avatar, item.getIcon(),R.mipmap.default_person_icon);
				}

				// 擅长病种tag
				DiseaseTagLayout vgDiseasesTag = (DiseaseTagLayout) helper.getView(R.id.vg_disease_tags);
				vgDiseasesTag.setTags(item.getGoodAtList());

				// A work time of 0 or less hides the years label that was just filled in.
				helper.setVisibility(R.id.tv_job_age, item.getWorkTime() <= 0 ? View.GONE : View.VISIBLE);
				// Rows are reused by the adapter, so both activity labels are hidden again on
				// every bind; otherwise a reused row could keep the previous expert's labels.
				helper.setVisibility(R.id.tv_activity1_name, View.GONE).setVisibility(R.id.tv_activity2_name, View.GONE);
				if (item.getActivitys() != null) {
					// At most two activities are shown; any beyond the second are ignored.
					for (int i = 0; i < item.getActivitys().size() && i < 2; i++) {
						switch (i) {
						case 0:
							helper.setText(R.id.tv_activity1_name, item.getActivitys().get(i)).setVisibility(
									R.id.tv_activity1_name, View.VISIBLE);
							break;
						case 1:
							helper.setText(R.id.tv_activity2_name, item.getActivitys().get(i)).setVisibility(
									R.id.tv_activity2_name, View.VISIBLE);
							break;
						default:
							break;
						}
					}
				}

				AddressManager.addAddressViews(MasterExpertListActivity.this,
						(ViewGroup) helper.getView(R.id.ll_address_container), item.getAddresseList());
			}
		};
		mListView.setAdapter(mListAdapter);

		popupViews.add(mLvCategory);
		popupViews.add(mRegionPickerManager.getRegionPickerView());
		popupViews.add(mLvSort);
		popupViews.add(mLvConsult);
		// The headers and popupViews must be in the same order, since the menu pairs them by
		// position.
		mDropDownMenuLayout.setDropDownMenu(Arrays.asList(headers), popupViews, mContentView);
		// Preselects the category whose type equals the incoming diseaseType, before the first load.
		gotoCondition(0, mDiseaseType);
		refreshData();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// The list stays hidden until showOrHideExceptionView runs after the response and decides
		// what to show.
		mListView.setVisibility(View.GONE);
		mExceptionManager.showFirstLoadingList();
		loadData(false);
	}

	/**
	 * 下拉刷新
	 */
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			loadData(false);
		}

		@Override
		public void onLoadMore() {
			loadData(true);
		}
	};

	private void loadData(final boolean isLoadMore) {
		int flag;
		if (isLoadMore) {
			// Load-more stops once the last page is shown. Example: totalPage 3 and pageNo 2
			// returns at once; with pageNo 1 it requests page 2.
			if (pageNo >= totalPage - 1) {
				return;
			}
			flag = pageNo + 1;
		} else {
			// A refresh always asks for page 0 and turns load-more back on; displayData may turn
			// it off again once the new totals arrive.
			flag = 0;
			mListView.setPullLoadEnable(true);
		}
		RequestParams params = new RequestParams();
		params.put("page", flag);
		params.put("size", 10);
		// Coordinates are sent only when LocationService holds a successful fix; otherwise the
		// request has no location.
		if (LocationService.result != null && LocationService.result.getStatus()) {
			params.put("lat", String.valueOf(LocationService.result.getLatitude()));
			params.put("lng", String.valueOf(LocationService.result.getLngitude()));
		}
		params.put("diseaseType", mDiseaseType);
		params.put("pId", mPId);
		params.put("cId", mCId);
		params.put("aId", mAId);
		params.put("sort", mSort);
		params.put("consultType", mConsultType);
		params.put("diseaseId", mDiseaseId);
		AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_INFO_LIST, params, null,
				new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// The refresh and load-more indicators are stopped before rendering, so
						// they also stop when the response's status is not 1.
						mListView.stopRefresh(true);
						mListView.stopLoadMore();
						displayData(isLoadMore, content);
						showOrHideExceptionView();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the current data is kept. The no-network hint appears only if
						// nothing has ever loaded; otherwise the old list stays visible.
						mListView.stopRefresh(false);
						mListView.stopLoadMore();
						showOrHideExceptionView();
					}
				});
	}

	/**
	 * 展示数据
	 * 
	 * @param json
	 */
	private void displayData(boolean isLoadMore, String json) {
		// Created on the first successful response, even when the payload status is not 1, so the
		// list then counts as loaded but empty.
		if (mListDatas == null) {
			mListDatas = new ArrayList<>();
		}
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		// Any status other than 1 leaves the list, the paging state and the adapter unchanged.
		if (1 == baseStatu.getStatus()) {
			// The server's page value is reduced by one to give the stored index. Example: page 3
			// with totalPage 3 gives pageNo 2, and 2 >= 2 disables load-more.
			pageNo = baseStatu.getData().optInt("page", 0) - 1;
			totalPage = baseStatu.getData().optInt("totalPage", 1);
			if (pageNo >= totalPage - 1) {
				mListView.setPullLoadEnable(false);
			}
			try {
				mDoctornumLl.setVisibility(View.VISIBLE);
				// getInt throws if "doctorNum" is missing. The catch then skips the list parse,
				// and the adapter below is refreshed with the old data.
				mDoctornuTv.setText(getResources().getString(R.string.wei_ni_tui_jian)
						+ baseStatu.getData().getInt("doctorNum") + getResources().getString(R.string.wei_zhuan_jia));
				List<Expert> lists = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list")
						.toString(), Expert.class);
				if (lists != null) {
					// A refresh replaces the rows and a load-more appends them; a null parse
					// result leaves the list untouched.
					if (!isLoadMore) {
						mListDatas.clear();
					}
					mListDatas.addAll(lists);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The adapter is given the same list object each time, so it always shows everything
			// loaded so far.
			mListAdapter.setDatas(mListDatas);
		}
	}

	/**
	 * 根据情况显示不同的exceptionView
	 */
	private void showOrHideExceptionView() {
		// The loading indicator is hidden in all three outcomes: no data ever loaded, an empty
		// list, or rows to show.
		mProgressBar.setVisibility(View.GONE);
		if (mListDatas == null) {
			mListView.setVisibility(View.GONE);
			mDoctornuTv.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if (mListDatas.size() <= 0) {
			mListView.setVisibility(View.GONE);
			mDoctornuTv.setVisibility(View.GONE);
			mExceptionManager.showNoData();
		} else {
			mExceptionManager.hide();
			mListView.setVisibility(View.VISIBLE);
			mDoctornuTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据id跳转到对应的筛选项
	 * 
	 * @param index
	 *            筛选项组index
	 * @param id
	 *            category id
	 */
	private void gotoCondition(int index, int id) {
		switch (index) {
		case 0:
			if (mCategoryDatas != null) {
				// The loop does not stop at the first match, so if several entries share the id,
				// the last one ends up selected; if none match, nothing changes.
				for (int i = 0; i < mCategoryDatas.size(); i++) {
					if (id == mCategoryDatas.get(i).getDiseaseType()) {
						mCategoryAdapter.setSelectedPosition(i);
						mDropDownMenuLayout.setTabText(index, mCategoryDatas.get(i).getDiseaseTypeName());
					}
				}
			}
			break;
		case 3:
			if (mConsultDatas != null) {
				for (int i = 0; i < mConsultDatas.size(); i++) {
					if (id == mConsultDatas.get(i).getConsultType()) {
						mConsultAdapter.setSelectedPosition(i);
						// The consult group passes index * 2 as the tab position, while the
						// category group passes index unchanged.
						mDropDownMenuLayout.setTabText(index * 2, mConsultDatas.get(i).getConsultName());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取状态文本
	 * 
	 * @param status
	 * @return
	 */
	private String getStatusText(int status) {
		// Any status other than 1 or 2, including 0, gives the same "未开放" text.
		String result = "未开放";
		switch (status) {
		case 0:
			result = "未开放";
			break;
		case 1:
			result = "开通";
			break;
		case 2:
			result = "关闭";
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {

	}
}
