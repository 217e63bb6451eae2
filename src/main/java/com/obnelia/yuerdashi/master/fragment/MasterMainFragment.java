/*
 * Shows a two-pane browser: a left list of life-stage menus and a right sticky-header list filled
 * from a POST request keyed by the chosen stage id. init builds the fixed mother and baby menus,
 * then initLeftMenu picks which of them to show from the logged-in account's gestation stage,
 * selects row 0 and loads its data. Left-row clicks, the mother/baby toggle, the retry button and
 * EventBus UpdataMenu events all funnel into loadData. mPrevSelected and mListData are shared by
 * the click handlers, the adapter and the response callbacks, which use them to drop replies that
 * no longer match the selection.
 */
package com.obnelia.yuerdashi.master.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.master.adapter.MasterMenuAdapter;
import com.obnelia.yuerdashi.ui.StickyListView.StickyListHeadersListView;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.SearchActivity;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.model2.MasterMenu;
import com.obnelia.yuerdashi.model2.MasterRightMenu;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment owns the left adapter, the right adapter and both backing lists; the left rows'
 * highlight is driven entirely by mPrevSelected.
 */
public class MasterMainFragment extends BaseFragment {
    private ListView mLeftListview;
    /**
     * Last holder bound by LeftAdapter.getView; it is overwritten on every bind, so it only means
     * something inside that call.
     */
    HolderView holderView;
    private List<MasterMenu> mListData;
    LeftAdapter mLeftAdapter;
    private MasterMenuAdapter mListAdapter;
    private List<MasterRightMenu> mRightData;
    private TextView mSearchTv;
    private LinearLayout mRootList;
    private TextView mTvHint;
    private StickyListHeadersListView mListView; // 列表
    private HintViewManager mExceptionManager;
    /**
     * Index into mListData, not a menu id; response callbacks compare against it to decide whether
     * a reply is still current.
     */
    private int mPrevSelected; // 上一个被选中的item position
    /**
     * Kept so the next click can restore the unselected style on the exact recycled row view that
     * was highlighted.
     */
    private HolderView mPreHelper; // 上一个被点击的holder
    /**
     * Filled once in initMasterMenu with ids 1, 2, 3; copied into mListData whenever the mother
     * menu is shown.
     */
    private List<MasterMenu> mMotherMenu = new ArrayList<>();
    /**
     * Filled once in initMasterMenu with ids 5 to 8.
     */
    private List<MasterMenu> mBadyMenu = new ArrayList<>();

    private TextView mTtypeName;
    private LinearLayout mTypeLl;
    /**
     * Stage id last requested through a click or the toggle; initLeftMenu loads by the row's own
     * id without updating it.
     */
    private int typeId = 1;
    private boolean isOne = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so UpdataMenu events can
        // arrive for the whole create-to-destroy span.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_master_main, container, false);
    }

    @Override
    protected void findViewById() {
        // Every view used later by init and the listeners is looked up here, so this must run
        // before them or they hit null fields.
        mLeftListview = (ListView) mView.findViewById(R.id.left_listview);
        mSearchTv = (TextView) mView.findViewById(R.id.search_tv);
        mTtypeName = (TextView) mView.findViewById(R.id.type_name);
        mTypeLl = (LinearLayout) mView.findViewById(R.id.type_ll);

        mTvHint = (TextView) mView.findViewById(R.id.tv_hint);
        mRootList = (LinearLayout) mView.findViewById(R.id.root_list);
        mListView = (StickyListHeadersListView) mView.findViewById(R.id.listview);
        // The hint manager is built on the root view and swaps the loading, no-network and no-data
        // views in place of the right list.
        mExceptionManager = new HintViewManager(getActivity(), mView);
    }

    @Override
    protected void setListener() {
        mLeftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null only before the first highlighted row has been bound.
                if (mPreHelper != null) {
                    hideListItemView(mPreHelper, mPrevSelected); // 取消选中上一项的样式
                }
                mPrevSelected = position;
                // position is used directly as an index into mListData, which holds exactly the
                // rows the adapter reports.
                MasterMenu masterMenu = mListData.get(position);
                typeId = masterMenu.getId();
                loadData(typeId, mPrevSelected);
                leftClickSelling(typeId);
                // The clicked row's view carries the holder set in getView, so its style can be
                // changed without rebinding the whole list.
                HolderView viewHolderHelper = (HolderView) view.getTag();
                showListItemView(viewHolderHelper, mPrevSelected); // 选中此项，并更改布局样式
                mPreHelper = viewHolderHelper;
            }
        });

        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "FindMaster_Search");
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        mTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's current text decides the direction of the toggle: if it reads the
                // mother string the list switches to baby, otherwise to mother.
                String typeString = mTtypeName.getText().toString();
                String mother = getResources().getString(R.string.mother);
                mListData.clear();
                if (mother.equals(typeString)) {
                    mTtypeName.setText(getResources().getString(R.string.baby));
                    mListData.addAll(mBadyMenu);
                    // Resets to the first baby stage; for example a user on mother row 2 lands on
                    // baby row 0 with id 5 and its data is requested.
                    typeId = 5;
                    mPrevSelected = 0;
                    loadData(typeId, mPrevSelected);
                } else {
                    mTtypeName.setText(mother);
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
                // Retries whatever row is currently selected, not the id of the request that
                // failed.
                refreshData();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Relies on findViewById having run, since it sets text and an adapter on views found there.
     */
    @Override
    protected void init() {
        setPrimaryStatusBar();
        mSearchTv.setText(getString(R.string.master_search));
        mListData = new ArrayList<>();
        mRightData = new ArrayList<>();
        // Must precede initLeftMenu, which copies these menus and reads mListData.get(0); with
        // empty menus that call would throw.
        initMasterMenu();
        initLeftMenu();
        mListAdapter = new MasterMenuAdapter(mActivity, mRightData);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * 要根据孕期阶段来 初始化页面
     *
     * @param updataMenu
     */
    public void onEventMainThread(UpdataMenu updataMenu) {
        if (updataMenu != null) {
            initLeftMenu();
        }
    }

    /**
     * Stage 0 or no login shows all seven menus with the toggle hidden; stage 3 shows only baby
     * menus; any other stage shows only mother menus.
     */
    private void initLeftMenu() {
        mListData.clear();
        if (AccountUtils.isLogin(getActivity())) {
            Account account = AccountUtils.getLoginAccount(mContext);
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
        // The selection always restarts at row 0 after a rebuild, so stale indices from the old
        // list are not reused.
        mPrevSelected = 0;
        MasterMenu masterMenu = mListData.get(0);
        masterMenu.setPrevSelected(mPrevSelected);
        loadData(masterMenu.getId(), mPrevSelected);

        // The adapter is created on the first call and only notified afterwards, since it reads
        // mListData directly.
        if (mLeftAdapter == null) {
            mLeftAdapter = new LeftAdapter();
            mLeftListview.setAdapter(mLeftAdapter);
            isOne = false;
        } else {
            mLeftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示所有菜单
     */
    private void showMenuAll() {
        // The toggle is hidden here because both groups are already listed.
        mTypeLl.setVisibility(View.GONE);
        mListData.addAll(mMotherMenu);
        mListData.addAll(mBadyMenu);
    }

    /**
     * 展示宝宝的 菜单
     */
    private void showMenuBaby() {
        mTtypeName.setText(getResources().getString(R.string.baby));
        mTypeLl.setVisibility(View.VISIBLE);
        mListData.addAll(mBadyMenu);
    }

    /**
     * 展示妈妈的菜单
     */
    private void showMenuMother() {
        mTtypeName.setText(getResources().getString(R.string.mother));
        mTypeLl.setVisibility(View.VISIBLE);
        mListData.addAll(mMotherMenu);
    }

    /**
     * Indexes mListData with the stored selection, so it assumes the list still holds at least
     * mPrevSelected plus one rows.
     */
    private void refreshData() {
        // A retry reloads the selected row (as MasterMainActivity does).
        loadData(mListData.get(mPrevSelected).getId(), mPrevSelected);
    }

    /**
     * 初始化数据
     */
    private void initMasterMenu() {
        // Each MasterMenu gets an id sent as stepid, a title, an unselected icon and a selected
        // icon, in that order as read by hide and show below.
        mListData = new ArrayList<>();
        mMotherMenu.add(new MasterMenu(1, getString(R.string.pregnancy_before), R.mipmap.z_get_pregnant_nu, R.mipmap.z_get_pregnant));
        mMotherMenu.add(new MasterMenu(2, getString(R.string.pregnancy), R.mipmap.z_pregnant_nu, R.mipmap.z_pregnant));
        mMotherMenu.add(new MasterMenu(3, getString(R.string.pregnancy_after), R.mipmap.z_postpartum_nu, R.mipmap.z_postpartum));
        mBadyMenu.add(new MasterMenu(5, getString(R.string.newborns), R.mipmap.z_newborn_nu, R.mipmap.z_newborn));
        mBadyMenu.add(new MasterMenu(6, getString(R.string.oneyear), R.mipmap.z_babyhood_nu, R.mipmap.z_babyhood));
        mBadyMenu.add(new MasterMenu(7, getString(R.string.threeyear), R.mipmap.z_infancy_nu, R.mipmap.z_infancy));
        mBadyMenu.add(new MasterMenu(8, getString(R.string.sixyear), R.mipmap.z_pre__school_nu, R.mipmap.z_pre_school));
    }

    /**
     * 异步请求，获取右侧列表数据
     *
     * @param stepid
     * @param prevSelected 上一个选择的Item下标，用于和回调函数刷新的Item做判断
     */
    private void loadData(final int stepid, final int prevSelected) {
        RequestParams params = new RequestParams();
        params.put("stepid", stepid);
        mExceptionManager.showFirstLoadingList();

        AsyncDownloadUtils.getJsonByPost(UserInterface.MASTER_FIND, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Each request captures the index that was selected when it started. A reply is
                // shown only if that index is still selected, so a slow reply for an older click
                // cannot overwrite a newer one. The check is by position and by id.
                if (mPrevSelected == prevSelected && mListData.get(mPrevSelected).getId() == stepid) {
                    displayData(content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures are filtered by position only, so after a toggle a late failure for the
                // old group can still show the no-network view.
                if (mPrevSelected == prevSelected) {
                    showOrHideExceptionView(0); // 显示缺省界面
                }
            }
        });
    }

    /**
     * 将Json解析并显示到列表中
     *
     * @param json
     */
    private void displayData(String json) {
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            try {
                // The old rows are cleared first so a successful parse never mixes stages.
                mRightData.clear();
                String list = baseStatu.getData().getJSONArray("list").toString();
                mRightData.addAll(AutoParseJsonUtils.parseJson2List(list, MasterRightMenu.class));
                mListAdapter.notifyDataSetInvalidated();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the list is made visible even when the JSON lacked a
            // "list" array.
            showOrHideExceptionView(2);
        } else {
            if (!EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage())) {
                showOrHideExceptionView(1);// 显示无数据的view
            }
        }
    }

    /**
     * 显示异常界面
     *
     * @param state 0:没网络，1：没数据，2：显示数据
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

    class LeftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty rather than throwing.
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData == null ? null : mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holders are created only for freshly inflated rows; recycled rows reuse the one
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_master_left_titel, parent, false);

                holderView = new HolderView();

                holderView.ll_comment_info = (LinearLayout) convertView.findViewById(R.id.ll_comment_info);

                holderView.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

                holderView.name = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Every row is first given its unselected icon; drawCurrentSelectedIndicator then
            // restyles the selected one.
            holderView.icon.setImageResource(mListData.get(position).getImageUn());

            holderView.name.setText(mListData.get(position).getTitle());

            drawCurrentSelectedIndicator(position, holderView);
            return convertView;
        }
    }

    /**
     * Because recycled views may have carried the highlight of another row, each bind sets the
     * style explicitly in both directions.
     */
    public void drawCurrentSelectedIndicator(final int position, HolderView helper) {
        // Skipped when the fragment is detached, since showListItemView calls getResources, which
        // needs an attached fragment.
        if (mListData == null || mListData.size() <= position || !isAdded()) {
            return;
        }

        int selectedItem = mPrevSelected;
        if (selectedItem == position) {
            showListItemView(helper, position);
            // Rebinding can move the selected row to a new view, so mPreHelper follows it here as
            // well as in the click handler.
            mPreHelper = helper;
        } else {
            hideListItemView(helper, position);
        }
    }

    /**
     * 取消选中上一项Item的样式
     *
     * @param helper
     * @param posiiton
     */
    private void hideListItemView(HolderView helper, int posiiton) {
        // Re-enables the row's container that showListItemView disabled.
        helper.ll_comment_info.setEnabled(true);
        MasterMenu masterMenu = mListData.get(posiiton);
        helper.icon.setImageResource(masterMenu.getImageUn());
        helper.name.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * 选中该项，并改变布局样式
     *
     * @param helper
     */
    private void showListItemView(HolderView helper, int posiiton) {
        // The selected row's container is disabled, and hideListItemView enables it again when
        // another row takes the selection.
        helper.ll_comment_info.setEnabled(false);
        MasterMenu masterMenu = mListData.get(posiiton);
        helper.icon.setImageResource(masterMenu.getImage());
        helper.name.setTextColor(getResources().getColor(R.color.green_00b42d));
    }

    private class HolderView {
        LinearLayout ll_comment_info;
        ImageView icon; // 图标
        TextView name;// 名字

    }

    /**
     * 流程 左边的统计
     *  @param stepId
     */
    private void leftClickSelling(int stepId) {
        switch (stepId) {
            case 1://备孕
                MobclickAgent.onEvent(mContext, "FindMaster_PregnancyBefore");
                break;
            case 2://孕中
                MobclickAgent.onEvent(mContext, "FindMaster_Pregnancy");
                break;
            case 3://孕后
                MobclickAgent.onEvent(mContext, "FindMaster_PregnancyAfter");
                break;
            case 4://产后二十八天
                MobclickAgent.onEvent(mContext, "FindMaster_PregnancyAfterMonth");
                break;
            case 5:   //新生儿
                MobclickAgent.onEvent(mContext, "FindMaster_Newborns");
                break;
            case 6://一岁内
                MobclickAgent.onEvent(mContext, "FindMaster_Oneyear");
                break;
            case 7://三岁内
                MobclickAgent.onEvent(mContext, "FindMaster_Threeyear");
                break;
            case 8://六岁内
                MobclickAgent.onEvent(mContext, "FindMaster_Sixyear");
                break;
            default:
                break;
        }

    }
}
