/*
 * Runs a search screen that shows past queries, sends a query to the SEARCH endpoint and lays out
 * the reply as six sections: experts, organizations, courses, course packages, videos and topics.
 * Each section has its own adapter and list, plus a "view all" row. A query starts from the
 * keyboard's search action, a history row or the retry hook, and goes through search(), then
 * loadData(), then displayData(), then showOrHideExceptionView(). The result lists and mSearchText
 * are fields shared by these steps, the item-click handler (which indexes lists by row position)
 * and the "view all" launches.
 */
package com.obnelia.yuerdashi.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.AddressManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.HotSearch;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.model2.Auditorium2;
import com.obnelia.yuerdashi.model2.CourseCollection2;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.Organization;
import com.obnelia.yuerdashi.model2.SearchList;
import com.obnelia.yuerdashi.model2.Topic;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.search.SearchBiz;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.topic.TopicDetailsActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wecourse.CourseCollectionH5activity;
import com.obnelia.yuerdashi.wecourse.CourseDetailsActivity;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-搜索页面
 */
public class SearchActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Course-package section: its container, its count hint, its list and its "view all" row. The
     * container is shown only when the reply reports a package count above zero.
     */
    private LinearLayout ll_package;
    private TextView tv_package_hint;
    private ExpandListView lv_package;
    private LinearLayout ll_all_package;

    /**
     * Course section, built the same way as the package section above it.
     */
    private LinearLayout ll_course;
    private TextView tv_course_hint;
    private ExpandListView lv_course;
    private LinearLayout ll_all_course;
    /**
     * list_course and list_package are replaced on every successful reply and read by onItemClick
     * by row position, so they must be the same lists handed to the two adapters.
     */
    private CommonAdapter<Auditorium2> adapter_course;
    private CommonAdapter<CourseCollection2> adapter_package;
    private List<Auditorium2> list_course;
    private List<CourseCollection2> list_package;

    /**
     * Search bar and history views. mLvHistory and mTvNotHistory show one at a time before a
     * search, and both are hidden once a search starts.
     */
    private TextView mTvBack;
    private EditText mEtSearch;
    private ListView mLvHistory;
    private TextView mTvNotHistory;

    /**
     * Scroll view that holds every result section, plus the one-line summary of counts built in
     * displayData.
     */
    private ScrollView mSvResult;
    private TextView mTvSearchResultHint;

    /**
     * Expert section. The organization, video and topic groups below repeat the same four views:
     * container, count hint, list and "view all" row.
     */
    private LinearLayout mLlExperts;
    private TextView mTvExpertsHint;
    private ExpandListView mLvExperts;
    private LinearLayout mLlAllExperts;

    private LinearLayout mLlVideos;
    private TextView mTvVideosHint;
    private ExpandListView mLvVideos;
    private LinearLayout mLlAllVideos;

    private LinearLayout mLlOrgs;
    private TextView mTvOrgsHint;
    private ExpandListView mLvOrgs;
    private LinearLayout mLlAllOrgs;

    private LinearLayout mLlTopics;
    private TextView mTvTopicsHint;
    private ExpandListView mLvTopics;
    private LinearLayout mLlAllTopics;

    /**
     * Adapters for the history list and four of the result lists. The course and package adapters
     * are declared above.
     */
    private CommonAdapter<HotSearch> mHistoryAdapter;
    private CommonAdapter<Expert> mExpertAdapter;
    private CommonAdapter<Video> mWeCourseAdapter;
    private CommonAdapter<Organization> mOrganizationAdapter;
    private CommonAdapter<Topic> mTopicAdapter;

    /**
     * Hidden by showOrHideExceptionView once a reply or a failure arrives.
     */
    private ProgressBar mProgressBar;

    /**
     * Footer row appended to the history list. Because it is the last row, onItemClick treats a
     * click on the last position as "clear all history".
     */
    private View mHistoryFooter;

    /**
     * Owns the stored history and its in-memory copy listData. onItemClick reads listData by row
     * position, so it must hold the same data the history adapter shows.
     */
    private SearchBiz mSearchBiz;

    /**
     * Switches between the loading, no-network and no-result views. Its retry click reruns
     * search() with the current mSearchText.
     */
    private HintViewManager mExceptionManager;

    /**
     * 搜索内容
     */
    private String mSearchText = "";

    /**
     * Result lists for the four m-prefixed sections. They are null until the first reply, then
     * replaced by whatever lists the reply carries, which may themselves be null.
     */
    private List<Expert> mExpertDatas;
    private List<Video> mVideoDatas;
    private List<Organization> mOrganizationDatas;
    private List<Topic> mTopicsDatas;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_search2);
        // Inflated without a parent because init attaches it with addFooterView.
        mHistoryFooter = LayoutInflater.from(this).inflate(R.layout.footer_search_history2, null, false);
    }

    @Override
    protected void findViewById() {
        ll_package = (LinearLayout) findViewById(R.id.ll_package);
        tv_package_hint = (TextView) findViewById(R.id.tv_package_hint);
        lv_package = (ExpandListView) findViewById(R.id.lv_package);
        ll_all_package = (LinearLayout) findViewById(R.id.ll_all_package);
        ll_course = (LinearLayout) findViewById(R.id.ll_course);
        tv_course_hint = (TextView) findViewById(R.id.tv_course_hint);
        lv_course = (ExpandListView) findViewById(R.id.lv_course);
        ll_all_course = (LinearLayout) findViewById(R.id.ll_all_course);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mLvHistory = (ListView) findViewById(R.id.lv_history);
        mTvNotHistory = (TextView) findViewById(R.id.tv_not_history);
        mSvResult = (ScrollView) findViewById(R.id.sv_result);
        mTvSearchResultHint = (TextView) findViewById(R.id.tv_search_result_hint);
        mLlExperts = (LinearLayout) findViewById(R.id.ll_experts);
        mTvExpertsHint = (TextView) findViewById(R.id.tv_experts_hint);
        mLvExperts = (ExpandListView) findViewById(R.id.lv_experts);
        mLlAllExperts = (LinearLayout) findViewById(R.id.ll_all_experts);
        mLlVideos = (LinearLayout) findViewById(R.id.ll_videos);
        mTvVideosHint = (TextView) findViewById(R.id.tv_videos_hint);
        mLvVideos = (ExpandListView) findViewById(R.id.lv_videos);
        mLlAllVideos = (LinearLayout) findViewById(R.id.ll_all_videos);
        mLlOrgs = (LinearLayout) findViewById(R.id.ll_orgs);
        mTvOrgsHint = (TextView) findViewById(R.id.tv_orgs_hint);
        mLvOrgs = (ExpandListView) findViewById(R.id.lv_orgs);
        mLlAllOrgs = (LinearLayout) findViewById(R.id.ll_all_orgs);
        mLlTopics = (LinearLayout) findViewById(R.id.ll_topics);
        mTvTopicsHint = (TextView) findViewById(R.id.tv_topics_hint);
        mLvTopics = (ExpandListView) findViewById(R.id.lv_topics);
        mLlAllTopics = (LinearLayout) findViewById(R.id.ll_all_topics);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mTvBack.setOnClickListener(this);
        // Only the IME search action is consumed. Blank or whitespace-only input shows a "please
        // enter search content" toast and sends nothing. Other actions return false and keep their
        // default handling.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    if (!TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
                        // The trimmed text becomes the shared query, so "  rash " is searched and
                        // saved as "rash".
                        mSearchText = mEtSearch.getText().toString().trim();
                        search();
                    } else {
                        ToastUtils.show(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
                    }
                    flag = true;
                }
                return flag;
            }
        });
        // clearFocus() makes the box unfocusable after each search. Touching it restores
        // focusability and requests focus. Returning false lets the EditText still handle the
        // touch itself, such as placing the cursor.
        mEtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEtSearch.setFocusable(true);
                mEtSearch.setFocusableInTouchMode(true);
                mEtSearch.requestFocus();
                return false;
            }
        });
        // All result lists share one item listener, and all "view all" rows share one click
        // listener. Both dispatch on the view id, so any new list or row needs a matching case
        // there.
        mLvHistory.setOnItemClickListener(this);
        mLvExperts.setOnItemClickListener(this);
        mLlAllExperts.setOnClickListener(this);
        mLvVideos.setOnItemClickListener(this);
        mLlAllVideos.setOnClickListener(this);
        mLvOrgs.setOnItemClickListener(this);
        mLlAllOrgs.setOnClickListener(this);
        mLvTopics.setOnItemClickListener(this);
        mLlAllTopics.setOnClickListener(this);
        lv_package.setOnItemClickListener(this);
        lv_course.setOnItemClickListener(this);
        ll_all_course.setOnClickListener(this);
        ll_all_package.setOnClickListener(this);
        // Retry repeats the last query exactly, because search() reuses mSearchText.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                search();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        // SearchBiz must exist before initHistoryData at the end of init, and before any click
        // that saves or reads history.
        mSearchBiz = new SearchBiz(this);

        mHistoryAdapter = new CommonAdapter<HotSearch>(this, R.layout.listitem_search_history) {
            @Override
            protected void convert(ViewHolderHelper helper, HotSearch item, int position) {
                helper.setText(R.id.tv_name, item.getContent());
            }
        };
        // The footer is added before setAdapter, since older platform versions reject footers
        // added after a ListView has its adapter.
        mLvHistory.addFooterView(mHistoryFooter);
        mLvHistory.setAdapter(mHistoryAdapter);

        mExpertAdapter = new CommonAdapter<Expert>(this, R.layout.listitem_expert) {
            @Override
            protected void convert(ViewHolderHelper helper, Expert item, int position) {
                // For picture and phone consulting, a flag of 1 gives the enabled icon and dark
                // text, and any other value gives the disabled icon and light gray text. The label
                // itself comes from getStatusText.
                helper.setText(R.id.tv_username, item.getExpertName())
                        .setText(R.id.tv_job, item.getPosition())
                        .setText(R.id.tv_info, item.getHospital() + " " + item.getDepartment())
                        .setImageResource(R.id.iv_teletext_icon, (1 == item.getPicConsult()) ? R.mipmap.ic_pic_consult_enable : R.mipmap.ic_pic_consult_disabled)
                        .setTextColor(R.id.tv_teletext_status, (1 == item.getPicConsult()) ? getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_teletext_status, getStatusText(item.getPicConsult()))
                        .setImageResource(R.id.iv_phone_icon, (1 == item.getPhoneConsult()) ? R.mipmap.ic_phone_consult_enable : R.mipmap.ic_phone_consult_disabled)
                        .setTextColor(R.id.tv_phone_status, (1 == item.getPhoneConsult()) ? getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999))
                        .setText(R.id.tv_phone_status, getStatusText(item.getPhoneConsult()))
                        .loadImage(R.id.iv_avatar, item.getIcon(), R.mipmap.default_person_icon);

                // The sign line is cleared and hidden when empty, so a recycled row does not keep
                // the previous expert's text.
                if (!TextUtils.isEmpty(item.getSign())) {
                    helper
                            .setText(R.id.tv_good_at, item.getSign())
                            .setVisibility(R.id.tv_good_at, View.VISIBLE);
                } else {
                    helper
                            .setText(R.id.tv_good_at, "")
                            .setVisibility(R.id.tv_good_at, View.GONE);
                }

                // Only the first address decides in-person status. A negative bookStatus shows
                // "休息" (resting), zero shows "约满" (fully booked), and a positive value shows the
                // formatted book time plus "可约" (bookable). Having no address at all is treated
                // like resting.
                if (null != item.getAddresseList()  && item.getAddresseList().size() > 0) {
                    Address address = item.getAddresseList().get(0);
                    if (address.getBookStatus() < 0) {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                                .setText(R.id.tv_meet_status, "休息")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                    } else if (address.getBookStatus() == 0) {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                                .setText(R.id.tv_meet_status, "约满")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                    } else {
                        helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_enable)
                                .setText(R.id.tv_meet_status, AddressManager.getBookTimeText(address.getBookTime()) + " 可约")
                                .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_333333));
                    }
                } else {
                    helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                            .setText(R.id.tv_meet_status, "休息")
                            .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
                }

                // Shows at most two activity tags. Tag 2 is hidden first, so an expert with a
                // single activity does not show a second tag left over from a recycled row. With
                // three activities, only the first two appear.
                if (null != item.getActivitys() && item.getActivitys().size() > 0) {
                    helper.setVisibility(R.id.tv_activity_tag2, View.GONE);
                    for (int i = 0; i < item.getActivitys().size() && i < 2; i++) {
                        switch (i) {
                            case 0:
                                helper.setText(R.id.tv_activity_tag1, item.getActivitys().get(i)).setVisibility(R.id.tv_activity_tag1, View.VISIBLE);
                                break;
                            case 1:
                                helper.setText(R.id.tv_activity_tag2, item.getActivitys().get(i)).setVisibility(R.id.tv_activity_tag2, View.VISIBLE);
                                break;
                        }
                    }
                } else {
                    helper.setVisibility(R.id.tv_activity_tag1, View.GONE)
                            .setVisibility(R.id.tv_activity_tag2, View.GONE);
                }
            }
        };
        mLvExperts.setAdapter(mExpertAdapter);

        // Video rows show title, play count, like count and cover image. A null item leaves the
        // row untouched.
        mWeCourseAdapter = new CommonAdapter<Video>(this, R.layout.listitem_video) {
            @Override
            protected void convert(ViewHolderHelper helper, Video item, int position) {
                if (null != item) {
                    helper.setText(R.id.tv_title, item.getTitle())
                            .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getPlayNum()))
                            .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getPraiseNum()))
                            .loadImage(R.id.iv_image, item.getImage());
                }
            }
        };
        mLvVideos.setAdapter(mWeCourseAdapter);

        // Organization rows show the distance string exactly as the server sends it, with a
        // default image while the logo loads.
        mOrganizationAdapter = new CommonAdapter<Organization>(this, R.layout.listitem_organization) {
            @Override
            protected void convert(ViewHolderHelper helper, Organization item, int position) {
                helper.setText(R.id.tv_organization_name, item.getOrganizationName())
                        .setText(R.id.tv_organization_address, item.getAddress())
                        .setText(R.id.tv_doctor_num, TypeTransformUtil.parseInt2String(item.getDoctorNum()))
                        .setText(R.id.tv_distance, item.getDistance())
                        .loadImage(R.id.iv_image, item.getImage(), R.drawable.app_default_img);
            }
        };
        mLvOrgs.setAdapter(mOrganizationAdapter);

        // Free courses hide the second price and show "免费" (free) in blue. Paid courses show the
        // current price in red, and pass the original price to setTextByFlag in the second tips
        // view.
        adapter_course = new CommonAdapter<Auditorium2>(this, R.layout.listitem_course_type) {
            @Override
            protected void convert(ViewHolderHelper helper, Auditorium2 item, int position) {
                helper.setText(R.id.tv_title, item.getCourseTitle());
                helper.setText(R.id.tv_username, item.getExpertName());
                helper.setText(R.id.tv_job, item.getPosition());
                helper.setText(R.id.tv_hospital, item.getHospital());
                if (item.isFree()) {
                    helper.setVisibility(R.id.tv_second_tips, View.GONE);
                    helper.setText(R.id.tv_tips, "免费");
                    helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.blue_39e296));
                } else {
                    helper.setText(R.id.tv_tips, "￥" + item.getCurrPrice());
                    helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.red_da6c4e));
                    helper.setTextByFlag(R.id.tv_second_tips, "￥" + item.getOrigPrice());
                    helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
                }
                // Counts above 10000 are shown as whole ten-thousands by integer division with the
                // unit "万". For example, 25000 becomes "2万人观看" and 9999 stays "9999人观看".
                helper.setText(R.id.tv_viewcount, (item.getWatchNum() > 10000 ? item.getWatchNum() / 10000 + "万" : String.valueOf(item.getWatchNum())) + "人观看");
                helper.loadImage(R.id.iv_image, item.getCourseIcon());
            }
        };
        lv_course.setAdapter(adapter_course);
        // Packages reuse the course row layout but are always shown in the paid style, with
        // current and original price.
        adapter_package = new CommonAdapter<CourseCollection2>(this, R.layout.listitem_course_type) {
            @Override
            protected void convert(ViewHolderHelper helper, CourseCollection2 item, int position) {
                helper.setText(R.id.tv_title, item.getPackageName());
                helper.setText(R.id.tv_tips, "￥" + item.getPrice());
                helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.red_da6c4e));
                helper.setTextByFlag(R.id.tv_second_tips, "￥" + item.getOrigPrice());
                helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
                // Same watch-count rule as the course list. For example, 34000 is shown as "3万人观看".
                helper.setText(R.id.tv_viewcount, (item.getWatchNum() > 10000 ? item.getWatchNum() / 10000 + "万" : String.valueOf(item.getWatchNum())) + "人观看");
                helper.loadImage(R.id.iv_image, item.getImageUrl());
            }
        };
        lv_package.setAdapter(adapter_package);

        mTopicAdapter = new CommonAdapter<Topic>(this, R.layout.item_topic_main) {
            @Override
            protected void convert(ViewHolderHelper helper, Topic item, int position) {
                // Sizes the topic image container from the screen width and a fixed ratio before
                // the images load.
                ImageUtils.setImageViewScale(helper.getView(R.id.fl_icon_content), Env.screenWidth, 1.7857143f);
                helper
                        .loadImage(R.id.iv_icon, item.getImage())
                        .loadImage(R.id.iv_expert_icon, item.getExpertImage(), R.mipmap.default_person_icon)
                        .setText(R.id.tv_name, item.getTitle())
                        .setText(R.id.tv_expert_name, item.getExpertName())
                        .setText(R.id.tv_expert_type, item.getDepartment())
                        .setText(R.id.tv_expert_grade, item.getPosition());
            }
        };
        mLvTopics.setAdapter(mTopicAdapter);

        // Runs last, after the history footer and adapter are in place, so the first history list
        // can be shown.
        initHistoryData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the list's id. In each case, position indexes the list kept from the
        // latest reply, or the history data for lv_history.
        switch (parent.getId()) {
            case R.id.lv_course:
                Bundle bundle_course = new Bundle();
                // The course case checks that the list is non-empty before reading it. It passes
                // id, url and title to the course detail screen.
                if (list_course != null && list_course.size() > 0) {
                    bundle_course.putInt("id", list_course.get(position).getCourseId());
                    bundle_course.putString("url", list_course.get(position).getCourseUrl());
                    bundle_course.putString("title", list_course.get(position).getCourseTitle());
                    IntentUtils.startActivity(this, CourseDetailsActivity.class, bundle_course);
                }
                break;
            case R.id.lv_history:
                // Hides the keyboard before either opening the confirm dialog or starting a
                // search.
                clearFocus();
                // getCount includes the footer, so the footer sits at count − 1. For example, with
                // 3 entries the count is 4, and position 3 asks to delete all history. Confirming
                // clears storage and reloads, which switches to the "no history" text.
                if (position == mLvHistory.getCount() - 1 ) {
                    AppDialogBuilder.showConfirmDialog2(this, null, "确定要删除全部历史搜索内容？", getString(R.string.cancle), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSearchBiz.clear();
                            initHistoryData();
                        }
                    });
                } else {
                    // Any other row maps to the same index in listData. Its content becomes the
                    // query, and search() writes it back into the box.
                    HotSearch history = mSearchBiz.listData.get(position);
                    mSearchText = history.getContent();
                    search();
                }
                break;
            case R.id.lv_experts:
                // isExpert chooses between ExpertDetailActivity and NonExpertDetailActivity. Both
                // receive only the expert id.
                Expert expert = mExpertDatas.get(position);
                Bundle expertBundle = new Bundle();
                expertBundle.putInt("id", expert.getExpertId());
                IntentUtils.startActivity(this, expert.isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class, expertBundle);
                break;

            case R.id.lv_orgs:
                Organization organization = mOrganizationDatas.get(position);
                Bundle orgBundle = new Bundle();
                orgBundle.putInt("id", organization.getOrganizationId());
                IntentUtils.startActivity(this, OrganizationActivity.class, orgBundle);
                break;

            // Packages open CourseCollectionH5activity with the package id and url.
            case R.id.lv_package:
                Bundle bundle_package = new Bundle();
                bundle_package.putInt("id", list_package.get(position).getPackageId());
                bundle_package.putString("url", list_package.get(position).getPackageUrl());
                IntentUtils.startActivity(this, CourseCollectionH5activity.class, bundle_package);
                break;

            // Videos and topics both pass their id and title to their own detail screens.
            case R.id.lv_videos:
                Video video = mVideoDatas.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", video.getVideoId());
                bundle.putString("title", video.getTitle());
                IntentUtils.startActivity(this, WeCourseDetailActivity.class, bundle);
                break;

            case R.id.lv_topics:
                Topic topic = mTopicsDatas.get(position);
                Bundle topicBundle = new Bundle();
                topicBundle.putInt("id", topic.getTopicId());
                topicBundle.putString("title", topic.getTitle());
                IntentUtils.startActivity(this, TopicDetailsActivity.class, topicBundle);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each "view all" row opens SearchResultListActivity with the current keyword, a fresh
        // empty model of that section's type, and the section's type constant under
        // Constant.TYPE_SEARCH_LISTT.
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;

            case R.id.ll_all_experts:
                Bundle bb = new Bundle();
                bb.putString("keyword", mSearchText);
                bb.putSerializable("model", new Expert());
                bb.putSerializable(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_EXPERT);
                IntentUtils.startActivity(this, SearchResultListActivity.class, bb);
                break;

            case R.id.ll_all_orgs:
                Bundle bundleOrg = new Bundle();
                bundleOrg.putString("keyword", mSearchText);
                bundleOrg.putSerializable("model", new Organization());
                bundleOrg.putSerializable(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_ORGANIZATION);
                IntentUtils.startActivity(this, SearchResultListActivity.class, bundleOrg);
                break;

            case R.id.ll_all_course:
                Bundle bundleCourse = new Bundle();
                bundleCourse.putString("keyword", mSearchText);
                bundleCourse.putSerializable("model", new Auditorium2());
                bundleCourse.putSerializable(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_COURSE);
                IntentUtils.startActivity(this, SearchResultListActivity.class, bundleCourse);
                break;

            case R.id.ll_all_package:
                Bundle bundlePackage = new Bundle();
                bundlePackage.putString("keyword", mSearchText);
                bundlePackage.putSerializable("model", new CourseCollection2());
                bundlePackage.putSerializable(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_PACKAGE);
                IntentUtils.startActivity(this, SearchResultListActivity.class, bundlePackage);
                break;

            case R.id.ll_all_videos:
                Bundle bundle = new Bundle();
                bundle.putString("keyword", mSearchText);
                bundle.putSerializable("model", new Video());
                bundle.putSerializable(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_VIDEO);
                IntentUtils.startActivity(this, SearchResultListActivity.class, bundle);
                break;

            case R.id.ll_all_topics:
                Bundle topicBundle = new Bundle();
                topicBundle.putString("keyword", mSearchText);
                topicBundle.putSerializable("model", new Topic());
                topicBundle.putSerializable(Constant.TYPE_SEARCH_LISTT, Constant.TYPE_SEARCH_LIST_TOPIC);
                IntentUtils.startActivity(this, SearchResultListActivity.class, topicBundle);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired in the matching lifecycle callbacks, so
        // analytics can track the time this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化历史搜索记录数据
     */
    private void initHistoryData() {
        // Reloads listData from storage each time, after startup and after clearing. The adapter
        // is only given data when there is at least one entry. Otherwise the list is hidden and
        // the "no history" text is shown.
        mSearchBiz.listData = mSearchBiz.getHistoryList();
        if (null != mSearchBiz.listData && mSearchBiz.listData.size() > 0) {
            mHistoryAdapter.setDatas(mSearchBiz.listData);
            mLvHistory.setVisibility(View.VISIBLE);
            mTvNotHistory.setVisibility(View.GONE);
        } else {
            mLvHistory.setVisibility(View.GONE);
            mTvNotHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏软键盘，清除编辑框焦点
     */
    private void clearFocus() {
        // Hides the keyboard and drops focus. setFocusable(false) keeps the box from taking focus
        // again until the touch listener restores it.
        SoftKeyboardUtils.hideSoftKeyboard(this, mEtSearch);
        mEtSearch.clearFocus();
        mEtSearch.setFocusable(false);
    }

    /**
     * 搜索
     */
    private void search() {
        // Writing mSearchText into the box is what shows a query picked from history. The text is
        // saved to history before the request is sent, so a query is recorded even if the request
        // later fails.
        mEtSearch.setText(mSearchText);
        clearFocus();
        mSearchBiz.save(mEtSearch.getText().toString().trim());
        mLvHistory.setVisibility(View.GONE);
        mTvNotHistory.setVisibility(View.GONE);
        // Shows the loading view in place of the history while the request is in flight.
        mExceptionManager.showFirstLoadingList();
        loadData();
    }

    /**
     * 加载搜索数据
     */
    private void loadData() {
        // searchText is always sent. lat and lng are added only when LocationService.result exists
        // and reports a successful status, so without a location fix the search runs without
        // coordinates.
        RequestParams params = new RequestParams();
        params.put("searchText", mSearchText);
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }
        AsyncDownloadUtils.getJsonByPost(UserInterface.SEARCH, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Any exception thrown while parsing or binding is printed and ends the callback.
                // On that path showOrHideExceptionView is not reached.
                try {
                    displayData(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // -1 is never 1, so a failed request always leads to the no-network view.
                showOrHideExceptionView(-1);
            }
        });
    }

    /**
     * 展示数据
     *
     * @param json
     */
    private void displayData(String json) {
        // These start as empty lists, so they are non-null if the reply's status is not 1 and the
        // reply's lists are never copied in.
        if (null == mExpertDatas) {
            mExpertDatas = new ArrayList<>();
        }

        if (null == mVideoDatas) {
            mVideoDatas = new ArrayList<>();
        }

        if (null == mOrganizationDatas) {
            mOrganizationDatas = new ArrayList<>();
        }

        if (null == mTopicsDatas) {
            mTopicsDatas = new ArrayList<>();
        }

        // The same JSON is read twice. BaseStatu supplies status and message for the token check
        // and the final view choice, and Json4Object supplies the typed SearchList.
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        Json4Object<SearchList> json4Object = Json4Object.fromJson(json, SearchList.class);

        // Status 1 fills the sections. For any other status, EnvUtil.tokenError decides whether to
        // return early. If it returns false, control falls through to showOrHideExceptionView with
        // that status.
        if (json4Object.getStatus() == 1) {

            SearchList searchList = json4Object.getData();



            if (null != searchList) {

                // Section visibility and hint texts follow these server counts, not the sizes of
                // the lists that come with them.
                int expertNum = searchList.getExpertNum();
                int organizationNum = searchList.getOrganizationNum();
                int courseNum = searchList.getCourseNum();

                int package_student_num = searchList.getPackageNum();

                int videoNum = searchList.getWeCourseNum();
                int topicNum = searchList.getTopicNum();
                String resultText = "为您搜索到";
                mExpertDatas = searchList.getExpertList();
                mVideoDatas = searchList.getVideoList();
                mOrganizationDatas = searchList.getOrganizationList();
                mTopicsDatas = searchList.getTopicList();
                list_course = searchList.getCourseList();
                list_package = searchList.getPackageList();

                if (expertNum > 0) {
                    resultText += expertNum + "位专家、";
                    mLlExperts.setVisibility(View.VISIBLE);
                    mTvExpertsHint.setText(getString(R.string.search_list_expert_marks, expertNum));
                    mExpertAdapter.setDatas(mExpertDatas);
                    // The "view all" row appears only when the count exceeds the 3 rows previewed
                    // here. For example, 4 experts shows it and 3 hides it.
                    if (3 < expertNum) {
                        mLlAllExperts.setVisibility(View.VISIBLE);
                    } else {
                        mLlAllExperts.setVisibility(View.GONE);
                    }
                } else {
                    mLlExperts.setVisibility(View.GONE);
                }

                // Organizations follow the expert pattern: the unit "个机构", their own hint string
                // and the same threshold of 3.
                if (organizationNum > 0) {
                    resultText += organizationNum + "个机构、";
                    mLlOrgs.setVisibility(View.VISIBLE);
                    mTvOrgsHint.setText(getString(R.string.search_list_organization_marks, organizationNum));
                    mOrganizationAdapter.setDatas(mOrganizationDatas);
                    if (3 < organizationNum) {
                        mLlAllOrgs.setVisibility(View.VISIBLE);
                    } else {
                        mLlAllOrgs.setVisibility(View.GONE);
                    }
                } else {
                    mLlOrgs.setVisibility(View.GONE);
                }

                // Courses use list_course with adapter_course. onItemClick then reads list_course
                // by position.
                if (courseNum > 0) {
                    resultText += courseNum + "个课程、";
                    ll_course.setVisibility(View.VISIBLE);
                    tv_course_hint.setText(getString(R.string.search_list_course_marks, courseNum));
                    adapter_course.setDatas(list_course);
                    if (3 < courseNum) {
                        ll_all_course.setVisibility(View.VISIBLE);
                    } else {
                        ll_all_course.setVisibility(View.GONE);
                    }
                } else {
                    ll_course.setVisibility(View.GONE);
                }

                // Despite its name, package_student_num is the package count from getPackageNum.
                // It drives the package section the same way.
                if (package_student_num > 0) {
                    resultText += package_student_num + "个系列、";
                    ll_package.setVisibility(View.VISIBLE);
                    tv_package_hint.setText(getString(R.string.search_list_package_marks, package_student_num));
                    adapter_package.setDatas(list_package);
                    if (3 < package_student_num) {
                        ll_all_package.setVisibility(View.VISIBLE);
                    } else {
                        ll_all_package.setVisibility(View.GONE);
                    }
                } else {
                    ll_package.setVisibility(View.GONE);
                }

                // Videos are counted by getWeCourseNum and shown from getVideoList.
                if (videoNum > 0) {
                    resultText += videoNum + "个微课、";
                    mLlVideos.setVisibility(View.VISIBLE);
                    mTvVideosHint.setText(getString(R.string.search_list_video_marks, videoNum));
                    mWeCourseAdapter.setDatas(mVideoDatas);
                    if (3 < videoNum) {
                        mLlAllVideos.setVisibility(View.VISIBLE);
                    } else {
                        mLlAllVideos.setVisibility(View.GONE);
                    }
                } else {
                    mLlVideos.setVisibility(View.GONE);
                }

                // Topics are the last section. The summary's final unit is therefore "个话题、"
                // whenever topics exist.
                if (topicNum > 0) {
                    resultText += topicNum + "个话题、";
                    mLlTopics.setVisibility(View.VISIBLE);
                    mTvTopicsHint.setText(getString(R.string.search_list_topic_marks, topicNum));
                    mTopicAdapter.setDatas(mTopicsDatas);
                    if (3 < topicNum) {
                        mLlAllTopics.setVisibility(View.VISIBLE);
                    } else {
                        mLlAllTopics.setVisibility(View.GONE);
                    }
                } else {
                    mLlTopics.setVisibility(View.GONE);
                }

                // When every count is zero, "为您搜索到" loses its last character and becomes "为您搜索。".
                // In that case showOrHideExceptionView hides the results and shows the no-result
                // view anyway.
                resultText = resultText.substring(0, resultText.length() - 1) + "。";
                mTvSearchResultHint.setText(resultText);

            } else {// 搜索列表为空
                // A status of 1 with no data shows the server's message through the application
                // context.
                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
            }

        } else if (EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {
            return;
        }

        // Reached for status 1, and for other statuses that tokenError did not handle. In both
        // cases the final view is chosen from the BaseStatu status.
        showOrHideExceptionView(baseStatu.getStatus());
    }

    /**
     * 显示或隐藏异常提示批面
     *
     * @param status
     */
    private void showOrHideExceptionView(int status) {
        // Every call ends the loading state first, whatever view follows.
        mProgressBar.setVisibility(View.GONE);
        // A non-1 status, or all four lists being null, shows the no-network view. Otherwise at
        // least one non-empty list, courses and packages included, shows the results, and all empty
        // lists show the no-result view.
        if ((null == mExpertDatas && null == mVideoDatas && null == mOrganizationDatas && null == mTopicsDatas) || 1 != status) {
            mSvResult.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mExpertDatas.size() > 0 || mVideoDatas.size() > 0 || mOrganizationDatas.size() > 0 || mTopicsDatas.size() > 0
                || (null != list_course && list_course.size() > 0) || (null != list_package && list_package.size() > 0)) {
            mExceptionManager.hide();
            mSvResult.setVisibility(View.VISIBLE);
        } else {
            mSvResult.setVisibility(View.GONE);
            mExceptionManager.showNoSearchResult();
        }
    }

    /**
     * 获取专家状态显示文本
     *
     * @param status
     * @return
     */
    private String getStatusText(int status) {
        // Maps a consult flag to its label: 0 gives "未开放" (not opened), 1 gives "开通" (open) and 2
        // gives "关闭" (closed). Any other value, such as 5, keeps the initial "未开放".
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
}
