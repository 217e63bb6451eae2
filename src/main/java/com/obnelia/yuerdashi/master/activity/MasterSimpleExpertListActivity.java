/*
 * Shows a paged, pull-to-refresh list of doctors filtered by the disease type, disease id and
 * department given in the launching Intent, and opens an expert or non-expert detail screen when a
 * row is tapped. init reads the extras and calls loadData(false), and the pull listener calls
 * loadData either to refresh or to fetch the next page. Each successful reply goes through
 * displayData, which updates pageNo and totalPage and fills mData and the count banner.
 * showOrHideExceptionView then chooses between the list, an empty hint and a no-network hint.
 * mData, pageNo and totalPage are shared by these steps and by the row click handler.
 */
package com.obnelia.yuerdashi.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.AddressManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ExpertDetailActivity;
import com.obnelia.yuerdashi.home.NonExpertDetailActivity;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.DiseaseTagLayout;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 专家列表界面
 */

public class MasterSimpleExpertListActivity extends BaseActivity implements View.OnClickListener {


    private View mRootView;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private TextView mDoctornumTv;

    private HintViewManager mExceptionManager;
    private CommonAdapter<Expert> mListAdapter;
    /**
     * Stays null until the first successful HTTP reply reaches displayData, and
     * showOrHideExceptionView treats null as no reply yet and shows the no-network hint.
     */
    private List<Expert> mData;

    private ImageView iv_back;
    private TextView tv_title;//标题
    /**
     * Zero-based index of the last page shown, taken as the reply's page field minus one; loadData
     * asks for pageNo + 1 when loading more.
     */
    private int pageNo = 0;
    /**
     * Page count from the last reply. It starts at 1 so that, before any reply, pageNo 0 already
     * counts as the last page and load-more sends nothing.
     */
    private int totalPage = 1;

    private String title;
    private int mDiseaseType;
    private int mDiseaseId;
    private int mDdepartmentId;

    private int mPId;
    private int mCId;
    private int mAId;

    private int mSort;//排序

    private int mConsultType;//咨询类型

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.simple_master_consult_list);
    }

    @Override
    protected void findViewById() {
        mRootView = findViewById(R.id.root_view);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mDoctornumTv = (TextView) findViewById(R.id.doctornum_tv);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);


        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                // Retry from the hint view goes through the list's own refresh rather than calling
                // loadData directly.
                mListView.showHeaderAndRefresh();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift list positions, so position minus the header count is the
                // index into mData. A negative value means a header was tapped and is ignored.
                int point = position - mListView.getHeaderViewsCount();
                if (point >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mData.get(point).getExpertId());
                    // isExpert selects which detail screen opens; both receive the expert id under
                    // the key "id".
                    IntentUtils.startActivity(MasterSimpleExpertListActivity.this, mData.get(point).isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        //获取疾病和科室的信息
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Each missing extra defaults to -1, and loadData sends that value to the server
        // unchanged.
        mDiseaseType = intent.getIntExtra("diseaseType", -1);
        mDiseaseId = intent.getIntExtra("diseaseId", -1);
        mDdepartmentId = intent.getIntExtra("departmentId", -1);

        //地址信息
        mPId = intent.getIntExtra("pId", -1);
        mCId = intent.getIntExtra("cId", -1);
        mAId = intent.getIntExtra("aId", -1);

        //排序
        mSort = intent.getIntExtra("sort", -1);
        mConsultType = intent.getIntExtra("consultType", -1);

        tv_title.setText(title);

        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        initListAdapter();
        // The first load shows the loading hint and asks for page 0.
        loadData(false);
    }

    /**
     * 绑定Adapter
     */
    private void initListAdapter() {
        mListAdapter = new CommonAdapter<Expert>(mContext, R.layout.listitem_doctor2) {
            @Override
            protected void convert(ViewHolderHelper helper, Expert item, int position) {
                // Rows are recycled, so every view is set on each call. The hospital line is
                // hidden when empty. Each consult kind (picture, phone, video) shows its enabled
                // icon and green text only when its flag is 1, and getStatusText gives its label.
                helper.setText(R.id.tv_username, item.getExpertName()).setText(R.id.tv_department, item.getDepartment())
                        .setText(R.id.tv_job, item.getPosition()).setText(R.id.tv_hospital, item.getHospital())
                        .setVisibility(R.id.tv_hospital, TextUtils.isEmpty(item.getHospital()) ? View.GONE : View.VISIBLE)
                        .setRating(R.id.ratingBar, (float) item.getScore()).setText(R.id.tv_score, item.getScore() + "分")
                        .setText(R.id.tv_consult_num, "咨询量:" + item.getConsulted() + "人").setVisibility(R.id.tv_activity1_name, View.GONE)
                        .setVisibility(R.id.tv_activity2_name, View.GONE)
                        .setImageResource(R.id.iv_teletext_icon, 1 == item.getPicConsult() ? R.mipmap.ic_pic_enable : R.mipmap.ic_pic_disabled)
                        .setTextColor(R.id.tv_teletext_status, 1 == item.getPicConsult() ? getResources().getColor(R.color.green_88c239) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_teletext_status, getStatusText(item.getPicConsult()))
                        .setImageResource(R.id.iv_phone_icon, 1 == item.getPhoneConsult() ? R.mipmap.ic_phone_enable : R.mipmap.ic_phone_disabled)
                        .setTextColor(R.id.tv_phone_status, 1 == item.getPhoneConsult() ? getResources().getColor(R.color.green_88c239) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_phone_status, getStatusText(item.getPhoneConsult()))
                        .setImageResource(R.id.iv_video_icon, 1 == item.getVideoConsult() ? R.mipmap.ic_video_enable : R.mipmap.ic_video_disabled)
                        .setTextColor(R.id.tv_video_status, 1 == item.getVideoConsult() ? getResources().getColor(R.color.green_88c239) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_video_status, getStatusText(item.getVideoConsult()))
                        .setVisibility(R.id.tv_expert_intro, View.GONE);

                // Non-experts show working years with 从业 and hide the department; experts show 从医
                // and the department. Both load the avatar with the default person icon as
                // fallback.
                if (!item.isExpert()) {
                    helper.setText(R.id.tv_job_age, "从业" + item.getWorkTime() + "年").setVisibility(R.id.tv_department, View.GONE).loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon);
                } else {
                    helper.setText(R.id.tv_job_age, "从医" + item.getWorkTime() + "年").setVisibility(R.id.tv_department, View.VISIBLE).loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon);
                }

                DiseaseTagLayout vgDiseasesTag = helper.getView(R.id.vg_disease_tags);
                vgDiseasesTag.setTags(item.getGoodAtList());

                // A work time of 0 or less hides the years label set just above.
                helper.setVisibility(R.id.tv_job_age, item.getWorkTime() <= 0 ? View.GONE : View.VISIBLE);


                //设置活动名字
                helper.setVisibility(R.id.tv_activity1_name, View.GONE).setVisibility(R.id.tv_activity2_name, View.GONE);
                // The activity labels were reset to GONE just above, so a recycled row keeps none
                // from an earlier item. Only the first two names are shown: with three names, both
                // labels fill and the third is dropped.
                if (item.getActivitys() != null) {
                    for (int i = 0; i < item.getActivitys().size(); i++) {
                        if (i >= 2) // 只能显示两条数据
                            break;
                        switch (i) {
                            case 0: {
                                helper.setText(R.id.tv_activity1_name, item.getActivitys().get(i)).setVisibility(R.id.tv_activity1_name, View.VISIBLE);
                            }
                            break;
                            case 1: {
                                helper.setText(R.id.tv_activity2_name, item.getActivitys().get(i)).setVisibility(R.id.tv_activity2_name, View.VISIBLE);
                            }
                            break;
                            default: {

                            }
                        }
                    }
                }
                ViewGroup container = helper.getView(R.id.ll_address_container);
                AddressManager.addAddressViews(MasterSimpleExpertListActivity.this, container, item.getAddresseList());
            }
        };
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Maps a consult flag to its label: 1 gives 开通, 2 gives 关闭, and 0 or any other value gives
     * 未开放.
     */
    private String getStatusText(int status) {
        String text = "未开放";
        switch (status) {
            case 0: {
                text = "未开放";
            }
            break;
            case 1: {
                text = "开通";
            }
            break;
            case 2: {
                text = "关闭";
            }
            break;
            default: {
                text = "未开放";
            }
            break;
        }
        return text;
    }

    /**
     * 加载数据
     */
    private void loadData(final boolean isLoadMore) {
        // Only a first load or a refresh shows the loading hint.
        if (!isLoadMore) {
            mExceptionManager.showFirstLoadingList();
        }

        final int page;
        if (isLoadMore) {
            int nextpage = pageNo + 1;
            // Stops when the last page is already shown. For example, after a reply with page 3
            // and totalPage 3, pageNo is 2, 2 >= 2, and no request is sent.
            if (pageNo >= (totalPage - 1)) {
                return;
            }
            page = nextpage;
        } else {
            page = 0;
            // A refresh starts again from page 0 and turns load-more back on, since displayData
            // may have turned it off at the last page.
            mListView.setPullLoadEnable(true);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);
        requestParams.put("size", 10);

        // Latitude and longitude are sent only when LocationService has a result whose status is
        // true; otherwise the request goes without them.
        if (LocationService.result != null && LocationService.result.getStatus()) {
//            定位状态
            requestParams.put("lat", String.valueOf(LocationService.result.getLatitude()));
            requestParams.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }

        requestParams.put("diseaseType", mDiseaseType);
        requestParams.put("diseaseId", mDiseaseId);
        requestParams.put("departmentId", mDdepartmentId);


        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_EXPERT_INFO_LIST, requestParams, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String object) {
                // Both indicators are stopped whichever gesture started the request. The data is
                // applied before the hint views are chosen, because that choice reads mData.
                mListView.stopRefresh(true);
                mListView.stopLoadMore();
                displayData(isLoadMore, object);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure mData keeps its contents, so an earlier list stays shown; if no reply
                // ever succeeded, the no-network hint appears.
                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        });

    }

    /**
     * 显示数据
     */
    private void displayData(boolean isLoadMore, String content) {
        // Created before the status check, so any successful HTTP reply, even one whose status is
        // not 1, moves the screen from the no-network hint to the empty hint.
        if (mData == null) {
            mData = new ArrayList<Expert>();
        }
        BaseStatu statue = BaseStatu.parseJson(content);
        if (1 == statue.getStatus()) {
            // Example: a reply with page 2 and totalPage 2 gives pageNo 1, which is >= 1, so
            // pull-to-load-more is turned off.
            pageNo = statue.getData().optInt("page", 0) - 1;
            totalPage = statue.getData().optInt("totalPage", 1);

            if (pageNo >= (totalPage - 1)) {
                mListView.setPullLoadEnable(false);
            }

            try {

                // The banner shows doctorNum between the two string resources. A missing doctorNum
                // or list throws JSONException, which is logged and leaves mData unchanged.
                mDoctornumTv.setText(getResources().getString(R.string.wei_ni_tui_jian) + statue.getData().getInt("doctorNum") + getResources().getString(R.string.wei_zhuan_jia));
                List<Expert> list = AutoParseJsonUtils.parseJson2List(statue.getData().getJSONArray("list").toString(), Expert.class);
                if (null != list) {
                    // A refresh replaces the list; load-more appends the new page.
                    if (!isLoadMore) {
                        mData.clear();
                    }
                    mData.addAll(list);
                    mListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter was created without a list, so mData is handed to it here after each
            // reply whose status is 1.
            mListAdapter.setDatas(mData);

        }
    }

    /**
     * Picks one of three states from mData: null shows the no-network hint, empty shows the
     * no-data hint, and otherwise the list and count banner are shown. The progress bar is hidden
     * in every case.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (null == mData) {
            mListView.setVisibility(View.GONE);
            mDoctornumTv.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            if (mData.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mDoctornumTv.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            } else {
                mExceptionManager.hide();
                mListView.setVisibility(View.VISIBLE);
                mDoctornumTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
            }
            break;
            default: {
            }
        }
    }

    /**
     * Pull-down refresh reloads from page 0; reaching the end asks for the next page.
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
}
