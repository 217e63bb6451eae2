/*
 * Each method starts an activity and then calls overridePendingTransition, with an enter animation
 * for the new screen and R.anim.sham_translate for the current one. That call has to follow
 * startActivity directly to apply to that transition. buildIntent makes an explicit intent for the
 * class and copies the Bundle's extras into it when the Bundle is given.
 */
package com.obnelia.yuerdashi.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnelia.yuerdashi.R;

/**
 * Starts screens with the app's transitions: new screens slide in from the right, or from the
 * bottom for the "BottomIn" forms, while the current one stays put.
 */
public class IntentUtils {

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(buildIntent(activity, cls, bundle));
        activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
    }

    /**
     * The caller's Intent is started as it is, with no extras added here.
     */
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, cls, bundle), requestCode);
        activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
    }

    /**
     * Only this result-returning form uses the bottom enter animation.
     */
    public static void startActivityForResultBottomIn(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, cls, bundle), requestCode);
        activity.overridePendingTransition(R.anim.bottom_fade_in, R.anim.sham_translate);
    }

    private static Intent buildIntent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle simply means the intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
