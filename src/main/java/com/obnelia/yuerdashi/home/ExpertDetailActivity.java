/*
 * Shows one expert's profile. The expert id comes from the launching intent, and loadData posts it
 * to the server; displayData parses the reply into mExpertModel and fills the header, the
 * consultation rows, good-at, introduction, evaluation, article and works sections.
 * showOrHideExceptionView then shows either that content or a retry view, and the retry calls
 * refreshData again. While the page scrolls, the title bar fades from transparent to opaque. Taps
 * open other screens, several only for logged-in users. The collect button sends a collect or
 * cancel request, and the isCollected flag stops scroll-driven icon swaps from overwriting the
 * collected icon.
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
 * 专家详情页
 */
public class ExpertDetailActivity extends BaseAppCompatActivity implements
        View.OnClickListener {
    //滑动区域
    private ExtendScrollView mScrollView;
    //滑动区域的内容
    private LinearLayout mLlContent;
    //顶部区域
    private RelativeLayout mRlHeader;
    //角色头像
    private CircularImage mIvAvatar;
    //专家姓名
    private TextView mTvUsername;
    /**
     * Row holding department, job and work years; displayData makes it visible once a model has
     * loaded.
     */
    private LinearLayout mLlInfo;
    //科室
    private TextView mTvDepartment;
    //角色类型
    private TextView mTvJob;
    //医生角色分割线
    private View mJobDivider;
    //临床经验
    private TextView mTvJobAge;
    //医院
    private TextView mTvHospital;
    //多彩活动
    private LinearLayout mLlActivity1;
    /**
     * Name text for the first activity label; displayData shows at most two labels and hides any
     * row it does not fill.
     */
    private TextView mTvActivity1;
    private LinearLayout mLlActivity2;
    private TextView mTvActivity2;
    //咨询量
    private TextView mTvConsultedNum;
    //综合评分
    private RatingBar mRbScore;
    /**
     * Numeric score shown next to the rating bar, as the score followed by "分".
     */
    private TextView mTvScore;
    //标题栏
    private RelativeLayout mRlTitleBar;
    /**
     * Title bar buttons; the scroll listener swaps their images between white and black variants
     * as the bar fades.
     */
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    /**
     * Disabled by refreshData until a valid model arrives, because its click handler reads
     * mExpertModel.isCollected().
     */
    private ImageButton mImgBtnCollect;
    private ImageButton mImgBtnShare;
    //面对面咨询
    private LinearLayout mLlMeet;
    /**
     * Price label, filled by setConsultTypeStatus only when face-to-face consulting is open.
     */
    private TextView mTvMeetPrice;
    /**
     * Shown in place of mLlMeet when face-to-face consulting is not open; tapping it opens
     * InviteExpertActivity.
     */
    private FrameLayout mFlMeet;
    //图文咨询
    private LinearLayout mLlTeletext;
    /**
     * Picture-and-text price label; mLlTeletext and mFlTeletext are shown one at a time, like the
     * meet pair.
     */
    private TextView mTvTeletextPrice;
    private FrameLayout mFlTeletext;
    //电话咨询
    private LinearLayout mLlPhone;
    /**
     * Phone price label; mLlPhone and mFlPhone are shown one at a time, like the meet pair.
     */
    private TextView mTvPhonePrice;
    private FrameLayout mFlPhone;
    /**
     * Entry row that opens IGSHomeActivity; visible only when the model's IGS status is set, with
     * mTvIGSNum showing the participant count.
     */
    private RelativeLayout mRlIGS;
    private TextView mTvIGSNum;

    /**
     * The hint and value views for the good-at list are shown or hidden together, depending on
     * whether the list has entries.
     */
    private TextView mTvGoodAtHint;
    private TextView mTvGoodAt;
    private TextView mTvExpertIntroduceHint;
    /**
     * Collapsible introduction, limited to six lines in init. Its status is -1 when collapsed, 0
     * when it fits, and 1 when expanded, and that status drives mLlIntroMore.
     */
    private ExpandTextView mTvExpertIntroduce;
    private LinearLayout mLlIntroMore;
    private TextView mTvIntroMore;
    private TextView mTvEvaluation;
    private ExpandListView mLvEvaluations;
    /**
     * Adapter for the evaluation rows; it shows the list the server returned, which displayData
     * passes in without trimming.
     */
    private CommonAdapter<UserEvaluate> mEvaluationAdapter;
    private List<UserEvaluate> mEvaluationDatas;
    private LinearLayout mLlAllEvaluations;
    private TextView mTvNoEvaluationHint;
    private LinearLayout mLlArticles;
    private ExpandListView mLvArticles;
    /**
     * Articles shown in mLvArticles, capped at three. The item click handler indexes this same
     * list, so list positions match the rows.
     */
    private List<Article> mArticlesDatas;
    private LinearLayout mLlAllArticles;
    private CommonAdapter<Article> mArticlesAdapter;
    private LinearLayout mLlWorks;
    private ExpandListView mLvWorks;
    /**
     * Works shown in mLvWorks, capped at four, and indexed by the works item click handler.
     */
    private List<Video> mWorksDatas;
    private LinearLayout mLlAllWorks;
    private CommonAdapter<Video> mWorksAdapter;
    /**
     * Expert id from the intent extra "id", or 0 when the extra is absent. Every request and child
     * screen gets this value.
     */
    private int mExpertId;
    /**
     * Null until a load succeeds with data; showOrHideExceptionView treats null as a failed load.
     */
    private Expert mExpertModel;
    /**
     * Status of the last parsed detail response; displayData sets it to 0 when the JSON cannot be
     * parsed.
     */
    private int status;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;
    //收藏还是非收藏判断的boolean值
    private boolean isCollected;
    /**
     * Written by the scroll listener and read by cancleCollect to pick the uncollected icon
     * variant after a cancel succeeds.
     */
    private boolean isWhiteTitleBar;
    /**
     * Set as soon as a logged-in user starts a collect or cancel request; the back button then
     * returns result -1 instead of 0.
     */
    private boolean isCollectChange;

    @Override
    protected void loadViewLayout() {
        // Inflates the layout that every id lookup in findViewById depends on.
        setContentView(R.layout.activity_expert_detail);
    }

    /**
     * Binds every view field. setListener and init dereference these fields, so they must be bound
     * first.
     */
    @Override
    protected void findViewById() {
        //标题栏
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnCollect = (ImageButton) findViewById(R.id.imgbtn_collect);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        //滑动区域
        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        //滑动区域的内容
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info);
        mTvDepartment = (TextView) findViewById(R.id.tv_department);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mJobDivider = findViewById(R.id.job_divider);
        mTvJobAge = (TextView) findViewById(R.id.tv_job_age);
        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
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
        //初始化异常view管理器
        mExceptionManager = new HintViewManager(this, null);
        //进度条
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    /**
     * Wires clicks, scroll fading, introduction toggling and list item navigation; most taps go to
     * onClick and are told apart by view id.
     */
    @Override
    protected void setListener() {
        //返回
        mImgBtnBack.setOnClickListener(this);
        mImgBtnCollect.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        //设置标题栏背景和文字渐变效果
        mScrollView.setOnScrollChangeListener(new ExtendScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // t is the vertical scroll offset. At 0 or above the bar is transparent, past the
                // header height it is fully white, and between them alpha rises linearly. Example:
                // with a 420 px header, t = 140 gives percent 0.333 and alpha 84 with white icons,
                // because 140 <= 420 / 3. At t = 210, alpha is 127 and the icons are black.
                if (t <= 0) {
                    setTransparentTitleBar();
                    isWhiteTitleBar = false;
                } else if (t <= mRlHeader.getHeight()) {
                    float percent = (float) t / mRlHeader.getHeight();
                    setStatusBarColor(Color.argb((int) (percent * 255), 204, 204, 204));
                    // mutate() gives this view its own drawable state, so changing the alpha does
                    // not change other views that share the same background drawable.
                    mRlTitleBar.getBackground().mutate().setAlpha((int) (percent * 255));
                    mTvTitle.setTextColor(Color.argb((int) (percent * 255), 51, 51, 51));
                    if (t <= mRlHeader.getHeight() / 3) {
                        setWhiteIcon();
                        isWhiteTitleBar = true;
                    } else {
                        setBlackIcon();
                        isWhiteTitleBar = false;
                    }
                } else {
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
        mTvExpertIntroduce.setOnStatusChangeListener(new ExpandTextView
                .OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status) {
                // The cases follow ExpandTextView status. -1 (collapsed) offers "展开" with the open
                // icon, 1 (expanded) offers "收起" with the stop icon, and 0 means the text fits and
                // the toggle row is hidden.
                switch (status) {
                    case -1://收起
                        mTvIntroMore.setCompoundDrawables(CommentService.getTextDrawable(ExpertDetailActivity.this, R.mipmap.ic_open2), null, null, null);
                        mTvIntroMore.setText("展开");
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                    case 0://不超过N行
                        mLlIntroMore.setVisibility(View.GONE);
                        break;
                    case 1://展开
                        mTvIntroMore.setCompoundDrawables(CommentService.getTextDrawable(ExpertDetailActivity.this, R.mipmap.ic_stop2), null, null, null);
                        mTvIntroMore.setText("收起");
                        mLlIntroMore.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        //跳转文章详情
        mLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bAbout = new Bundle();
                // The article id, title and url go to MasterArticleDetailsActivity under the keys
                // "id", "title" and "url".
                bAbout.putInt("id", mArticlesDatas.get(position).getArticleId());
                bAbout.putString("title", mArticlesDatas.get(position).getArticleTitle());
                bAbout.putString("url", mArticlesDatas.get(position).getUrl());
                IntentUtils.startActivity(ExpertDetailActivity.this, MasterArticleDetailsActivity.class, bAbout);
            }
        });

        //点击事件
        mLvWorks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bAbout = new Bundle();
                // Only the video id and title are passed; WeCourseDetailActivity receives no url.
                bAbout.putInt("id", mWorksDatas.get(position).getVideoId());
                bAbout.putString("title", mWorksDatas.get(position).getTitle());
                IntentUtils.startActivity(ExpertDetailActivity.this,
                        WeCourseDetailActivity.class, bAbout);
            }
        });

        mLlAllEvaluations.setOnClickListener(this);
        mLlAllArticles.setOnClickListener(this);
        mLlAllWorks.setOnClickListener(this);
        // The retry action in the exception view reloads everything through refreshData, which
        // shows the loading state again.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });

    }

    @Override
    protected void init() {
        // Read before any request, because loadData and every click handler use mExpertId.
        mExpertId = getIntent().getIntExtra("id", 0);
        // The page starts with a transparent title bar and white icons, matching scroll offset 0.
        setTransparentTitleBar();
        // Scales the header using a 750 by 420 reference size; the resulting header height sets
        // the range of the title bar fade.
        ImageUtils.setImageViewScale(this, mRlHeader, 750.0F, 420.0F, 0, 0);
        // Six lines is the collapsed limit; when the text needs more, the view reports status -1
        // or 1 and the toggle row appears.
        mTvExpertIntroduce.setShowLines(6);

        mEvaluationAdapter = new CommonAdapter<UserEvaluate>(this, R.layout.listitem_evaluation) {
            @Override
            protected void convert(ViewHolderHelper helper, final UserEvaluate item, int position) {
                // Null items are skipped, so their row keeps whatever the view already held.
                if (null != item) {
                    helper.setText(R.id.tv_username, item.getUserName())
                            .setText(R.id.tv_content, item.getEvaluateInfo())
                            .setRating(R.id.ratingbar, item.getUserStarLevel())
                            .setText(R.id.tv_evaluation, item.getUserStarLevel() + "分")
                            .setText(R.id.tv_date, TypeTransformUtil.formatTime(item.getEvaluateTime(), "yyyy-MM-dd HH:mm"))
                            .setText(R.id.tv_reply_content, TextFormatUtils.getMutilColorText("专家：" + item.getReplyInfo(), ExpertDetailActivity.this.getResources().getColor(R.color.red_f37857), 0, 3))
                            .setVisibility(R.id.tv_reply_content, item.isReply() ? View.VISIBLE : View.GONE)
                            .loadImage(R.id.iv_avatar, item.getUserIcon(), R.mipmap.default_person_icon);
                    TagLayout vgTags = helper.getView(R.id.vg_tags);
                    // A null or empty tag list hides the tag layout. Both branches set visibility
                    // explicitly, so a reused row view never shows tags left from another item.
                    if (null == item.getTags() || item.getTags().isEmpty()) {
                        vgTags.setVisibility(View.GONE);
                    } else {
                        vgTags.setTags(item.getTags(), R.layout.tag_impression2);
                        vgTags.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        mLvEvaluations.setAdapter(mEvaluationAdapter);

        mArticlesAdapter = new CommonAdapter<Article>(this, R.layout.listitem_article2) {
            @Override
            protected void convert(ViewHolderHelper helper, Article item, int position) {
                // Counts go through parseInt2String before display; the article icon is loaded
                // with no placeholder, unlike the avatars.
                helper.setText(R.id.tv_title, item.getArticleTitle())
                        .setText(R.id.tv_page_view, TypeTransformUtil.parseInt2String(item.getConsultNum()))
                        .setText(R.id.tv_like_num, TypeTransformUtil.parseInt2String(item.getLikeNum()))
                        .loadImage(R.id.iv_image, item.getArticleIcon());
            }
        };
        mLvArticles.setAdapter(mArticlesAdapter);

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
        // Called last because displayData hands lists to the adapters, which must already exist by
        // then.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                // -1 and 0 are the platform values of RESULT_OK and RESULT_CANCELED. The caller
                // gets OK whenever a collect or cancel request was started on this visit, even if
                // it failed.
                setResult(isCollectChange ? -1 : 0);
                onBackPressed();
                break;
            case R.id.imgbtn_share:   // 分享
                share();
                break;
            case R.id.ll_meet://面对面咨询
                Bundle bMeet = new Bundle();
                // The int is autoboxed to an Integer and stored as Serializable under "expertId";
                // the other screens read an int through putInt.
                bMeet.putSerializable("expertId", mExpertId);
                IntentUtils.startActivity(this, ExpertAddressListActivity.class, bMeet);
                break;
            case R.id.fl_meet://面对面约定
                // The three invite entries pass consultType 1, 3 and 4. The two order entries use
                // the matching codes 3 and 4 as serviceType.
                if (AccountUtils.isLogin(mContext)) {
                    Bundle bAppoint = new Bundle();
                    bAppoint.putInt("expertId", mExpertId);
                    bAppoint.putInt("consultType", 1);
                    IntentUtils.startActivity(this, InviteExpertActivity.class, bAppoint);
                } else {
                    // A user who is not logged in goes to LoginActivity; after logging in, the
                    // original tap is not replayed and must be made again.
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                }
                break;
            case R.id.ll_teletext://图文咨询
                if (AccountUtils.isLogin(mContext)) {
                    Bundle bAbout = new Bundle();
                    bAbout.putInt("expertId", mExpertId);
                    bAbout.putInt("serviceType", 3);
                    IntentUtils.startActivity((Activity) mContext, OrderSubmitActivity.class, bAbout);
                } else {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                }
                break;
            case R.id.fl_teletext://图文约定
                if (AccountUtils.isLogin(mContext)) {
                    Bundle bAppoint2 = new Bundle();
                    bAppoint2.putInt("expertId", mExpertId);
                    bAppoint2.putInt("consultType", 3);
                    IntentUtils.startActivity(this, InviteExpertActivity.class, bAppoint2);

                } else {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                }
                break;
            case R.id.ll_phone://电话咨询
                if (AccountUtils.isLogin(mContext)) {
                    Bundle bAbout2 = new Bundle();
                    bAbout2.putInt("expertId", mExpertId);
                    bAbout2.putInt("serviceType", 4);
                    IntentUtils.startActivity((Activity) mContext, OrderSubmitActivity.class, bAbout2);
                } else {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                }
                break;
            case R.id.fl_phone://电话约定
                if (AccountUtils.isLogin(mContext)) {
                    Bundle bAppoint3 = new Bundle();
                    bAppoint3.putInt("expertId", mExpertId);
                    bAppoint3.putInt("consultType", 4);
                    IntentUtils.startActivity(this, InviteExpertActivity.class, bAppoint3);
                } else {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                }
                break;
            case R.id.rl_igs://IGS
                IntentUtils.startActivity(this, IGSHomeActivity.class, null);
                break;
            case R.id.ll_intro_more:
                // Toggles using the view's own status: collapsed (-1) expands, and both other
                // states collapse.
                if (-1 == mTvExpertIntroduce.getStatus()) {
                    mTvExpertIntroduce.expandText();
                } else {
                    mTvExpertIntroduce.hideText();
                }
                break;
            case R.id.ll_all_evaluation://全部评价
                Bundle bE = new Bundle();
                bE.putSerializable("id", mExpertId);
                IntentUtils.startActivity(this, EvaluationActivity.class, bE);
                break;
            case R.id.ll_all_articles://全部文章
                Bundle bArticle = new Bundle();
                bArticle.putInt("id", mExpertId);
                IntentUtils.startActivity(this, ArticleListActivity.class, bArticle);
                break;
            case R.id.ll_all_works://全部作品
                Bundle bWorks = new Bundle();
                bWorks.putInt("id", mExpertId);
                // Name and job title go along so ProductionActivity can label the works list
                // without another detail request.
                bWorks.putString("expertName", mExpertModel.getExpertName());
                bWorks.putString("jobTitle", mExpertModel.getPosition());
                IntentUtils.startActivity(this, ProductionActivity.class, bWorks);
                break;
            case R.id.imgbtn_collect:
                if (AccountUtils.isLogin(mContext)) {
                    isCollectChange = true;
                    // Blocks repeat taps while a request is in flight; the response handlers make
                    // the button clickable again.
                    mImgBtnCollect.setClickable(false);
                    // The request type comes from the model's flag, which both response handlers
                    // update on success, so each later tap does the opposite.
                    if (mExpertModel.isCollected()) {
                        cancleCollect();
                    } else {
                        sendCollect();
                    }
                } else {
                    IntentUtils.startActivity((Activity) mContext, LoginActivity.class, null);
                }
                break;
        }
    }

    /**
     * State for scroll offset 0: status bar, background and title fully transparent, with white
     * icons over the header.
     */
    private void setTransparentTitleBar() {
        setStatusBarColor(Color.argb(0, 204, 204, 204));
        mRlTitleBar.getBackground().mutate().setAlpha(0);
        mTvTitle.setTextColor(Color.argb(0, 51, 51, 51));
        setWhiteIcon();
    }

    /**
     * Fully opaque bar once the header is scrolled past, with black icons on the white background.
     */
    private void setWhiteTitleBar() {
        setStatusBarColor(Color.argb(255, 204, 204, 204));
        mRlTitleBar.getBackground().mutate().setAlpha(255);
        mTvTitle.setTextColor(Color.argb(255, 51, 51, 51));
        setBlackIcon();
    }

    private void setWhiteIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_white);
        // The collected icon has no white or black variant here; it is left alone while
        // isCollected is true.
        if (!isCollected) {
            mImgBtnCollect.setImageResource(R.mipmap.ic_uncollect_white);
        }
        mImgBtnShare.setImageResource(R.mipmap.ic_share_white2);
    }

    private void setBlackIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_black);
        if (!isCollected) {
            mImgBtnCollect.setImageResource(R.mipmap.ic_uncollect_black);
        }
        mImgBtnShare.setImageResource(R.mipmap.ic_share_black2);
    }

    /**
     * Shows the loading view and disables collect and share; displayData enables them only once a
     * model has loaded.
     */
    private void refreshData() {
        mExceptionManager.showFirstLoadingDetail();
        mImgBtnCollect.setEnabled(false);
        mImgBtnShare.setEnabled(false);
        loadData();
    }

    /**
     * Posts the expert id to the detail endpoint; both the success and failure paths end in
     * showOrHideExceptionView.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_EXPERT_DETAIL2,
                params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Order matters: displayData sets status and mExpertModel, and
                        // showOrHideExceptionView reads both to choose between content and the
                        // error view.
                        displayData(content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failure leaves status and mExpertModel as they were. On a first load
                        // these are 0 and null, so the no-network view appears.
                        showOrHideExceptionView();
                    }
                });
    }

    private void displayData(String json) {
        // Parses the response envelope; a null result means the JSON could not be read at all.
        Json4Object<Expert> json4List = Json4Object.fromJson(json, Expert.class);
        if (json4List == null) {
            status = 0;
            return;
        }
        status = json4List.getStatus();
        if (1 == status) {
            mExpertModel = json4List.getData();
            // A response with status 1 but no data leaves mExpertModel null, so the page still
            // ends on the error view.
            if (null != mExpertModel) {
                isCollected = mExpertModel.isCollected();
                if (mExpertModel.isCollected()) {
                    mImgBtnCollect.setImageResource(R.mipmap.ic_collected);
                } else {
                    mImgBtnCollect.setImageResource(R.mipmap.ic_uncollect_white);
                }
                mImgBtnCollect.setEnabled(true);
                mImgBtnShare.setEnabled(true);
                UniversalImageLoadTool.disPlay(mExpertModel.getIcon(), mIvAvatar, R.mipmap.default_person_icon);
                mTvTitle.setText(mExpertModel.getExpertName());
                mTvUsername.setText(mExpertModel.getExpertName());
                mTvDepartment.setText(mExpertModel.getDepartment());
                mTvJob.setText(mExpertModel.getPosition());
                // Work years appear only when positive, with a prefix that depends on isExpert().
                // For example, an expert with 8 years shows "从医8年", while a non-expert with 8
                // years shows "从业8年".
                if (mExpertModel.getWorkTime() > 0) {
                    mJobDivider.setVisibility(View.VISIBLE);
                    mTvJobAge.setVisibility(View.VISIBLE);
                    mTvJobAge.setText(((mExpertModel.isExpert()) ? "从医" : "从业") + mExpertModel.getWorkTime() + "年");
                } else {
                    mJobDivider.setVisibility(View.GONE);
                    mTvJobAge.setVisibility(View.GONE);
                }
                mLlInfo.setVisibility(View.VISIBLE);
                mTvHospital.setText(mExpertModel.getHospital());
                // Both activity rows are hidden first, so a list of zero or one entry never leaves
                // stale rows visible; the loop fills at most two.
                mLlActivity1.setVisibility(View.GONE);
                mLlActivity2.setVisibility(View.GONE);
                if (null != mExpertModel.getActivitys()) {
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
                        }
                    }
                }
                mTvConsultedNum.setText("咨询量：" + mExpertModel.getConsulted());
                // The score is cast to float for the rating bar and also printed in full in
                // mTvScore.
                mRbScore.setRating((float) mExpertModel.getScore());
                mTvScore.setText(mExpertModel.getScore() + "分");


                // Decides, for each consultation type, whether its price row or its invite entry
                // is shown.
                setConsultTypeStatus(mExpertModel);


                if (mExpertModel.isIGSStatus()) {
                    mTvIGSNum.setText(mExpertModel.getIGSNum() + "位家人参与");
                    mRlIGS.setVisibility(View.VISIBLE);
                } else {
                    mRlIGS.setVisibility(View.GONE);
                }

                // Joins the items with "、" and drops the trailing separator. For example, ["a",
                // "b"] builds "a、b、", and cutting off the last character gives "a、b". A null or
                // empty list hides both views.
                List<String> goodAtList = mExpertModel.getGoodAtList();
                if (null != goodAtList && 0 < goodAtList.size()) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : goodAtList) {
                        sb.append(s).append("、");
                    }
                    mTvGoodAt.setText(sb.toString().substring(0, sb.toString().length() - 1));
                    mTvGoodAtHint.setVisibility(View.VISIBLE);
                    mTvGoodAt.setVisibility(View.VISIBLE);
                } else {
                    mTvGoodAtHint.setVisibility(View.GONE);
                    mTvGoodAt.setVisibility(View.GONE);
                }
                // An empty introduction is replaced by a sentence built from the expert's name and
                // position. Both branches set status -1 before the text is applied, so the view
                // starts collapsed.
                if (TextUtils.isEmpty(mExpertModel.getExpertIntroduce())) {
                    mTvExpertIntroduceHint.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setStatus(-1);
                    mTvExpertIntroduce.setExpandText("我是" + mExpertModel.getExpertName() + "专家，是一名" + mExpertModel.getPosition());
                } else {
                    mTvExpertIntroduceHint.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setStatus(-1);
                    mTvExpertIntroduce.setExpandText(mExpertModel.getExpertIntroduce());
                }
                // Visibility depends on the server's evaluation count, not the list size. The "all
                // evaluations" link appears only above 5; for example, a count of 7 shows the link
                // and 5 hides it.
                if (mExpertModel.getUserEvaluateNum() <= 0) {
                    mLvEvaluations.setVisibility(View.GONE);
                    mTvNoEvaluationHint.setVisibility(View.VISIBLE);
                } else {
                    mTvNoEvaluationHint.setVisibility(View.GONE);
                    mTvEvaluation.setText("用户评价(" + mExpertModel.getUserEvaluateNum() + ")");
                    mLvEvaluations.setVisibility(View.VISIBLE);
                    mEvaluationDatas = mExpertModel.getUserEvaluate();
                    mEvaluationAdapter.setDatas(mEvaluationDatas);
                    if (5 >= mExpertModel.getUserEvaluateNum()) {
                        mLlAllEvaluations.setVisibility(View.GONE);
                    } else {
                        mLlAllEvaluations.setVisibility(View.VISIBLE);
                    }
                }
                if (mExpertModel.getArticleNum() <= 0) {
                    mLlArticles.setVisibility(View.GONE);
                } else {
                    mLlArticles.setVisibility(View.VISIBLE);
                    mArticlesDatas = mExpertModel.getArticles();
                    // subList returns a view of the first three articles, and the adapter and
                    // click handler share that view. The "all articles" link depends on the server
                    // count being above 3.
                    if (null != mArticlesDatas && mArticlesDatas.size() > 3) {
                        mArticlesDatas = mArticlesDatas.subList(0, 3);
                    }
                    mArticlesAdapter.setDatas(mArticlesDatas);
                    if (3 >= mExpertModel.getArticleNum()) {
                        mLlAllArticles.setVisibility(View.GONE);
                    } else {
                        mLlAllArticles.setVisibility(View.VISIBLE);
                    }
                }
                if (mExpertModel.getExpertWorksNum() <= 0) {
                    mLlWorks.setVisibility(View.GONE);
                } else {
                    mLlWorks.setVisibility(View.VISIBLE);
                    mWorksDatas = mExpertModel.getExpertWorks();
                    // Works are capped at four the same way, and the "all works" link appears only
                    // when the server count is above 4.
                    if (null != mWorksDatas && mWorksDatas.size() > 4) {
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
        } else {
            // With a status other than 1, the method ends either way. EnvUtil.tokenError is given
            // the status and message, and showOrHideExceptionView then shows the error view
            // because status is not 1.
            if (EnvUtil.tokenError(this, status, json4List.getMsg())) {
                return;
            }
        }
    }

    private void showOrHideExceptionView() {
        // Hides the progress bar in every outcome. Content is shown only when status is 1 and a
        // model exists; otherwise the no-network view with retry appears.
        mProgressBar.setVisibility(View.GONE);
        if (1 == status && null != mExpertModel) {
            mExceptionManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
        } else {
            mExceptionManager.showNoNetwork();
            mLlContent.setVisibility(View.GONE);
        }
    }

    /**
     * 根据各咨询方式是否开通，显示价格或邀请入口
     *
     * @param data
     */
    private void setConsultTypeStatus(Expert data) {

        //面对面咨询
        if (1 == data.getFaceConsult() && !data.isRest()) {
            // Face-to-face consulting needs flag 1 and isRest() false. The cost is turned into a
            // double and shown with two decimals; for example, a cost of 50 gives "￥50.00/15分钟".
            mTvMeetPrice.setText("￥" + String.format("%.2f", Double.valueOf(data.getFaceConsultCost())) + "/15分钟");
            mLlMeet.setVisibility(View.VISIBLE);
            mFlMeet.setVisibility(View.GONE);
        } else {
            mLlMeet.setVisibility(View.GONE);
            mFlMeet.setVisibility(View.VISIBLE);
        }
        //图文咨询
        if (1 == data.getPicConsult()) {
            // Picture-and-text consulting depends only on its flag; the price is shown per
            // consultation, with "/次".
            mTvTeletextPrice.setText("￥" + String.format("%.2f", Double.valueOf(data.getPicConsultCost())) + "/次");
            mLlTeletext.setVisibility(View.VISIBLE);
            mFlTeletext.setVisibility(View.GONE);
        } else {
            mLlTeletext.setVisibility(View.GONE);
            mFlTeletext.setVisibility(View.VISIBLE);
        }
        //电话咨询
        if (1 == data.getPhoneConsult()) {
            // Phone consulting uses the same two-decimal format, priced per 15 minutes.
            mTvPhonePrice.setText("￥" + String.format("%.2f", Double.valueOf(data.getPhoneConsultCost())) + "/15分钟");
            mLlPhone.setVisibility(View.VISIBLE);
            mFlPhone.setVisibility(View.GONE);
        } else {
            mLlPhone.setVisibility(View.GONE);
            mFlPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送收藏请求
     */
    private void sendCollect() {
        final RequestParams params = new RequestParams();
        // The id is sent here as a String, while cancleCollect and loadData put the int directly.
        params.put("expertId", String.valueOf(mExpertId));
        AsyncDownloadUtils.getJsonByPost(UserInterface.COLLECT_EXPERT,
                params,
                null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        // On status 1, the icon becomes collected and both isCollected and the
                        // model flag are set, so the next tap cancels and scroll swaps keep this
                        // icon.
                        if (1 == baseStatu.getStatus()) {
                            ToastUtils.show(ThreeUOLApplication.context,
                                    "收藏专家成功！",
                                    Toast.LENGTH_SHORT);
                            mImgBtnCollect.setImageResource(R.mipmap.ic_collected);
                            isCollected = true;
                            mExpertModel.setIsCollected(isCollected);
                        } else {
                            // When tokenError handles the status, the handler returns without the
                            // failure toast and without the clickable reset below.
                            if (EnvUtil.tokenError(ExpertDetailActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                return;
                            }
                            ToastUtils.show(ThreeUOLApplication.context,
                                    "收藏专家失败，请稍后重试！",
                                    Toast.LENGTH_SHORT);
                        }
                        // Re-enables the button after a normal success or failure response,
                        // undoing the setClickable(false) in onClick.
                        mImgBtnCollect.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context,
                                "收藏专家失败，请稍后重试！",
                                Toast.LENGTH_SHORT);
                        mImgBtnCollect.setClickable(true);
                    }
                });
    }

    private void cancleCollect() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_COLLECTION_EXPERTS,
                params,
                null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Calls the base handler first, and then parses the status the same way
                        // sendCollect does.
                        super.onSuccess(statusCode, content);
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        if (baseStatu.getStatus() == 1) {//成功
                            ToastUtils.show(ThreeUOLApplication.context,
                                    "取消收藏专家成功！",
                                    Toast.LENGTH_SHORT);
                            // The uncollected icon variant is chosen from isWhiteTitleBar, which
                            // the scroll listener last set.
                            mImgBtnCollect.setImageResource(isWhiteTitleBar ? R.mipmap.ic_uncollect_black : R.mipmap.ic_uncollect_white);
                            // Clearing isCollected lets setWhiteIcon and setBlackIcon swap the
                            // collect icon with scrolling again.
                            isCollected = false;
                            mExpertModel.setIsCollected(isCollected);
                        } else {
                            if (EnvUtil.tokenError(ExpertDetailActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                return;
                            }
                            ToastUtils.show(ThreeUOLApplication.context,
                                    "取消收藏专家失败，请稍后重试！",
                                    Toast.LENGTH_SHORT);
                        }
                        mImgBtnCollect.setClickable(true);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context,
                                "取消收藏专家失败，请稍后重试！",
                                Toast.LENGTH_SHORT);
                        mImgBtnCollect.setClickable(true);
                    }
                });

    }

    public void share() {
        String icon;
        // Falls back to a fixed logo address when there is no model or its icon is the empty
        // string.
        if (null != mExpertModel && !"".equals(mExpertModel.getIcon())) {
            icon = mExpertModel.getIcon();
        } else {
            icon = "http://static.example/images/commons/ic_invite_logo.png";
        }

        String title = "您的朋友也在使用一款实用方便的育儿APP：育儿大师。";
        String hideContent = "育儿大师" + mExpertModel.getExpertName() + "专家，您可以随时随地预约，" +
                "享受专业、权威的咨询服务。";
        String linkUrl;
        // The share link falls back to a fixed address when there is no model or it has no H5 url.
        if (null != mExpertModel && null != mExpertModel.getExpertH5Url()) {
            linkUrl = mExpertModel.getExpertH5Url();
        } else {
            linkUrl = "http://app.example/";
        }
        // Hands the icon, title, body text and link to ShareUtils. share and collect stay disabled
        // until a model has loaded.
        ShareUtils.share(this, icon, title, hideContent, linkUrl);
    }

}
