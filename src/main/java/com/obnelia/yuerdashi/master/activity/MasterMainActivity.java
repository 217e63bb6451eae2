/*
 * Shows a two-pane screen: a left list of stage entries drawn from fixed mother and baby groups,
 * and a right sticky-header list filled from a server request for the chosen stage. The account's
 * gestation stage decides the left list. Stage 0 or no login shows both groups, stage 3 shows only
 * baby entries, and any other stage shows only mother entries, with a toggle row to switch groups.
 * Picking a row or toggling calls loadData. Its reply goes through displayData into mRightData and
 * MasterMenuAdapter, while showOrHideExceptionView switches between the list and hint views.
 */
package com.obnelia.yuerdashi.master.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.SearchActivity;
import com.obnelia.yuerdashi.master.adapter.MasterMenuAdapter;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.model2.MasterMenu;
import com.obnelia.yuerdashi.model2.MasterRightMenu;
import com.obnelia.yuerdashi.ui.StickyListView.StickyListHeadersListView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MasterMainActivity extends BaseActivity {
	private ImageView mIvBack;
	private TextView mSearchTv;
	private TextView mTtypeName;
	private LinearLayout mTypeLl;
	private LinearLayout mRootList;
	private StickyListHeadersListView mListView;
	private HintViewManager mExceptionManager;
	private ListView mLeftListview;
	private List<MasterMenu> mListData;
	private List<MasterRightMenu> mRightData;
	private MasterMenuAdapter mListAdapter;
	/**
	 * Holder of the row currently drawn as selected, kept so the next click can restore its
	 * unselected look.
	 */
	private HolderView mPreHelper;
	HolderView holderView;
	/**
	 * Index into mListData of the selected row; loadData's callbacks also compare against it to
	 * decide whether a reply is still current.
	 */
	private int mPrevSelected;
	LeftAdapter mLeftAdapter;
	/**
	 * Fixed groups filled once by initMasterMenu; mListData is rebuilt from copies of their
	 * entries whenever the left menu changes.
	 */
	private List<MasterMenu> mMotherMenu = new ArrayList<MasterMenu>();
	private List<MasterMenu> mBadyMenu = new ArrayList<MasterMenu>();
	/**
	 * Id of the stage last requested; 1 is the first mother entry and 5 the first baby entry.
	 */
	private int typeId = 1;
	private boolean isOne = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with unregister in onDestroy so onEventMainThread receives UpdataMenu posts only
		// while the activity is alive.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fragment_master_main);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mLeftListview = (ListView) findViewById(R.id.left_listview);
		mSearchTv = (TextView) findViewById(R.id.search_tv);
		mTtypeName = (TextView) findViewById(R.id.type_name);
		mTypeLl = (LinearLayout) findViewById(R.id.type_ll);
		mRootList = (LinearLayout) findViewById(R.id.root_list);
		mListView = (StickyListHeadersListView) findViewById(R.id.listview);
		mExceptionManager = new HintViewManager(this, null);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mLeftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old row is restored before mPrevSelected changes, because hideListItemView
				// looks up its icon in mListData at the old index.
				if (null != mPreHelper)
					hideListItemView(mPreHelper, mPrevSelected);
				mPrevSelected = position;
				MasterMenu item = mListData.get(position);
				typeId = item.getId();
				loadData(typeId, mPrevSelected);
				leftClickSelling(typeId);
				// The tag is the HolderView stored by LeftAdapter.getView.
				HolderView helper = (HolderView) view.getTag();
				showListItemView(helper, mPrevSelected);
				mPreHelper = helper;
			}
		});
		mSearchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"FindMaster_Search");
				startActivity(new Intent(MasterMainActivity.this, SearchActivity.class));
			}
		});
		mTypeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown label decides the direction: if it reads mother, the baby group (first
				// id 5) replaces the list; otherwise the mother group (first id 1) does.
				String typeString = mTtypeName.getText().toString();
				String mather = MasterMainActivity.this.getResources().getString(R.string.mother);
				mListData.clear();
				if (mather.equals(typeString)) {
					mTtypeName.setText(MasterMainActivity.this.getResources().getString(R.string.baby));
					mListData.addAll(mBadyMenu);
					typeId = 5;
					// Resetting to 0 makes loadData capture index 0, so its reply matches the
					// first row of the newly shown group.
					mPrevSelected = 0;
					loadData(typeId, mPrevSelected);
				} else {
					mTtypeName.setText(mather);
					mListData.addAll(mMotherMenu);
					typeId = 1;
					mPrevSelected = 0;
					loadData(typeId, mPrevSelected);
				}
				((LeftAdapter) mLeftListview.getAdapter()).notifyDataSetInvalidated();
			}
		});
		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				// Retry from the hint view repeats the request for the row that is still selected.
				refreshData();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void init() {
		mSearchTv.setText(getString(R.string.search_hint));
		// The right adapter is attached before initLeftMenu, because initLeftMenu already starts a
		// request whose reply fills mRightData.
		mListData = new ArrayList<MasterMenu>();
		mRightData = new ArrayList<MasterRightMenu>();
		mListAdapter = new MasterMenuAdapter(this, mRightData);
		mListView.setAdapter(mListAdapter);
		// Must run before initLeftMenu, which reads mListData.get(0) and needs the groups filled.
		initMasterMenu();
		initLeftMenu();

	}

	/**
	 * EventBus calls this on the main thread for each posted UpdataMenu, so the left menu is
	 * rebuilt from the account's current stage.
	 */
	public void onEventMainThread(UpdataMenu menu) {
		if (menu != null) {
			initLeftMenu();
		}
	}

	/**
	 * 获取孕期类别
	 */
	private void initLeftMenu() {
		mListData.clear();
		if (AccountUtils.isLogin(this)) {
			Account account = AccountUtils.getLoginAccount(mContext);
			// Example: stage 3 gives only ids 5–8 with the toggle labelled baby; stage 0 gives all
			// seven entries with the toggle hidden.
			if (account.getGestationStage() == 0) {
				showMenuAll();
			} else if (account.getGestationStage() == 3) {
				showMenuBaby();
			} else {
				showMenuMother();
			}
		} else {
			showMenuAll();
		}
		mPrevSelected = 0;
		// Every branch above adds at least three entries, so index 0 exists.
		final MasterMenu masterMenu = mListData.get(0);
		masterMenu.setPrevSelected(mPrevSelected);
		loadData(masterMenu.getId(), mPrevSelected);
		// Only the first call creates the adapter; later calls from the event only notify it of
		// the rebuilt list.
		if (mLeftAdapter == null) {
			mLeftAdapter = new LeftAdapter();
			mLeftListview.setAdapter(mLeftAdapter);
			isOne = false;
		} else {
			mLeftAdapter.notifyDataSetChanged();
		}
	}

	private void showMenuAll() {
		// The toggle is hidden because both groups are already listed together.
		mTypeLl.setVisibility(View.GONE);
		mListData.addAll(mMotherMenu);
		mListData.addAll(mBadyMenu);
	}

	private void showMenuBaby() {
		mTtypeName.setText(getResources().getString(R.string.baby));
		mTypeLl.setVisibility(View.VISIBLE);
		mListData.addAll(mBadyMenu);
	}

	private void showMenuMother() {
		mTtypeName.setText(getResources().getString(R.string.mother));
		mTypeLl.setVisibility(View.VISIBLE);
		mListData.addAll(mMotherMenu);
	}

	private void refreshData() {
		mExceptionManager.showFirstLoadingList();
		// Uses the current index and that entry's id, so the reply passes the staleness check in
		// onSuccess.
		loadData(mListData.get(mPrevSelected).getId(), mPrevSelected);
	}

	private void initMasterMenu() {
		// LeftAdapter reads this field on every call, so replacing the list instance here leaves
		// it no stale reference.
		mListData = new ArrayList<MasterMenu>();
		// 孕妈妈

		mMotherMenu.add(new MasterMenu(1,
				getString(R.string.pregnancy_before), R.mipmap.z_get_pregnant_nu,
				R.mipmap.z_get_pregnant));

		// Mother ids run 1–3 and baby ids 5–8; no entry uses id 4, so case 4 in leftClickSelling
		// is not reached from this menu.
		mMotherMenu.add(new MasterMenu(2,
				getString(R.string.pregnancy), R.mipmap.z_pregnant_nu,
				R.mipmap.z_pregnant));

		mMotherMenu.add(new MasterMenu(3,
				getString(R.string.pregnancy_after), R.mipmap.z_postpartum_nu,
				R.mipmap.z_postpartum));

		// 宝妈妈
		mBadyMenu.add(new MasterMenu(5,
				getString(R.string.newborns), R.mipmap.z_newborn_nu,
				R.mipmap.z_newborn));
		mBadyMenu.add(new MasterMenu(6,
				getString(R.string.oneyear), R.mipmap.z_babyhood_nu,
				R.mipmap.z_babyhood));
		mBadyMenu.add(new MasterMenu(7,
				getString(R.string.threeyear), R.mipmap.z_infancy_nu,
				R.mipmap.z_infancy));
		mBadyMenu.add(new MasterMenu(8,
				getString(R.string.sixyear), R.mipmap.z_pre__school_nu,
				R.mipmap.z_pre_school));

	}

	/**
	 * 加载阶段数据
	 */
	private void loadData(final int stepid, final int prevSelected) {
		Logs.v("wztest","mastermainactivity loadData()");
		// The loading hint shows before each request and is hidden again in onSuccess.
		mExceptionManager.showFirstLoadingDetail();
		RequestParams params = new RequestParams();
		// The stage id is the only request parameter, sent as stepid.
		params.put("stepid", stepid);
		AsyncDownloadUtils.getJsonByPost(UserInterface.MASTER_FIND, params,
				null, new StringHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						mExceptionManager.hide();
						// Responses can arrive after the user has picked another row; only the
						// reply whose captured row index still equals mPrevSelected is drawn, so a
						// slow earlier request cannot overwrite the list for the current row. The
						// comparison is by index and by id, so two requests for the same index (for
						// example after switching between the mother and baby lists, both starting
						// at 0) are told apart.
						if (mPrevSelected == prevSelected && mListData.get(mPrevSelected).getId() == stepid)
							displayData(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A failure for the still-selected row shows the no-network view; a
						// failure for an older row only shows the read-error hint.
						if (mPrevSelected == prevSelected) {
							showOrHideExceptionView(0);
						} else {
							mExceptionManager.showReadError();
						}
					}
				});
	}

	private void displayData(String json) {
		BaseStatu baseStatu = BaseStatu.parseJson(json);
		// Status 1 means success: the array under data.list replaces mRightData. On a
		// JSONException the list stays cleared, but the list view is still made visible.
		if (1 == baseStatu.getStatus()) {
			try {
				mRightData.clear();
				String mUserListStr = baseStatu.getData()
						.getJSONArray("list").toString();
				mRightData.addAll(AutoParseJsonUtils.parseJson2List(
						mUserListStr, MasterRightMenu.class));
				mListAdapter.notifyDataSetInvalidated();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showOrHideExceptionView(2);
		} else {
			// EnvUtil.tokenError handles the other statuses first; only when it returns false does
			// the no-data view appear.
			if (!EnvUtil.tokenError(this, baseStatu.getStatus(),
					baseStatu.getMessage())) {
				showOrHideExceptionView(1);
			}
		}
	}

	/**
	 * 0 means no network and 1 means no data, and both hide the list; any other value hides the
	 * hint and shows the list.
	 */
	private void showOrHideExceptionView(int state) {
		if (state == 0) {
			mListView.setVisibility(View.GONE);
			mExceptionManager.showNoNetwork();
		} else if (state == 1) {
			mListView.setVisibility(View.GONE);
			mExceptionManager.showNoData();
		} else {
			mExceptionManager.hide();
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * 初始化绘制界面数据
	 *
	 * @param position
	 * @param helper
	 */
	public void drawCurrentSelectedIndicator(int position, HolderView helper) {
		// Skips positions beyond the current list, since a row can still be bound while mListData
		// is being swapped between groups.
		if (null != mListData && mListData.size() > position) {
			int selectedItem = mPrevSelected;
			// The selected row's holder is re-recorded on each bind, so mPreHelper follows row
			// recycling while scrolling.
			if (selectedItem == position) {
				showListItemView(helper, position);
				mPreHelper = helper;
			} else {
				hideListItemView(helper, position);
			}
		}
	}

	private void hideListItemView(HolderView helper, int position) {
		// Unselected rows are enabled with the unselected icon and black text; showListItemView
		// disables the row and uses the selected icon and green text.
		helper.ll_comment_info.setEnabled(true);
		MasterMenu item = mListData.get(position);
		helper.icon.setImageResource(item.getImageUn());
		helper.name.setTextColor(Color.parseColor("#000000"));
	}

	private void showListItemView(HolderView helper, int position) {
		helper.ll_comment_info.setEnabled(false);
		MasterMenu item = mListData.get(position);
		helper.icon.setImageResource(item.getImage());
		helper.name.setTextColor(getResources().getColor(R.color.green_00b42d));

	}

	/**
	 * Cached in each row view's tag so getView and the click handler reach the row's child views
	 * without new lookups.
	 */
	private class HolderView {
		ImageView icon;
		TextView name;
		LinearLayout ll_comment_info;
	}

	class LeftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null == mListData ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null == mListData ? null : mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MasterMainActivity.this).inflate(R.layout.item_master_left_titel,
						parent, false);
				// holderView is a shared field reassigned on every getView call, so it only refers
				// to the row being bound at that moment.
				holderView = new HolderView();
				holderView.ll_comment_info = (LinearLayout) convertView.findViewById(R.id.ll_comment_info);
				holderView.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holderView.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Every row is first drawn with the unselected icon; drawCurrentSelectedIndicator then
			// swaps in the selected look for the chosen row only.
			holderView.icon.setImageResource(mListData.get(position).getImageUn());
			holderView.name.setText(mListData.get(position).getTitle());
			drawCurrentSelectedIndicator(position, holderView);
			return convertView;
		}
	}

	/**
	 * Sends one analytics event named after the stage id; ids outside 1–8 send nothing.
	 */
	private void leftClickSelling(int points) {
		switch (points) {
			case 1:
				MobclickAgent.onEvent(mContext,
						"FindMaster_PregnancyBefore");
				break;
			case 2:
				MobclickAgent.onEvent(mContext,
						"FindMaster_Pregnancy");
				break;
			case 3:
				MobclickAgent.onEvent(mContext,
						"FindMaster_PregnancyAfter");
				break;
			case 4:
				MobclickAgent.onEvent(mContext,
						"FindMaster_PregnancyAfterMonth");
				break;
			case 5:
				MobclickAgent.onEvent(mContext,
						"FindMaster_Newborns");
				break;
			case 6:
				MobclickAgent.onEvent(mContext,
						"FindMaster_Oneyear");
				break;
			case 7:
				MobclickAgent.onEvent(mContext,
						"FindMaster_Threeyear");
				break;
			case 8:
				MobclickAgent.onEvent(mContext,
						"FindMaster_Sixyear");
				break;
		}
	}
}
