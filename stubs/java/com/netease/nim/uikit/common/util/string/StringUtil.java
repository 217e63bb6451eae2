/* Stand-in for the UI kit's string helpers. Written from this app's calls. */
package com.netease.nim.uikit.common.util.string;

import java.util.UUID;

public class StringUtil {

    private StringUtil() {
    }

    /** Number of characters (code points); null counts 0. */
    public static int counterChars(String str) {
        return str == null ? 0 : str.codePointCount(0, str.length());
    }

    /** The text with all white space taken out; null stays null. */
    public static String removeBlanks(String content) {
        return content == null ? null : content.replaceAll("\\s", "");
    }

    /** True for null and for text of white space only. */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /** A fresh random id of 36 characters. */
    public static String get36UUID() {
        return UUID.randomUUID().toString();
    }
}
