/*
 * Derives a file name from text by hashing its UTF-8 bytes with EndecodeUtil.MD5 and lowercasing
 * the hex; null text gives an empty string.
 */
package com.obnelia.yuerdashi.utils;

/**
 * 文件相关工具
 */
public class FileUtils {

    /**
     * 以文本的 MD5（32 位小写）作为缓存文件名，同一地址总得到同一个名字
     */
    public static String ecodeByMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            return EndecodeUtil.MD5(text.getBytes("UTF-8")).toLowerCase();
        } catch (java.io.UnsupportedEncodingException e) {
            return EndecodeUtil.MD5(text.getBytes()).toLowerCase();
        }
    }
}
