/*
 * Shows one tab of the expert list. The tab title from the arguments selects a sort type, and the
 * fragment POSTs paged requests that also carry the hospital or disease filter and, when a
 * location fix exists, the coordinates. A pull to refresh fetches page 0 and replaces the list.
 * Loading more fetches pageNo + 1 and appends, until the server's page numbers show the last page
 * was reached. After each response, showOrHideExceptionView uses mDatas to choose between the
 * list, the no-network panel and the no-data text: null means no successful response yet, and
 * empty means no results. Tapping a row opens ExpertDetailActivity with that expert's id, and each
 * row's booking label comes from its next slot time.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.ExpertModel;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 专家列表界面
 */
public class ExpertListFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private LinearLayout mLlNetworkException;
    private TextView mTvDataException;
    private TextView mTvPositionException;
    private Button mBtnRefresh;

    private CommonAdapter<ExpertModel> mAdapter;
    /**
     * Stays null until the first successful response. showOrHideExceptionView relies on this to
     * tell a network failure (null) from an empty result (size 0).
     */
    private List<ExpertModel> mDatas;
    private String mMenu;
    /**
     * 从什么地方进入  0:医院进入 1:疾病进入  -1:没有传递
     */
    private int from = -1;
    /**
     * 医院id 或者 疾病id
     */
    private int id;
    /**
     * 分类   1:离我最近     2:最快有号    3:评分最高
     */
    private int type;
    /**
     * Page index of the last response received, counting from 0. Together with totalPage it
     * decides whether load more sends a request. With the start values 0 and 1, a load more before
     * any response returns early, because 0 < 0 is false.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from ExpertListActivity's adapter. from and id arrive as boxed
        // Integers, so a missing key unboxes null and throws a NullPointerException.
        mMenu = (String) getArguments().getSerializable("menu");
        from = (int) getArguments().getSerializable("from");
        id = (int) getArguments().getSerializable("id");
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
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("专家列表页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("专家列表页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_expert_list, container, false);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mLlNetworkException = (LinearLayout) findViewById(R.id.ll_network_exception);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
        mTvPositionException = (TextView) findViewById(R.id.tv_position_exception);
    }

    @Override
    protected void setListener() {
        // 设置下拉刷新下载更多
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows such as the pull header shift the adapter positions. Subtracting
                // them gives the index into mDatas, and a negative result means a header was
                // tapped, which is ignored.
                int currentItem = position - mListView.getHeaderViewsCount();
                if (currentItem >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mDatas.get(currentItem).getExpertsID());
                    IntentUtils.startActivity(getActivity(), ExpertDetailActivity.class, bundle);
                }
            }
        });
        mBtnRefresh.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Maps the tab title to the server sort type: the second tab gives 2, the third gives 3,
        // and any other title, the first included, falls back to 1.
        if ("最快有号".equals(mMenu)) {
            type = 2;
        } else if ("评分最高".equals(mMenu)) {
            type = 3;
        } else {
            type = 1;
        }

        // mDatas is still null here. The adapter only gets real rows later, when displayData calls
        // setDatas.
        mAdapter = new CommonAdapter<ExpertModel>(getActivity(), R.layout.listitem_doctor, mDatas) {

            @Override
            protected void convert(ViewHolderHelper helper, ExpertModel item, final int position) {
                if (item != null) {
                    // The distance shows the expert's km value only when LocationService has a
                    // result with a true status; otherwise it shows the no-location text. The
                    // service-count line is hidden when the count is 1 or less.
                    helper.setText(R.id.tv_username, item.getExpertName())
                            .setRating(R.id.ratingBar, item.getScore())
                            .setText(R.id.tv_score, item.getScore() + "分")
                            .setText(R.id.tv_job, item.getJobTitle()).setOnClickListener(R.id.tv_expertise, null)
                            .setText(R.id.tv_expertise, "擅长疾病：" + item.getGoodAt())
                            .setText(R.id.tv_hospital, item.getHospital())
                            .setText(R.id.tv_book_btn, getBookButtonText(item.getTimeCoord()))
                            .setVisibility(R.id.ll_address, item.getAddress() !=null && !"".equals(item.getAddress()) ? View.VISIBLE : View.GONE)
                            .setText(R.id.tv_distance, (LocationService.result != null && LocationService.result.getStatus() ? item.getKm() : "无法获取位置"))
                            .setText(R.id.tv_address, TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress().replace("\n", ""))
                            .setText(R.id.tv_service, "(有" + item.getServiceNum() + "个服务地点可选)")
                            .setVisibility(R.id.tv_service, 1 >= item.getServiceNum() ? View.GONE : View.VISIBLE)
                            .loadImage(R.id.iv_head_portrai, item.getExpertIcon(), R.mipmap.default_head_portrai);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        // The first load runs as soon as the views and adapter are ready, with the progress bar
        // showing.
        refreshData();
    }

    private void refreshData() {
        mProgressBar.setVisibility(View.VISIBLE);
        // 下载数据
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        // The nearest tab cannot be sorted without a valid location fix. In that case no request
        // is sent, and only the position message is shown.
        if ("离我最近".equals(mMenu) && (LocationService.result == null || !LocationService.result.getStatus())) {
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mLlNetworkException.setVisibility(View.GONE);
            mTvDataException.setVisibility(View.GONE);
            mTvPositionException.setVisibility(View.VISIBLE);
        } else {
            int currentPage = 0;
            if (isLoadMore) {
                // Example: with pageNo 2 and totalPage 5, 2 < 4, so page 3 is requested. With
                // pageNo 4, 4 < 4 fails and the method returns without a request.
                int currentPageNo = pageNo + 1;
                if (pageNo < (totalPage - 1)) {
                    currentPage = currentPageNo;
                } else {
                    return;
                }
            } else {
                // Refresh requests page 0 and re-enables load more, which displayData may turn
                // off again.
                currentPage = 0;
                // Refresh always asks for page 0 and turns load more back on; displayData turns it
                // off again if page 0 is already the last page.
                mListView.setPullLoadEnable(true);
            }

            String url = null;
            // Only a disease entry (from == 1) uses the disease endpoint; hospital entry and from
            // == -1 both use the general experts endpoint.
            if (1 == from) {
                url = UserInterface.QUERY_DISEASE;
            } else {
                url = UserInterface.GET_EXPERTS;
            }
            RequestParams params = new RequestParams();
            params.put("page", String.valueOf(currentPage));
            // The page size is fixed at 20 rows.
            params.put("size", "20");
            params.put("type", String.valueOf(type));
            // When from is -1, no hospital or disease id is sent, so the list is not filtered.
            if (from == 0) {
                params.put("hospitalId", String.valueOf(id));
            } else if (from == 1) {
                params.put("diseaseId", String.valueOf(id));
            }
            // The coordinates go with every request on any tab whenever a valid fix exists, not
            // only on the nearest tab.
            if (LocationService.result != null && LocationService.result.getStatus()) {
                params.put("lat", String.valueOf(LocationService.result.getLatitude()));
                params.put("lng", String.valueOf(LocationService.result.getLngitude()));
            }
            AsyncDownloadUtils.getJsonByPostNoToken(
                    url,
                    params,
                    null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // displayData runs before showOrHideExceptionView so that the view
                            // choice reflects the updated mDatas.
                            displayData(isLoadMore, content);
                            mListView.stopRefresh(true);
                            mListView.stopLoadMore();
                            showOrHideExceptionView();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // mDatas is left unchanged on failure. Before any success it is still
                            // null, so the network panel appears; after one, the rows already
                            // loaded stay visible.
                            mListView.stopRefresh(true);
                            mListView.stopLoadMore();
                            showOrHideExceptionView();
                        }
                    });
        }
    }

    /**
     * 显示数据
     *
     * @param json 数据
     */
    private void displayData(boolean isLoadMore, String json) {
        // Created on the first successful response even if the list later fails to parse. The
        // empty list then shows the no-data text instead of the network panel.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Only status 1 updates the paging and the rows; any other status leaves them as they
        // were.
        if (1 == baseStatu.getStatus()) {
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            // Example: page 3 with totalPage 4 gives 3 >= 3, so load more is switched off because
            // page 3 is the last one.
            if (pageNo >= (totalPage - 1)) {
                mListView.setPullLoadEnable(false);
            }
            try {
                List<ExpertModel> datas = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), ExpertModel.class);
                if (datas != null) {
                    // A refresh replaces the existing rows, while a load more appends the new page
                    // after them.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(datas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * 显示或隐藏异常页面
     */
    private void showOrHideExceptionView() {
        // Runs after every response. It always clears the progress bar and the position message,
        // then shows exactly one of the network panel, the no-data text or the list.
        mProgressBar.setVisibility(View.GONE);
        mTvPositionException.setVisibility(View.GONE);
        if (mDatas == null) {
            mLlNetworkException.setVisibility(View.VISIBLE);
            mTvDataException.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mLlNetworkException.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mTvDataException.setVisibility(View.VISIBLE);
        } else {
            mLlNetworkException.setVisibility(View.GONE);
            mTvDataException. setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载更多，下拉刷新事件监听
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // The panel is hidden first, and refreshData then shows the progress bar while
                // page 0 is fetched again.
                mLlNetworkException.setVisibility(View.GONE);
                refreshData();
                break;
            default:
                break;
        }

    }

    /**
     * Builds the booking button label from a "yyyy-MM-dd HH:mm" slot time; a null time or one that
     * will not parse yields an empty label.
     */
    private String getBookButtonText(String time) {
        // Stays empty for a null time, for a parse failure, and for any case the switch does not
        // handle.
        String str = "";
        // Both of these sentinel strings mean no bookable slot and show the rest label.
        if ("未排班".equals(time)) {
            str = " 休息 ";
        } else if ("0001-01-01 00:00".equals(time)) {
            str = " 休息 ";
        } else if (time != null) {
            try {
                // The slot time is parsed in the device's default time zone with the pattern
                // yyyy-MM-dd HH:mm; a string in any other shape throws ParseException.
                Date time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
                // Example: a slot today at 09:30 gives 今天, a line break, then 09：30 可约. A slot on
                // another day puts the month/day on the first line instead. The output pattern
                // uses a full-width colon.
                switch (isTodayOrTomorrow(time2)){
                    case 0:
                        str = new SimpleDateFormat("MM/dd\nHH：mm").format(time2) + " 可约";
                        break;
                    case 1:
                        str = "今天\n" + new SimpleDateFormat("HH：mm").format(time2) + " 可约";
                        break;
                    case 2:
                        str = "明天\n" + new SimpleDateFormat("HH：mm").format(time2) + " " + "可约";
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 判断是否为今天或者明天
     * @param inputJudgeDate 判定的时间
     * @return 0 其他日期 1 今天 2 明天
     */
    private int isTodayOrTomorrow(Date inputJudgeDate){
        int isWhat = -1;
        String awakeTimeStr;
        // Dates are compared as yyyy-MM-dd strings, so the time of day is ignored and only the
        // calendar day counts.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar currentTime = Calendar.getInstance();
        Calendar pastTime = Calendar.getInstance();
        // Calendar.add moves one day forward across month and year ends, which gives tomorrow's
        // date string.
        pastTime.add(Calendar.DATE, 1);
        awakeTimeStr = dateFormat.format(currentTime.getTime()).toString();
        // The -1 start value is always overwritten: every input reaches exactly one of the three
        // branches.
        if (awakeTimeStr.equals(dateFormat.format(inputJudgeDate))){
            isWhat = 1;
        } else if (dateFormat.format(pastTime.getTime()).toString().equals(dateFormat.format(inputJudgeDate))){
            isWhat = 2;
        } else {
            isWhat = 0;
        }
        return isWhat;
    }
}
