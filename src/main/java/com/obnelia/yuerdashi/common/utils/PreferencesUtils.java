/*
 * Stores and reads single String, int, boolean and long values in an app-private SharedPreferences
 * file named on every call. Each setter opens that file, writes one key and saves with apply().
 * Each getter returns the stored value, or the caller's default when the key is absent.
 */
package com.obnelia.yuerdashi.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named preferences file.
 */
public class PreferencesUtils {

    /**
     * Setters and getters reach the same value only when they pass the same fileName and key.
     */
    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String fileName, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getPreference in this process already sees the value.
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static void setPreferences(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public static void setPreferences(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static void setPreferences(Context context, String fileName, String key, long value) {
        prefs(context, fileName).edit().putLong(key, value).apply();
    }

    public static String getPreference(Context context, String fileName, String key, String defValue) {
        return prefs(context, fileName).getString(key, defValue);
    }

    public static int getPreference(Context context, String fileName, String key, int defValue) {
        return prefs(context, fileName).getInt(key, defValue);
    }

    public static boolean getPreference(Context context, String fileName, String key, boolean defValue) {
        return prefs(context, fileName).getBoolean(key, defValue);
    }

    public static long getPreference(Context context, String fileName, String key, long defValue) {
        return prefs(context, fileName).getLong(key, defValue);
    }
}
