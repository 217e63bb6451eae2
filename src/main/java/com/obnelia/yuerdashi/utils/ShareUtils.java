/*
 * Shares a web link with title, text and image through a social sharing library. The two simpler
 * overloads hand the content to the share service with MultiPlatformSupportShareActivity and react
 * only when WeChat is unsupported. The seven-argument overload goes straight to the one platform
 * chosen by shareType, records an Umeng social event first and passes results to the caller's
 * listener. Every overload fills the content the same way: a fallback page for an empty URL, one
 * space for an empty title, a default logo for an empty icon, and the share text copied into four
 * fields.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.extras.sns.SnsShare;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.extras.sns.util.SnsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.obnelia.yuerdashi.book.MultiPlatformSupportShareActivity;
import com.obnelia.yuerdashi.book.WeiboShareActivity;
import com.obnelia.yuerdashi.common.utils.ToastUtils;

public class ShareUtils {

    public static void share(final Activity activity, String tittle, String shareText, String webUrl) {
        // Shares with the default logo, since icon is passed as null.
        share(activity, null, tittle, shareText, webUrl);

    }

    public static void share(final Activity activity, String icon, String tittle, String shareText, String webUrl) {
        String url = webUrl;
        // TextUtils.isEmpty covers both null and "", so either one falls back to the home page.
        if (TextUtils.isEmpty(url)) {
            url = "http://www.example/";
        }
        SnsShareContent snsShareContent = new SnsShareContent();
        snsShareContent.setWapUrl(url);
        // An empty title is sent as a single space rather than left empty.
        snsShareContent.setTitle(TextUtils.isEmpty(tittle) ? " " : tittle);

        snsShareContent.setUrl(url);
        snsShareContent.setImage(TextUtils.isEmpty(icon) ? "http://static.example/images/commons/ic_invite_logo.png" : icon);
        // The same text goes into content, description and both hidden-content fields, so
        // whichever field a platform reads, it gets the text.
        snsShareContent.setContent(shareText);
        snsShareContent.setDescription(shareText);
        snsShareContent.setHideContent(shareText);
        snsShareContent.setQqWeiboHideContent(shareText);

        // Success and failure callbacks do nothing here, so the caller is not told how the share
        // ended.
        SnsShareService.share(activity, snsShareContent, MultiPlatformSupportShareActivity.class, new SnsShareListener() {


            @Override
            public void onSucceeded(Context context) {
            }

            @Override
            public void onFailed(Context context, String message) {
            }

            @Override
            public void onWeChatNoSupport(Context context, boolean isLowVersion) {
                // Shows a long toast asking the user to install the newest WeChat before sharing.
                ToastUtils.show(activity, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Shares directly to one platform; shareType must equal one of the four SnsShare constants
     * tested below, otherwise only the image is prepared and nothing is shared or recorded.
     */
    public static void share(final Activity activity, final int shareType, String icon, String tittle, String shareText, String webUrl, SnsShareListener mSnsShareListener) {
        String url = webUrl;
        if (TextUtils.isEmpty(url)) {
            url = "http://www.example/";
        }
        SnsShareContent snsShareContent = new SnsShareContent();
        snsShareContent.setWapUrl(url);
        snsShareContent.setTitle(TextUtils.isEmpty(tittle) ? " " : tittle);

        snsShareContent.setUrl(url);
        snsShareContent.setImage(TextUtils.isEmpty(icon) ? "http://static.example/images/commons/ic_invite_logo.png" : icon);
        snsShareContent.setContent(shareText);
        snsShareContent.setDescription(shareText);
        snsShareContent.setHideContent(shareText);
        snsShareContent.setQqWeiboHideContent(shareText);
        // Prepares the image before the platform branch, so this runs for every shareType.
        SnsUtil.setImage(activity, snsShareContent.getImage());
        if (shareType == SnsShare.SHARE_WECHAT_MOMENTS) {
            // The Umeng event carries a user id built from "user_id" plus the current milliseconds
            // and a fixed gender; no account data goes into it.
            UMPlatformData uMPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id" + System.currentTimeMillis());
            uMPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(activity, uMPlatformData);
            // isNew chooses share2 over share, and the calling activity's own class is passed as
            // the activity class.
            if (snsShareContent.isNew()) {
                SnsShareService.getSnsShare().share2(activity, SnsShare.SHARE_WECHAT_MOMENTS, snsShareContent, activity.getClass(), mSnsShareListener);
            } else {
                SnsShareService.getSnsShare().share(activity, SnsShare.SHARE_WECHAT_MOMENTS, snsShareContent, activity.getClass(), mSnsShareListener);
            }
        } else if (shareType == SnsShare.SHARE_QQ) {
            // Same steps as the Moments branch, with the QQ media type.
            UMPlatformData uMPlatformData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, "user_id" + System.currentTimeMillis());
            uMPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(activity, uMPlatformData);
            if (snsShareContent.isNew()) {
                SnsShareService.getSnsShare().share2(activity, SnsShare.SHARE_QQ, snsShareContent, activity.getClass(), mSnsShareListener);
            } else {
                SnsShareService.getSnsShare().share(activity, SnsShare.SHARE_QQ, snsShareContent, activity.getClass(), mSnsShareListener);
            }
        } else if (shareType == SnsShare.SHARE_WECHAT) {
            // Same steps again, with the WeChat friends media type.
            UMPlatformData uMPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id" + System.currentTimeMillis());
            uMPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(activity, uMPlatformData);
            if (snsShareContent.isNew()) {
                SnsShareService.getSnsShare().share2(activity, SnsShare.SHARE_WECHAT, snsShareContent, activity.getClass(), mSnsShareListener);
            } else {
                SnsShareService.getSnsShare().share(activity, SnsShare.SHARE_WECHAT, snsShareContent, activity.getClass(), mSnsShareListener);
            }
        } else if (shareType == SnsShare.SHARE_SINA_WEIBO) {
            // Weibo skips the isNew check and always uses share2, passing WeiboShareActivity
            // instead of the calling activity's class.
            UMPlatformData uMPlatformData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, "user_id" + System.currentTimeMillis());
            uMPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(activity, uMPlatformData);
            SnsShareService.getSnsShare().share2(activity, SnsShare.SHARE_SINA_WEIBO, snsShareContent, WeiboShareActivity.class, mSnsShareListener);
        }
    }


}
