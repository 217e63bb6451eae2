/*
 * Shows a paged list of search results for one keyword, where the kind of row comes from a
 * serializable sample model passed in the launching intent's extras. init reads the keyword, model
 * and type code, picks a title and row layout from the model's runtime class, installs a
 * CommonAdapter that hands each row to setData, and starts the first load. loadData builds the
 * request (keyword, type code, and coordinates when LocationService has a good fix) and asks for
 * one page. On success displayData parses the "list" array into the model's class and updates the
 * paging state, then showOrHideExceptionView chooses between the list, a no-data hint and a
 * no-network hint. Row taps open a detail screen chosen by the integer type code, so the type code
 * and the model class have to describe the same kind of result.
 */
package com.obnelia.yuerdashi.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.AddressManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.model2.Auditorium2;
import com.obnelia.yuerdashi.model2.CourseCollection2;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.Organization;
import com.obnelia.yuerdashi.model2.Topic;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.topic.TopicDetailsActivity;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wecourse.CourseCollectionActivity;
import com.obnelia.yuerdashi.wecourse.CourseCollectionH5activity;
import com.obnelia.yuerdashi.wecourse.CourseDetailsActivity;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchResultListActivity<T> extends BaseAppCompatActivity {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mListView;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    /**
     * Stays null until the first successful response reaches displayData; showOrHideExceptionView
     * reads null as a network failure and an empty list as no results.
     */
    private List<T> mDatas;
    private String mSearchText;
    /**
     * Sample instance whose runtime class picks the title, the row layout and the class the JSON
     * list is parsed into; displayData calls getClass on it, so it must be non-null by then.
     */
    private T mModel;
    private CommonAdapter<T> mAdapter;
    /**
     * Sent to the server as the "type" parameter and compared against the Constant search types on
     * row taps; it is -1 when the extra is absent, and then no tap branch matches.
     */
    private int mType;

    /**
     * Zero-based index of the last page loaded, taken from the server reply. totalPage starts at 1
     * so that 0 >= 1 - 1 holds, and load-more does nothing until a reply reports more pages.
     */
    private int pageNo = 0;
    private int totalPage = 1;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // mListener is a field initializer, so it already exists when this runs; pull-down and
        // pull-up both go through loadData.
        mListView.setPullAndRefreshListViewListener(mListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows come before the data rows in the adapter positions. With one header,
                // tapping the first result gives i = 1 and position 0, while tapping the header
                // gives -1 and is ignored.
                int position = i - mListView.getHeaderViewsCount();
                if (position >= 0) {
                    Bundle bundle = new Bundle();
                    T data = mDatas.get(position);
                    if (mType == Constant.TYPE_SEARCH_LIST_EXPERT) {
                        bundle.putInt("id", ((Expert) data).getExpertId());
                        // Both branches pass the same expert id; isExpert alone decides which
                        // detail screen opens.
                        IntentUtils.startActivity(SearchResultListActivity.this,
                                ((Expert) data).isExpert() ? ExpertDetailActivity.class : NonExpertDetailActivity.class,
                                bundle);
                    } else if (mType == Constant.TYPE_SEARCH_LIST_VIDEO) {
                        bundle.putInt("id", ((Video) data).getVideoId());
                        bundle.putString("title", ((Video) data).getTitle());
                        IntentUtils.startActivity(SearchResultListActivity.this, WeCourseDetailActivity.class, bundle);
                    } else if (mType == Constant.TYPE_SEARCH_LIST_ORGANIZATION) {
                        bundle.putInt("id", ((Organization) data).getOrganizationId());
                        IntentUtils.startActivity(SearchResultListActivity.this, OrganizationActivity.class, bundle);
                    } else if (mType == Constant.TYPE_SEARCH_LIST_TOPIC) {
                        Topic topic = (Topic) data;
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("id", topic.getTopicId());
                        bundle2.putString("title", topic.getTitle());
                        IntentUtils.startActivity(SearchResultListActivity.this, TopicDetailsActivity.class, bundle2);
                    } else if (mType == Constant.TYPE_SEARCH_LIST_COURSE) {
                        Auditorium2 topic = (Auditorium2) data;
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("id", topic.getCourseId());
                        bundle2.putString("url", topic.getCourseUrl());
                        bundle2.putString("title", topic.getCourseTitle());
                        IntentUtils.startActivity(SearchResultListActivity.this, CourseDetailsActivity.class, bundle2);
                    } else if (mType == Constant.TYPE_SEARCH_LIST_PACKAGE) {
                        CourseCollection2 topic = (CourseCollection2) data;
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("id", topic.getPackageId());
                        bundle2.putString("url", topic.getPackageUrl());
                        IntentUtils.startActivity(SearchResultListActivity.this, CourseCollectionH5activity.class, bundle2);
                    }
                }
            }
        });

        // The retry action on the hint view restarts from page 0 and shows the loading hint again.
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
        // Assumes the intent carries extras; the keyword, the model and the type code are all read
        // from them.
        Bundle bundle = getIntent().getExtras();
        mSearchText = bundle.getString("keyword");
        // Unchecked cast: whatever was serialized under "model" becomes the row type for this
        // screen.
        mModel = (T) bundle.getSerializable("model");
        mType = bundle.getInt(Constant.TYPE_SEARCH_LISTT, -1);

        int itemLayoutId;
        // The final else also catches CourseCollection2 and any other class, including a null
        // model.
        if (mModel instanceof Expert) {
            mTvTitle.setText("相关专家");
            itemLayoutId = R.layout.listitem_expert;
        } else if (mModel instanceof Video) {
            mTvTitle.setText("相关微课");
            itemLayoutId = R.layout.listitem_video;
        } else if (mModel instanceof Organization) {
            mTvTitle.setText("相关机构");
            itemLayoutId = R.layout.listitem_organization;
        } else if (mModel instanceof Topic) {
            mTvTitle.setText("相关话题");
            itemLayoutId = R.layout.item_topic_main;
        } else if (mModel instanceof Auditorium2) {
            mTvTitle.setText("相关课程");
            itemLayoutId = R.layout.listitem_course_type;
        } else {
            mTvTitle.setText("相关系列");
            itemLayoutId = R.layout.listitem_course_type;
        }
        // Each row is bound by setData, which branches on the item's own class and not on mType.
        mAdapter = new CommonAdapter<T>(this, itemLayoutId) {
            @Override
            protected void convert(ViewHolderHelper helper, T item, int position) {
                setData(helper, item);
            }
        };
        mListView.setAdapter(mAdapter);
        // Loads page 0 as soon as the adapter is attached, so the list starts with the loading
        // hint.
        refreshData();
    }

    /**
     * Fills one recycled row view. Because rows are reused, every branch that hides a view in one
     * case also sets it visible in the other. Expert, Video, Organization and Topic form one
     * if-else chain, while CourseCollection2 and Auditorium2 are each tested on their own
     * afterwards.
     */
    private void setData(ViewHolderHelper helper, T t) {
        if (t instanceof Expert) {
            Expert model = (Expert) t;
            helper.setText(R.id.tv_username, model.getExpertName())
                    .setText(R.id.tv_job, model.getPosition())
                    .setText(R.id.tv_info, model.getHospital() + " " + model.getDepartment())
                    .setImageResource(R.id.iv_teletext_icon, (1 == model.getPicConsult() ? R.mipmap.ic_pic_consult_enable : R.mipmap.ic_pic_consult_disabled))
                    .setTextColor(R.id.tv_teletext_status, (1 == model.getPicConsult() ? getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999)))
                    .setText(R.id.tv_teletext_status, getStatusText(model.getPicConsult()))
                    .setImageResource(R.id.iv_phone_icon, (1 == model.getPhoneConsult() ? R.mipmap.ic_phone_consult_enable : R.mipmap.ic_phone_consult_disabled))
                    .setTextColor(R.id.tv_phone_status, (1 == model.getPhoneConsult() ? getResources().getColor(R.color.gray_333333) : getResources().getColor(R.color.gray_999999)))
                    .setText(R.id.tv_phone_status, getStatusText(model.getPhoneConsult()))
                    .loadImage(R.id.iv_avatar, model.getIcon(), R.mipmap.default_person_icon);

            // TextUtils.isEmpty is true for both null and "", so the signature line collapses in
            // either case.
            if (!TextUtils.isEmpty(model.getSign())) {
                helper.setText(R.id.tv_good_at, model.getSign()).setVisibility(R.id.tv_good_at, View.VISIBLE);
            } else {
                helper.setText(R.id.tv_good_at, "").setVisibility(R.id.tv_good_at, View.GONE);
            }

            // Only the first address decides the meet status: bookStatus below 0 and exactly 0
            // give two different disabled labels, and anything above 0 shows the enabled icon with
            // the book-time text.
            if (model.getAddresseList() != null && model.getAddresseList().size() > 0) {
                Address address = model.getAddresseList().get(0);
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
                // With no address list, or an empty one, the row shows the same disabled label as
                // a negative bookStatus.
                helper.setImageResource(R.id.iv_meet_icon, R.mipmap.ic_meet_consult_disabled)
                        .setText(R.id.tv_meet_status, "休息")
                        .setTextColor(R.id.tv_meet_status, getResources().getColor(R.color.gray_999999));
            }

            // At most two activity tags are shown. tag2 is hidden first, so an expert with one
            // activity leaves no stale tag from a recycled row; with three activities, only
            // indexes 0 and 1 are shown.
            if (model.getActivitys() != null && model.getActivitys().size() > 0) {
                helper.setVisibility(R.id.tv_activity_tag2, View.GONE);
                for (int i = 0; i < model.getActivitys().size(); i++) {
                    if (i < 2) {
                        switch (i) {
                            case 0: {
                                helper.setText(R.id.tv_activity_tag1, model.getActivitys().get(i)).setVisibility(R.id.tv_activity_tag1, View.VISIBLE);
                                break;
                            }
                            case 1: {
                                helper.setText(R.id.tv_activity_tag2, model.getActivitys().get(i)).setVisibility(R.id.tv_activity_tag2, View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            } else {
                // With no activities, both tag views are hidden.
                helper.setVisibility(R.id.tv_activity_tag1, View.GONE).setVisibility(R.id.tv_activity_tag2, View.GONE);
            }
        } else if (t instanceof Video) {
            Video model = (Video) t;
            helper.setText(R.id.tv_title, model.getTitle())
                    .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(model.getPlayNum()))
                    .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(model.getPraiseNum()))
                    .loadImage(R.id.iv_image, model.getImage());
        } else if (t instanceof Organization) {
            Organization model = (Organization) t;
            helper.setText(R.id.tv_organization_name, model.getOrganizationName())
                    .setText(R.id.tv_organization_address, model.getAddress())
                    .setText(R.id.tv_doctor_num, TypeTransformUtil.parseInt2String(model.getDoctorNum()))
                    .setText(R.id.tv_distance, model.getDistance())
                    .loadImage(R.id.iv_image, model.getImage());
        } else if (t instanceof Topic) {
            Topic model = (Topic) t;
            // The icon container's size is set from the screen width and a fixed factor, so every
            // topic row has the same image shape.
            ImageUtils.setImageViewScale(helper.getView(R.id.fl_icon_content), Env.screenWidth, 1.7857143f);
            helper.loadImage(R.id.iv_icon, model.getImage())
                    .loadImage(R.id.iv_expert_icon, model.getExpertImage(), R.mipmap.default_person_icon)
                    .setText(R.id.tv_name, model.getTitle())
                    .setText(R.id.tv_expert_name, model.getExpertName())
                    .setText(R.id.tv_expert_type, model.getDepartment())
                    .setText(R.id.tv_expert_grade, model.getPosition());
        }
        // Packages always show the current price in red and the original price in the second tip.
        if (t instanceof CourseCollection2) {
            CourseCollection2 model = (CourseCollection2) t;
            helper.setText(R.id.tv_title, model.getPackageTitle());
            helper.setText(R.id.tv_tips, "￥" + model.getCurrPrice());
            helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.red_da6c4e));
            helper.setTextByFlag(R.id.tv_second_tips, "￥" + model.getOrigPrice());
            helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
            // Counts above 10000 are shown in units of ten thousand using integer division. For
            // example, 25000 gives 25000 / 10000 = 2, so the text is "2万", while exactly 10000 is
            // printed in full.
            helper.setText(R.id.tv_viewcount, (model.getWatchNum() > 10000 ? model.getWatchNum() / 10000 + "万" : "" + model.getWatchNum()) + "人观看");
            helper.loadImage(R.id.iv_image, model.getPackageIcon());
        }
        if (t instanceof Auditorium2) {
            Auditorium2 model = (Auditorium2) t;
            helper.setText(R.id.tv_title, model.getCourseTitle());
            helper.setText(R.id.tv_username, model.getExpertName());
            helper.setText(R.id.tv_job, model.getPosition());
            helper.setText(R.id.tv_hospital, model.getHospital());
            // Free courses hide the second price and show the free label in blue. The paid branch
            // has to make tv_second_tips visible again, because this row may have been hidden when
            // it was used for a free course.
            if (model.isFree()) {
                helper.setVisibility(R.id.tv_second_tips, View.GONE);
                helper.setText(R.id.tv_tips, "免费");
                helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.blue_39e296));
            } else {
                helper.setText(R.id.tv_tips, "￥" + model.getCurrPrice());
                helper.setTextColor(R.id.tv_tips, getResources().getColor(R.color.red_da6c4e));
                helper.setTextByFlag(R.id.tv_second_tips, "￥" + model.getOrigPrice());
                helper.setVisibility(R.id.tv_second_tips, View.VISIBLE);
            }
            helper.setText(R.id.tv_viewcount, (model.getWatchNum() > 10000 ? model.getWatchNum() / 10000 + "万" : "" + model.getWatchNum()) + "人观看");
            helper.loadImage(R.id.iv_image, model.getCourseIcon());
        }

    }

    /**
     * Used by init and by the retry action: it shows the first-load hint and then fetches page 0.
     */
    private void refreshData() {
        mExceptionManager.showFirstLoadingList();
        loadData(false);
    }


    /**
     * Pull-down reloads page 0 and replaces the list; pull-up asks for the page after pageNo and
     * appends it.
     */
    PullToRefreshListView.PullAndRefreshListViewListener mListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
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
     * Works out the page index, builds the request and sends it; the results arrive in the handler
     * callbacks.
     */
    private void loadData(final boolean isLoadMore) {
        int page = 0;
        if (isLoadMore) {
            // Example: with pageNo 2 and totalPage 3, 2 >= 3 - 1, so no request is sent because
            // the last page is already loaded.
            if (pageNo >= totalPage - 1) return;
            page = pageNo + 1;
        } else {
            page = 0;
            // A refresh turns load-more back on, since displayData turns it off once the last page
            // has been reached.
            mListView.setPullLoadEnable(true);
        }

        //参数
        RequestParams params = new RequestParams();
        params.put("searchText", mSearchText);
        params.put("type", mType);

        // Coordinates are added only when the static location result exists and reports success;
        // otherwise the search is sent without a position.
        if (LocationService.result != null && LocationService.result.getStatus()) {
            params.put("lat", String.valueOf(LocationService.result.getLatitude()));
            params.put("lng", String.valueOf(LocationService.result.getLngitude()));
        }


        //响应处理
        StringHttpResponseHandler responseHandler = new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The data is merged before stopping the list animations and before the hint view
                // is chosen, so showOrHideExceptionView sees the updated list.
                displayData(isLoadMore, responseString, mModel);
                mListView.stopRefresh(false);
                mListView.stopLoadMore();

                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {

                mListView.stopRefresh(false);
                mListView.stopLoadMore();
                showOrHideExceptionView();
            }
        };

        //请求
        int finalPage = page;
        // Sends the request through RequestBiz's paging helper with the page index and the search
        // parameters.
        RequestBiz.getPagingData(UserInterface.SEARCH_LIST, finalPage, params, responseHandler);
    }

    private void displayData(boolean isLoadMore, String response, T t) {
        // Created on the first successful reply, so from then on showOrHideExceptionView never
        // reports no network.
        if (mDatas == null) mDatas = new ArrayList<T>();
        BaseStatu baseStatu = BaseStatu.parseJson(response);
        // A status of 1 counts as success; any other status goes to the token check and the
        // message toast.
        if (baseStatu.getStatus() == 1) {
            try {
                // Items are built with the runtime class of the sample model, so the list matches
                // the rows setData expects.
                List<T> tempData = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), t.getClass());
                // optInt gives 0 for a missing key, so a reply without totalPage gives 0 >= -1 and
                // load-more is turned off.
                pageNo = baseStatu.getData().optInt("page");
                totalPage = baseStatu.getData().optInt("totalPage");

                if (pageNo >= totalPage - 1) mListView.setPullLoadEnable(false);
                if (tempData != null) {
                    // A refresh clears the old rows before adding new ones, and load-more appends.
                    // A null parse result leaves the list unchanged.
                    if (!isLoadMore) {
                        mDatas.clear();
                    }
                    mDatas.addAll(tempData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed payload replaces the list with an empty one, which leads to the
                // no-data hint.
                mDatas = new ArrayList<>();
            }
            // The adapter is given the list again whether the parse succeeded or failed.
            mAdapter.setDatas(mDatas);
        } else {
            // EnvUtil.tokenError handles the status first; the server message is shown as a toast
            // only when it returns false.
            boolean isTokenError = EnvUtil.tokenError(SearchResultListActivity.this, baseStatu.getStatus(), baseStatu.getMessage());
            if (!isTokenError) ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called after every reply. It hides the progress bar and shows exactly one of the hint view
     * or the list, based on the state of mDatas.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mDatas == null) {
            mExceptionManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mExceptionManager.showNoData();
            mListView.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            mListView.setVisibility(View.VISIBLE);
        }

    }

    //1专家开启，2关闭，0未开放
    private String getStatusText(int flag) {
        // Any flag other than 1, 0 or 2 keeps this initial value, so for example 3 or -1 shows the
        // same label as 0.
        String result = "未开放";
        switch (flag) {
            case 1: {
                result = "开通";
                break;
            }
            case 0: {
                result = "未开放";
                break;
            }
            case 2: {
                result = "关闭";
                break;
            }
        }
        return result;
    }
}
