/*
 * Shows a course page made of a banner carousel and three sections: new courses, popular courses
 * and experts. All of it lives in two header views on a pull-to-refresh list. The first time the
 * page becomes visible, a delayed handler message calls loadData. loadData requests the banners
 * and the course lists at once, and each reply refills the shared in-memory lists that the
 * adapters are bound to. The "more" links page through the new or popular list, one page at a
 * time, wrapping back to page 0. Taps open a web page, an expert page or a course page.
 */
package com.obnelia.yuerdashi.wecourse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.ExpertDetailActivity;
import com.obnelia.yuerdashi.book.ExpertListActivity;
import com.obnelia.yuerdashi.book.adapter.FoucsAdapter;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.ui.FocuseCircleView;
import com.obnelia.yuerdashi.common.ui.HeaderGallery;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.Course;
import com.obnelia.yuerdashi.model.CourseExper;
import com.obnelia.yuerdashi.model.FocusModel;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 育儿微课
 */
public class WeCourseFragment extends BaseFragment implements PullToRefreshListView.PullAndRefreshListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Sent as the page size with every paged "more" request, so each page brings up to four
     * courses.
     */
    public static final String   PAGE_SIZE               = "4";

    /**
     * Selects the new-course URL, page counters, data list and adapter in loadListData and
     * displayListData.
     */
    public static final int      TYPE_LIST_NEW           = 1;

    /**
     * Selects the popular-course URL, page counters, data list and adapter; any value other than
     * TYPE_LIST_NEW is handled as this type in loadListData.
     */
    public static final int      TYPE_LIST_POPULAR       = 2;

    /**
     * Static, so all instances share it; set to the banner count in init and again after each
     * banner reply, and used as the dot count.
     */
    public static int            FOCUS_SIZE              = 0;               ;

    /**
     * Banner items that back the gallery adapter. After init, and after each good banner reply,
     * the list holds at least one item, because the default placeholder fills an empty reply.
     */
    private List<FocusModel>     mFocuesDatas            = null;

    /**
     * Adapter for the new-course section, bound to mNewDatas in init.
     */
    private CommonAdapter<Course> mNewAdapter;

    /**
     * Adapter for the popular-course section, bound to mPopularDatas in init.
     */
    private CommonAdapter<Course> mPopularAdapter;

    private FoucsAdapter         mFoucesAdapter;

    private List<String>         mListDatas              = new ArrayList<String>();

    /**
     * The three section lists are refilled in place with clear and addAll, so the adapters bound
     * to them in init keep pointing at the current data.
     */
    private List<Course> mNewDatas   = new ArrayList<>();
    private List<Course> mPopularDatas   = new ArrayList<>();
    private List<CourseExper> mExpertDatas   = new ArrayList<>();

    private HeaderGallery        mHeaderGallery;

    private FocuseCircleView     mFocuseCircleView;

    /** 发现页单位的 类型 id */
    private String               mType                   = "";

    /** 页面统计名称的后缀 */
    private String               mCount                  = "";

    /**
     * Error panel with a refresh button, shown instead of the list when the course request fails.
     */
    private LinearLayout         mLlExceptionView;
    private Button               mBtnRefresh;
    private ProgressBar          mPb;
    private PullToRefreshListView mListView;

    /**
     * Section containers; each is hidden when its array in the reply is missing or empty.
     */
    private View                 mLlNew;
    private View                 mLlPopular;
    private View                 mLlExpert;

    /**
     * Banner header view, inflated on its own and added to the list as the first header.
     */
    private View                 mViewGallery;

    /**
     * Header view that holds the new, popular and expert sections, added as the second header.
     */
    private View                 mViewNew;

    private TextView             mTvNewMore;

    private TextView             mTvPopularMore;

    private TextView             mTvExpertMore;

    private ExpandListView mLvNew;

    private ExpandListView mLvWelcome;

    private ExpandGridView       mGvExpert;


    private CommonAdapter<String> mListAdapter;

    /**
     * Page counters for the "more" links. They start at page 0 of 2, and the server's page and
     * totalPage values replace them after each non-empty reply.
     */
    private int mPageNew = 0;
    private int mTotalNew = 2;

    private int mPagePopular = 0;
    private int mTotalPopular = 2;

    /**
     * Makes sure the first load is started only the first time the fragment becomes visible.
     */
    private boolean isFirst = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View findViewById(int resId) {
        return super.findViewById(resId);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Wraps the application context with the page indicator theme, so every view inflated here
        // uses that theme.
        Context context = new ContextThemeWrapper(getActivity()
                .getApplicationContext(), R.style.Theme_PageIndicatorDefaults);

        LayoutInflater localLayoutInflater = inflater.cloneInContext(context);
        mView = localLayoutInflater.inflate(R.layout.fragment_we_course,
                container, false);

        // Header layouts are inflated with no parent, because the list attaches them later through
        // addHeaderView in init.
        mViewGallery = localLayoutInflater.inflate(R.layout.header_course_banner,
                null, false);

        mViewNew = localLayoutInflater.inflate(R.layout.header_course_list,
                null, false);
    }

    @Override
    protected void findViewById() {

        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mLlExceptionView = (LinearLayout) findViewById(R.id.ll_network_exception);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_course);

        // Banner and section widgets are looked up inside their own header views, since they are
        // inflated apart from the fragment layout.
        mHeaderGallery = (HeaderGallery) mViewGallery.findViewById(R.id.focus_gallery);
        mFocuseCircleView = (FocuseCircleView) mViewGallery.findViewById(R.id.focus_point);

        mLvNew = (ExpandListView) mViewNew.findViewById(R.id.lv_new);
        mTvNewMore = (TextView) mViewNew.findViewById(R.id.tv_new_more);


        mLvWelcome = (ExpandListView) mViewNew.findViewById(R.id.lv_popular);
        mTvPopularMore = (TextView) mViewNew.findViewById(R.id.tv_popular_more);

        mGvExpert = (ExpandGridView) mViewNew.findViewById(R.id.gv_expert);
        mTvExpertMore = (TextView) mViewNew.findViewById(R.id.tv_expert_more);

        mLlNew = mViewNew.findViewById(R.id.ll_new);
        mLlPopular = mViewNew.findViewById(R.id.ll_popular);
        mLlExpert = mViewNew.findViewById(R.id.ll_expert);

    }

    @Override
    protected void setListener() {

        mListView.setPullAndRefreshListViewListener(this);

        mHeaderGallery.setOnItemClickListener(mFocuesClickListener);
        mHeaderGallery.setOnItemSelectedListener(mFocuesSelectedListener);

        // These registrations of this are replaced by the anonymous listeners set below on the
        // same views, so the anonymous ones are the ones called; both routes run the same actions.
        mTvNewMore.setOnClickListener(this);
        mTvPopularMore.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);


        mLvNew.setOnItemClickListener(this);
        mLvWelcome.setOnItemClickListener(this);

        mGvExpert.setOnItemClickListener(this);
        mTvExpertMore.setOnClickListener(this);

        mTvNewMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadListData(TYPE_LIST_NEW);
            }
        });

        mTvPopularMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadListData(TYPE_LIST_POPULAR);
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        mTvExpertMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(mActivity, ExpertListActivity.class,null);
            }
        });

    }

    @Override
    protected void init() {
        // Arguments are optional; with none, mType and mCount stay empty strings.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("videoTypeId");
            mCount = bundle.getString("count");
        }
        mNewDatas = new ArrayList<>();

        mPopularDatas = new ArrayList<>();

        mExpertDatas = new ArrayList<>();

        // Starts the carousel with one default banner, so the gallery and the dots have an item
        // before the banner reply comes in.
        mFocuesDatas = getDefaultFocusData();
        mFoucesAdapter = new FoucsAdapter(getActivity(), mFocuesDatas);

        mFoucesAdapter.setImageSize(mFocuesDatas.size());
        mHeaderGallery.setAdapter(mFoucesAdapter);
        FOCUS_SIZE = mFocuesDatas.size();
        mFocuseCircleView.setCount(FOCUS_SIZE);
        mFocuseCircleView.invalidate();

        initSwitchPoint();
        mFoucesAdapter.notifyDataSetChanged();

        mNewAdapter = new CommonAdapter<Course>(getActivity(),
                R.layout.listitem_production) {
            @Override
            protected void convert(ViewHolderHelper helper, Course item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_date, item.getPublicTime())
                        .setText(R.id.tv_play_num,
                                TypeTransformUtil.parseInt2String(item.getPlayNum()))
                        .setText(R.id.tv_like,
                                TypeTransformUtil.parseInt2String(item.getPraise()))
                        .loadImage(R.id.iv_image, item.getImages());
            }
        };
        mLvNew.setAdapter(mNewAdapter);

        mPopularAdapter = new CommonAdapter<Course>(getActivity(),
                R.layout.listitem_production) {
            @Override
            protected void convert(ViewHolderHelper helper, Course item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_date, item.getPublicTime())
                        .setText(R.id.tv_play_num,
                                TypeTransformUtil.parseInt2String(item.getPlayNum()))
                        .setText(R.id.tv_like,
                                TypeTransformUtil.parseInt2String(item.getPraise()))
                        .loadImage(R.id.iv_image, item.getImages());
            }
        };
        mLvWelcome.setAdapter(mPopularAdapter);

        //专家添加
        mExpertAdapter = new CommonAdapter<CourseExper>(getActivity(), R.layout.listitem_expert) {
            @Override
            protected void convert(ViewHolderHelper helper, CourseExper item, int position) {
                helper.setText(R.id.tv_username, item.getName())
                        .setText(R.id.tv_video, "作品：" + TypeTransformUtil.parseInt2String(item.getWorksNum()))
                        .setText(R.id.tv_play, "播放：" + TypeTransformUtil.parseInt2String(item.getPlayNum()))
                        .setText(R.id.tv_job, item.getAdvantage() + "")
                        .loadImage(R.id.iv_image, item.getIcon());
            }
        };

        mGvExpert.setAdapter(mExpertAdapter);

        // Binds each adapter to its list; later changes to these lists reach the screen through
        // notifyDataSetChanged.
        mNewAdapter.setDatas(mNewDatas);
        mPopularAdapter.setDatas(mPopularDatas);
        mExpertAdapter.setDatas(mExpertDatas);

        // Order matters: the banner header comes first and the sections header second.
        mListView.addHeaderView(mViewGallery);
        mListView.addHeaderView(mViewNew);
        mListView.setPullLoadEnable(false);
        // The list's own rows come from mListDatas; the visible content is in the two headers
        // above them.
        mListAdapter = new CommonAdapter<String>(getActivity(), R.layout.listitem_expert) {
            @Override
            protected void convert(ViewHolderHelper helper, String item, int position) {

            }
        };
        mListAdapter.setDatas(mListDatas);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Called on first visibility, on pull-to-refresh and from the refresh button; it always
     * restarts the banner request as well.
     */
    public void loadData() {

        mPb.setVisibility(View.VISIBLE);
        loadFoucsData();//轮播图
        RequestParams params = new RequestParams();
        params.put("videoTypeId", mType);
        // Posts the type id without a token. On success it hides the progress and error views,
        // ends any refresh and parses a non-empty reply. On failure it shows the error panel,
        // hides the list and shows a network-error toast.
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_WECOURSE_LIST, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                mPb.setVisibility(View.GONE);
                mLlExceptionView.setVisibility(View.GONE);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(content)) {
                    displayData(content);
                }

            }


            @Override
            public void onFailure(Throwable error, String content) {

                mListView.stopRefresh();
                mListView.stopLoadMore();
                mPb.setVisibility(View.GONE);
                mLlExceptionView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                ToastUtils.show(ThreeUOLApplication.context,
                        ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Splits one reply into the new, popular and expert sections. A reply without a data object
     * changes nothing; a missing array is handled like an empty one.
     */
    private void displayData(String content) {

        // Each of the three arrays is handled on its own. For example, a reply with three newsList
        // items and no teamList shows the new section with those three items and hides the expert
        // section. A hidden section keeps its old items in memory.
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if (null == baseStatu.getData()) {
            return;
        }
        List<Course> tempNewData = null == baseStatu.getData().optJSONArray("newsList") ? null
                : AutoParseJsonUtils.parseJson2List(baseStatu.getData().
                optJSONArray("newsList").toString(), Course.class);
        List<Course> tempPopularData = null == baseStatu.getData().optJSONArray("popularList") ? null
                : AutoParseJsonUtils.parseJson2List(baseStatu.getData().
                optJSONArray("popularList").toString(), Course.class);
        List<CourseExper> tempTeamData = null == baseStatu.getData().optJSONArray("teamList") ? null
                : AutoParseJsonUtils.parseJson2List(baseStatu.getData().
                optJSONArray("teamList").toString(), CourseExper.class);
        if (null != tempNewData && !tempNewData.isEmpty()) {
            mNewDatas.clear();
            mNewDatas.addAll(tempNewData);
            mNewAdapter.notifyDataSetChanged();
            mLlNew.setVisibility(View.VISIBLE);
        } else {
            mLlNew.setVisibility(View.GONE);
        }
        if (null != tempPopularData && !tempPopularData.isEmpty()) {
            mPopularDatas.clear();
            mPopularDatas.addAll(tempPopularData);
            mPopularAdapter.notifyDataSetChanged();
            mLlPopular.setVisibility(View.VISIBLE);
        } else {
           mLlPopular.setVisibility(View.GONE);
        }
        if (null != tempTeamData && !tempTeamData.isEmpty()) {
            mExpertDatas.clear();
            mExpertDatas.addAll(tempTeamData);
            mExpertAdapter.notifyDataSetChanged();
            mLlExpert.setVisibility(View.VISIBLE);
        } else {
            mLlExpert.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化选择点
     */
    @SuppressLint("ClickableViewAccessibility") private void initSwitchPoint() {
        // Resets the dot indicator to the first dot, with the unselected and selected images.
        mFocuseCircleView.setCurrentFocuse(0, R.mipmap.app_focus_point_unselect,
                R.mipmap.app_focus_point_selected);

        // 触摸事件不拦截，交给 gallery 自己处理
        mHeaderGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 轮播图
     */
    private void loadFoucsData() {
        // Pauses auto-switching while new banners load. It restarts only in displayFocusData after
        // a status-1 reply, so after a failed request the carousel stays paused on its current
        // items.
        if (mHeaderGallery != null)
            mHeaderGallery.onPouse();
        RequestParams params = new RequestParams();
        // Requests banner ads of type "2"; a failure is ignored, and the current banners stay.
        params.put("type", "2");
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_AD, params,
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        displayFocusData(content);

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                    }
                });
    }

    /**
     * 展示 获取到的轮播图 数据
     *
     * @param json
     */
    private void displayFocusData(String json) {
        // Only status 1 changes the banners. If "list" is missing, getJSONArray throws before
        // clear runs, and the catch leaves the old banners in place.
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        int status = baseStatu.getStatus();
        try {
            if (1 == status) {
                List<FocusModel> data = AutoParseJsonUtils.parseJson2List(baseStatu
                        .getData().getJSONArray("list").toString(), FocusModel.class);
                // An empty or unparsable list is replaced with the default placeholder, so the
                // size stays at least one for the modulo in the gallery listeners.
                mFocuesDatas.clear();
                if (null != data && data.size() > 0) {
                    mFocuesDatas.addAll(data);
                } else {
                    mFocuesDatas.addAll(getDefaultFocusData());
                }
                /** 设置 焦点图 展示数量 */
                mFoucesAdapter.setImageSize(mFocuesDatas.size());

                mFocuseCircleView.removeAllViews();
                mFocuseCircleView.invalidate();

                FOCUS_SIZE = mFocuesDatas.size();
                mFocuseCircleView.setCount(FOCUS_SIZE);
                mFocuseCircleView.invalidate();

                // 从中间位置开始，使 gallery 可以向两边循环滑动
                int oldPosition = 1073741820;
                // Gallery positions are mapped to banners with position % size in both listeners,
                // so a large start position still lands on a valid banner.
                mHeaderGallery.setSelection(oldPosition);

                initSwitchPoint();

                if (mHeaderGallery != null) {
                    mFoucesAdapter.notifyDataSetChanged();
                    mHeaderGallery.startAutoSwitc();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮播图添加默认数据
     */
    private ArrayList<FocusModel> getDefaultFocusData() {
        // One placeholder with an empty ad URL and the default banner image; the click listener
        // ignores it because its URL is empty.
        ArrayList<FocusModel> data = new ArrayList<FocusModel>();
        data.add(new FocusModel("", "", 2,R.mipmap.app_banner_default, true));
        return data;
    }

    /**
     * 轮播图 点击监听
     */
    AdapterView.OnItemClickListener mFocuesClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Maps a gallery position to a banner; for example, with 3 banners, position 7 gives
            // index 1.
            int index = position % mFocuesDatas.size();
            // Only banners with a non-empty URL open the web page, with the description as the
            // title.
            if (!"".equals(mFocuesDatas.get(index).getAdUrl())) {
                Bundle bundle = new Bundle();
                bundle.putString("title", mFocuesDatas.get(index).getAdDesction());
                bundle.putString("url", mFocuesDatas.get(index).getAdUrl());
                IntentUtils.startActivity(getActivity(), BaseWebViewActivity.class, bundle);
            }


        }
    };

    /**
     * 轮播图 滑动选择监听
     */
    AdapterView.OnItemSelectedListener mFocuesSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Guard against an empty banner list, which would make the modulo below divide by
            // zero.
            if (mFocuesDatas == null || mFocuesDatas.size() <= 0) {
                return;
            }
            int pos = position % mFocuesDatas.size();
            mFocuseCircleView.setCurrentFocuse(pos, R.mipmap.app_focus_point_unselect,
                    R.mipmap.app_focus_point_selected);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private CommonAdapter<CourseExper> mExpertAdapter;

    /**
     * Picks the next page and wraps at the last one. With the start values page 0 of 2, the first
     * tap asks for page 1; when the reply sets page 1, the next tap finds 1 >= 2 - 1 and asks for
     * page 0 again.
     */
    private void loadListData(int listType) {
        String url;
        int page;

        if (listType == TYPE_LIST_NEW) {
            url = UserInterface.COURSE_NEW;
            if (mPageNew >= mTotalNew - 1) {
                mPageNew = 0;
                page = mPageNew;
            } else {
                page = mPageNew + 1;
            }
        } else {
            url = UserInterface.COURSE_POPULAR;
            if (mPagePopular >= mTotalPopular - 1) {
                mPagePopular = 0;
                page = mPagePopular;
            } else {
                page = mPagePopular + 1;
            }
        }
        // The paged request is filtered by the same type id as loadData and uses PAGE_SIZE per
        // page.
        RequestParams params = new RequestParams();
        params.put("videoTypeId", mType);

        RequestBiz.getPagingData(
                url,
                page,
                PAGE_SIZE,
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // listType is passed through to the callback, so the reply updates the
                        // section that asked for it.
                        displayListData(content, listType);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(mContext,
                                getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Both list types read the "newsList" array of the reply. A missing array or an empty page
     * changes nothing, and the counters keep their values, so the next tap asks for the same page
     * again.
     */
    private void displayListData(String content, int listType) {
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if (null == baseStatu.getData() || null == baseStatu.getData().optJSONArray("newsList")) {
            return;
        }
        List<Course> tempData = AutoParseJsonUtils.parseJson2List(
                baseStatu.getData().optJSONArray("newsList").toString(), Course.class);
        if (null != tempData && !tempData.isEmpty()) {
            if (listType == TYPE_LIST_NEW) {
                // The counters come from the reply, and optInt gives 0 when a key is absent. A
                // totalPage of 0 makes the next tap wrap to page 0.
                mPageNew = baseStatu.getData().optInt("page");
                mTotalNew = baseStatu.getData().optInt("totalPage");
                // The section shows only the latest page; the page replaces the items and does not
                // add to them.
                mNewDatas.clear();
                mNewDatas.addAll(tempData);
                mNewAdapter.notifyDataSetChanged();
            } else if (listType == TYPE_LIST_POPULAR) {
                mPagePopular = baseStatu.getData().optInt("page");
                mTotalPopular = baseStatu.getData().optInt("totalPage");
                mPopularDatas.clear();
                mPopularDatas.addAll(tempData);
                mPopularAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The page start and page end names must match, so both use the same prefix plus mCount.
        MobclickAgent.onPageStart("育儿微课-" + mCount);

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("育儿微课-" + mCount);
    }

    @Override
    public void onDestroy() {
        // Removes any pending first-load message, so loadData does not run after the fragment is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Dispatches on the id of the view that was tapped. The two course lists subtract their
        // own header count from the position, while the expert grid uses the position as it is.
        switch (parent.getId()) {
            case R.id.gv_expert:
                Bundle bundle = new Bundle();
                // Sends the expert id to the expert detail page.
                bundle.putInt("id", mExpertDatas.get(position).getExpertId());
                IntentUtils.startActivity(mActivity, ExpertDetailActivity.class, bundle);
                break;
            case R.id.lv_new:
                bundle = new Bundle();
                // Sends the course's video id and title to the course detail page.
                bundle.putInt("id", mNewDatas.get(position - mLvNew.getHeaderViewsCount()).getVideoId());
                bundle.putString("title", mNewDatas.get(position - mLvNew.getHeaderViewsCount()).getTitle());
                IntentUtils.startActivity(mActivity, WeCourseDetailActivity.class, bundle);
                break;
            case R.id.lv_popular:
                bundle = new Bundle();
                bundle.putInt("id", mPopularDatas.get(position - mLvWelcome.getHeaderViewsCount()).getVideoId());
                bundle.putString("title", mPopularDatas.get(position - mLvWelcome.getHeaderViewsCount()).getTitle());
                IntentUtils.startActivity(mActivity, WeCourseDetailActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Same actions as the anonymous listeners in setListener, keyed by view id.
        switch (v.getId()) {
            case R.id.tv_expert_more:
                IntentUtils.startActivity(mActivity, ExpertListActivity.class, null);
                break;
            case R.id.tv_new_more:
                loadListData(TYPE_LIST_NEW);
                break;
            case R.id.tv_popular_more:
                loadListData(TYPE_LIST_POPULAR);
                break;
            case R.id.btn_refresh:
                loadData();
                break;
        }
    }

    /**
     * Message 1 runs loadData on the main thread; it is posted once from setUserVisibleHint.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible call posts a load 50 ms later, and isFirst is cleared so later
        // visibility changes do not reload.
        if (isVisibleToUser) {
            if (isFirst) {
                mHandler.sendEmptyMessageDelayed(1, 50L);
            }
            isFirst = false;
        }
    }
}
