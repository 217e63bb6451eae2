/*
 * Builds a screen that loads one JSON payload from the server and spreads it across a tabbed list
 * of projects, two expert galleries, a comment list, a report summary row and a share button.
 * Setup runs through the base-class hooks: views are found first, listeners are attached, and then
 * init builds the adapters, selects the first tab and starts the request. Each load goes from
 * refreshData through loadData, then displayData, and ends in showOrHideExceptionView. The parsed
 * lists and the share settings are kept in fields, so tab switches and sharing reuse the last
 * response instead of requesting again.
 */
package com.obnelia.yuerdashi.igs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.HomeFragment;
import com.obnelia.yuerdashi.model2.Comment;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.IGSProject;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.TextFormatUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles clicks on the back, share, report, gallery and choice views through
 * the switch in onClick. The two tab labels use mOnTabClickListener instead, because a tab click
 * must also rebuild the project rows.
 */
public class IGSHomeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private ImageButton mImgBtnShare;
    private LinearLayout mLlReport;
    private TextView mTvChildrenTab;
    private TextView mTvParentTab;
    private TextView mTvReportNum;
    private TextView mTvNotFilled;
    private LinearLayout mLlContent;
    private LinearLayout mLlIGSList;
    private LinearLayout mLlTw;
    private LinearLayout mLlCn;
    private LinearLayout mLlComment;
    private ImageView mIvServiceIcon;
    private TextView mTvServiceIntro;
    private TextView mTvMoreTw;
    private ImageView mIvTwPre;
    private ViewPager mVpTw;
    private ImageView mIvTwNext;
    private TextView mTvMoreCn;
    private ImageView mIvCnPre;
    private ViewPager mVpCn;
    private ImageView mIvCnNext;
    private ExpandListView mLvComment;
    private Button mBtnChoice;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    /**
     * Holds 0 when the first tab is selected and 1 when the second is. It is sent on as "tabIndex"
     * and, plus one, as "level".
     */
    private int mTabCurrIndex;

    /**
     * The two project lists stay null until a successful response is parsed. They are kept so that
     * a tab switch can redraw rows without a new request.
     */
    private List<IGSProject> mChildrenList;
    private List<IGSProject> mParentList;
    private List<Expert> mTwDatas;
    private List<Expert> mCnDatas;
    private List<Comment> mCommentDatas;
    private ExpertGalleryAdapter mTwAdapter;
    private ExpertGalleryAdapter mCnAdapter;
    private CommonAdapter<Comment> mCommentAdapter;
    /**
     * The "data" object of the last status-1 response. showOrHideExceptionView reads it to tell an
     * empty payload from real content.
     */
    private JSONObject jsonObject;
    /**
     * Stays null until a response carries a "shareConfig" object. share() treats null as "use
     * defaults".
     */
    private JSONObject shareConfig;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_home_igs);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvChildrenTab = (TextView) findViewById(R.id.tv_children_tab);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mTvParentTab = (TextView) findViewById(R.id.tv_parent_tab);
        mLlReport = (LinearLayout) findViewById(R.id.ll_report);
        mTvReportNum = (TextView) findViewById(R.id.tv_report_num);
        mTvNotFilled = (TextView) findViewById(R.id.tv_not_filled);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mLlIGSList = (LinearLayout) findViewById(R.id.ll_igs_list);
        mIvServiceIcon = (ImageView) findViewById(R.id.iv_service_icon);
        mTvServiceIntro = (TextView) findViewById(R.id.tv_service_intro);
        mLlTw = (LinearLayout) findViewById(R.id.ll_taiwan);
        mTvMoreTw = (TextView) findViewById(R.id.tv_more_tw);
        mIvTwPre = (ImageView) findViewById(R.id.iv_tw_pre);
        mVpTw = (ViewPager) findViewById(R.id.vp_taiwan);
        mIvTwNext = (ImageView) findViewById(R.id.iv_tw_next);
        mLlCn = (LinearLayout) findViewById(R.id.ll_cn);
        mTvMoreCn = (TextView) findViewById(R.id.tv_more_cn);
        mIvCnPre = (ImageView) findViewById(R.id.iv_cn_pre);
        mVpCn = (ViewPager) findViewById(R.id.vp_cn);
        mIvCnNext = (ImageView) findViewById(R.id.iv_cn_next);
        mIvServiceIcon = (ImageView) findViewById(R.id.iv_service_icon);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mLvComment = (ExpandListView) findViewById(R.id.lv_comment);
        mBtnChoice = (Button) findViewById(R.id.btn_choice);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The retry view created here is wired to refreshData in setListener, so a failed or empty
        // load can be retried without leaving the screen.
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        mTvChildrenTab.setOnClickListener(mOnTabClickListener);
        mTvParentTab.setOnClickListener(mOnTabClickListener);
        mLlReport.setOnClickListener(this);
        mTvMoreTw.setOnClickListener(this);
        mIvTwPre.setOnClickListener(this);
        mIvTwNext.setOnClickListener(this);
        mTvMoreCn.setOnClickListener(this);
        mIvCnPre.setOnClickListener(this);
        mIvCnNext.setOnClickListener(this);
        mBtnChoice.setOnClickListener(this);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // A retry runs the same path as the first load: share is disabled, the progress
                // bar is shown and the request is sent again.
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        // The service icon uses the same scaling call and arguments as each project cover in
        // createIGSProjectView.
        ImageUtils.setImageViewScale(this, mIvServiceIcon, 750.0F, 360.0F, 20, 20);
        // Both gallery adapters are built from the list fields before any data exists. displayData
        // later hands them the parsed lists through setDatas.
        mTwAdapter = new ExpertGalleryAdapter(this, mTwDatas);
        mVpTw.setAdapter(mTwAdapter);
        mCnAdapter = new ExpertGalleryAdapter(this, mCnDatas);
        mVpCn.setAdapter(mCnAdapter);
        mCommentAdapter = new CommonAdapter<Comment>(this, R.layout.listitem_igs_comment) {
            @Override
            protected void convert(ViewHolderHelper helper, Comment item, int position) {
                // A null entry leaves the row as inflated. Each other row shows the score as a
                // number followed by a suffix, and the comment time formatted to the minute.
                if (item!=null){
                helper.setText(R.id.tv_username, item.getUsername())
                        .setRating(R.id.ratingbar, item.getCommentScore())
                        .setText(R.id.tv_score, item.getCommentScore() + "分")
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.tv_tag, item.getTag())
                        .setText(R.id.tv_date, TypeTransformUtil.formatTime(item.getCommentTime(),"yyyy-MM-dd HH:mm"))
                        .loadImage(R.id.iv_avatar, item.getAvatar(), R.mipmap.default_person_icon);
                }
            }
        };
        mLvComment.setAdapter(mCommentAdapter);

        // Selecting the first tab before the request sets mTabCurrIndex to 0. That matches
        // displayData, which builds the rows from the children list.
        setTabSelectStatus(0);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Click ids are dispatched here. Each gallery arrow is clamped to the pager's range, so a
        // tap at either end does nothing.
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.imgbtn_share:
                share();
                break;
            case R.id.ll_report:
                IntentUtils.startActivity(this, IGSReportListActivity.class, null);
                break;
            case R.id.tv_more_tw:
                Bundle twBundle = new Bundle();
                // The "more" link for the mTvMoreTw gallery opens the expert list with areaType 2.
                // The mTvMoreCn link below passes 1.
                twBundle.putInt("areaType", 2);
                IntentUtils.startActivity(this, IGSExpertListActivity.class, twBundle);
                break;
            case R.id.iv_tw_pre:
                if (mVpTw.getCurrentItem() > 0) {
                    mVpTw.setCurrentItem(mVpTw.getCurrentItem() - 1, true);
                }
                break;
            case R.id.iv_tw_next:
                // Moves forward only while an item lies ahead. With 5 experts on item 4, the test
                // 4 > 4 fails and the pager stays put.
                if ((mTwAdapter.getCount() - 1) > mVpTw.getCurrentItem()) {
                    mVpTw.setCurrentItem(mVpTw.getCurrentItem() + 1, true);
                }
                break;
            case R.id.tv_more_cn:
                Bundle cnBundle = new Bundle();
                cnBundle.putInt("areaType", 1);
                IntentUtils.startActivity(this, IGSExpertListActivity.class, cnBundle);
                break;
            case R.id.iv_cn_pre:
                if (mVpCn.getCurrentItem() > 0) {
                    mVpCn.setCurrentItem(mVpCn.getCurrentItem() - 1, true);
                }
                break;
            case R.id.iv_cn_next:
                if ((mCnAdapter.getCount() - 1) > mVpCn.getCurrentItem()) {
                    mVpCn.setCurrentItem(mVpCn.getCurrentItem() + 1, true);
                }
                break;
            case R.id.btn_choice:
                Bundle bundle = new Bundle();
                // The service list opens on the same tab index that is selected here.
                bundle.putInt("tabIndex", mTabCurrIndex);
                IntentUtils.startActivity(this, IGSServiceListActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private void refreshData() {
        // Share stays disabled until displayData finishes parsing a response. It therefore cannot
        // use a stale or half-read shareConfig during a reload.
        mImgBtnShare.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // Sends -1 as the city id when HomeFragment has no position city.
        params.put("cId", HomeFragment.mPositionCity == null ? -1 : HomeFragment.mPositionCity.getcId());
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_HOME, params,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        displayData(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Passing -1 can never match the success code 1, so a transport failure
                        // always shows the no-network view.
                        showOrHideExceptionView(-1);
                    }
                });
    }

    private void displayData(String json) {
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Only status 1 is parsed. Any other status skips straight to showOrHideExceptionView,
        // which then shows the no-network view.
        if (1 == baseStatu.getStatus()) {
            // The data object is stored before any array is read. If a later getJSONArray throws,
            // showOrHideExceptionView still sees it and shows the content area with whatever was
            // filled so far.
            jsonObject = baseStatu.getData();
            try {
                // getJSONArray throws JSONException when a key is absent. The catch then skips
                // every later step, including re-enabling share.
                mChildrenList = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData().getJSONArray("childrenList").toString(),
                        IGSProject.class);
                // The rows are rebuilt from the children list on every load, matching the tab that
                // init selects.
                addIGSProjects(mChildrenList);
                mParentList = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData().getJSONArray("parentList").toString(),
                        IGSProject.class);
                // optString returns an empty string when the key is absent, so a missing icon or
                // intro does not throw.
                UniversalImageLoadTool.disPlay(jsonObject.optString("serviceIcon"), mIvServiceIcon, R.drawable.app_default_img);
                mTvServiceIntro.setText(jsonObject.optString("serviceIntro"));

                mTwDatas = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData().getJSONArray("twExpertList").toString(),
                        Expert.class);
                // The section is hidden when the list is empty. The "more" link needs at least 3
                // experts: with 2 the gallery shows without the link, and with 3 both show.
                if (mTwDatas != null && mTwDatas.size() > 0) {
                    mLlTw.setVisibility(View.VISIBLE);
                    mTwAdapter.setDatas(mTwDatas);
                    if (mTwDatas != null && 3 <= mTwDatas.size()) {
                        mTvMoreTw.setVisibility(View.VISIBLE);
                    } else {
                        mTvMoreTw.setVisibility(View.GONE);
                    }
                } else {
                    mLlTw.setVisibility(View.GONE);
                }

                mCnDatas = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData().getJSONArray("expertList").toString(),
                        Expert.class);
                // Same rule as the gallery above, applied to the "expertList" array and the second
                // pager.
                if (mCnDatas != null && mCnDatas.size() > 0) {
                    mLlCn.setVisibility(View.VISIBLE);
                    mCnAdapter.setDatas(mCnDatas);
                    if (mCnDatas != null && 3 <= mCnDatas.size()) {
                        mTvMoreCn.setVisibility(View.VISIBLE);
                    } else {
                        mTvMoreCn.setVisibility(View.GONE);
                    }
                } else {
                    mLlCn.setVisibility(View.GONE);
                }

                mCommentDatas = AutoParseJsonUtils.parseJson2List(
                        baseStatu.getData().getJSONArray("commentList").toString(),
                        Comment.class);
                // The comment section is hidden when no comments arrive. Otherwise the adapter
                // gets the new list.
                if (mCommentDatas != null && mCommentDatas.size() > 0) {
                    mLlComment.setVisibility(View.VISIBLE);
                    mCommentAdapter.setDatas(mCommentDatas);
                } else {
                    mLlComment.setVisibility(View.GONE);
                }

                // The report row needs both a logged-in account and a positive "reportNum". With
                // reportNum 0, or when logged out, the row is hidden.
                if (AccountUtils.isLogin(this)) {
                    if (baseStatu.getData().optInt("reportNum") > 0) {
                        mLlReport.setVisibility(View.VISIBLE);
                        mTvReportNum.setText("共有" + baseStatu.getData().optInt("reportNum") + "份报告");
                        // When "isNotFilled" is false or absent, the second line is set to a
                        // single space rather than a count.
                        if (baseStatu.getData().optBoolean("isNotFilled")) {
                            mTvNotFilled.setText("您有" + baseStatu.getData().optInt("notFilled") + "个检测未完成");
                        } else {
                            mTvNotFilled.setText(" ");
                        }
                    } else {
                        mLlReport.setVisibility(View.GONE);
                    }

                } else {
                    mLlReport.setVisibility(View.GONE);
                }

                // optJSONObject yields null when "shareConfig" is missing or is not an object, and
                // share() then takes its fallback path.
                shareConfig = baseStatu.getData().optJSONObject("shareConfig");
                // This is the only line that re-enables share, so it is reached only when every
                // array above parsed.
                mImgBtnShare.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every parsed status. It is the step that hides the progress bar on the success
        // path.
        showOrHideExceptionView(baseStatu.getStatus());
    }

    /**
     * 根据返回的状态码显示或隐藏异常视图
     *
     * @param code 额外定义的状态码
     */
    private void showOrHideExceptionView(int code) {
        // Both load outcomes pass through here, so the progress bar shown by refreshData is always
        // hidden once a response or failure arrives.
        mProgressBar.setVisibility(View.GONE);
        // There are three outcomes. Status 1 with a non-empty data object shows the content.
        // Status 1 with data "{}" shows the no-data view. Anything else, including a failure after
        // an earlier success, shows the no-network view.
        if (jsonObject != null && 1 == code) {
            if ("{}".equals(jsonObject.toString())) {
                mLlContent.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            } else {
                mExceptionManager.hide();
                mLlContent.setVisibility(View.VISIBLE);
            }
        } else {
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        }
    }

    private void addIGSProjects(List<IGSProject> mChildrenList) {
        // The container is cleared first, so switching tabs replaces the rows instead of appending
        // to them. A null list leaves the container empty.
        mLlIGSList.removeAllViews();
        if (mChildrenList != null) {
            for (IGSProject igsProject : mChildrenList) {
                mLlIGSList.addView(createIGSProjectView(igsProject));
            }
        }

    }

    private View createIGSProjectView(final IGSProject igsProject) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Each row is inflated without a parent and added to mLlIGSList by addIGSProjects.
        View view = mInflater.inflate(R.layout.listitem_igs_project, null);
        TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
        TextView mTvPrice = (TextView) view.findViewById(R.id.tv_price);
        ImageView mIvCover = (ImageView) view.findViewById(R.id.iv_cover);
        TextView mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
        TextView mTvJoinNum = (TextView) view.findViewById(R.id.tv_join_num);
        ImageUtils.setImageViewScale(this, mIvCover, 750.0F, 360.0F, 20, 20);
        mTvName.setText(igsProject.getName());
        mTvPrice.setText(igsProject.getPriceRange());
        UniversalImageLoadTool.disPlay(igsProject.getCover(), mIvCover, R.drawable.app_default_img);
        mTvDesc.setText(igsProject.getDesc());
        String text = "共" + igsProject.getJoinNum() + "人参与";
        // The prefix is one character and the suffix three, so the range 1 to length-3 bounds the
        // digits. For a join count of 25, the text has 6 characters and the range is 1 to 3,
        // covering "25".
        mTvJoinNum.setText(TextFormatUtils.getMutilColorText(text, getResources().getColor(R.color.colorPrimary), 1, text.length() - 3));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen gets the project's type as "id" and the tab as "level": 1 for
                // the first tab and 2 for the second.
                bundle.putInt("id", igsProject.getType());
                bundle.putInt("level", mTabCurrIndex + 1);
                IntentUtils.startActivity(IGSHomeActivity.this, IGSIntroDetailsActivity.class, bundle);
            }
        });
        return view;
    }

    /**
     * tab点击事件
     */
    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on the tab that is already selected is ignored, so the rows are not rebuilt
            // for nothing.
            if (!v.isSelected()) {
                clearTabSelectStatus();
                switch (v.getId()) {
                    case R.id.tv_children_tab:
                        setTabSelectStatus(0);
                        // Tab switches rebuild from the stored lists. Before the first successful
                        // load these are null and the container stays empty.
                        addIGSProjects(mChildrenList);
                        break;
                    case R.id.tv_parent_tab:
                        setTabSelectStatus(1);
                        addIGSProjects(mParentList);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 设置tab为选中状态
     *
     * @param id 要选中的tab索引
     */
    private void setTabSelectStatus(int id) {
        // Both tabs are cleared first, so at most one stays selected. Any index other than 0 or 1
        // leaves none selected and mTabCurrIndex unchanged.
        clearTabSelectStatus();
        switch (id) {
            case 0:
                mTabCurrIndex = 0;
                mTvChildrenTab.setSelected(true);
                break;
            case 1:
                mTabCurrIndex = 1;
                mTvParentTab.setSelected(true);
                break;
            default:
                break;
        }
    }


    /**
     * 清除所有tab的选中状态
     */
    private void clearTabSelectStatus() {
        mTvChildrenTab.setSelected(false);
        mTvParentTab.setSelected(false);
    }

    private void share() {
        // These defaults fill any field the server leaves out: a single space for the title and
        // content, plus a fixed image and link.
        String mParseTitle = " ";
        String mParseContent = " ";
        String mParseImage = "http://resource.example/images/commons/ic_invite_logo.png";
        String mParseUrl = "http://share.example/";
        // With no shareConfig, a different helper is called with three empty strings, and none of
        // the per-channel defaults below are used.
        if (shareConfig == null) {
            ShareUtils.share(this, "", "", "");
        } else {
            SnsShareContent shareContent = new SnsShareContent();
            shareContent.setNew(true);

            //微博分享
            JSONObject weiboObj = shareConfig.optJSONObject("shareWeibo");
            // Each channel block works the same way. A missing channel object gets all four
            // defaults. A present one takes each of icon, title, desc and link from the server,
            // falling back per field when the value is empty.
            if (weiboObj == null) {
                shareContent.setImage(mParseImage);
                shareContent.setTitle(mParseTitle);
                shareContent.setContent(mParseContent);
                shareContent.setWapUrl(mParseUrl);
            } else {
                String icon = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("icon")) ?
                        mParseImage : shareConfig.optJSONObject("shareWeibo").optString("icon");
                shareContent.setImage(icon);
                String title = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("title")) ?
                        mParseTitle : shareConfig.optJSONObject("shareWeibo").optString("title");
                shareContent.setTitle(title);
                String desc = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("desc")) ?
                        mParseContent : shareConfig.optJSONObject("shareWeibo").optString("desc");
                shareContent.setContent(desc);
                String link = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("link")) ?
                        mParseUrl : shareConfig.optJSONObject("shareWeibo").optString("link");
                shareContent.setWapUrl(link);
            }

            //朋友圈分享
            JSONObject moments = shareConfig.optJSONObject("shareTimeline");
            // Same fallback rules as above, applied to the "shareTimeline" object and the moments
            // fields.
            if (moments == null) {
                shareContent.setMomentsIcon(mParseImage);
                shareContent.setMomentsTilte(mParseTitle);
                shareContent.setMomentsContent(mParseContent);
                shareContent.setMomentsUrl(mParseUrl);
            } else {
                String icon = TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("icon")) ?
                        mParseImage : shareConfig.optJSONObject("shareTimeline").optString("icon");
                shareContent.setMomentsIcon(icon);
                String title = TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("title")) ?
                        mParseTitle : shareConfig.optJSONObject("shareTimeline").optString("title");
                shareContent.setMomentsTilte(title);
                String desc = TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("desc")) ?
                        mParseContent : shareConfig.optJSONObject("shareTimeline").optString("desc");
                shareContent.setMomentsContent(desc);
                String link = TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("link")) ?
                        mParseUrl : shareConfig.optJSONObject("shareTimeline").optString("link");
                shareContent.setMomentsUrl(link);
            }

            //微信分享
            JSONObject wechat = shareConfig.optJSONObject("shareWeixin");
            // Same fallback rules, applied to the "shareWeixin" object and the wechat fields.
            if (wechat == null) {
                shareContent.setWechatIcon(mParseImage);
                shareContent.setWechatTilte(mParseTitle);
                shareContent.setWechatContent(mParseContent);
                shareContent.setWechatUrl(mParseUrl);
            } else {
                String icon = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("icon")) ?
                        mParseImage : shareConfig.optJSONObject("shareWeixin").optString("icon");
                shareContent.setWechatIcon(icon);
                String title = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("title")) ?
                        mParseTitle : shareConfig.optJSONObject("shareWeixin").optString("title");
                shareContent.setWechatTilte(title);
                String desc = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("desc")) ?
                        mParseContent : shareConfig.optJSONObject("shareWeixin").optString("desc");
                shareContent.setWechatContent(desc);
                String link = TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("link")) ?
                        mParseUrl : shareConfig.optJSONObject("shareWeixin").optString("link");
                shareContent.setWechatUrl(link);
            }

            // QQ分享
            JSONObject qq = shareConfig.optJSONObject("shareQQ");
            if (qq == null) {
                shareContent.setQqIcon(mParseImage);
                shareContent.setQqTilte(mParseTitle);
                shareContent.setQqContent(mParseContent);
                shareContent.setQqUrl(mParseUrl);
            } else {
                // String.isEmpty acts here like TextUtils.isEmpty above, because optString returns
                // an empty string, never null, for a missing key.
                shareContent.setQqIcon(shareConfig.optJSONObject("shareQQ").optString("icon").isEmpty() ?
                        mParseImage : shareConfig.optJSONObject("shareQQ").optString("icon"));
                shareContent.setQqTilte(shareConfig.optJSONObject("shareQQ").optString("title").isEmpty() ?
                        mParseTitle : shareConfig.optJSONObject("shareQQ").optString("title"));
                shareContent.setQqContent(shareConfig.optJSONObject("shareQQ").optString("desc").isEmpty() ?
                        mParseContent : shareConfig.optJSONObject("shareQQ").optString("desc"));
                shareContent.setQqUrl(shareConfig.optJSONObject("shareQQ").optString("link").isEmpty() ?
                        mParseUrl : shareConfig.optJSONObject("shareQQ").optString("link"));
            }

            // Success and failure callbacks do nothing. Only the unsupported-client case gives
            // feedback, with a long toast asking the user to install the latest version.
            SnsShareService.share(IGSHomeActivity.this, shareContent,
                    MultiPlatformSupportShareActivity.class, new SnsShareListener() {
                        @Override
                        public void onSucceeded(Context context) {

                        }

                        @Override
                        public void onFailed(Context context, String errMes) {

                        }

                        @Override
                        public void onWeChatNoSupport(Context context, boolean isTimeline) {
                            ToastUtils.show(IGSHomeActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
                        }
                    });
        }
    }

}
