package com.obnelia.yuerdashi.common.utils;

/**
 * String checks.
 */
public class StringUtils {

    /** True for null, "" and text that is only blanks. */
    public static boolean isEmpty(String str) {
        // trim() strips every character up to U+0020, so tabs and newlines also count as blank.
        return str == null || str.trim().length() == 0;
    }
}
