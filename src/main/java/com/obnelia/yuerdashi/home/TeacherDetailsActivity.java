/*
 * Shows one expert's profile, fetched by the integer "id" extra, with a title bar that fades in as
 * the header scrolls away, plus share and dial actions. init reads the id, starts with a
 * transparent bar and calls refreshData, which shows the loading hint, disables sharing and posts
 * the id. On success displayData parses the reply, fills the views and leaves status and
 * mExpertModel set. showOrHideExceptionView then reads those two fields to choose between the
 * content and the error view. The error view's click runs refreshData again, and share and the
 * dial dialog read mExpertModel and the good-at text that displayData filled.
 */
package com.obnelia.yuerdashi.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Expert;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.ExtendScrollView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.utils.ShareUtils;

import java.util.List;

/**
 * 专家团队-老师详情
 */
public class TeacherDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ImageButton mImgBtnShare;
    private ExtendScrollView mScrollView;
    private RelativeLayout mRlTitleBar;
    private RelativeLayout mRlHeader;
    private CircularImage mIvAvatar;
    private TextView mTvUsername, mTvJob, mTvGoodAtHint, mTvGoodAt, mTvOrgHint, mTvOrg, mTvExpertIntroduceHint, mTvExpertIntroduce;
    private Button mBtnDial;
    /**
     * Stays 0 when the "id" extra is missing, and 0 is then sent as expertId.
     */
    private int mExpertId;
    /**
     * Null until a reply with status 1 carries data; share, the dial action and the choice of
     * content or error view all depend on it.
     */
    private Expert mExpertModel;
    private HintViewManager mExceptionManager;
    private ProgressBar mProgressBar;
    private LinearLayout mLlContent;
    /**
     * Server status of the last parsed reply, where 1 means success; it is set to 0 when the reply
     * cannot be parsed, so the error view is shown.
     */
    private int status;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_teacher_details);
    }

    @Override
    protected void findViewById() {
        mRlTitleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mScrollView = (ExtendScrollView) findViewById(R.id.scrollview);
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvGoodAtHint = (TextView) findViewById(R.id.tv_good_at_hint);
        mTvGoodAt = (TextView) findViewById(R.id.tv_good_at);
        mTvOrgHint = (TextView) findViewById(R.id.tv_org_hint);
        mTvOrg = (TextView) findViewById(R.id.tv_org);
        mTvExpertIntroduceHint = (TextView) findViewById(R.id.tv_expert_introduce_hint);
        mTvExpertIntroduce = (TextView) findViewById(R.id.tv_expert_introduce);
        mBtnDial = (Button) findViewById(R.id.btn_dial);
        mExceptionManager = new HintViewManager(this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        mScrollView.setOnScrollChangeListener(new ExtendScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // At or above the top the bar is fully transparent with white icons.
                if (t <= 0) {   //顶部处理事件
                    setTransparentTitleBar();
                } else if (0 < t && t <= mRlHeader.getHeight()) {  //滑动距离小于banner图的高度时，设置背景
                    // Opacity grows in step with scroll distance over the header height: with a
                    // 420 px header, t = 210 gives scale 0.5 and alpha 127.5, cast to 127.
                    float scale = (float) t / mRlHeader.getHeight();
                    float alpha = (255 * scale);
                    setStatusBarColor(Color.argb((int) alpha, 0xCC, 0xCC, 0xCC));
                    // mutate() gives this view its own drawable state, so the alpha change does
                    // not reach other views that share the same background resource.
                    mRlTitleBar.getBackground().mutate().setAlpha((int) alpha);
                    mTvTitle.setTextColor(Color.argb((int) alpha, 0x33, 0x33, 0x33));
                    // Icons stay white for the first third of the header (t up to 140 for a 420 px
                    // header) and turn black once the bar is mostly opaque.
                    if (t <= mRlHeader.getHeight() / 3) {
                        setWhiteIcon();
                    } else {
                        setBlackIcon();
                    }
                } else {    //滑动到banner下面设置普通颜色
                    // Past the header the bar stays fully opaque.
                    setWhiteTitleBar();
                }
            }
        });
        mBtnDial.setOnClickListener(this);
        //错误布局点击刷新
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        mExpertId = getIntent().getIntExtra("id", 0);

        //初始化TitleBar
        setTransparentTitleBar();

        //设置HeaderBackGround大小
        ImageUtils.setImageViewScale(this, mRlHeader, 750F, 420F, 0, 0);

        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.imgbtn_share:
                share();
                break;
            case R.id.btn_dial:
                AppDialogBuilder.showConfirmDialog(this, "选择继续拨打电话,此过程将产生通话费用，由当地运营商收取", "稍后联系", "联系老师", null, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself; the button is only enabled when the phone number
                        // is non-empty.
                        Uri uri = Uri.parse("tel:" + mExpertModel.getPhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        IntentUtils.startActivity(TeacherDetailsActivity.this, intent);
                    }
                });
                break;
        }
    }

    /**
     * 设置透明TitleBar
     */
    private void setTransparentTitleBar() {
        // Same colours as the scroll fade, at alpha 0, so the fade starts from this exact state.
        setStatusBarColor(Color.argb(0, 0xCC, 0xCC, 0xCC));
        mRlTitleBar.getBackground().mutate().setAlpha(0);
        mTvTitle.setTextColor(Color.argb(0, 0x33, 0x33, 0x33));
        setWhiteIcon();
    }

    /**
     * 设置白色TitleBar
     */
    private void setWhiteTitleBar() {
        // Same colours as the scroll fade, at alpha 0xFF, matching the end of the fade.
        setStatusBarColor(Color.argb(0xFF, 0xCC, 0xCC, 0xCC));
        mRlTitleBar.getBackground().mutate().setAlpha(0xFF);
        mTvTitle.setTextColor(Color.argb(0xFF, 0x33, 0x33, 0x33));
        setBlackIcon();
    }

    /**
     * 设置返回按钮及分享按钮白色图标
     */
    private void setWhiteIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_white);
        mImgBtnShare.setImageResource(R.mipmap.ic_share_white2);

    }

    /**
     * 设置返回按钮及分享按钮黑色图标
     */
    private void setBlackIcon() {
        mImgBtnBack.setImageResource(R.drawable.app_back_btn_black);
        mImgBtnShare.setImageResource(R.mipmap.ic_share_black2);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        mExceptionManager.showFirstLoadingDetail();
        // Sharing stays disabled until displayData receives a non-null expert.
        mImgBtnShare.setEnabled(false);
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_EXPERT_DETAIL2, params, null, new
                StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Parsing runs before the view switch because showOrHideExceptionView
                        // decides from the status and model that displayData sets.
                        displayData(content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // No parsing happens here, so the view switch uses whatever status and
                        // model are already stored; at first load that is 0 and null, which shows
                        // the error view.
                        showOrHideExceptionView();
                    }
                });
    }

    /**
     * 显示数据
     *
     * @param json 接口返回数据
     */
    private void displayData(String json) {
        Json4Object<Expert> json4List = Json4Object.fromJson(json, Expert.class);
        // A reply that cannot be parsed counts as a failure (status 0), and the current views are
        // left unchanged.
        if (json4List == null) {
            status = 0;
            return;
        }
        status = json4List.getStatus();
        if (1 == status) {
            mExpertModel = json4List.getData();

            if (null != mExpertModel) {
                mImgBtnShare.setEnabled(true);
                //异步加载图片
                UniversalImageLoadTool.disPlay(mExpertModel.getIcon(), mIvAvatar, R.mipmap.default_person_icon);
                mTvTitle.setText(mExpertModel.getExpertName());
                mTvUsername.setText(mExpertModel.getExpertName());
                mTvJob.setText(mExpertModel.getPosition());
                List<String> goodAtList = mExpertModel.getGoodAtList();

                //Good at
                if (null != goodAtList && goodAtList.size() > 0) {
                    // Each label is followed by the separator, then the final character is
                    // removed: ["a","b"] becomes "a、b、" and then "a、b".
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String labelName : goodAtList) {
                        stringBuilder.append(labelName).append("、");
                    }
                    mTvGoodAt.setText(stringBuilder.toString().substring(0, stringBuilder.toString().length() -
                            1));
                    mTvGoodAtHint.setVisibility(View.VISIBLE);
                    mTvGoodAt.setVisibility(View.VISIBLE);
                } else {
                    // With a null or empty list both the label and its heading are hidden, which
                    // leaves the text empty; share() relies on that to choose its generic message.
                    mTvGoodAtHint.setVisibility(View.GONE);
                    mTvGoodAt.setVisibility(View.GONE);
                }

                //所属机构
                if (TextUtils.isEmpty(mExpertModel.getHospital())) {
                    mTvOrgHint.setVisibility(View.GONE);
                    mTvOrg.setVisibility(View.GONE);
                } else {
                    mTvOrgHint.setVisibility(View.VISIBLE);
                    mTvOrg.setVisibility(View.VISIBLE);
                    mTvOrg.setText(mExpertModel.getHospital());
                }

                //老师简介
                if (TextUtils.isEmpty(mExpertModel.getExpertIntroduce())) {
                    mTvExpertIntroduceHint.setVisibility(View.GONE);
                    mTvExpertIntroduce.setVisibility(View.GONE);
                } else {
                    mTvExpertIntroduceHint.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setVisibility(View.VISIBLE);
                    mTvExpertIntroduce.setText(mExpertModel.getExpertIntroduce());
                }
                // The dial button is enabled only when there is a number to dial.
                if (TextUtils.isEmpty(mExpertModel.getPhone())) {
                    mBtnDial.setEnabled(false);
                } else {
                    mBtnDial.setEnabled(true);
                }

            }
        } else {
            // Any status other than 1 is passed to EnvUtil.tokenError together with the server
            // message.
            if (EnvUtil.tokenError(this, status, json4List.getMsg())) {

            }
        }
    }

    /**
     * 显示或隐藏无网络\加载错误视图
     */
    private void showOrHideExceptionView() {
        // The progress bar is hidden on both paths, whether content or the error view is shown
        // next.
        mProgressBar.setVisibility(View.GONE);
        // Content is shown only when the last parse succeeded and produced an expert.
        if (1 == status && null != mExpertModel) {
            mExceptionManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
        } else {
            mExceptionManager.showNoNetwork();
            mLlContent.setVisibility(View.GONE);
        }
    }

    /**
     * 分享
     */
    public void share() {
        String iconPath = "";
        // The expert's icon is used unless it is exactly the empty string; otherwise a fixed
        // default image is shared.
        if (null != mExpertModel && !"".equals(mExpertModel.getIcon())) {
            iconPath = mExpertModel.getIcon();
        } else {
            iconPath = "http://static.example/images/commons/ic_invite_logo.png";
        }
        String title = "我在育儿大师发现了一名好老师" + mExpertModel.getExpertName();
        String content = "";
        // Reads the text already shown on screen rather than the list, so the shared content
        // matches what the user sees.
        if (TextUtils.isEmpty(mTvGoodAt.getText().toString())) {
            content = mExpertModel.getExpertName() + "老师开课了，在育儿大师就可以报名上课，特色课程和优质学习资源给你各种选择，一起来报名学习吧！";
        } else {
            content = "擅长：" + mTvGoodAt.getText().toString();
        }
        String linkUrl = "http://home.example/";
        // The link defaults to a fixed home page when the expert has no H5 URL.
        if (null != mExpertModel && null != mExpertModel.getExpertH5Url()) {
            linkUrl = mExpertModel.getExpertH5Url();
        }
        ShareUtils.share(this, iconPath, title, content, linkUrl);
    }
}
