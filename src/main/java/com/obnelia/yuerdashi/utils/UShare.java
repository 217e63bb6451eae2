/*
 * Fetches share content for a content type and id, opens the share screen with it, and sends a
 * chosen item to one social platform. getShareInfo serves results from the static cacheInfo map
 * when it can. Otherwise it POSTs type and id to the share-info endpoint, parses the response data
 * into a UShareBean, caches it under "type_id" and reports through UShareListener. openShare hands
 * the bean to MultShareActivity after installing a new SnsShare on SnsShareService.
 * shareToPlatform fills an SnsShareContent from one UShareInfo, with defaults for empty fields,
 * logs a social event to Umeng analytics and calls the SNS library's share method for that
 * platform.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.extras.sns.SnsShare;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.extras.sns.util.SnsUtil;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.obnelia.yuerdashi.book.MultShareActivity;
import com.obnelia.yuerdashi.book.WeiboShareActivity;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.MdResponse;

import java.io.Serializable;
import java.util.HashMap;

public class UShare {

    /**
     * Created on the first getShareInfo call and keyed by type + "_" + id, e.g. "30_15"; only
     * successfully parsed beans are stored, and the shown code never removes entries, so a bean
     * stays cached for the life of the process.
     */
    public static HashMap<String, UShareBean> cacheInfo;

    /**
     * Codes sent as the "type" request parameter; together with the content id they also form the
     * cache key.
     */
    public static int TYPE_VIP_DETAIL = 30;//副本详情
    public static int TYPE_COURSE = 27;//公开课详情
    public static int TYPE_ORGANIC_COURSE = 133;//yxc单集
    public static int TYPE_COURSE_SET = 134;//yxc专辑


    /**
     * 获取分享内容
     */
    public static void getShareInfo(int type, int multId, final UShareListener shareListener) {
        if (cacheInfo == null)
            cacheInfo = new HashMap<String, UShareBean>();
        // A cache hit calls onSuccess synchronously, before getShareInfo returns, with 1 in place
        // of a response status code.
        if (cacheInfo.containsKey(type + "_" + multId)) {
            UShareBean returnShareBean = cacheInfo.get(type + "_" + multId);
            shareListener.onSuccess(1, returnShareBean);

        } else {

            RequestParams requestParams = new RequestParams();
            requestParams.put("type", type);
            requestParams.put("id", multId);
            AsyncDownloadUtils.getJsonByPost(UserInterface.GET_SHARE_INFO, requestParams, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, String content) {
                    MdResponse baseStatu = MdResponse.fromApi(content);
                    // A status of 1 marks success; any other status passes the server's message to
                    // onFailure and caches nothing.
                    if (1 == baseStatu.getStatus()) {
                        try {
                            // onSuccess runs before the cache put, so if the listener throws, the
                            // catch below also calls onFailure and the bean is not cached; a parse
                            // failure reports a fixed failure message.
                            UShareBean uShareBean = AutoParseJsonUtils.parseJson2Object(baseStatu.getData(), UShareBean.class);
                            shareListener.onSuccess(statusCode, uShareBean);
                            cacheInfo.put(type + "_" + multId, uShareBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareListener.onFailure("分享失败");
                        }
                    } else {
                        shareListener.onFailure(baseStatu.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Transport failures forward the raw response text as the message and cache
                    // nothing.
                    shareListener.onFailure(content);
                }
            });
        }
    }

    /**
     * 打开分享页面
     */
    public static void openShare(Context context, UShareBean uShareBean) {
        // The bean travels to the share screen as a Serializable extra named "uShareBean".
        Intent intent = new Intent(context, MultShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("uShareBean", uShareBean);
        intent.putExtras(bundle);

        // 单独分享接口
        SnsShareService.getSnsShareService().setSnsShare(new SnsShare());

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(SnsUtil.getIdByReflection(context, "anim", "sns_fade_in"), SnsUtil.getIdByReflection(context, "anim", "sns_fade_out"));

    }


    /**
     * 分享到指定平台
     */
    public static void shareToPlatform(final Activity context, final int platform, final UShareBean.UShareInfo ushareInfo, final SnsShareListener mSnsShareListener) {
        // An empty link is replaced by a fixed home page, and that same value is used as both the
        // WAP URL and the normal URL.
        String url = ushareInfo.getLink();
        if (TextUtils.isEmpty(ushareInfo.getLink())) {
            url = "http://app-home.example/";
        }
        
        SnsShareContent snsShareContent = new SnsShareContent();
        snsShareContent.setWapUrl(url);
        // An empty title becomes a single space and an empty icon a fixed default image; the
        // description goes unchanged into content, description and both hidden-content fields.
        snsShareContent.setTitle(TextUtils.isEmpty(ushareInfo.getTitle()) ? " " : ushareInfo.getTitle());
        snsShareContent.setUrl(url);
        snsShareContent.setImage(TextUtils.isEmpty(ushareInfo.getIcon()) ? "http://resources.example/images/commons/ic_invite_logo.png" : ushareInfo.getIcon());
        snsShareContent.setContent(ushareInfo.getDesc());
        snsShareContent.setDescription(ushareInfo.getDesc());
        snsShareContent.setHideContent(ushareInfo.getDesc());
        snsShareContent.setQqWeiboHideContent(ushareInfo.getDesc());

        // Passes the chosen image URL to SnsUtil before any platform call.
        SnsUtil.setImage(context, snsShareContent.getImage());

        // Each of the four branches logs a social event whose id is "user_id" plus the current
        // time in milliseconds and whose gender is fixed, then shares; any other platform value
        // does nothing and the listener is never called.
        if (platform == SnsShare.SHARE_WECHAT_MOMENTS) {

            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id" + System.currentTimeMillis());
            umPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(context, umPlatformData);

            // isNew picks share2 or share, and either way the calling Activity's own class is
            // passed, whereas the SHARE_SINA_WEIBO branch below always uses share2 with
            // WeiboShareActivity.
            if (snsShareContent.isNew()) {
                SnsShareService.getSnsShare().share2(context, SnsShare.SHARE_WECHAT_MOMENTS, snsShareContent, context.getClass(), mSnsShareListener);
            } else {
                SnsShareService.getSnsShare().share(context, SnsShare.SHARE_WECHAT_MOMENTS, snsShareContent, context.getClass(), mSnsShareListener);
            }
        } else if (platform == SnsShare.SHARE_QQ) {

            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, "user_id" + System.currentTimeMillis());
            umPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(context, umPlatformData);

            if (snsShareContent.isNew()) {
                SnsShareService.getSnsShare().share2(context, SnsShare.SHARE_QQ, snsShareContent, context.getClass(), mSnsShareListener);
            } else {
                SnsShareService.getSnsShare().share(context, SnsShare.SHARE_QQ, snsShareContent, context.getClass(), mSnsShareListener);
            }
        } else if (platform == SnsShare.SHARE_WECHAT) {

            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id" + System.currentTimeMillis());
            umPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(context, umPlatformData);

            if (snsShareContent.isNew()) {
                SnsShareService.getSnsShare().share2(context, SnsShare.SHARE_WECHAT, snsShareContent, context.getClass(), mSnsShareListener);
            } else {
                SnsShareService.getSnsShare().share(context, SnsShare.SHARE_WECHAT, snsShareContent, context.getClass(), mSnsShareListener);
            }
        } else if (platform == SnsShare.SHARE_SINA_WEIBO) {

            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, "user_id" + System.currentTimeMillis());
            umPlatformData.setGender(UMPlatformData.GENDER.MALE);
            MobclickAgent.onSocialEvent(context, umPlatformData);

            SnsShareService.getSnsShare().share2(context, SnsShare.SHARE_SINA_WEIBO, snsShareContent, WeiboShareActivity.class, mSnsShareListener);

        }
    }


    /**
     * Share content per platform as parsed from the response data; each platform getter falls back
     * to shareOther when its own entry is null, so a response carrying only shareOther makes all
     * four getters return it.
     */
    public class UShareBean implements Serializable {
        UShareInfo shareTimeline;
        UShareInfo shareWeixin;
        UShareInfo shareQQ;
        UShareInfo shareWeibo;
        UShareInfo shareOther;

        public UShareInfo getShareTimeline() {
            return shareTimeline == null ? shareOther : shareTimeline;
        }

        public void setShareTimeline(UShareInfo shareTimeline) {
            this.shareTimeline = shareTimeline;
        }

        public UShareInfo getShareWeixin() {
            return shareWeixin == null ? shareOther : shareWeixin;
        }

        public void setShareWeixin(UShareInfo shareWeixin) {
            this.shareWeixin = shareWeixin;
        }

        public UShareInfo getShareQQ() {
            return shareQQ == null ? shareOther : shareQQ;
        }

        public void setShareQQ(UShareInfo shareQQ) {
            this.shareQQ = shareQQ;
        }

        public UShareInfo getShareWeibo() {
            return shareWeibo == null ? shareOther : shareWeibo;
        }

        public void setShareWeibo(UShareInfo shareWeibo) {
            this.shareWeibo = shareWeibo;
        }

        /**
         * Has no fallback of its own and returns null when shareOther was not set.
         */
        public UShareInfo getShareOther() {
            return shareOther;
        }

        public void setShareOther(UShareInfo shareOther) {
            this.shareOther = shareOther;
        }

        /**
         * One platform's title, description, link and icon; shareToPlatform substitutes defaults
         * for an empty title, link or icon but uses desc as given.
         */
        public class UShareInfo implements Serializable {
            String title;
            String desc;
            String link;
            String icon;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }

    /**
     * Receives the result of getShareInfo; statusCode is the response handler's status for a
     * network result and 1 for a cache hit.
     */
    public interface UShareListener {
        public void onSuccess(int statusCode, UShareBean shareBean);

        public void onFailure(String message);
    }
}
