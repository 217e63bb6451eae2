/*
 * Shows the start screen of the question flow inside IgsQuestionAllActivity, which it casts its
 * host to and uses for back navigation and for opening the add-baby step. On init it hides the
 * prompt for detection type 1 and posts a request for share settings. The share button stays
 * disabled until a successful response with data arrives. Sharing then builds one SnsShareContent
 * with a separate icon, title, description and link for each of four platform keys. Any missing
 * platform object or empty field is filled from local defaults.
 */
package com.obnelia.yuerdashi.igs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.ShareUtils;

import org.json.JSONObject;

public class IgsQuestionStartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in init; the cast throws ClassCastException if this fragment is attached
     * to any other activity.
     */
    private IgsQuestionAllActivity mIgsQuestionAllActivity;

    // control
    private ImageButton mImgBtnBack;
    private ImageButton mImgBtnShare;
    private TextView mTvStart;
    private TextView mTvPrompt;

    /**
     * The shareConfig object from the server response; null until loading succeeds, and still null
     * if the response data has no such object.
     */
    private JSONObject shareConfig;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.activity_igs_question_start, container, false);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
        mTvStart = (TextView) findViewById(R.id.tv_start);
        mTvPrompt = (TextView) findViewById(R.id.tv_prompt);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mImgBtnShare.setOnClickListener(this);
        mTvStart.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // mTvPrompt and mImgBtnShare must already be found when this runs, since this method and
        // loadData both use them.
        mIgsQuestionAllActivity = (IgsQuestionAllActivity) getActivity();
        // Detection type 1 hides the prompt text; any other value keeps the visibility set by the
        // layout.
        if (mIgsQuestionAllActivity.getDetection().getDetectionIGSType() == 1) {
            mTvPrompt.setVisibility(View.GONE);
        }

        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                mIgsQuestionAllActivity.onBackPressed();
                break;
            case R.id.imgbtn_share:
                share();
                break;
            case R.id.tv_start:
                mIgsQuestionAllActivity.openIGSAddBabyFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the share configuration; sharing stays disabled until it arrives.
     */
    private void loadData() {
        // Disabled first so that share cannot be reached before the response arrives, or after a
        // failed or rejected one.
        mImgBtnShare.setEnabled(false);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_SHARE, null, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // Only status 1 with non-null data enables sharing; any other status leaves the
                // button disabled.
                if (1 == baseStatu.getStatus()) {
                    if (baseStatu.getData() != null) {
                        // optJSONObject yields null when the key is missing or is not an object,
                        // yet the button is still enabled, so share must cope with a null
                        // shareConfig.
                        shareConfig = baseStatu.getData().optJSONObject("shareConfig");
                        mImgBtnShare.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure only runs the handler's default behaviour, so the button stays
                // disabled.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Shares using the per-platform config, falling back to defaults for missing values.
     */
    private void share() {
        // Per-field defaults used when the server leaves a value out; the title and content
        // defaults are a single space rather than empty.
        String defaultIcon = "http://res.example/images/commons/ic_invite_logo.png";
        String defaultTitle = " ";
        String defaultContent = " ";
        String defaultUrl = "http://app.example/";
        if (shareConfig == null) {
            // With no per-platform config at all, fall back to the generic share helper with empty
            // arguments.
            ShareUtils.share(getActivity(), "", "", "");
        } else {
            SnsShareContent content = new SnsShareContent();
            content.setNew(true);

            // The Weibo block fills the general image, title, content and wap URL fields, while
            // the other three platforms each have their own setters.
            if (shareConfig.optJSONObject("shareWeibo") == null) {
                content.setImage(defaultIcon);
                content.setTitle(defaultTitle);
                content.setContent(defaultContent);
                content.setWapUrl(defaultUrl);
            } else {
                // optString returns an empty string for a missing key, so isEmpty covers both
                // missing and empty values. For example, shareWeibo {"title":"T"} gives title T
                // with the default icon, content and URL.
                content.setImage(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("icon")) ? defaultIcon : shareConfig.optJSONObject("shareWeibo").optString("icon"));
                content.setTitle(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("title")) ? defaultTitle : shareConfig.optJSONObject("shareWeibo").optString("title"));
                content.setContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("desc")) ? defaultContent : shareConfig.optJSONObject("shareWeibo").optString("desc"));
                content.setWapUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeibo").optString("link")) ? defaultUrl : shareConfig.optJSONObject("shareWeibo").optString("link"));
            }

            // Timeline settings go to the moments setters, with the same per-field fallback.
            if (shareConfig.optJSONObject("shareTimeline") == null) {
                content.setMomentsIcon(defaultIcon);
                content.setMomentsTilte(defaultTitle);
                content.setMomentsContent(defaultContent);
                content.setMomentsUrl(defaultUrl);
            } else {
                content.setMomentsIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("icon")) ? defaultIcon : shareConfig.optJSONObject("shareTimeline").optString("icon"));
                content.setMomentsTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("title")) ? defaultTitle : shareConfig.optJSONObject("shareTimeline").optString("title"));
                content.setMomentsContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("desc")) ? defaultContent : shareConfig.optJSONObject("shareTimeline").optString("desc"));
                content.setMomentsUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareTimeline").optString("link")) ? defaultUrl : shareConfig.optJSONObject("shareTimeline").optString("link"));
            }

            // Weixin settings go to the wechat setters, with the same per-field fallback.
            if (shareConfig.optJSONObject("shareWeixin") == null) {
                content.setWechatIcon(defaultIcon);
                content.setWechatTilte(defaultTitle);
                content.setWechatContent(defaultContent);
                content.setWechatUrl(defaultUrl);
            } else {
                content.setWechatIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("icon")) ? defaultIcon : shareConfig.optJSONObject("shareWeixin").optString("icon"));
                content.setWechatTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("title")) ? defaultTitle : shareConfig.optJSONObject("shareWeixin").optString("title"));
                content.setWechatContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("desc")) ? defaultContent : shareConfig.optJSONObject("shareWeixin").optString("desc"));
                content.setWechatUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareWeixin").optString("link")) ? defaultUrl : shareConfig.optJSONObject("shareWeixin").optString("link"));
            }

            // QQ settings go to the qq setters, with the same per-field fallback.
            if (shareConfig.optJSONObject("shareQQ") == null) {
                content.setQqIcon(defaultIcon);
                content.setQqTilte(defaultTitle);
                content.setQqContent(defaultContent);
                content.setQqUrl(defaultUrl);
            } else {
                content.setQqIcon(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("icon")) ? defaultIcon : shareConfig.optJSONObject("shareQQ").optString("icon"));
                content.setQqTilte(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("title")) ? defaultTitle : shareConfig.optJSONObject("shareQQ").optString("title"));
                content.setQqContent(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("desc")) ? defaultContent : shareConfig.optJSONObject("shareQQ").optString("desc"));
                content.setQqUrl(TextUtils.isEmpty(shareConfig.optJSONObject("shareQQ").optString("link")) ? defaultUrl : shareConfig.optJSONObject("shareQQ").optString("link"));
            }

            // Hands the filled content to the SNS service, naming
            // MultiPlatformSupportShareActivity as the activity class it should use.
            SnsShareService.share(getActivity(), content, MultiPlatformSupportShareActivity.class, new SnsShareListener() {

                @Override
                public void onSucceeded(final Context context) {
                }

                @Override
                public void onFailed(final Context context, final String error) {
                }

                @Override
                public void onWeChatNoSupport(final Context context, final boolean isFavorite) {

                    // Called by the service when WeChat sharing is not supported on the device;
                    // the user gets a long toast.
                    ToastUtils.show(getActivity(), "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
                }
            });
        }
    }
}
