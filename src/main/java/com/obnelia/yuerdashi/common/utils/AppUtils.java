package com.obnelia.yuerdashi.common.utils;

import android.content.Context;

/**
 * App-level checks.
 */
public class AppUtils {

    private static final String FILE = "app_config";
    private static final String KEY_FIRST_IN = "first_in";

    /**
     * True on the first start after the app is installed; that start is recorded, so later calls
     * answer false.
     */
    public static boolean isFirstIn(Context context) {
        boolean first = PreferencesUtils.getPreference(context, FILE, KEY_FIRST_IN, true);
        if (first) {
            PreferencesUtils.setPreferences(context, FILE, KEY_FIRST_IN, false);
        }
        return first;
    }
}
