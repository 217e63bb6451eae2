/*
 * Shows a paged, filterable list of experts. Each request carries the region, department, sort and
 * consult-type filters held in fields, and results are merged into the adapter's list. init loads
 * the filter options, builds the adapters, applies the filter passed in the arguments and the
 * located region, then starts the first load. The toolbar and popup change those fields and
 * trigger a refresh from page 0. Pull-to-refresh and load-more both go through loadData, whose
 * response goes to displayData and then showOrHideExceptionView, which picks between the list, an
 * empty hint and a no-network hint.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obnelia.yuerdashi.Manager.AddressManager;
import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.MultiItemTypeSupport;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.messege.CommentService;
import com.obnelia.yuerdashi.model2.ConsultType;
import com.obnelia.yuerdashi.model2.Department;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.SortType;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.AppPopupWindow;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpertListFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvRegion;
    private TextView mTvCategory;
    private TextView mTvSort;
    private TextView mTvType;
    private PullToRefreshListView mListView;
    /**
     * A single ListView inside the popup window, reused for all three option lists; onClick swaps
     * its adapter before showing the popup.
     */
    private ListView mPopupListView;
    private LinearLayout mLlToolsBar;
    private AppPopupWindow mPopupWindow;
    private HintViewManager mExceptionManager;
    private CommonAdapter<Expert> mAdapter;

    private List<Expert> mDatas;
    private SelectAdapter<SortType> mSortAdapter;
    private List<SortType> mSortDatas;
    private SelectAdapter<ConsultType> mConsultAdapter;
    private List<ConsultType> mConsultDatas;
    private SelectAdapter<Department> mCategoryAdapter;
    private List<Department> mCategoryDatas;
    private ProgressBar mProgressBar;
    /**
     * Filter value passed in the fragment arguments; gotoCondition matches it against a department
     * id or consult type, depending on index.
     */
    private int id;//专家列表排序分类id
    /**
     * Chooses which option list gotoCondition searches: 1 for departments, 3 for consult types;
     * any other value applies no preset filter.
     */
    private int index;//专家排序列表类型
    /**
     * Set by onClick to 1 (category), 2 (sort) or 3 (consult type) before the popup opens, and
     * reset to -1 after an item is picked, so the popup click handler knows which filter to
     * change.
     */
    private int mCurrIndex;//当前选择的是哪一个类似
    private int mConsultType;//咨询类型
    private int mDiseaseType = 0;//科室id
    private int mSort;//排序方式
    /**
     * Region ids sent as pId, cId and aId; a cId of -1 means only a province is chosen. They start
     * at 0, 0 and -1 unless positionRegion or a RegionActivity result sets them.
     */
    private int mPId;
    private int mCId;
    private int mAId = -1;
    /**
     * Tracks the toolbar's current animated state, so the slide animation runs only when the
     * scroll direction actually changes it.
     */
    private boolean isToolsBarHide;

    /**
     * Zero-based index of the last page loaded, and the page count reported by the server;
     * loadData compares them to decide whether load-more may fire.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_expert_list, container, false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mLlToolsBar = (LinearLayout) findViewById(R.id.ll_tools_bar);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mTvSort = (TextView) findViewById(R.id.tv_sort);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        mExceptionManager = new HintViewManager(getActivity(), mView);
        mPopupListView = new ListView(getActivity());
        mPopupListView.setDividerHeight(0);
        mPopupWindow = new AppPopupWindow(getActivity(), mPopupListView);
    }

    @Override
    protected void setListener() {
        mListView.setOnNestedScrollingListener(new PullToRefreshListView.OnNestedScrollingListener() {
            @Override
            public void pullNestedScrolling(float distanceX, float distanceY) {
                // Only mostly-vertical drags count; a positive distanceY shows the toolbar and a
                // negative one hides it, each only if it is not already in that state.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (0 < distanceY && isToolsBarHide) {//向下 mLlToolsBar显示
                        isToolsBarHide = false;
                        showOrHideToolsBar(false, 200);
                    } else if (0 > distanceY && !isToolsBarHide) {//向上 mLlToolsBar隐藏
                        isToolsBarHide = true;
                        showOrHideToolsBar(true, 200);
                    }
                }
            }
        });

        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header views, so they are subtracted first; a
                // negative result means a header was tapped and is ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mDatas.get(index).getExpertId());
                    // The expert id goes under "id", and isExpert picks which of the two detail
                    // screens opens.
                    IntentUtils.startActivity(getActivity(),
                            mDatas.get(index).isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
                }
            }
        });
        mTvRegion.setOnClickListener(this);
        mTvCategory.setOnClickListener(this);
        mTvSort.setOnClickListener(this);
        mTvType.setOnClickListener(this);
        mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                // Tapping the option that is already selected changes nothing and triggers no
                // request; otherwise the filter field and toolbar label are updated, the list
                // scrolls to the top and a refresh from page 0 starts.
                switch (mCurrIndex) {
                    case 1:
                        if (position != mCategoryAdapter.getSelectedPosition()) {
                            mCategoryAdapter.setSelectedPosition(position);
                            mDiseaseType = mCategoryAdapter.getItem(position).getDepartmentId();
                            mTvCategory.setText(mCategoryAdapter.getItem(position).getDepartmentName());
                            mListView.setSelection(0);
                            mListView.showHeaderAndRefresh();
                        }
                        break;
                    case 2:
                        if (position != mSortAdapter.getSelectedPosition()) {
                            mSortAdapter.setSelectedPosition(position);
                            mSort = mSortAdapter.getItem(position).getSortType();
                            mTvSort.setText(mSortAdapter.getItem(position).getSortName());
                            mListView.setSelection(0);
                            mListView.showHeaderAndRefresh();
                        }
                        break;
                    case 3:
                        if (position != mConsultAdapter.getSelectedPosition()) {
                            mConsultAdapter.setSelectedPosition(position);
                            mConsultType = mConsultAdapter.getItem(position).getConsultType();
                            mTvType.setText(mConsultAdapter.getItem(position).getConsultName());
                            mListView.setSelection(0);
                            mListView.showHeaderAndRefresh();
                        }
                        break;
                }
                mCurrIndex = -1;
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }


    @Override
    protected void init() {
        // Both arguments must be present as Integers; the unboxing casts throw if either is
        // missing.
        index = (int) getArguments().getSerializable("index");
        id = (int) getArguments().getSerializable("id");

        // All three option lists come from the same condition data file under different keys, and
        // the adapters below display them.
        mCategoryDatas = ConditionManager.getConditionData(getActivity(), "expert_condition_item.data", "departmentList", Department.class);
        mSortDatas = ConditionManager.getConditionData(getActivity(), "expert_condition_item.data", "sortList", SortType.class);
        mConsultDatas = ConditionManager.getConditionData(getActivity(), "expert_condition_item.data", "consultList", ConsultType.class);

        // The category adapter starts with no selection, unlike the sort and consult adapters,
        // unless gotoCondition later selects a matching department.
        mCategoryAdapter = new SelectAdapter<Department>(getActivity(), R.layout.listitem_option, mCategoryDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Department item, int position) {
                // The selected row gets the primary color and a check icon; every other row gets
                // gray text and an unchecked icon.
                helper.setText(R.id.tv_name, item.getDepartmentName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources()
                                .getColor(R.color.colorPrimary) : getResources().getColor(R.color.gray_333333))
                        .setCompoundDrawables(R.id.tv_name, null, null, position == getSelectedPosition() ? CommentService
                                .getTextDrawable(getActivity(), R.mipmap.ic_check) : CommentService.getTextDrawable(getActivity(), R.mipmap.ic_uncheck), null);
            }
        };
        mSortAdapter = new SelectAdapter<SortType>(getActivity(), R.layout.listitem_option, mSortDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, SortType item, int position) {
                helper.setText(R.id.tv_name, item.getSortName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources()
                                .getColor(R.color.colorPrimary) : getResources().getColor(R.color.gray_333333))
                        .setCompoundDrawables(R.id.tv_name, null, null, position == getSelectedPosition() ? CommentService
                                .getTextDrawable(getActivity(), R.mipmap.ic_check) : CommentService.getTextDrawable(getActivity(), R.mipmap.ic_uncheck), null);
            }
        };
        // Position 0 starts as the chosen sort, so reselecting it in the popup does not trigger a
        // refresh.
        mSortAdapter.setSelectedPosition(0);
        mConsultAdapter = new SelectAdapter<ConsultType>(getActivity(), R.layout.listitem_option, mConsultDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, ConsultType item, int position) {
                helper.setText(R.id.tv_name, item.getConsultName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources()
                                .getColor(R.color.colorPrimary) : getResources().getColor(R.color.gray_333333))
                        .setCompoundDrawables(R.id.tv_name, null, null, position == getSelectedPosition() ? CommentService
                                .getTextDrawable(getActivity(), R.mipmap.ic_check) : CommentService.getTextDrawable(getActivity(), R.mipmap.ic_uncheck), null);
            }
        };
        mConsultAdapter.setSelectedPosition(0);

        mDatas = new ArrayList<>();
        // getLayoutId and getItemViewType must stay in step: nutrition experts use the non-expert
        // layout as view type 1, and all others use the expert layout as type 0. Two types are
        // declared so rows of each kind are recycled separately.
        MultiItemTypeSupport<Expert> multiItemTypeSupport = new MultiItemTypeSupport<Expert>() {
            @Override
            public int getLayoutId(int position, Expert item) {
                return item.isNutritionExpert() ? R.layout.listitem_non_expert : R.layout.listitem_expert;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int postion, Expert item) {
                return item.isNutritionExpert() ? 1 : 0;
            }
        };
        mAdapter = new CommonAdapter<Expert>(getActivity(), mDatas, multiItemTypeSupport) {
            @Override
            protected void convert(ViewHolderHelper helper, Expert item, int position) {
                // Type 0 rows show the consult channels; any other row shows the large photo
                // layout.
                if (getItemViewType(position) == 0) {
                    helper.setText(R.id.tv_username, item.getExpertName())
                            .setText(R.id.tv_job, item.getPosition())
                            .setText(R.id.tv_info, item.getHospital() + " " + item.getDepartment())
                            .setImageResource(R.id.iv_teletext_icon, 1 == item.getPicConsult() ?
                                    R.mipmap.ic_pic_consult_enable : R.mipmap.ic_pic_consult_disabled)
                            .setTextColor(R.id.tv_teletext_status, 1 == item.getPicConsult() ?
                                    getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999))
                            .setText(R.id.tv_teletext_status, getStatusText(item.getPicConsult()))
                            .setImageResource(R.id.iv_phone_icon, 1 == item.getPhoneConsult() ?
                                    R.mipmap.ic_phone_consult_enable : R.mipmap.ic_phone_consult_disabled)
                            .setTextColor(R.id.tv_phone_status, 1 == item.getPhoneConsult() ?
                                    getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999))
                            .setText(R.id.tv_phone_status, getStatusText(item.getPhoneConsult()))
                            .loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon);

                    // The good-at line is cleared and hidden when the sign is empty, because
                    // recycled rows may still hold a previous expert's text.
                    if (!TextUtils.isEmpty(item.getSign())) {
                        helper.setText(R.id.tv_good_at, item.getSign())
                                .setVisibility(R.id.tv_good_at, View.VISIBLE);
                    } else {
                        helper.setText(R.id.tv_good_at, "")
                                .setVisibility(R.id.tv_good_at, View.GONE);
                    }

                    // A positive bespeak status shows the enabled icon with the time formatted by
                    // AddressManager plus a suffix; otherwise the raw bespeak time string is shown
                    // in gray.
                    if (item.getBespeakStatus() > 0) {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_enable)
                                .setText(R.id.tv_meet_status, AddressManager.getBookTimeText(item.getBespeakTime()) + " 可约")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_333333));
                    } else {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                                .setText(R.id.tv_meet_status, item.getBespeakTime())
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                    }
                } else {
                    ImageUtils.setImageViewScale(getActivity(), helper.getView(R.id.iv_photo), 750, 420, 6, 6);
                    helper.loadImage(R.id.iv_photo, item.getBigIcon(), R.mipmap.bg_non_expert_profile)
                            .setText(R.id.tv_signatures, item.getSign())
                            .setVisibility(R.id.tv_signatures, TextUtils.isEmpty(item.getSign()) ? View.GONE : View.VISIBLE)
                            .loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon)
                            .setText(R.id.tv_username, item.getExpertName())
                            .setText(R.id.tv_job, item.getPosition());
                }

                // At most two activity tags are shown. Tag 2 is hidden first, so an expert with a
                // single activity does not keep a second tag left over from a recycled row. For
                // example, three activities show the first two, and one activity shows only tag 1.
                if (item.getActivitys() != null && item.getActivitys().size() > 0) {
                    helper.setVisibility(R.id.tv_activity_tag2, View.GONE);
                    for (int index = 0; index < item.getActivitys().size(); index++) {
                        if (index >= 2) break;
                        switch (index) {
                            case 0:
                                helper.setText(R.id.tv_activity_tag1, item.getActivitys().get(index))
                                        .setVisibility(R.id.tv_activity_tag1, View.VISIBLE);
                                break;
                            case 1:
                                helper.setText(R.id.tv_activity_tag2, item.getActivitys().get(index))
                                        .setVisibility(R.id.tv_activity_tag2, View.VISIBLE);
                                break;
                        }
                    }
                } else {
                    helper.setVisibility(R.id.tv_activity_tag1, View.GONE)
                            .setVisibility(R.id.tv_activity_tag2, View.GONE);
                }
            }
        };
        mListView.setAdapter(mAdapter);

        // Order matters: gotoCondition needs the adapters built above, and positionRegion must set
        // the region ids before refreshData sends the first request.
        gotoCondition(index, id);
        positionRegion();
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_region:
                // Region selection happens in RegionActivity; its result comes back through
                // onActivityResult under REQUEST_CODE_EXPERT_REGION.
                Intent intent = new Intent(getActivity(), RegionActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE_EXPERT_REGION);
                getActivity().overridePendingTransition(R.anim.bottom_fade_in, R.anim.sham_translate);
                break;
            case R.id.tv_category:
                mCurrIndex = 1;
                // The shared popup ListView gets the adapter for the tapped filter, and mCurrIndex
                // records which filter that is for the popup's click handler.
                mPopupListView.setAdapter(mCategoryAdapter);
                mPopupWindow.show();
                break;
            case R.id.tv_sort:
                mCurrIndex = 2;
                mPopupListView.setAdapter(mSortAdapter);
                mPopupWindow.show();
                break;
            case R.id.tv_type:
                mCurrIndex = 3;
                mPopupListView.setAdapter(mConsultAdapter);
                mPopupWindow.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new region clears the area id to -1. A cId of -1 means a whole province was picked, so
        // the label shows the province name instead of the city name.
        if (Activity.RESULT_OK == resultCode && Constant.REQUEST_CODE_EXPERT_REGION == requestCode) {
            mPId = data.getIntExtra("pid", -1);
            mCId = data.getIntExtra("cid", -1);
            mAId = -1;
            if (-1 == mCId) {
                String pName = data.getStringExtra("pname");
                mTvRegion.setText(pName);
            } else {
                String cName = data.getStringExtra("cname");
                mTvRegion.setText(cName);
            }
            mListView.setSelection(0);
            // Scrolling to the top before the refresh keeps the header, and the refresh it
            // triggers, in view.
            mListView.showHeaderAndRefresh();
        }
    }


    /**
     * Pull-down reloads from page 0; pull-up asks for the next page, and loadData ignores that
     * when the last page is already loaded.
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

    private void refreshData() {
        // Setting the list to null marks that no successful response has arrived yet; if the
        // request then fails, showOrHideExceptionView shows the no-network hint instead of an
        // empty list.
        mDatas = null;
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        int targetPage = 0;
        if (isLoadMore) {
            // Example: with totalPage 3 the last page index is 2, so once pageNo reaches 2
            // load-more returns without sending a request.
            if (pageNo >= (totalPage - 1)) {
                return;
            } else {
                targetPage = pageNo + 1;
            }
        } else {
            targetPage = 0;
            // A fresh load turns load-more back on, since displayData turns it off after the last
            // page.
            mListView.setPullLoadEnable(true);
        }

        RequestParams params = new RequestParams();
        params.put("page", targetPage);
        params.put("size", 10);
        // Coordinates are sent only when the shared location result exists and reports success;
        // otherwise the server gets no position.
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }
        // All current filter fields go into every request, so a change to any of them takes effect
        // on the next refresh.
        params.put("departmentId", mDiseaseType);
        params.put("pId", mPId);
        params.put("cId", mCId);
        params.put("aId", mAId);
        params.put("sort", mSort);
        params.put("consultType", mConsultType);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Both refresh and load-more indicators are stopped whichever kind of request this
                // was, on success and on failure alike.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                showOrHideExceptionView();
                // On failure the current list is kept, so a failed load-more leaves the loaded
                // pages visible and only shows a toast.
                ToastUtils.show(ThreeUOLApplication.context, "无网络连接，请重试", Toast.LENGTH_SHORT);
            }
        });
    }

    private void displayData(boolean isLoadMore, final String json) {
        // The list is created even when the status is not 1, so a non-1 response leads to the
        // empty-list hint, not the no-network hint.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // The server's page number is treated as one-based and stored zero-based. For example,
            // a response with page 1 and totalPage 1 gives pageNo 0, which equals totalPage - 1,
            // so load-more is disabled.
            pageNo = baseStatu.getData().optInt("page", 0);
            pageNo -= 1;
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= (totalPage - 1)) {
                mListView.setPullLoadEnable(false);
            }

            try {
                // A refresh clears the old rows before adding the new page, while load-more
                // appends. If the list array is missing, the JSONException is only printed and the
                // current rows stay.
                List<Expert> expertList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Expert.class);
                if (null != expertList) {
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(expertList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is handed the list again because refreshData may have replaced mDatas
            // with null and then a new list.
            mAdapter.setDatas(mDatas);
        }
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // A null list means no successful response since the last refreshData, so everything is
        // hidden, including the toolbar, and the retry hint is shown; its click calls refreshData.
        if (mDatas == null) {
            mListView.setVisibility(View.GONE);
            mLlToolsBar.setVisibility(View.GONE);
            isToolsBarHide = true;
            mExceptionManager.showNoNetwork();
        } else if (mDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mLlToolsBar.setVisibility(View.VISIBLE);
            mExceptionManager.showNoExpert();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
            mLlToolsBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Slides the toolbar by its own height through translationY: hiding moves it from 0 down to
     * its height, and showing moves it back to 0.
     */
    public void showOrHideToolsBar(boolean isHide, int duration) {
        if (isHide) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLlToolsBar, "translationY", 0, mLlToolsBar.getHeight());
            objectAnimator.setDuration(duration).start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLlToolsBar, "translationY", mLlToolsBar.getHeight(), 0);
            objectAnimator.setDuration(duration).start();
        }
    }

    /**
     * The loops do not stop at the first match, so if several options share the id, the last one
     * wins. With no match, no option is selected and the filter keeps its default.
     */
    private void gotoCondition(int index, int id) {
        switch (index) {
            case 1:
                if (null != mCategoryDatas) {
                    for (int i = 0; i < mCategoryDatas.size(); i++) {
                        if (id == mCategoryDatas.get(i).getDepartmentId()) {
                            mCategoryAdapter.setSelectedPosition(i);
                            mDiseaseType = mCategoryDatas.get(i).getDepartmentId();
                            mTvCategory.setText(mCategoryDatas.get(i).getDepartmentName());
                        }
                    }
                }
                break;
            case 3:
                if (null != mConsultDatas) {
                    for (int i = 0; i < mConsultDatas.size(); i++) {
                        if (id == mConsultDatas.get(i).getConsultType()) {
                            mConsultAdapter.setSelectedPosition(i);
                            mConsultType = mConsultDatas.get(i).getConsultType();
                            mTvType.setText(mConsultDatas.get(i).getConsultName());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Status 1 and 2 have their own labels; 0 and any unknown value fall back to the not-open
     * label.
     */
    private String getStatusText(int status) {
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
        }
        return result;
    }

    /**
     * Uses the city located on the home screen, if there is one. A city-level location sets both
     * ids and shows the city name; otherwise cId is -1 and the province name is shown. With no
     * location, the region ids keep their defaults.
     */
    private void positionRegion() {
        if (null != HomeFragment.mPositionCity) {
            mPId = HomeFragment.mPositionCity.getpId();
            if (HomeFragment.mPositionCity.isCityLocation()) {
                mCId = HomeFragment.mPositionCity.getcId();
                mTvRegion.setText(HomeFragment.mPositionCity.getCityName());
            } else {
                mCId = -1;
                mTvRegion.setText(HomeFragment.mPositionCity.getpName());
            }
        }
    }

}
