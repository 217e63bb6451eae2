/*
 * Builds strings in which one range of characters is colored.
 */
package com.obnelia.yuerdashi.utils;

import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class TextFormatUtils {

    /**
     * Colors the characters from start up to but not including end; resId is used directly as the
     * color value, not looked up as a resource.
     */
    public static SpannableString getMutilColorText(String text, @ColorInt int resId, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(resId), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getMutilColorText(String formatText, String dynamicText, @ColorInt int resId, int start, int end) {
        String text = String.format(formatText, dynamicText);
        SpannableString spannableString = new SpannableString(text);
        // The span covers the last dynamicText.length() characters, so the dynamic part has to end
        // the formatted text. For example, "Total: %s" with "42" gives "Total: 9 chars" as "Total:
        // 42", colored from index 7 to 9.
        spannableString.setSpan(new ForegroundColorSpan(resId), text.length() - dynamicText.length(), text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
