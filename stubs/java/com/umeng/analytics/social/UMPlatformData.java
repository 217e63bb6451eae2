/* Stand-in for the Umeng analytics SDK's share-event data: a plain holder, sent nowhere.
 * Written from this app's calls. */
package com.umeng.analytics.social;

public class UMPlatformData {

    public enum UMedia {
        WEIXIN_CIRCLE, WEIXIN_FRIENDS, TENCENT_QQ, SINA_WEIBO
    }

    public enum GENDER {
        MALE
    }

    private final UMedia media;
    private final String userId;
    private GENDER gender;

    public UMPlatformData(UMedia media, String userId) {
        this.media = media;
        this.userId = userId;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }
}
