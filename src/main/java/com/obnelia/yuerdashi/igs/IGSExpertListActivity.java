/*
 * Shows a paged list of experts that can be narrowed by four drop-down filters: expert group,
 * region, reading type and sort order. Each filter callback writes its choice into shared fields
 * such as mAreaType, mPId/mCId/mAId, mBookType and mSort, closes the menu and calls refreshData.
 * refreshData clears the list and calls loadData, which posts those fields with a page number and
 * location. displayData merges the parsed page into mListDatas and records pageNo/totalPage.
 * showOrHideExceptionView then picks between the list, an empty hint and a network hint, based on
 * whether mListDatas is null, empty or filled.
 */
package com.obnelia.yuerdashi.igs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.Manager.RegionPickerManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.adapter.ConditionAdapter;
import com.obnelia.yuerdashi.model2.BookType;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.ExpertGroup;
import com.obnelia.yuerdashi.model2.Region;
import com.obnelia.yuerdashi.model2.SortType;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.DropDownMenuLayout2;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class IGSExpertListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack, mImgBtnSearch;
    private TextView mTvTitle;
    private View mContentView;
    private DropDownMenuLayout2 mDropDownMenuLayout;//筛选栏布局
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    /**
     * Drop-down panels in the same order as headers (group, region, reading type, sort);
     * setDropDownMenu pairs them by position.
     */
    private List<View> mPopupViews = new ArrayList<>();

    /**
     * Default tab labels; filter callbacks restore these when a choice means no restriction.
     */
    private final String[] headers = {"全部专家团", "区域", "全部解读", "综合排序"};

    //4个选择条件列表
    private List<ExpertGroup> mExpertGroupDatas;
    private ConditionAdapter<ExpertGroup> mExpertGroupAdapter;
    private ListView mLvExpertGroup;

    /**
     * The group's area type decides which of these two lists the reading-type panel shows: 1
     * selects the CN list, any other value the TW list.
     */
    private List<BookType> mCNBookTypeDatas, mTWBookTypeDatas;
    private ConditionAdapter<BookType> mConsultAdapter;
    private ListView mLvConsult;

    /**
     * Shared region trees taken from the application; the picker is switched between them whenever
     * the area type changes.
     */
    private List<Region> mRegionCNDatas, mRegionTWDatas;
    private RegionPickerManager mRegionPickerManager;

    private List<SortType> mSortDatas;
    private ConditionAdapter<SortType> mSortAdapter;
    private ListView mLvSort;

    /**
     * Zero-based index of the last page loaded, computed in displayData as the server's "page"
     * value minus one.
     */
    private int pageNo = 0;
    /**
     * Page count reported by the server; starting at 1 makes the first load-more check (0 >= 0)
     * stop until a real response arrives.
     */
    private int totalPage = 1;
    /**
     * Null only between refreshData and a successful response; showOrHideExceptionView reads null
     * as a network failure.
     */
    private List<Expert> mListDatas;
    private CommonAdapter<Expert> mListAdapter;

    /*筛选条件*/
    private int mAreaType;
    private int mType;
    private int mLevel;//级别
    /**
     * -1 here and in mCId/mAId is sent as-is to the server when no province, city or district is
     * chosen.
     */
    private int mPId = -1;//省
    private int mCId = -1;//市
    private int mAId = -1;//区
    private int mSort;
    private int mBookType;//解读类型

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_expert_list);
        // Inflated without a parent; it is attached later as the content area of the drop-down
        // layout in init.
        mContentView = LayoutInflater.from(this).inflate(R.layout.fragment_consult_list, null, false);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnSearch = (ImageButton) findViewById(R.id.imgbtn_search);
        mDropDownMenuLayout = (DropDownMenuLayout2) findViewById(R.id.dropdownmenu);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
        // The hint views (loading, no network, no data) are managed inside the same content view
        // as the list.
        mExceptionManager = new HintViewManager(this, mContentView);

        mLvExpertGroup = new ListView(this);
        mLvSort = new ListView(this);
        mLvConsult = new ListView(this);
        mRegionCNDatas = ThreeUOLApplication.regionCNDatas;
        mRegionTWDatas = ThreeUOLApplication.regionTWDatas;
        // The picker starts on the CN regions; init swaps in the TW regions when the screen opens
        // with area type 2.
        mRegionPickerManager = new RegionPickerManager(this, mRegionCNDatas);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnSearch.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(mListener);

        mLvExpertGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing the expert group resets the region and reading-type filters, because
                // their option lists depend on the group's area type.
                mExpertGroupAdapter.setSelectedPosition(position);
                mDropDownMenuLayout.setTabText(mExpertGroupDatas.get(position).getName());
                mAreaType = mExpertGroupDatas.get(position).getAreaType();
                //区域设置
                mDropDownMenuLayout.setTabText(2, headers[1]);
                mPId = -1;
                mCId = -1;
                mAId = -1;
                //解读设置
                mDropDownMenuLayout.setTabText(4, headers[2]);
                // -1 clears the reading-type filter; the reading-type panel is reset to its first
                // row to match.
                mBookType = -1;

                // Area type 1 loads the CN reading types and regions; any other value loads the TW
                // ones.
                if (1 == mAreaType) {
                    mConsultAdapter.setDatas(mCNBookTypeDatas);
                    mConsultAdapter.setSelectedPosition(0);
                    mRegionPickerManager.setDatas(mRegionCNDatas);
                } else {
                    mConsultAdapter.setDatas(mTWBookTypeDatas);
                    mConsultAdapter.setSelectedPosition(0);
                    mRegionPickerManager.setDatas(mRegionTWDatas);
                }
                mDropDownMenuLayout.closeMenu();
                refreshData();
            }
        });
        mLvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSortAdapter.setSelectedPosition(position);
                // A sort type of 0 or below shows the default "综合排序" label instead of the option's
                // own name.
                mDropDownMenuLayout.setTabText(mSortDatas.get(position).getSortType() <= 0 ? headers[3] : mSortDatas.get(position).getSortName());
                mSort = mSortDatas.get(position).getSortType();
                mDropDownMenuLayout.closeMenu();
                refreshData();
            }
        });
        mRegionPickerManager.setOnRegionPickerListener(new RegionPickerManager.OnRegionPickerListener() {
            @Override
            public void onCancelClick() {
                mDropDownMenuLayout.closeMenu();
            }

            @Override
            public void onSureClick(int pIndex, int cIndex, int aIndex) {
                // The picker indices are resolved against the same region list the picker
                // currently shows, chosen by mAreaType.
                List<Region> tempDatas;
                if (1 == mAreaType) {
                    tempDatas = mRegionCNDatas;
                } else {
                    tempDatas = mRegionTWDatas;
                }
                Region regionTemp = tempDatas.get(pIndex);
                mPId = regionTemp.getpId();
                // An index past the end of a child list means no city or district was picked. For
                // example, a province with an empty city list and cIndex 0 gives mCId = mAId = -1.
                if (cIndex >= regionTemp.getcList().size()) {
                    mCId = -1;
                    mAId = -1;
                } else {
                    mCId = regionTemp.getcList().get(cIndex).getcId();
                    if (aIndex >= regionTemp.getcList().get(cIndex).getaList().size()) {
                        mAId = -1;
                    } else {
                        mAId = regionTemp.getcList().get(cIndex).getaList().get(aIndex).getaId();
                    }
                }

                // The tab shows the most specific level that has an id: district, then city, then
                // province, then the default header.
                if (-1 < mAId) {
                    mDropDownMenuLayout.setTabText(tempDatas.get(pIndex).getcList().get(cIndex).getaList().get(aIndex).getA());
                } else if (-1 < mCId) {
                    mDropDownMenuLayout.setTabText(tempDatas.get(pIndex).getcList().get(cIndex).getC());
                } else if (-1 < mPId) {
                    mDropDownMenuLayout.setTabText(tempDatas.get(pIndex).getP());
                } else {
                    mDropDownMenuLayout.setTabText(headers[1]);
                }
                mDropDownMenuLayout.closeMenu();
                refreshData();
            }
        });

        mLvConsult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mConsultAdapter.setSelectedPosition(position);
                // mBookType is read from the list matching the current area type, the same list
                // the panel was filled with.
                if (1 == mAreaType) {
                    mDropDownMenuLayout.setTabText(mCNBookTypeDatas.get(position).getName());
                    mBookType = mCNBookTypeDatas.get(position).getBookType();
                } else {
                    mDropDownMenuLayout.setTabText(mTWBookTypeDatas.get(position).getName());
                    mBookType = mTWBookTypeDatas.get(position).getBookType();
                }
                mDropDownMenuLayout.closeMenu();
                refreshData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include list headers (such as the pull-to-refresh header), so they
                // are shifted; a negative index is a header tap and is ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mListDatas.get(index).getExpertId());
                    IntentUtils.startActivity(IGSExpertListActivity.this, IGSExpertDetailsActivity.class, bundle);
                }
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
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.choose_igs_expert));
        // Defaults to 1 when the caller passes no area type; the value is replaced below by the
        // selected group's own area type.
        mAreaType = getIntent().getIntExtra("areaType", 1);
        mRegionPickerManager.setWheelViewCyclic(false);

        //初始化筛选条件
        mExpertGroupDatas = ExpertGroup.getDatas();
        mSortDatas = ConditionManager.getConditionData(this, "igs_expert_condition_item.data", "sortList", SortType.class);
        mCNBookTypeDatas = BookType.getCNDatas();
        mTWBookTypeDatas = BookType.getTWDatas();

        // All three filter adapters share one row layout; the selected row is drawn green with its
        // check icon visible.
        mExpertGroupAdapter = new ConditionAdapter<ExpertGroup>(this, R.layout.listitem_consult_type, mExpertGroupDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, ExpertGroup item, int position) {
                helper.setText(R.id.tv_name, item.getName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources().getColor(R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
                        .setVisibility(R.id.iv_selected_icon, position == getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        mLvExpertGroup.setAdapter(mExpertGroupAdapter);

        mSortAdapter = new ConditionAdapter<SortType>(this, R.layout.listitem_consult_type, mSortDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, SortType item, int position) {
                helper.setText(R.id.tv_name, item.getSortName())
                        .setTextColor(R.id.tv_name, position == mSortAdapter.getSelectedPosition() ? getResources().getColor(R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
                        .setVisibility(R.id.iv_selected_icon, position == mSortAdapter.getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        mLvSort.setAdapter(mSortAdapter);

        mConsultAdapter = new ConditionAdapter<BookType>(this, R.layout.listitem_consult_type, mCNBookTypeDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, BookType item, int position) {
                helper.setText(R.id.tv_name, item.getName())
                        .setTextColor(R.id.tv_name, position == getSelectedPosition() ? getResources().getColor(R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
                        .setVisibility(R.id.iv_selected_icon, position == getSelectedPosition() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        mLvConsult.setAdapter(mConsultAdapter);

        mListAdapter = new CommonAdapter<Expert>(this, R.layout.listitem_igs_expert) {
            @Override
            protected void convert(ViewHolderHelper helper, final Expert item, final int position) {
                RelativeLayout rlCover = (RelativeLayout) helper.getView(R.id.rl_cover);
                // Sizes the cover container from the screen width and a fixed scale factor, so
                // every card keeps the same proportions.
                ImageUtils.setImageViewScale(rlCover, Env.screenWidth, 1.7857143f);

                // Fills a card from the Expert fields; the divider under the last row is hidden.
                helper.setText(R.id.tv_username, item.getExpertName())//专家姓名
                        .setText(R.id.tv_position, item.getPosition())//专家职位
                        .setText(R.id.tv_intro, item.getIntro())//专家简介
                        .setText(R.id.tv_choose, "选择专家")//选择专家
                        .setOnClickListener(R.id.tv_choose, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Uses the position captured when the row was bound to read the
                                // expert from mListDatas, then opens the service list for that
                                // expert id.
                                bundle.putInt("id", mListDatas.get(position).getExpertId());
                                IntentUtils.startActivity(IGSExpertListActivity.this, IGSServiceListActivity.class, bundle);
                            }
                        })
                        .setText(R.id.tv_distance, item.getDistance()) //距离
                        .setText(R.id.tv_address, item.getAddress())//地址
                        .setVisibility(R.id.divider, getCount() - 1 == position ? View.GONE : View.VISIBLE)
                        .loadImage(R.id.iv_cover, item.getBigIcon(), R.mipmap.bg_non_expert_profile);//大图
            }
        };
        mListView.setAdapter(mListAdapter);

        // The order must match headers, or tab labels would open the wrong panels.
        mPopupViews.add(mLvExpertGroup);
        mPopupViews.add(mRegionPickerManager.getRegionPickerView());
        mPopupViews.add(mLvConsult);
        mPopupViews.add(mLvSort);
        //设置下拉菜单
        mDropDownMenuLayout.setDropDownMenu(Arrays.asList(headers), mPopupViews, mContentView);
        // Area type 2 preselects the second expert group and switches the reading types and
        // regions to the TW lists; any other value preselects the first group and keeps the CN
        // lists set up by the adapters.
        if (2 == mAreaType) {
            mExpertGroupAdapter.setSelectedPosition(1);
            mDropDownMenuLayout.setTabText(0, mExpertGroupDatas.get(1).getName());
            mAreaType = mExpertGroupDatas.get(1).getAreaType();
            mConsultAdapter.setDatas(mTWBookTypeDatas);
            mConsultAdapter.setSelectedPosition(0);
            mRegionPickerManager.setDatas(mRegionTWDatas);
        } else {
            mExpertGroupAdapter.setSelectedPosition(0);
            mDropDownMenuLayout.setTabText(0, mExpertGroupDatas.get(0).getName());
            mAreaType = mExpertGroupDatas.get(0).getAreaType();
        }
        //第一次加载数据
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back://返回
                onBackPressed();
                break;
            case R.id.imgbtn_search://搜索
                IntentUtils.startActivity(IGSExpertListActivity.this, IGSSearchActivity.class, null);
                break;
            default:
                break;
        }
    }

    PullToRefreshListView.PullAndRefreshListViewListener mListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh reloads page 0 without clearing the list, so the old rows stay
            // visible until the response arrives.
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    private void refreshData() {
        // Clearing to null before the request lets a failure show the no-network hint instead of
        // stale rows.
        mListDatas = null;
        mListView.setVisibility(View.GONE);
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }

    /**
     * 加载数据
     */
    private void loadData(boolean isLoadMore) {
        // Load-more asks for pageNo + 1 and stops early once the last page is loaded. For example,
        // with totalPage 3 the pages run 0, 1, 2, and at pageNo 2 the check 2 >= 2 returns without
        // a request.
        int targetPage = 0;
        if (isLoadMore) {
            if (this.pageNo >= this.totalPage - 1) {
                return;
            } else {
                targetPage = this.pageNo + 1;
            }
        } else {
            targetPage = 0;
            // A refresh starts from page 0 again, so load-more is re-enabled here; displayData
            // turns it off once the last page arrives.
            mListView.setPullLoadEnable(true);
        }

        RequestParams params = new RequestParams();
        params.put("page", targetPage);// 当前页码
        params.put("size", 10);// Integer
        // Coordinates are sent only when the location service has a result whose status is true;
        // otherwise the request carries no position.
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }
        params.put("areaType", mAreaType);// Integer
        params.put("pId", mPId);// 省
        params.put("cId", mCId);// 市
        params.put("aId", mAId);// 区
        params.put("sort", mSort);// Integer
        params.put("bookType", mBookType);// Integer

        // Both callbacks stop the refresh and load-more indicators before updating the views, so a
        // spinner never stays on after a reply.
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_IGS_EXPERT_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                // The list is left untouched on failure: after refreshData it is still null and
                // the no-network hint shows, and after a pull-refresh the old rows remain.
                showOrHideExceptionView();

            }
        });
    }

    /**
     * 解析数据
     */
    private void displayData(boolean isLoadMore, String json) {
        // A successful reply always leaves a non-null list, so a reply whose status is not 1 shows
        // the no-data hint rather than the network hint.
        if (mListDatas == null) {
            mListDatas = new ArrayList<Expert>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            // For example, a reply with page 1 and totalPage 1 gives pageNo 0, and 0 >= 0 disables
            // load-more at once.
            this.pageNo = baseStatu.getData().optInt("page", 0) - 1;
            this.totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (this.pageNo >= this.totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                List<Expert> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), Expert.class);
                // If parsing yields null, the list keeps its earlier rows even on a refresh; a
                // JSONException is only logged and leaves the list unchanged as well.
                if (data != null) {
                    // A refresh replaces the rows; a load-more appends the new page to them.
                    if (isLoadMore == false) {
                        mListDatas.clear();
                    }
                    mListDatas.addAll(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mListAdapter.setDatas(mListDatas);
        }
    }

    /**
     * 显示或隐藏加载提示界面
     */
    private void showOrHideExceptionView() {
        // The progress bar is hidden whatever the outcome, because both success and failure end
        // here.
        mProgressBar.setVisibility(View.GONE);
        // Null means no successful reply since refreshData, shown as a network problem; an empty
        // list means the server answered with no experts.
        if (mListDatas == null) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mListDatas.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mExceptionManager.showNoExpertData();
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
