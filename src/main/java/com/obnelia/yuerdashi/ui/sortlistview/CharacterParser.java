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
 * Turns Chinese text into lower-case toneless pinyin ("北京" gives "beijing"), for sorting and
 * searching city names. Characters that are not Chinese are kept as they are. Characters with
 * several readings take the one they have in place names (长沙 is "changsha", 重庆 "chongqing").
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    /** Place-name readings of characters whose first dictionary reading is another one. */
    private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();
    /** Whole names read otherwise than character by character. */
    private static final Map<String, String> PLACE_NAMES = new HashMap<String, String>();

    static {
        PLACE_READINGS.put('长', "chang");
        PLACE_READINGS.put('重', "chong");
        PLACE_READINGS.put('厦', "xia");
        PLACE_READINGS.put('蚌', "beng");
        PLACE_READINGS.put('乐', "le");
        PLACE_READINGS.put('单', "shan");
        PLACE_READINGS.put('藏', "zang");
        PLACE_READINGS.put('番', "pan");
        PLACE_NAMES.put("六安", "luan");
    }

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * The pinyin of the whole text, syllables run together; "" for null.
     */
    public String getSelling(String chinese) {
        if (chinese == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < chinese.length()) {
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
        if (c < 0x80) {
            return String.valueOf(c);
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The format above is a valid combination.
        }
        return String.valueOf(c);
    }
}
