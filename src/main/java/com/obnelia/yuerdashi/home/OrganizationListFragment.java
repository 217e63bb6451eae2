/*
 * Shows a paged list of organizations loaded from the server, filtered by region, organization
 * type and sort order. init builds the option adapters and the list adapter, takes the starting
 * region from HomeFragment.mPositionCity and makes the first request. Picking a region in
 * RegionActivity, or a type or sort in the popup, updates the filter fields and restarts the list
 * from the top. Pull-to-refresh and load-more both go through loadData, which posts the page,
 * location and filters. displayData then merges the reply into mDatas, and showOrHideExceptionView
 * picks the list, the no-data hint or the no-network hint. Vertical scrolling slides the bottom
 * tool bar out of view and back.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.messege.CommentService;
import com.obnelia.yuerdashi.model2.Organization;
import com.obnelia.yuerdashi.model2.OrganizationType;
import com.obnelia.yuerdashi.model2.SortType;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.AppPopupWindow;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @ClassName: OrganizationListFragment
 * @Description: 机构列表
 */
public class OrganizationListFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private TextView mTvRegion, mTvType, mTvSort;
    private AppPopupWindow mPopupWindow;
    private ListView mPopupListView;

    private CommonAdapter<Organization> mAdapter;
    /**
     * Stays null until the first success callback reaches displayData; showOrHideExceptionView
     * reads null as "nothing ever loaded" and shows the no-network hint.
     */
    private List<Organization> mDatas;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;
    private LinearLayout mLlToolsBar;

    /**
     * Both option adapters share the single popup list below; onClick swaps whichever one is
     * needed into it.
     */
    private SelectAdapter<OrganizationType> mOrganizationTypeAdapter;
    private SelectAdapter<SortType> mSortAdapter;
    private List<OrganizationType> mOrganizationTypeDatas;
    private List<SortType> mSortDatas;

    /**
     * 当前页
     */
    private int pageNo = 0;

    /**
     * 总页数
     */
    private int totalPage = 1;

    /**
     * 机构分类
     */
    private int mOrganizationType;


    /**
     * 排序
     */
    private int mSort;

    /**
     * 记录筛选：1类型，2排序
     */
    private int mCurrIndex;

    /**
     * 是否隐藏工具条
     */
    private boolean isToolsBarHide;

    //省份id
    private int mPId;

    //城市id
    private int mCId;

    //区
    private int mAId;


    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_organization_list, container, false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mLlToolsBar = (LinearLayout) findViewById(R.id.ll_tools_bar);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mTvSort = (TextView) findViewById(R.id.tv_sort);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        // The hint manager works on the fragment's root view, so mView must already be inflated by
        // loadViewLayout before this runs.
        mExceptionManager = new HintViewManager(getActivity(), mView);

        // One plain ListView backs the popup for both the type menu and the sort menu; a zero
        // divider height removes separators between options.
        mPopupListView = new ListView(getActivity());
        mPopupListView.setDividerHeight(0);
        mPopupWindow = new AppPopupWindow(getActivity(), mPopupListView);
    }

    @Override
    protected void setListener() {
        mListView.setOnNestedScrollingListener(new PullToRefreshListView.OnNestedScrollingListener() {
            @Override
            public void pullNestedScrolling(float dx, float dy) {
                // Only movements that are more vertical than horizontal count. For example, dx=3
                // and dy=-10 hides the bar, while dx=12 and dy=5 is ignored. isToolsBarHide keeps
                // the animation from restarting on every scroll event in the same direction.
                if (Math.abs(dy) > Math.abs(dx)) {
                    if (0 < dy) {
                        if (isToolsBarHide) {
                            isToolsBarHide = false;
                            showOrHideToolsBar(false, 200);
                        }
                    } else if (0 > dy) {
                        if (!isToolsBarHide) {
                            isToolsBarHide = true;
                            showOrHideToolsBar(true, 200);
                        }
                    }
                }
            }
        });
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header rows such as the pull header, so they are shifted by
                // the header count. With one header, position 1 maps to mDatas index 0, and a tap
                // on the header gives -1, which is skipped.
                int index = position - mListView.getHeaderViewsCount();
                if (0 <= index) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mDatas.get(index).getOrganizationId());
                    IntentUtils.startActivity(getActivity(), OrganizationActivity.class, bundle);
                }
            }
        });
        mTvRegion.setOnClickListener(this);
        mTvType.setOnClickListener(this);
        mTvSort.setOnClickListener(this);
        // mCurrIndex, set in onClick, tells which menu the popup is showing. Choosing the option
        // that is already selected does nothing, so the list is not reloaded needlessly.
        mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                switch (mCurrIndex) {
                    case 1: {
                        if (position != mOrganizationTypeAdapter.getSelectedPosition()) {
                            mOrganizationTypeAdapter.setSelectedPosition(position);
                            // The type value sent later as organizationType comes from
                            // getDiseaseType of the chosen option.
                            mOrganizationType = mOrganizationTypeAdapter.getItem(position).getDiseaseType();
                            mTvType.setText(mOrganizationTypeAdapter.getItem(position).getDiseaseTypeName());
                            // Scrolling to the top first makes the refresh header visible when
                            // showHeaderAndRefresh runs with the new filter value.
                            mListView.setSelection(0);
                            mListView.showHeaderAndRefresh();
                        }
                        break;
                    }
                    case 2: {
                        if (position != mSortAdapter.getSelectedPosition()) {
                            mSortAdapter.setSelectedPosition(position);
                            mSort = mSortAdapter.getItem(position).getSortType();
                            mTvSort.setText(mSortAdapter.getItem(position).getSortName());
                            mListView.setSelection(0);
                            mListView.showHeaderAndRefresh();
                        }
                        break;
                    }
                }
                // Resetting to -1 makes any later popup click match neither case until onClick
                // sets a menu again.
                mCurrIndex = -1;
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // Retrying from the hint view goes through refreshData, so the list is hidden and
                // the first-loading hint shows again before page 0 is requested.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        //机构所有分类
        mOrganizationTypeDatas = ConditionManager.getConditionData(getActivity(),
                "organization_condition_item.data", "organizationTypeList", OrganizationType.class);

        //机构排序分类
        mSortDatas = ConditionManager.getConditionData(getActivity(), "organization_condition_item.data",
                "sortList", SortType.class);

        //机构分类适配器
        mOrganizationTypeAdapter = new SelectAdapter<OrganizationType>(getActivity(), R.layout.listitem_option, mOrganizationTypeDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, OrganizationType item, int position) {
                helper.setText(R.id.tv_name, item.getDiseaseTypeName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources().getColor(R.color.colorPrimary)
                                : getResources().getColor(R.color.gray_333333))
                        .setCompoundDrawables(R.id.tv_name, null, null, position == getSelectedPosition()
                                ? CommentService.getTextDrawable(getActivity(), R.mipmap.ic_check)
                                : CommentService.getTextDrawable(getActivity(), R.mipmap.ic_uncheck), null);
            }
        };
        // The first option starts checked, so its row is drawn with the primary colour and the
        // check icon.
        mOrganizationTypeAdapter.setSelectedPosition(0);

        //各项排序适配器
        mSortAdapter = new SelectAdapter<SortType>(getActivity(), R.layout.listitem_option, mSortDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, SortType item, int position) {
                helper.setText(R.id.tv_name, item.getSortName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources().getColor(R.color.colorPrimary)
                                : getResources().getColor(R.color.gray_333333))
                        .setCompoundDrawables(R.id.tv_name, null, null, position == getSelectedPosition()
                                ? CommentService.getTextDrawable(getActivity(), R.mipmap.ic_check)
                                : CommentService.getTextDrawable(getActivity(), R.mipmap.ic_uncheck), null);
            }
        };
        mSortAdapter.setSelectedPosition(0);

        //机构列表适配器
        mAdapter = new CommonAdapter<Organization>(getActivity(), R.layout.listitem_organization) {

            // The doctor count is an int turned into text by TypeTransformUtil. The image falls
            // back to app_default_img while loading or when none is given.
            @Override
            protected void convert(ViewHolderHelper helper, Organization item, int position) {
                helper.setText(R.id.tv_organization_name, item.getOrganizationName())
                        .setText(R.id.tv_organization_address, item.getAddress())
                        .setText(R.id.tv_doctor_num, TypeTransformUtil.parseInt2String(item.getDoctorNum()))
                        .setText(R.id.tv_distance, item.getDistance())
                        .loadImage(R.id.iv_image, item.getImage(), R.drawable.app_default_img);
            }
        };
        mListView.setAdapter(mAdapter);

        //获取城市id
        positionRegion();

        //加载机构数据
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Region picking happens in a separate screen; its answer comes back through
            // onActivityResult with REQUEST_CODE_ORG_REGION.
            case R.id.tv_region: {
                Intent intent = new Intent(getActivity(), RegionActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE_ORG_REGION);
                getActivity().overridePendingTransition(R.anim.bottom_fade_in, R.anim.sham_translate);
                break;
            }
            case R.id.tv_type: {
                // The menu number is stored before the popup shows, because the popup's click
                // handler branches on it.
                mCurrIndex = 1;
                mPopupListView.setAdapter(mOrganizationTypeAdapter);
                mPopupWindow.show();
                break;
            }
            case R.id.tv_sort: {
                mCurrIndex = 2;
                mPopupListView.setAdapter(mSortAdapter);
                mPopupWindow.show();
                break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and other request codes, so data is only read when
        // RegionActivity returns RESULT_OK.
        if (Activity.RESULT_OK == resultCode && Constant.REQUEST_CODE_ORG_REGION == requestCode) {
            mPId = data.getIntExtra("pid", -1);
            mCId = data.getIntExtra("cid", -1);
            // A new region always clears the district filter. A missing cid stays -1, which marks
            // a whole-province choice: pid=5 with no cid shows pname and sends cId=-1.
            mAId = -1;
            if (-1 == mCId) {
                mTvRegion.setText(data.getStringExtra("pname"));
            } else {
                mTvRegion.setText(data.getStringExtra("cname"));
            }
            mListView.setSelection(0);
            mListView.showHeaderAndRefresh();
        }
    }

    /**
     * Used for the first load and for retries: it hides the list, shows the full-screen loading
     * hint and requests page 0.
     */
    private void refreshData() {
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * 下拉刷新，上拉加载更多事件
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

    /**
     * pageNo is zero-based. Load-more stops when the last page is already shown: with totalPage=3
     * and pageNo=2 it returns at once, and with pageNo=1 it asks for page 2. A refresh always asks
     * for page 0 and turns load-more back on, since the last-page check in displayData may have
     * turned it off.
     */
    private void loadData(final boolean isLoadMore) {
        int targetPage;
        if (isLoadMore) {
            if (pageNo >= totalPage - 1) {
                return;
            }
            targetPage = pageNo + 1;
        } else {
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", targetPage);
        // Each request asks for 10 organizations per page.
        params.put("size", 10);
        // Coordinates are only sent when the location service holds a result with a true status;
        // otherwise the request has no lat or lng.
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }

        // The filter fields are sent on every request, including load-more, so later pages use the
        // same filters as the first one.
        params.put("organizationType", mOrganizationType);
        params.put("pId", mPId);
        params.put("cId", mCId);
        params.put("aId", mAId);
        params.put("sort", mSort);

        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_ORGANLIST_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Both pull indicators are stopped on success and on failure so the list never
                // stays stuck in a loading state.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // On failure mDatas is left as it was. Items already shown stay visible, and the
                // no-network hint appears only if nothing ever loaded.
                showOrHideExceptionView();
                ToastUtils.show(ThreeUOLApplication.context, "无网络连接，请重试", Toast.LENGTH_SHORT);
            }
        });
    }

    private void displayData(boolean isLoadMore, String json) {
        // The list is created here even when the reply status is not 1, so after any success
        // callback showOrHideExceptionView shows "no data" rather than "no network".
        if (null == mDatas) {
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // The server's page number is one-based: "page"=1 becomes pageNo 0. A missing field
            // gives -1, which still counts as before the last page.
            pageNo = baseStatu.getData().optInt("page", 0) - 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            // On the last page load-more is turned off. For example, page=3 and totalPage=3 give
            // pageNo 2, which is not below 2.
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                // A missing "list" array lands in the catch below, leaving mDatas unchanged; the
                // adapter is still refreshed with the current items.
                List<Organization> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Organization.class);
                if (null != data) {
                    // A refresh replaces the items while load-more appends to them. Clearing only
                    // after a successful parse keeps the old items when the reply has no usable
                    // list.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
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
        // Three states: never loaded hides the list and the tool bar and marks the bar hidden, so
        // the next upward scroll slides it back; loaded but empty shows the no-data hint and
        // leaves the bar as it is; otherwise the list and the bar are shown.
        if (null == mDatas) {
            mListView.setVisibility(View.GONE);
            mLlToolsBar.setVisibility(View.GONE);
            isToolsBarHide = true;
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
            mLlToolsBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏或显示底部工具条
     */
    public void showOrHideToolsBar(boolean isHide, int duration) {
        // The bar slides along translationY between 0 and its own height, so hiding moves it down
        // by exactly its height. The height is read at call time; a bar that is not laid out yet
        // has height 0 and does not move.
        if (isHide) {
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(mLlToolsBar, "translationY", 0f, mLlToolsBar.getHeight());
            objectAnimator.setDuration(duration).start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(mLlToolsBar, "translationY", mLlToolsBar.getHeight(), 0f);
            objectAnimator.setDuration(duration).start();
        }
    }

    /**
     * 获取城市id
     */
    private void positionRegion(){
        // With no located city the ids keep their current values (0 on the first call) and the
        // region label is left unchanged. The province id is always taken from the located city,
        // while the city id is -1 when the location only resolved to a province, matching the
        // whole-province convention used in onActivityResult.
        if(null != HomeFragment.mPositionCity){
            mPId = HomeFragment.mPositionCity.getpId();
            if(HomeFragment.mPositionCity.isCityLocation()){
                mCId = HomeFragment.mPositionCity.getcId();
                mTvRegion.setText(HomeFragment.mPositionCity.getCityName());
            } else {
                mCId = -1;
                mTvRegion.setText(HomeFragment.mPositionCity.getpName());
            }
        }
    }
}
