/* Part of the stand-in for the app's HTTP client library: stores good answers of requests made with
 * CacheParams, one file per request in the cache directory CacheManager gives for the cache type.
 * The file name carries the time the answer stops being good. */
package com.android.framework.http.client;

import com.android.framework.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

class ResponseCache {

    private ResponseCache() {
    }

    static byte[] read(CacheParams params, String key) {
        File dir = CacheManager.getCacheDir(params.cacheType);
        if (dir == null) {
            return null;
        }
        String prefix = hash(key) + "_";
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith(prefix) && !name.endsWith(".tmp")) {
                long expires;
                try {
                    expires = Long.parseLong(name.substring(prefix.length()));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (expires <= now) {
                    f.delete();
                    continue;
                }
                try {
                    return AsyncHttpClient.readAll(new FileInputStream(f));
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static void write(CacheParams params, String key, byte[] body) {
        File dir = CacheManager.getCacheDir(params.cacheType);
        if (dir == null || params.maxAgeMillis <= 0) {
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String prefix = hash(key) + "_";
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                if (f.getName().startsWith(prefix)) {
                    f.delete();
                }
            }
        }
        File target = new File(dir, prefix + (System.currentTimeMillis() + params.maxAgeMillis));
        File tmp = new File(dir, target.getName() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        }
    }

    private static String hash(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
