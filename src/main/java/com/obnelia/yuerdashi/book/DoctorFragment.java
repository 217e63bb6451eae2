/*
 * Shows a paged list of recommended experts that the user can sort three ways, fetched by POST
 * from the experts-list endpoint and bound through a CommonAdapter. A tab click, the retry button
 * or init starts a fresh load of page 0, and load-more asks for the next page. Each reply goes
 * through displayData, which updates the shared paging fields and list. Then
 * showOrHideExceptionView picks which of the list, network notice or empty-data notice is visible.
 * The nearest-first mode needs a location fix from LocationService; without one no request is sent
 * and only the position notice shows. Tapping a row opens the expert's detail screen by id.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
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
 * 推荐专家
 */
public class DoctorFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private LinearLayout mLlNetworkException;
    private Button mBtnRefresh;
    /**
     * Null until a reply arrives after a fresh tab load, and showOrHideExceptionView reads null as
     * the network-failure case; an empty list means a reply with no experts.
     */
    private List<ExpertModel> mDatas;
    private CommonAdapter<ExpertModel> mAdapter;
    private TextView mTvRecently, mTvFastest, mTvHighest, mTvDataException, mTvPositionException;
    private String type = "1"; // 1离我最近，2问诊最快，3评分最高
    /**
     * Index of the last page the server returned, 0-based; it is set from the reply, not when the
     * request is sent, so a failed load-more leaves it unchanged.
     */
    private int pageNo = 0;
    /**
     * Page count from the server; the default of 1 makes page 0 the last page before any reply, so
     * load-more sends nothing until then.
     */
    private int totalPage = 1;

    public static DoctorFragment newInstance() {
        DoctorFragment recommendFragment = new DoctorFragment();
        return recommendFragment;
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_recommend_doctor, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void findViewById() {
        mTvRecently = (TextView) findViewById(R.id.tv_recently);
        mTvFastest = (TextView) findViewById(R.id.tv_fastest);
        mTvHighest = (TextView) findViewById(R.id.tv_highest);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mLlNetworkException = (LinearLayout) findViewById(R.id.ll_network_exception);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
        mTvPositionException = (TextView) findViewById(R.id.tv_position_exception);
    }

    @Override
    protected void setListener() {
        mTvRecently.setOnClickListener(mIndicatorSelectListener);
        mTvFastest.setOnClickListener(mIndicatorSelectListener);
        mTvHighest.setOnClickListener(mIndicatorSelectListener);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Header rows shift positions, so the header count is subtracted and taps on a
                // header, which give a negative index, are ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mDatas.get(index).getExpertsId());
                    IntentUtils.startActivity(getActivity(),ExpertDetailActivity.class, bundle);
                }
            }

        });
        mBtnRefresh.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Pull-down refresh is off, so loading starts only from init, the tabs, the retry button
        // and load-more.
        mListView.setPullRefreshEnable(false);
        setDefaultIndicator();
        // mDatas is still null here; the adapter receives its list later through setDatas.
        mAdapter = new CommonAdapter<ExpertModel>(getActivity(),R.layout.listitem_doctor, mDatas) {

            @Override
            protected void convert(ViewHolderHelper helper, ExpertModel item, int position) {

                if (item != null) {
                    // Distance shows only when the location result has a fix, address newlines are
                    // removed, and the service-count note is hidden for 1 or fewer places, so 3
                    // gives "(有3个服务地点可选)".
                    helper
                            .setText(R.id.tv_username, item.getExpertName())
                            .setRating(R.id.ratingBar, item.getScore())
                            .setText(R.id.tv_score, item.getScore() + "分")
                            .setText(R.id.tv_job, item.getJobTitle())
                            .setOnClickListener(R.id.tv_expertise, null)
                            .setText(R.id.tv_expertise, "擅长疾病：" + item.getGoodAt())
                            .setText(R.id.tv_hospital, item.getHospital())
                            .setText(R.id.tv_book_btn, getBookButtonText(item.getTime()))
                            .setVisibility(R.id.ll_address, item.getAddress() != null && !"".equals(item.getAddress()) ? View.VISIBLE : View.GONE)
                            .setText(
                                    R.id.tv_distance,
                                    (LocationService.result != null && LocationService.result.getStatus()) ? item.getKm()+ "km" : "无法获取位置")
                            .setText(R.id.tv_address, TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress().replace("\n", ""))
                            .setText(R.id.tv_service, "(有" + item.getServiceNum() + "个服务地点可选)")
                            .setVisibility(R.id.tv_service, 1 >= item.getServiceNum() ? View.GONE : View.VISIBLE)
                            .loadImage(R.id.iv_head_portrai, item.getImageUrl(), R.mipmap.default_head_portrai);
                }
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Notices are hidden first because loadData only shows the progress bar and would
                // otherwise leave an old notice on screen.
                hideExceptionView();
                loadData(false);
                break;

            default:
                break;
        }
    }

    /**
     * 获取数据
     *
     * @param isLoadMore
     */
    private void loadData(final boolean isLoadMore) {
        // Nearest-first sorting needs coordinates: with no location fix only the position notice
        // is shown and no request goes out, whatever isLoadMore is.
        if ("1".equals(type) && (LocationService.result == null || !LocationService.result.getStatus())) {
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mLlNetworkException.setVisibility(View.GONE);
            mTvDataException.setVisibility(View.GONE);
            mTvPositionException.setVisibility(View.VISIBLE);
        } else {
            final int targetPage;
            if (isLoadMore) {

                // Example: totalPage 3 means pages 0 to 2, so once page 2 has arrived, pageNo 2 >=
                // 2 and no further request is made.
                if (pageNo >= totalPage - 1) {
                    return;
                }
                targetPage = pageNo + 1;
            } else {
                // A fresh load restarts at page 0 and re-enables load-more, which displayData may
                // turn off again on the last page.
                targetPage = 0;
                pageNo = 0;
                mListView.setPullLoadEnable(true);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            RequestParams params = new RequestParams();
            params.put("page", String.valueOf(targetPage));
            params.put("size", "10");
            params.put("type", type);
            // Coordinates are sent with every sort type when a fix exists, not only with
            // nearest-first.
            if (LocationService.result != null && LocationService.result.getStatus()) {
                params.put("lat", String.valueOf(LocationService.result.getLatitude()));
                params.put("lng", String.valueOf(LocationService.result.getLngitude()));
            }
            AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_BOOK_EXPERTS_LIST, params, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    // The list and paging are updated before the loading states stop, because the
                    // notice choice that follows reads mDatas.
                    displayData(isLoadMore, content);
                    mListView.stopRefresh(true);
                    mListView.stopLoadMore();
                    showOrHideExceptionView();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // On failure the list's refresh and load-more states are stopped and the
                    // progress bar and the notices are updated.
                    mListView.stopRefresh(true);
                    mListView.stopLoadMore();
                    showOrHideExceptionView();
                }
            });
        }
    }

    private void displayData(boolean isLoadMore, String json) {
        // Any reply, even one with a failing status, makes mDatas non-null, so the network notice
        // gives way to the empty-data notice.
        if (mDatas == null) {
            mDatas = new ArrayList<ExpertModel>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Only status 1 changes the paging fields and the list; other statuses leave both as they
        // were.
        if (1 == baseStatu.getStatus()) {
            pageNo = baseStatu.getData().optInt("page", 0);
            totalPage = baseStatu.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                List<ExpertModel> data = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), ExpertModel.class);
                if (data != null) {
                    // A fresh load replaces the list and a load-more appends to it; a null parse
                    // result leaves the list untouched.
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

    /**
     * 显示或者隐藏异常提示
     */
    private void showOrHideExceptionView() {
        // The progress bar and position notice always end hidden, and each branch below shows
        // exactly one of the network notice, empty-data notice or list.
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
            mTvDataException.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideExceptionView() {
        mTvPositionException.setVisibility(View.GONE);
        mLlNetworkException.setVisibility(View.GONE);
        mTvDataException.setVisibility(View.GONE);
    }

    /**
     * Only load-more does anything here; onRefresh is empty and pull-refresh is disabled in init.
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    private View.OnClickListener mIndicatorSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing, so the same sort is not
            // reloaded.
            if (!v.isSelected()) {
                switch (v.getId()) {
                    case R.id.tv_recently:
                        type = "1";
                        break;
                    case R.id.tv_fastest:
                        type = "2";
                        break;
                    case R.id.tv_highest:
                        type = "3";
                        break;

                    default:
                        break;
                }
                resetIndicatorStatus();
                v.setSelected(true);
                hideExceptionView();
                // The list is dropped rather than cleared, so if the new request fails the network
                // notice is shown instead of stale rows.
                mDatas = null;
                mAdapter.setDatas(mDatas);
                loadData(false);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void resetIndicatorStatus() {
        mTvRecently.setSelected(false);
        mTvFastest.setSelected(false);
        mTvHighest.setSelected(false);
    }

    /**
     * Sets the type field and the tab highlight together so the request sort and the selected tab
     * agree.
     */
    private void setDefaultIndicator() {
        type = "1";
        resetIndicatorStatus();
        mTvRecently.setSelected(true);
    }

    private String getBookButtonText(String time) {
        String result = "";
        // A null time gives "", like an unparsable one, not either rest case.
        if ("未排班".equals(time)) {
            result = " 休息 ";
        } else if ("".equals(time)) {
            result = " 休息 ";
        } else if (time != null) {
            Date date;
            try {
                // Times must match "yyyy-MM-dd HH:mm"; anything else throws and leaves result as
                // "". The output uses a full-width colon.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
                int isToday = isTodayOrTomorrow(date);
                switch (isToday) {
                    case 0:
                        // A date that is neither today nor tomorrow shows month/day on the first
                        // line and the time on the second.
                        result = new SimpleDateFormat("MM/dd\nHH：mm").format(date) + " 可约";
                        break;
                    case 1:
                        result = "今天\n" + new SimpleDateFormat("HH：mm").format(date)
                                + " 可约";
                        break;
                    case 2:
                        result = "明天\n" + new SimpleDateFormat("HH：mm").format(date)
                                + " 可约";
                        break;

                    default:
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断给定时间是否为今天或明天
     *
     * @return 0 表示既不是今天也不是明天；1表示今天；2表示明天
     */
    private int isTodayOrTomorrow(Date date) {
        // Dates are compared as day strings in the default time zone, so the time of day is
        // ignored, and adding one day through Calendar rolls over month and year ends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        if (sdf.format(now.getTime()).toString().equals(sdf.format(date))) {
            return 1;
        } else if (sdf.format(tomorrow.getTime()).toString().equals(sdf.format(date))) {
            return 2;
        } else {
            return 0;
        }
    }

    // 重绘方法
    public void invalidate() {
        // Asks the root view inflated in loadViewLayout to redraw.
        mView.invalidate();
    }

}
