/*
 * Formats values for display: counts in units of ten thousand, server times given in one of a few
 * text formats or as epoch numbers, and strings read as float with 0 on failure.
 */
package com.obnelia.yuerdashi.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数值、时间的显示转换
 */
public class TypeTransformUtil {

    /** 服务器时间可能使用的格式，按顺序尝试 */
    private static final String[] TIME_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd"
    };

    /**
     * 数量显示：一万以下原样显示，一万及以上以"万"为单位，保留一位小数，如 12345 显示为 "1.2万"，20000 显示为 "2万"
     */
    public static String parseInt2String(int num) {
        // Negative numbers also take this branch and print unchanged.
        if (num < 10000) {
            return String.valueOf(num);
        }
        BigDecimal value = new BigDecimal(num).divide(new BigDecimal(10000))
                .setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
        return value.toPlainString() + "万";
    }

    /**
     * 把服务器返回的时间转换为指定格式。时间可以是日期文本，也可以是毫秒或秒的时间戳；无法识别时原样返回
     */
    public static String formatTime(String time, String pattern) {
        if (time == null) {
            return "";
        }
        String text = time.trim();
        if (text.length() == 0) {
            return "";
        }
        Date date = null;
        // Only plain digit strings count as timestamps, so a leading sign or a decimal point falls
        // through to the date patterns.
        if (text.matches("\\d+")) {
            try {
                // Digits beyond the long range make parseLong throw, and the input is then
                // returned unchanged.
                long value = Long.parseLong(text);
                // 10 位以内按秒计
                date = new Date(text.length() <= 10 ? value * 1000 : value);
            } catch (NumberFormatException e) {
                date = null;
            }
        } else {
            // The first pattern that parses wins, and parse may stop before the end of the text,
            // so patterns with more fields come first; otherwise "yyyy-MM-dd" would accept a full
            // timestamp and drop its time.
            for (String p : TIME_PATTERNS) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(p, Locale.CHINA);
                    // Strict parsing rejects out-of-range fields such as month 13 instead of
                    // rolling them into the next year.
                    format.setLenient(false);
                    date = format.parse(text);
                    break;
                } catch (ParseException e) {
                    date = null;
                }
            }
        }
        if (date == null) {
            // Unrecognised input comes back untrimmed, exactly as passed.
            return time;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } catch (IllegalArgumentException e) {
            // An invalid target pattern also falls back to the original text.
            return time;
        }
    }

    /**
     * 字符串转为 float；为空或不是数字时返回 0
     */
    public static float parseString2Float(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            // Trimmed before parsing, so " 3.5 " gives 3.5.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
