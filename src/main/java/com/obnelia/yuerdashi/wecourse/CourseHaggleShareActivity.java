/*
 * Lets the user share to WeChat Moments or a WeChat friend, building on
 * SnsSelectSharePlatformActivity, from which it takes mSnsShareContent, mSnsSSOLogin and the
 * shareToWeChat methods. Each share tap first records a Umeng social event and then calls the
 * matching inherited share method. A tap on the outside view or the back key closes the screen
 * with a bottom fade-out, and onResume and onPause report session time to Umeng.
 */
package com.obnelia.yuerdashi.wecourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.extras.sns.activity.SnsSelectSharePlatformActivity;
import com.android.extras.sns.util.SnsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.obnelia.yuerdashi.R;

/**
 * 课程讲价分享界面
 */

public class CourseHaggleShareActivity extends SnsSelectSharePlatformActivity implements View.OnClickListener {

    private TextView mTvWechatMonments;
    private TextView mTvWechat;
    private View mOutsideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void loadViewLayout() {
       setContentView(R.layout.activity_course_haggle_share);
    }

    @Override
    protected void findViewById() {
        mTvWechatMonments = (TextView) findViewById(R.id.tv_wechat_moments);
        mTvWechat = (TextView) findViewById(R.id.tv_wechat);
        mOutsideView = findViewById(R.id.outside_view);
    }

    @Override
    protected void setListener() {
        mTvWechatMonments.setOnClickListener(this);
        mTvWechat.setOnClickListener(this);
        mOutsideView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The image is handed to SnsUtil only when non-empty. Shares started from
        // CourseDetailsActivity always carry a non-empty image, because share() substitutes a
        // default.
        if (!mSnsShareContent.getImage().isEmpty()) {
            SnsUtil.setImage(this, mSnsShareContent.getImage());
        }
    }
    @Override
    public void onBackPressed() {
        // Routing back through back() gives the back key the same exit animation as a tap outside.
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat_moments:
                // The user id is "user_id" plus the current time in milliseconds, and the gender
                // is fixed; both share targets record the event this way.
                UMPlatformData weChatUM = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id" + System.currentTimeMillis());
                weChatUM.setGender(UMPlatformData.GENDER.MALE);
                MobclickAgent.onSocialEvent(this, weChatUM);

                shareToWeChatMoments();
                break;
            case R.id.tv_wechat:
                UMPlatformData weChatFriendUM = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS,"user_id"+ System.currentTimeMillis());
                weChatFriendUM.setGender(UMPlatformData.GENDER.MALE);
                MobclickAgent.onSocialEvent(this, weChatFriendUM);
                shareToWeChat();
                break;
            case R.id.outside_view:
                back();
                break;
            default:
                break;
        }
    }
    private void back() {
        finish();
        // Called right after finish(): 0 gives no enter animation for the screen below, and
        // bottom_fade_out animates this one out.
        overridePendingTransition(0,R.anim.bottom_fade_out);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the inherited SSO login helper only when one exists.
        if (mSnsSSOLogin != null) {
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        }

    }

}
