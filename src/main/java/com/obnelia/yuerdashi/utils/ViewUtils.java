/*
 * Converts dp to whole pixels with the screen density, rounded to nearest: 3 dp at density 1.5
 * gives 4.5, which rounds to 5.
 */
package com.obnelia.yuerdashi.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class ViewUtils {

    /**
     * dp 转为像素
     */
    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
