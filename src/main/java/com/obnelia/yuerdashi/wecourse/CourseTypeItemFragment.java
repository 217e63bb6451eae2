/*
 * Shows one tab's page of courses for the "typeId" argument, fetched thirty at a time, and opens
 * CourseDetailsActivity for a tapped row. Loading starts once the fragment is created and visible:
 * setUserVisibleHint refreshes the list, or init calls it when no load has started yet. Refresh
 * and load-more go through loadData, whose handler passes the JSON to displayData and then calls
 * showOrHideExceptionView. jsonObject keeps the data object of the last good response and becomes
 * null after a bad status or a parse error; that null selects the no-network hint. pageNo and
 * totalPage track paging between calls.
 */
package com.obnelia.yuerdashi.wecourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Auditorium2;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂类型列表详情
 */
public class CourseTypeItemFragment extends BaseFragment implements View.OnClickListener{
    private PullToRefreshListView mListview;
    private HintViewManager mExceptionManager;
    /**
     * Course type id sent as "typeId"; it stays 0 when the fragment has no arguments.
     */
    private int mSmallClassId;
    private CommonAdapter<Auditorium2> mListAdapter;
    private List<Auditorium2> mListDatas;
    /**
     * Index of the last loaded page. It is -1 before any load, set to 0 by a refresh, and advanced
     * by load-more.
     */
    private int pageNo = -1;
    private int totalPage = 0;
    /**
     * Data object of the last response with status 1. It is null before any response, after a
     * status other than 1, and after a parse error.
     */
    private JSONObject jsonObject;
    private ProgressBar mProgressbar;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.frag_course_item,container,false);
    }

    @Override
    protected void findViewById() {

        mListview = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);



        mExceptionManager = new HintViewManager(getActivity(), mView);

        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // The retry tap hands the reload to the list through showHeaderAndRefresh instead
                // of calling loadData directly.
                mListview.showHeaderAndRefresh();
            }
        });

    }

    @Override
    protected void setListener() {

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Taps are ignored while there are no rows. position - 1 takes one leading row off
                // the list position to get the mListDatas index.
                if(mListDatas !=null && mListDatas.size()>0){
                    bundle.putInt("id",mListDatas.get(position-1).getCourseId());
                    bundle.putString("url",mListDatas.get(position-1).getCourseUrl());
                    bundle.putString("title",mListDatas.get(position-1).getCourseTitle());
                    IntentUtils.startActivity(getActivity(),CourseDetailsActivity.class,bundle);
                }
            }
        });

    }

    @Override
    protected void init() {
        Bundle arguments = getArguments();
        if(arguments!=null){
            mSmallClassId = arguments.getInt("typeId");
        }
        // mListDatas is created once here and given to the adapter. displayData only changes this
        // same list and calls notifyDataSetChanged; it never calls setDatas again.
        mListDatas = new ArrayList<>();
        mListAdapter = new CommonAdapter<Auditorium2>(getActivity(), R.layout.listitem_course_type) {
            @Override
            protected void convert(ViewHolderHelper helper, Auditorium2 item, int position) {
                helper.setText(R.id.tv_title, item.getCourseTitle());
                helper.setText(R.id.tv_username, item.getExpertName());
                helper.setText(R.id.tv_job, item.getPosition());
                helper.setText(R.id.tv_hospital, item.getHospital());
                // Free courses show "免费" in blue with tv_second_tips hidden. Paid ones show the
                // current price in red and the original price in tv_second_tips.
                if(item.isFree()) {
                    helper.setVisibility(R.id.tv_second_tips, View.GONE);
                    helper.setText(R.id.tv_tips,"免费");
                    helper.setTextColor( R.id.tv_tips, getResources().getColor(R.color.blue_39e296));
                }else{
                    helper.setText(R.id.tv_tips, "￥" + item.getCurrPrice());
                    helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.red_da6c4e));
                    helper.setTextByFlag(R.id.tv_second_tips, "￥" + item.getOrigPrice());
                    helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
                }
                // Counts over 10000 are shown in units of 万 using integer division, so 25000
                // becomes "2万人观看". Exactly 10000 still shows as "10000人观看".
                helper.setText(R.id.tv_viewcount,
                        (item.getWatchNum() > 10000 ?
                                (item.getWatchNum() / 10000) + "万" : String.valueOf(item.getWatchNum()))+"人观看");
                helper.loadImage(R.id.iv_image, item.getCourseIcon());
            }
        };
        mListAdapter.setDatas(mListDatas);
        mListview.setAdapter(mListAdapter);


        // Pull-up loading starts enabled. displayData turns it off after the last page, and a
        // refresh turns it back on.
        mListview.setPullLoadEnable(true);
        mListview.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);

        // setUserVisibleHint ignores calls made before onCreate, so when no load has started yet,
        // init calls it itself and the page loads once its views exist. This also loads pages that
        // the pager builds off screen.
        if(!isLoad){
            setUserVisibleHint(true);
        }
    }
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        /**
         * 下拉刷新事件回调
         */
        @Override
        public void onRefresh() {
            loadData(false);
        }

        /**
         * 上拉加载事件回调
         */
        @Override
        public void onLoadMore() {
            loadData(true);
        }

    };
    private void loadData(final boolean isLoadMore) {
        RequestParams params = new RequestParams();
        String url = UserInterface.GET_COURSE_LIST;
        params.put("typeId",mSmallClassId);
        if (isLoadMore) {
            // Load-more advances pageNo before checking it. The early return still stops both
            // indicators. Example: with totalPage 3 and pageNo 3, load-more makes pageNo 4, and 4
            // > 3 skips the request.
            pageNo = pageNo + 1;
            if (pageNo > totalPage) {
                mListview.stopRefresh(true);
                mListview.stopLoadMore();
                return;
            }
        } else {
            // On a refresh totalPage is set back to 0, and displayData sets totalPage again from
            // the refresh response. Only load-more responses set page.
            pageNo = 0;
            totalPage = 0;
            mListview.setPullLoadEnable(true);
        }
        params.put("page", pageNo);
        // size is sent as the string "30", while page and typeId are sent as ints.
        params.put("size", "30");
        AsyncDownloadUtils.getJsonByPostNoToken(url, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The indicators stop before displayData runs; the hint views are updated after
                // it.
                mListview.stopRefresh(true);
                mListview.stopLoadMore();
                displayData(isLoadMore,content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure stops the refresh and load-more indicators and updates the
                // hint views, using jsonObject from the last response.
                mListview.stopRefresh(true);
                mListview.stopLoadMore();
                showOrHideExceptionView();
            }
        });
    }

    private void displayData(boolean isLoadMore, String content){
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if(1==baseStatu.getStatus()){
            jsonObject = baseStatu.getData();
            List<Auditorium2> data = null;
            try {
                if(!isLoadMore){
                    // A refresh reads only totalPage, which defaults to 1 when the response lacks
                    // it; pageNo stays at the 0 that loadData set.
                    totalPage = baseStatu.getData().optInt("totalPage",1);
                    data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(),
                            Auditorium2.class);
                    // A refresh replaces the old rows even when it is empty, so
                    // showOrHideExceptionView can show "no data".
                    mListDatas.clear();
                    if(data!=null && data.size()>0){
                        mListDatas.addAll(data);
                    }
                    mListAdapter.notifyDataSetChanged();
                }else{
                    // Load-more takes pageNo from the response "page" unchanged and turns pull-up
                    // loading off at the last page. Example: page 2 with totalPage 3 gives 2 >= 2,
                    // so pull-up stops.
                    pageNo = baseStatu.getData().optInt("page",0);
                    totalPage = baseStatu.getData().optInt("totalPage",1);
                    if(pageNo>=totalPage -1){
                        mListview.setPullLoadEnable(false);
                    }
                    data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(),
                            Auditorium2.class);
                    // A null parse result leaves the rows as they were; the adapter is notified
                    // either way.
                    if(data!=null){
                        mListDatas.addAll(data);
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error clears jsonObject, so the no-network hint replaces the list even
                // though the status was 1. Rows loaded earlier stay in mListDatas.
                jsonObject = null;
            }
        }else{
            jsonObject = null;
        }
    }
    private void showOrHideExceptionView(){
        mProgressbar.setVisibility(View.GONE);
        // A null jsonObject covers three cases: no response yet, a bad status and a parse error. A
        // failed request after a good one leaves jsonObject set, so the old rows stay shown.
        if (jsonObject == null) {
            mListview.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            if (mListDatas.size() == 0) {
                mListview.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            } else {
                mExceptionManager.hide();
                mListview.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onClick(View v) {


    }
    /**
     * Stays true until onCreate, so visibility calls that the pager makes before the fragment is
     * created are ignored; mListview is still null at that point.
     */
    private boolean isFirst = true;
    /**
     * Set once a visibility call has started a load; init checks it so that it does not start a
     * second one.
     */
    private boolean isLoad = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = false;
    }
    @Override
    public void setUserVisibleHint(boolean isVisileToUser) {
        if(isVisileToUser && !isFirst) {
            isLoad = true;
            mListview.refresh();
            mExceptionManager.showFirstLoadingList();
        }
    }

}
