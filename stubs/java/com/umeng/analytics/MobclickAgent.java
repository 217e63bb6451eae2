/* Stand-in for the Umeng analytics SDK's agent: records nothing. Written from this app's calls. */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onSocialEvent(Context context, UMPlatformData data) {
    }
}
