/*
 * Turns text into lowercase, toneless pinyin. getSelling walks the string and at each position
 * first tries a whole-name entry from PLACE_NAMES. Otherwise it converts one character, using
 * PLACE_READINGS, then ASCII pass-through, then the first reading pinyin4j gives. One shared
 * instance holds the output format, which the private constructor configures once.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音（小写、不带声调，"北京" 为 "beijing"），多音字取地名读音
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    /** 多音字的地名读音 */
    private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();
    /** 不能逐字转换的地名 */
    private static final Map<String, String> PLACE_NAMES = new HashMap<String, String>();

    static {
        // These replace the pinyin4j reading for every occurrence of the character anywhere in the
        // text, not only inside place names.
        PLACE_READINGS.put('长', "chang");
        PLACE_READINGS.put('重', "chong");
        PLACE_READINGS.put('厦', "xia");
        PLACE_READINGS.put('蚌', "beng");
        PLACE_READINGS.put('乐', "le");
        PLACE_READINGS.put('单', "shan");
        PLACE_READINGS.put('藏', "zang");
        PLACE_READINGS.put('番', "pan");
        // Matched before any per-character lookup: "六安" at any position appends "luan" and skips
        // both characters.
        PLACE_NAMES.put("六安", "luan");
    }

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v.
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * 整段文字的拼音，null 返回 ""
     */
    public String getSelling(String chinese) {
        if (chinese == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < chinese.length()) {
            // Every name is tried at each index; if several keys match, HashMap iteration order
            // decides which one wins.
            String name = matchName(chinese, i);
            if (name != null) {
                result.append(PLACE_NAMES.get(name));
                i += name.length();
                continue;
            }
            result.append(getReading(chinese.charAt(i)));
            i++;
        }
        return result.toString();
    }

    private String matchName(String text, int start) {
        for (String name : PLACE_NAMES.keySet()) {
            if (text.startsWith(name, start)) {
                return name;
            }
        }
        return null;
    }

    private String getReading(char c) {
        String reading = PLACE_READINGS.get(c);
        if (reading != null) {
            return reading;
        }
        // ASCII letters, digits and punctuation pass through unchanged and keep their case, e.g.
        // "A1" stays "A1".
        if (c < 0x80) {
            return String.valueOf(c);
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            if (readings != null && readings.length > 0) {
                // For a character with several readings, only the first array entry is used.
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // 上面的格式组合有效
        }
        // A character pinyin4j gives no reading for is kept as it is.
        return String.valueOf(c);
    }
}
