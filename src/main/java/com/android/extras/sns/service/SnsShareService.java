/*
 * Keeps one lazily created service instance that owns a shared SnsShare and SnsSSOLogin, each
 * built on first request by a null check repeated inside a lock on the class. share sends the
 * content to the given activity class through the Intent, installs a fresh SnsShare and starts
 * that activity with fade animations.
 */
package com.android.extras.sns.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.SnsShare;
import com.android.extras.sns.activity.SnsSelectSharePlatformActivity;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.util.SnsUtil;

public class SnsShareService {
    private static SnsShareService mSnsShareService;
    private SnsShare mSnsShare;
    private SnsSSOLogin mSnsSSOLogin;
    private SnsShareService() {
    }
    
    public static SnsShareService getSnsShareService() {
    	if (mSnsShareService == null) {
			synchronized (SnsShareService.class) {
				if (mSnsShareService == null) {
					mSnsShareService = new SnsShareService();
				}
			}
		}
        return mSnsShareService;
    }
    public static SnsShare getSnsShare() {
    	if(getSnsShareService().mSnsShare == null) {
			synchronized (SnsShareService.class) {
				if (getSnsShareService().mSnsShare == null) {
					getSnsShareService().mSnsShare = new SnsShare();
				}
			}
		}
        return getSnsShareService().mSnsShare;
    }

    /**
     * No lock is taken here; passing null makes the next getSnsShare call build a new instance.
     */
    public static void setSnsShare(SnsShare snsShare) {
        getSnsShareService().mSnsShare = snsShare;
    }

    public static SnsSSOLogin getSSOLogin() {
    	if(getSnsShareService().mSnsSSOLogin == null) {
			synchronized (SnsShareService.class) {
				if (getSnsShareService().mSnsSSOLogin == null) {
					getSnsShareService().mSnsSSOLogin = new SnsSSOLogin();
				}
			}
		}
        return getSnsShareService().mSnsSSOLogin;
    }

    public static void share(Context context, SnsShareContent snsShareContent,
    		Class<?> snsShareActivityClass, SnsShareListener snsShareListener) {
        Intent intent = new Intent(context, snsShareActivityClass);
        intent.putExtra("SnsShareContent", snsShareContent);
        // The listener goes through a static setter rather than the Intent, and is set before
        // startActivity so it is already in place.
        SnsSelectSharePlatformActivity.setSnsShareListener(snsShareListener);
        // Each share call discards any earlier SnsShare and starts from a new one.
        SnsShareService.setSnsShare(new SnsShare());
        // The context is then cast to Activity for the fade transition, so share needs an Activity
        // context or it throws ClassCastException after the activity has already been started.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(SnsUtil.getIdByReflection(context, "anim", "sns_fade_in"), SnsUtil.getIdByReflection(context, "anim", "sns_fade_out"));
    }
}
