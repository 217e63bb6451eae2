/*
 * Shows the profile page of the expert whose id arrives in the "id" intent extra. init binds three
 * list adapters and calls refreshData, which shows a loading hint, disables collect and share, and
 * posts the id to the expert-detail endpoint. displayData parses the reply into an Expert and
 * fills the header, services, introduction, evaluations, articles and works, then
 * showOrHideExceptionView shows either the content or an error view whose retry click reloads.
 * Scrolling fades the title bar in over the header height and swaps icon colours. The collect
 * button toggles the bookmark on the server and keeps isCollected, the model and the icon in step,
 * and other taps open related screens, some after a login check.
 */
package com.obnelia.yuerdashi.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.book.EvaluationActivity;
import com.obnelia.yuerdashi.book.ProductionActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.igs.IGSHomeActivity;
import com.obnelia.yuerdashi.master.activity.ArticleListActivity;
import com.obnelia.yuerdashi.master.activity.MasterArticleDetailsActivity;
import com.obnelia.yuerdashi.messege.CommentService;
import com.obnelia.yuerdashi.model2.Article;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.model2.UserEvaluate;
import com.obnelia.yuerdashi.model2.Video;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.ui.ExpandTextView;
import com.obnelia.yuerdashi.ui.ExtendScrollView;
import com.obnelia.yuerdashi.ui.TagLayout;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ShareUtils;
import com.obnelia.yuerdashi.utils.TextFormatUtils;
import com.obnelia.yuerdashi.utils.TypeTransformUtil;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.List;

/**
 * 非专家详情界面
 */

public class NonExpertDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Widget references bound once in findViewById; setListener, init and every later method
     * dereference them, so those must not run before binding.
     */
    private RelativeLayout mRlTitleBar;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnCollect;
    private ImageButton mImgBtnShare;
    private ExtendScrollView mScrollView;
    private RelativeLayout mRlHeader;
    private ImageView mIvPhoto;
    private CircularImage mIvAvatar;
    private ImageView mIvAuthTag;
    private TextView mTvSignatures;
    private TextView mTvUsername;
    private TextView mTvJob;
    private LinearLayout mLlActivity1;
    private TextView mTvActivity1;
    private LinearLayout mLlActivity2;
    private TextView mTvActivity2;
    private LinearLayout mLlContent;
    private TextView mTvConsultedNum;
    private RatingBar mRbScore;
    private TextView mTvScore;
    private LinearLayout mLlMeet;
    private TextView mTvMeetPrice;
    private FrameLayout mFlMeet;
    private LinearLayout mLlTeletext;
    private TextView mTvTeletextPrice;
    private FrameLayout mFlTeletext;
    private LinearLayout mLlPhone;
    private TextView mTvPhonePrice;
    private FrameLayout mFlPhone;
    private RelativeLayout mRlIGS;
    private TextView mTvIGSNum;
    private TextView mTvGoodAtHint;
    private TextView mTvGoodAt;
    private TextView mTvOrgHint;
    private TextView mTvOrg;
    private TextView mTvExpertIntroduceHint;
    private ExpandTextView mTvExpertIntroduce;
    private LinearLayout mLlIntroMore;
    private TextView mTvIntroMore;
    private TextView mTvEvaluation;
    private ExpandListView mLvEvaluations;
    private LinearLayout mLlAllEvaluations;
    private TextView mTvNoEvaluationHint;
    private LinearLayout mLlArticles;
    private ExpandListView mLvArticles;
    private LinearLayout mLlAllArticles;
    private LinearLayout mLlWorks;
    private ExpandListView mLvWorks;
    private LinearLayout mLlAllWorks;
    /**
     * One adapter per list, created in init before the first load and later fed by displayData
     * through setDatas.
     */
    private CommonAdapter<UserEvaluate> mEvaluationAdapter;
    private CommonAdapter<Article> mArticlesAdapter;
    private CommonAdapter<Video> mWorksAdapter;
    /**
     * The lists currently handed to the adapters. The article and works item-click listeners index
     * these by position, so they must stay the same, possibly trimmed, lists the adapters show.
     */
    private List<UserEvaluate> mEvaluationDatas;
    private List<Article> mArticlesDatas;
    private List<Video> mWorksDatas;
    /**
     * Draws the loading and no-network states over the page; its retry click, wired in
     * setListener, calls refreshData.
     */
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;

    /**
     * Last expert parsed from a status-1 reply; null until then. Collect, share and the all-works
     * link read it.
     */
    private Expert mExpertModel;
    /**
     * Status of the last parsed detail reply, or 0 when the body could not be parsed;
     * showOrHideExceptionView shows the content only when it is 1.
     */
    private int status;
    /**
     * Read once in init from the "id" extra, defaulting to 0; sent with every request and
     * forwarded to each screen this page opens.
     */
    private int mExpertId;
    /**
     * Mirror of the model's collected flag. While it is true, setWhiteIcon and setBlackIcon leave
     * the collect icon alone, so the collected icon survives every title-bar colour change.
     */
    private boolean isCollected;//是否收藏
    /**
     * Written by the scroll listener and read only when a cancel succeeds, to pick the black or
     * the white uncollected icon.
     */
    private boolean isWhiteTitleBar;
    /**
     * Turns true as soon as a logged-in user starts a collect or cancel request, whatever its
     * outcome, and makes the back button return RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean isCollectChange;//是否操作了收藏

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_non_expert_detail);
    }

    @Override
    protected void findViewById() {
        // Each cast must match the widget type declared for that id in activity_non_expert_detail,
        // otherwise a ClassCastException is thrown while binding.
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnCollect = (ImageButton) findViewById(R.id.imgbtn_collect);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mIvAuthTag = (ImageView) findViewById(R.id.iv_auth_tag);
        mTvSignatures = (TextView) findViewById(R.id.tv_signatures);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mLlActivity1 = (LinearLayout) findViewById(R.id.ll_activity1);
        mTvActivity1 = (TextView) findViewById(R.id.tv_activity1_name);
        mLlActivity2 = (LinearLayout) findViewById(R.id.ll_activity2);
        mTvActivity2 = (TextView) findViewById(R.id.tv_activity2_name);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvConsultedNum = (TextView) findViewById(R.id.tv_consulted_num);
        mRbScore = (RatingBar) findViewById(R.id.rb_score);
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mLlMeet = (LinearLayout) findViewById(R.id.ll_meet);
        mTvMeetPrice = (TextView) findViewById(R.id.tv_meet_price);
        mFlMeet = (FrameLayout) findViewById(R.id.fl_meet);
        mLlTeletext = (LinearLayout) findViewById(R.id.ll_teletext);
        mTvTeletextPrice = (TextView) findViewById(R.id.tv_teletext_price);
        mFlTeletext = (FrameLayout) findViewById(R.id.fl_teletext);
        mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
        mTvPhonePrice = (TextView) findViewById(R.id.tv_phone_price);
        mFlPhone = (FrameLayout) findViewById(R.id.fl_phone);
        mRlIGS = (RelativeLayout) findViewById(R.id.rl_igs);
        mTvIGSNum = (TextView) findViewById(R.id.tv_igv_num);
        mTvGoodAtHint = (TextView) findViewById(R.id.tv_good_at_hint);
        mTvGoodAt = (TextView) findViewById(R.id.tv_good_at);
        mTvOrgHint = (TextView) findViewById(R.id.tv_org_hint);
        mTvOrg = (TextView) findViewById(R.id.tv_org);
        mTvExpertIntroduceHint = (TextView) findViewById(R.id.tv_expert_introduce_hint);
        mTvExpertIntroduce = (ExpandTextView) findViewById(R.id.tv_expert_introduce);
        mLlIntroMore = (LinearLayout) findViewById(R.id.ll_intro_more);
        mTvIntroMore = (TextView) findViewById(R.id.tv_intro_more);
        mTvEvaluation = (TextView) findViewById(R.id.tv_evaluation);
        mLvEvaluations = (ExpandListView) findViewById(R.id.lv_evaluation);
        mLlAllEvaluations = (LinearLayout) findViewById(R.id.ll_all_evaluation);
        mTvNoEvaluationHint = (TextView) findViewById(R.id.tv_no_evaluation_hint);
        mLlArticles = (LinearLayout) findViewById(R.id.ll_articles);
        mLvArticles = (ExpandListView) findViewById(R.id.lv_articles);
        mLlAllArticles = (LinearLayout) findViewById(R.id.ll_all_articles);
        mLlWorks = (LinearLayout) findViewById(R.id.ll_works);
        mLvWorks = (ExpandListView) findViewById(R.id.lv_works);
        mLlAllWorks = (LinearLayout) findViewById(R.id.ll_all_works);
        // Built here rather than looked up by id; its retry listener is attached in setListener.
        mExceptionManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnCollect.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        // Fades the bar in while the header scrolls away. With a 420-pixel header and t = 210,
        // scale is 0.5, so the status bar, the bar background and the title all get alpha 127;
        // since 210 is above 420 / 3 = 140, the icons switch to black.
        mScrollView.setOnScrollChangeListener(new ExtendScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // At or above the top the bar is fully transparent with white icons, the same look
                // init sets on entry.
                if (t <= 0) {
                    setTransparentTitleBar();
                    isWhiteTitleBar = false;
                } else if (t <= mRlHeader.getHeight()) {
                    float scale = (float) t / mRlHeader.getHeight();
                    setStatusBarColor(Color.argb((int) (255 * scale), 204, 204, 204));
                    // mutate gives this view its own drawable state, so the alpha change does not
                    // reach other views that use the same background resource.
                    mRlTitleBar.getBackground().mutate().setAlpha((int) (255 * scale));
                    mTvTitle.setTextColor(Color.argb((int) (255 * scale), 51, 51, 51));
                    // Icons stay white through the first third of the header and turn black after
                    // it, while the colour fade keeps following the scale.
                    if (t <= mRlHeader.getHeight() / 3) {
                        setWhiteIcon();
                        isWhiteTitleBar = true;
                    } else {
                        setBlackIcon();
                        isWhiteTitleBar = false;
                    }
                } else {
                    // Once the offset passes the header height the bar is fully opaque with black
                    // icons.
                    setWhiteTitleBar();
                    isWhiteTitleBar = true;
                }
            }
        });

        mLlMeet.setOnClickListener(this);
        mFlMeet.setOnClickListener(this);
        mLlTeletext.setOnClickListener(this);
        mFlTeletext.setOnClickListener(this);
        mLlPhone.setOnClickListener(this);
        mFlPhone.setOnClickListener(this);
        mRlIGS.setOnClickListener(this);
        mLlIntroMore.setOnClickListener(this);
        // The folding text view reports 0 when the text fits and no toggle is needed, 1 to show
        // the collapse label with the stop icon, and -1 to show the expand label with the open
        // icon; onClick uses the same -1 value to choose between expandText and hideText.
        mTvExpertIntroduce.setOnStatusChangeListener(new ExpandTextView.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                switch (status) {
                    case 0:
                        mLlIntroMore.setVisibility(View.GONE);
                        break;
                    case 1:
                        mTvIntroMore.setCompoundDrawables(
                                CommentService.getTextDrawable(NonExpertDetailActivity.this, R.mipmap.ic_stop2),
                                null, null, null);
                        mTvIntroMore.setText("收起");
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        mTvIntroMore.setCompoundDrawables(
                                CommentService.getTextDrawable(NonExpertDetailActivity.this, R.mipmap.ic_open2),
                                null, null, null);
                        mTvIntroMore.setText("展开");
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // position indexes mArticlesDatas, which displayData trims to at most three items and also
        // hands to the adapter, so rows and data line up.
        mLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mArticlesDatas.get(position).getArticleId());
                bundle.putString("title", mArticlesDatas.get(position).getArticleTitle());
                bundle.putString("url", mArticlesDatas.get(position).getUrl());
                IntentUtils.startActivity(NonExpertDetailActivity.this, MasterArticleDetailsActivity.class, bundle);
            }
        });
        // Same pattern for works, trimmed to at most four; only the video id and title are passed
        // on to the course screen.
        mLvWorks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mWorksDatas.get(position).getVideoId());
                bundle.putString("title", mWorksDatas.get(position).getTitle());
                IntentUtils.startActivity(NonExpertDetailActivity.this, WeCourseDetailActivity.class, bundle);
            }
        });
        mLlAllEvaluations.setOnClickListener(this);
        mLlAllArticles.setOnClickListener(this);
        mLlAllWorks.setOnClickListener(this);
        // Retrying from the error view repeats the whole load, including the loading hint and the
        // disabled collect and share buttons.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        // A missing extra gives 0, which is still sent to the server as the expert id.
        mExpertId = getIntent().getIntExtra("id", 0);
        // The page opens at the top, so the bar starts transparent, matching the scroll listener's
        // t <= 0 case.
        setTransparentTitleBar();
        ImageUtils.setImageViewScale(this, mRlHeader, 750, 420, 0, 0);

        // The introduction folds after six lines; the status listener then shows the expand
        // toggle.
        mTvExpertIntroduce.setShowLines(6);

        // Evaluation rows fill name, text, rating, date, reply, avatar and tags from one
        // UserEvaluate.
        mEvaluationAdapter = new CommonAdapter<UserEvaluate>(this, R.layout.listitem_evaluation) {
            @Override
            protected void convert(ViewHolderHelper helper, UserEvaluate item, int position) {
                // Null items are skipped, so no field of that row is set.
                if (item != null) {
                    // The star level drives both the rating bar and the text, so 4 becomes "4分".
                    // The reply line starts with the three-character "专家：" prefix, matching the 0
                    // and 3 passed to getMutilColorText, and is shown only when the evaluation has
                    // a reply.
                    helper.setText(R.id.tv_username, item.getUserName())
                            .setText(R.id.tv_content, item.getEvaluateInfo())
                            .setRating(R.id.ratingbar, item.getUserStarLevel())
                            .setText(R.id.tv_evaluation, item.getUserStarLevel()
                                    + "分")
                            .setText(R.id.tv_date,
                                    TypeTransformUtil.formatTime(item.getEvaluateTime(), "yyyy-MM-dd HH:mm"))
                            .setText(R.id.tv_reply_content,
                                    TextFormatUtils.getMutilColorText("专家：" + item.getReplyInfo(),
                                            getResources().getColor(R.color.red_f37857), 0, 3))
                            .setVisibility(R.id.tv_reply_content, item.isReply() ? View.VISIBLE : View.GONE)
                            .loadImage(R.id.iv_avatar, item.getUserIcon(), R.mipmap.default_person_icon);

                    // The tag row is shown only for a non-empty list; a null list and an empty one
                    // both hide it.
                    TagLayout vgTags = helper.getView(R.id.vg_tags);
                    if (item.getTags() != null && !item.getTags().isEmpty()) {
                        vgTags.setTags(item.getTags(), R.layout.tag_impression2);
                        vgTags.setVisibility(View.VISIBLE);
                    } else {
                        vgTags.setVisibility(View.GONE);
                    }
                }
            }
        };
        mLvEvaluations.setAdapter(mEvaluationAdapter);
        // Article rows show view and like counts converted by parseInt2String, plus the article
        // icon.
        mArticlesAdapter = new CommonAdapter<Article>(this, R.layout.listitem_article2) {
            @Override
            protected void convert(ViewHolderHelper helper, Article item, int position) {
                helper.setText(R.id.tv_title, item.getArticleTitle())
                        .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getConsultNum()))
                        .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getLikeNum()))
                        .loadImage(R.id.iv_image, item.getArticleIcon());
            }
        };
        mLvArticles.setAdapter(mArticlesAdapter);
        // Video rows put play count and praise into the same two slots the article layout uses.
        mWorksAdapter = new CommonAdapter<Video>(this, R.layout.listitem_video) {
            @Override
            protected void convert(ViewHolderHelper helper, Video item, int position) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getPlayNum()))
                        .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getPraise()))
                        .loadImage(R.id.iv_image, item.getImages());
            }
        };
        mLvWorks.setAdapter(mWorksAdapter);

        // The first load starts only after all three adapters exist, because displayData passes
        // data to them.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                // The result is set before onBackPressed so the caller sees whether a collect or
                // cancel was attempted.
                setResult(isCollectChange ? RESULT_OK : RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.imgbtn_collect:
                // Logged-out users are sent to login and nothing else happens, so isCollectChange
                // stays false and no request is sent.
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }

                isCollectChange = true;
                // Blocks repeated taps until the request's callback makes the button clickable
                // again.
                mImgBtnCollect.setClickable(false);
                // The model's flag, which both request callbacks update on success, decides
                // whether the next request collects or cancels.
                if (mExpertModel.isCollected()) {
                    cancleCollect();
                } else {
                    sendCollect();
                }
                break;
            case R.id.imgbtn_share:
                share();
                break;
            // The meet row, visible when face consults are offered, opens the address list without
            // a login check; the id goes in as a Serializable Integer under "expertId".
            case R.id.ll_meet:
                Bundle meetExpertBundle = new Bundle();
                meetExpertBundle.putSerializable("expertId", mExpertId);
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        ExpertAddressListActivity.class,
                        meetExpertBundle);
                break;
            // The meet invitation frame, visible when face consults are not offered, needs login
            // and sends consultType 1; the teletext and phone frames below send 3 and 4.
            case R.id.fl_meet:
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }
                Bundle meetInvitationBundle = new Bundle();
                meetInvitationBundle.putInt("expertId", mExpertId);
                meetInvitationBundle.putInt("consultType", 1);
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        InviteExpertActivity.class,
                        meetInvitationBundle);
                break;
            // Teletext and phone rows, visible when those services are offered, open order
            // submission with serviceType 3 and 4 respectively.
            case R.id.ll_teletext:
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("expertId", mExpertId);
                bundle.putInt("serviceType", 3);
                IntentUtils.startActivity((Activity) mContext, OrderSubmitActivity.class, bundle);
                break;
            case R.id.fl_teletext:
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }
                Bundle teletextInvitationBundle = new Bundle();
                teletextInvitationBundle.putInt("expertId", mExpertId);
                teletextInvitationBundle.putInt("consultType", 3);
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        InviteExpertActivity.class,
                        teletextInvitationBundle);
                break;
            case R.id.ll_phone:
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }
                // The variable declared in the teletext case is in scope here but was never
                // initialised on this path, so it must be assigned before use.
                bundle = new Bundle();
                bundle.putInt("expertId", mExpertId);
                bundle.putInt("serviceType", 4);
                IntentUtils.startActivity((Activity) mContext, OrderSubmitActivity.class, bundle);
                break;
            case R.id.fl_phone:
                if (!AccountUtils.isLogin(mContext)) {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                    return;
                }
                Bundle phoneInvitationBundle = new Bundle();
                phoneInvitationBundle.putInt("expertId", mExpertId);
                phoneInvitationBundle.putInt("consultType", 4);
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        InviteExpertActivity.class,
                        phoneInvitationBundle);
                break;
            case R.id.rl_igs:
                IntentUtils.startActivity(NonExpertDetailActivity.this, IGSHomeActivity.class, null);
                break;
            case R.id.ll_intro_more:
                // -1 is the folded state reported by the status listener; any other state folds
                // the text again.
                if (-1 == mTvExpertIntroduce.getStatus()) {
                    mTvExpertIntroduce.expandText();
                } else {
                    mTvExpertIntroduce.hideText();
                }
                break;
            // The link is visible only when there are more than five evaluations; the id goes in
            // as a Serializable Integer.
            case R.id.ll_all_evaluation:
                Bundle evaluationBundle = new Bundle();
                evaluationBundle.putSerializable("id", mExpertId);
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        EvaluationActivity.class,
                        evaluationBundle);
                break;
            case R.id.ll_all_articles:
                Bundle articleBundle = new Bundle();
                articleBundle.putInt("id", mExpertId);
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        ArticleListActivity.class,
                        articleBundle);
                break;
            case R.id.ll_all_works:
                Bundle productionBundle = new Bundle();
                productionBundle.putInt("id", mExpertId);
                // Name and position come from mExpertModel, filled by the last successful load.
                productionBundle.putString("expertName", mExpertModel.getExpertName());
                productionBundle.putString("jobTitle", mExpertModel.getPosition());
                IntentUtils.startActivity(NonExpertDetailActivity.this,
                        ProductionActivity.class,
                        productionBundle);
                break;
            default:
                break;
        }
    }

    /**
     * 透明标题栏
     */
    private void setTransparentTitleBar() {
        // Alpha 0 on status bar, bar background and title, the same values the scroll listener
        // reaches at scale 0.
        setStatusBarColor(Color.argb(0, 204, 204, 204));
        mRlTitleBar.getBackground().mutate().setAlpha(0);
        mTvTitle.setTextColor(Color.argb(0, 51, 51, 51));
        setWhiteIcon();
    }

    /**
     * 白色标题栏
     */
    private void setWhiteTitleBar() {
        // Full alpha on all three, the values the scroll listener reaches at scale 1.
        setStatusBarColor(Color.argb(255, 204, 204, 204));
        mRlTitleBar.getBackground().mutate().setAlpha(255);
        mTvTitle.setTextColor(Color.argb(255, 51, 51, 51));
        setBlackIcon();
    }

    /**
     * 显示白色图标
     */
    private void setWhiteIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_white);
        // When collected, the collected icon stays in place whatever the bar colour.
        if (!isCollected) {
            mImgBtnCollect.setImageResource(R.mipmap.ic_uncollect_white);
        }
        mImgBtnShare.setImageResource(R.mipmap.ic_share_white2);
    }

    /**
     * 显示黑色图标
     */
    private void setBlackIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_black);
        if (!isCollected) {
            mImgBtnCollect.setImageResource(R.mipmap.ic_uncollect_black);
        }
        mImgBtnShare.setImageResource(R.mipmap.ic_share_black2);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // The loading hint comes first. Collect and share stay disabled until displayData receives
        // an expert, so on the first load their handlers cannot run without a model.
        mExceptionManager.showFirstLoadingDetail();
        mImgBtnCollect.setEnabled(false);
        mImgBtnShare.setEnabled(false);
        loadData();
    }

    /**
     * 获取数据
     */
    private void loadData() {
        // Posts the id; both callbacks end in showOrHideExceptionView, which also hides the
        // progress bar.
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_EXPERT_DETAIL2,
                params,
                null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // displayData must run first because it sets the status and mExpertModel
                        // that the view switch reads.
                        displayData(content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request changes neither status nor mExpertModel; the view
                        // switch decides from what they already hold.
                        showOrHideExceptionView();
                    }
                });
    }

    /**
     * 显示数据
     */
    private void displayData(String con) {
        // Unparsable content gives null and status 0, which showOrHideExceptionView turns into the
        // no-network view.
        Json4Object<Expert> json4List = Json4Object.fromJson(con, Expert.class);
        if (json4List == null) {
            status = 0;
            return;
        }
        status = json4List.getStatus();

        // Status 1 is the only case that fills the page. Any other status goes to
        // EnvUtil.tokenError, and the content stays hidden because the status is not 1.
        if (1 == status) {
            mExpertModel = json4List.getData();
            // A success without data leaves collect and share disabled and the content hidden.
            if (mExpertModel != null) {
                // Copied before any icon change so setWhiteIcon and setBlackIcon know whether to
                // keep the collected icon.
                isCollected = mExpertModel.isCollected();
                // 更新导航栏收藏状态
                if (mExpertModel.isCollected()) {
                    mImgBtnCollect.setImageResource(R.mipmap.ic_collected);
                } else {
                    // The uncollected icon starts white, matching the transparent bar set in init.
                    mImgBtnCollect.setImageResource(R.mipmap.ic_uncollect_white);
                }
                mImgBtnCollect.setEnabled(true);
                mImgBtnShare.setEnabled(true);

                // 顶部信息
                UniversalImageLoadTool.disPlay(mExpertModel.getBigIcon(), mIvPhoto, R.mipmap.bg_expert_profile);
                // The avatar is shown only when there is no big photo; the auth tag is hidden in
                // both branches.
                if (TextUtils.isEmpty(mExpertModel.getBigIcon())) {
                    UniversalImageLoadTool.disPlay(mExpertModel.getIcon(), mIvAvatar, R.mipmap.default_person_icon);
                    mIvAvatar.setVisibility(View.VISIBLE);
                    mIvAuthTag.setVisibility(View.GONE);
                } else {
                    mIvAvatar.setVisibility(View.GONE);
                    mIvAuthTag.setVisibility(View.GONE);
                }
                mTvTitle.setText(mExpertModel.getExpertName());
                mTvUsername.setText(mExpertModel.getExpertName());
                mTvJob.setText(mExpertModel.getPosition());
                mTvSignatures.setText(mExpertModel.getSign());

                // 活动信息，最多显示两条
                mLlActivity1.setVisibility(View.GONE);
                // Both activity rows are hidden first so rows from an earlier load do not linger;
                // the loop then shows one row per entry, at most two, so with three activities
                // only the first two appear and with a null list none do.
                mLlActivity2.setVisibility(View.GONE);
                if (mExpertModel.getActivitys() != null) {
                    for (int i = 0; i < mExpertModel.getActivitys().size() && i < 2; i++) {
                        switch (i) {
                            case 0:
                                mTvActivity1.setText(mExpertModel.getActivitys().get(i));
                                mLlActivity1.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                mTvActivity2.setText(mExpertModel.getActivitys().get(i));
                                mLlActivity2.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // 个人数据
                mTvConsultedNum.setText("咨询量：" + mExpertModel.getConsulted());
                // The score is cast to float for the rating bar and printed with a "分" suffix as
                // text.
                mRbScore.setRating((float) mExpertModel.getScore());
                mTvScore.setText(mExpertModel.getScore() + "分");

                // 服务方式
                setConsultTypeStatus(mExpertModel);

                // IGS
                if (mExpertModel.isIGSStatus()) {
                    // The participant count text is set only when the IGS row is shown.
                    mTvIGSNum.setText(mExpertModel.getIGSNum() + "位家人参与");
                    mRlIGS.setVisibility(View.VISIBLE);
                } else {
                    mRlIGS.setVisibility(View.GONE);
                }
                // 擅长领域
                List<String> goodAtList = mExpertModel.getGoodAtList();
                // Joins the entries with "、" and drops the trailing one: ["A", "B"] builds "A、B、"
                // and the substring keeps "A、B". The size check keeps the substring from running
                // on an empty builder, where length - 1 would be -1.
                if (goodAtList != null && goodAtList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String item : goodAtList) {
                        builder.append(item).append("、");
                    }
                    mTvGoodAt.setText(builder.toString().substring(0, builder.toString().length() - 1));
                    mTvGoodAtHint.setVisibility(View.VISIBLE);
                    mTvGoodAt.setVisibility(View.VISIBLE);
                } else {
                    mTvGoodAtHint.setVisibility(View.GONE);
                    mTvGoodAt.setVisibility(View.GONE);
                }
                // 就职机构
                if (TextUtils.isEmpty(mExpertModel.getHospital())) {
                    // A null or empty organisation hides both the label and the value.
                    mTvOrgHint.setVisibility(View.GONE);
                    mTvOrg.setVisibility(View.GONE);
                } else {
                    mTvOrgHint.setVisibility(View.VISIBLE);
                    mTvOrg.setVisibility(View.VISIBLE);
                    mTvOrg.setText(mExpertModel.getHospital());
                }
                // 专家简介
                if (TextUtils.isEmpty(mExpertModel.getExpertIntroduce())) {
                    // The introduction section is always shown. An empty introduction is replaced
                    // by a sentence built from name and position, and both branches reset the view
                    // to the folded status -1 before setting the text.
                    mTvExpertIntroduceHint.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setStatus(-1);
                    mTvExpertIntroduce.setExpandText("我是" + mExpertModel.getExpertName()
                            + "专家，是一名" + mExpertModel.getPosition());
                } else {
                    mTvExpertIntroduceHint.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setStatus(-1);
                    mTvExpertIntroduce.setExpandText(mExpertModel.getExpertIntroduce());
                }

                // 用户评价
                if (mExpertModel.getUserEvaluateNum() <= 0) {
                    // A zero or negative count hides the list and shows the no-evaluations hint;
                    // the title count is set only when there are evaluations.
                    mLvEvaluations.setVisibility(View.GONE);
                    mTvNoEvaluationHint.setVisibility(View.VISIBLE);
                } else {
                    mTvNoEvaluationHint.setVisibility(View.GONE);
                    mTvEvaluation.setText("用户评价(" + mExpertModel.getUserEvaluateNum() + ")");
                    mLvEvaluations.setVisibility(View.VISIBLE);
                    mEvaluationDatas = mExpertModel.getUserEvaluate();
                    mEvaluationAdapter.setDatas(mEvaluationDatas);
                    // The list shows whatever the server sent, and the all link appears only above
                    // five: 6 evaluations show it, 5 do not.
                    if (5 >= mExpertModel.getUserEvaluateNum()) {
                        mLlAllEvaluations.setVisibility(View.GONE);
                    } else {
                        mLlAllEvaluations.setVisibility(View.VISIBLE);
                    }
                }
                // 最新文章
                if (mExpertModel.getArticleNum() <= 0) {
                    mLlArticles.setVisibility(View.GONE);
                } else {
                    mLlArticles.setVisibility(View.VISIBLE);
                    // subList returns a view of the first three items rather than a copy; the
                    // adapter and the item-click listener share that view.
                    mArticlesDatas = mExpertModel.getArticles();
                    if (mArticlesDatas != null && mArticlesDatas.size() > 3) {
                        mArticlesDatas = mArticlesDatas.subList(0, 3);
                    }
                    mArticlesAdapter.setDatas(mArticlesDatas);
                    // The link uses the server's total, not the list size: 10 articles with 3 rows
                    // shown still display it.
                    if (3 >= mExpertModel.getArticleNum()) {
                        mLlAllArticles.setVisibility(View.GONE);
                    } else {
                        mLlAllArticles.setVisibility(View.VISIBLE);
                    }
                }
                // 最近作品
                if (mExpertModel.getExpertWorksNum() <= 0) {
                    mLlWorks.setVisibility(View.GONE);
                } else {
                    mLlWorks.setVisibility(View.VISIBLE);
                    mWorksDatas = mExpertModel.getExpertWorks();
                    // Works are capped at four the same way, and the all-works link appears only
                    // when the total is above four.
                    if (mWorksDatas != null && mWorksDatas.size() > 4) {
                        mWorksDatas = mWorksDatas.subList(0, 4);
                    }
                    mWorksAdapter.setDatas(mWorksDatas);
                    if (4 >= mExpertModel.getExpertWorksNum()) {
                        mLlAllWorks.setVisibility(View.GONE);
                    } else {
                        mLlAllWorks.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (EnvUtil.tokenError(this, status, json4List.getMsg())) {
            // tokenError handles non-success statuses; the method ends here in both cases, and
            // showOrHideExceptionView then shows the error view.
            return;
        }
    }

    /**
     * 显示或隐藏异常视图
     */
    private void showOrHideExceptionView() {
        // The progress bar is hidden on every outcome, success or failure.
        mProgressBar.setVisibility(View.GONE);
        // Content needs both a success status and a model; anything else, including a parse
        // failure or a success without data, shows the no-network view.
        if (1 == status && mExpertModel != null) {
            mExceptionManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
        } else {
            mExceptionManager.showNoNetwork();
            mLlContent.setVisibility(View.GONE);
        }
    }

    /**
     * 设置服务方式开通状态
     */
    private void setConsultTypeStatus(Expert expert) {
        // Each service has two views, a price row or an invitation frame, and each branch makes
        // exactly one of them visible. Face consults also require that the expert is not resting.
        if (1 == expert.getFaceConsult() && !expert.isRest()) {
            // The cost is printed with two decimals, so 50 becomes "￥50.00".
            mTvMeetPrice.setText("￥" + String.format("%.2f", expert.getFaceConsultCost()));
            mLlMeet.setVisibility(View.VISIBLE);
            mFlMeet.setVisibility(View.GONE);
        } else {
            mLlMeet.setVisibility(View.GONE);
            mFlMeet.setVisibility(View.VISIBLE);
        }
        // Teletext and phone depend only on their own flag, with no rest check.
        if (1 == expert.getPicConsult()) {
            mTvTeletextPrice.setText("￥" + String.format("%.2f", expert.getPicConsultCost()));
            mLlTeletext.setVisibility(View.VISIBLE);
            mFlTeletext.setVisibility(View.GONE);
        } else {
            mLlTeletext.setVisibility(View.GONE);
            mFlTeletext.setVisibility(View.VISIBLE);
        }
        if (1 == expert.getPhoneConsult()) {
            mTvPhonePrice.setText("￥" + String.format("%.2f", expert.getPhoneConsultCost()));
            mLlPhone.setVisibility(View.VISIBLE);
            mFlPhone.setVisibility(View.GONE);
        } else {
            mLlPhone.setVisibility(View.GONE);
            mFlPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 收藏专家
     */
    private void sendCollect() {
        RequestParams params = new RequestParams();
        // The id is sent as a string here, while loadData and cancleCollect put the int.
        params.put("expertId", String.valueOf(mExpertId));
        AsyncDownloadUtils.getJsonByPost(UserInterface.COLLECT_EXPERT,
                params,
                null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        // Status 1 means the expert is now collected: icon, flag and model are
                        // updated together, so the next tap sends a cancel.
                        if (1 == baseStatu.getStatus()) {
                            ToastUtils.show(ThreeUOLApplication.context, "收藏专家成功！", Toast.LENGTH_SHORT);
                            mImgBtnCollect.setImageResource(R.mipmap.ic_collected);
                            isCollected = true;
                            mExpertModel.setIsCollected(isCollected);
                        } else {
                            // When tokenError handles the status the method returns before the
                            // failure toast and before the button is made clickable again.
                            if (EnvUtil.tokenError(NonExpertDetailActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                return;
                            }
                            ToastUtils.show(ThreeUOLApplication.context, "收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
                        }
                        // Makes the button clickable again after it was blocked in onClick, for
                        // both success and handled failure.
                        mImgBtnCollect.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context, "收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
                        // Network failure changes neither the flag nor the icon, so the next tap
                        // retries the same collect request.
                        mImgBtnCollect.setClickable(true);
                    }
                });
    }

    /**
     * 取消收藏专家
     */
    private void cancleCollect() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COLLECTION_EXPERTS,
                params,
                null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        if (baseStatu.getStatus() == 1) {
                            ToastUtils.show(ThreeUOLApplication.context, "取消收藏专家成功！", Toast.LENGTH_SHORT);
                            // The uncollected icon is black when isWhiteTitleBar is true and white
                            // otherwise.
                            mImgBtnCollect.setImageResource(isWhiteTitleBar ?
                                    R.mipmap.ic_uncollect_black : R.mipmap.ic_uncollect_white);
                            isCollected = false;
                            mExpertModel.setIsCollected(isCollected);
                        } else {
                            // Same early return as in sendCollect: a status handled by tokenError
                            // skips the toast and the re-enable.
                            if (EnvUtil.tokenError(NonExpertDetailActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                return;
                            }
                            ToastUtils.show(ThreeUOLApplication.context, "取消收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
                        }
                        mImgBtnCollect.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context, "取消收藏专家失败，请稍后重试！", Toast.LENGTH_SHORT);
                        // Network failure leaves the expert collected, so the next tap retries the
                        // cancel.
                        mImgBtnCollect.setClickable(true);
                    }
                });
    }

    /**
     * 点击分享的时候调用
     */
    public void share() {
        // Uses the expert's icon unless there is no model or the icon is the empty string, then
        // falls back to a fixed logo address; a null icon passes the check and is used as is.
        String sharePic = "";
        if (mExpertModel != null && !"".equals(mExpertModel.getIcon())) {
            sharePic = mExpertModel.getIcon();
        } else {
            sharePic = "http://resource.app.example/images/commons/ic_invite_logo.png";
        }
        String shareTitle = "您的朋友也在使用一款实用方便的育儿APP：育儿大师。";
        // The share text embeds the expert's name between fixed phrases.
        String shareContent = "育儿大师" + mExpertModel.getExpertName() + "专家，您可以随时随地预约，享受专业、权威的咨询服务。";
        String expertH5Url = "http://home.app.example/";
        // Keeps the default page address unless the model supplies a non-null H5 link.
        if (null != mExpertModel
                && null != mExpertModel.getExpertH5Url()) {
            expertH5Url = mExpertModel.getExpertH5Url();
        }
        // ShareUtils receives the picture, title, text and link in that order.
        ShareUtils.share(this, sharePic, shareTitle, shareContent, expertH5Url);
    }
}
