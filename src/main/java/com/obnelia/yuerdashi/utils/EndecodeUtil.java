/*
 * Static helpers that hash bytes to MD5 hex text and encode a Bitmap as JPEG and then Base64,
 * either at full quality or shrunk by lowering the JPEG quality.
 */
package com.obnelia.yuerdashi.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与图片编码
 */
public class EndecodeUtil {

    /** 压缩上传的图片不超过该字节数 */
    private static final int MAX_COMPRESS_BYTES = 200 * 1024;

    /**
     * Uppercase digits; FileUtils.ecodeByMD5 lowercases the result when it needs lowercase names.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * MD5 摘要，返回 32 位大写十六进制文本
     */
    public static String MD5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each digest byte gives two characters, high nibble first; & 0x0f drops the sign
                // bits that >> copies into negative bytes, so 0xAB (-85) gives 'A' then 'B'.
                chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string marks the missing digest, as for null input.
            return "";
        }
    }

    /**
     * 图片按 JPEG 原质量编码为 Base64 文本；图片为空时返回空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Base64.DEFAULT wraps lines, so the returned text contains newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 图片压缩到约 200K 以内后编码为 Base64 文本；图片为空时返回空串
     */
    public static String bitmapToBytesWithCompress(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90 and so on down to 10, at most ten encodings in all; if even
        // quality 10 is over the limit, that last output is returned anyway.
        while (out.size() > MAX_COMPRESS_BYTES && quality > 10) {
            quality -= 10;
            // reset empties the stream so each size check measures only the latest attempt.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
