/* Stand-in for the UI kit's screen measures: the screen width and dp/px conversion. Written from this app's calls. */
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** Width of the screen in pixels. */
    public static int screenWidth;

    private static float density;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    private ScreenUtil() {
    }

    public static int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / density + 0.5f);
    }
}
