/*
 * Formats byte counts with binary units and two decimals, and reads a whole file into a byte array
 * in memory.
 */
package com.obnelia.yuerdashi.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * File sizes and contents.
 */
public class FileUtils {

    /** e.g. 512 -> "512B", 2048 -> "2.00KB", 3145728 -> "3.00MB". */
    public static String getFormatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds are powers of 1024. 1023 gives "1023B" and 1536 gives 1536/1024.0 = 1.5,
        // shown as "1.50KB"; negative sizes also take this first branch. DecimalFormat follows the
        // default locale, so the decimal separator can be a comma.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** The whole file's bytes, or null when it can't be read. */
    public static byte[] File2byte(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        // A missing path or a directory returns null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8 KB at a time until read returns -1, so the whole file ends up in memory at
            // once.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether the read succeeds or fails, and an error while closing
            // is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
