/* Stand-in for the cache manager of the app's own framework library. Written from this app's calls.
 * The app sets the public directories itself; initCacheDir sets the two places where the HTTP client
 * keeps answers it was asked to cache (type 1: the app's internal cache dir, type 2: an external one).
 * Each stored answer is a file whose name ends with the time it stops being good. */
package com.android.framework.cache;

import android.content.Context;
import android.os.Environment;

import com.android.framework.uitl.FileUtils;

import java.io.File;

public class CacheManager {

    public static File logDir;
    public static File downloadDir;
    public static File offlineZip;
    public static File offlineUnZip;
    public static File userAvatar;
    public static File imageLoaderCache;

    private static File internalCacheDir;
    private static File externalCacheDir;

    private CacheManager() {
    }

    /**
     * Sets the HTTP cache places: type 1 under the context's cache dir, type 2 under externalDir,
     * or when that is null under the external storage folder named sdName.
     */
    public static void initCacheDir(String sdName, Context context, File externalDir) {
        internalCacheDir = context == null ? null : new File(context.getCacheDir(), "http");
        if (externalDir == null) {
            externalDir = new File(new File(Environment.getExternalStorageDirectory(), sdName == null ? "" : sdName), "cache");
        }
        externalCacheDir = externalDir;
    }

    /** The directory of cache type 1 (internal) or 2 (external); null before initCacheDir. */
    public static File getCacheDir(int type) {
        return type == 2 ? externalCacheDir : internalCacheDir;
    }

    /** Bytes the HTTP cache of the type takes. */
    public static long getUsedCacheSize(int type) {
        return FileUtils.getDirSize(getCacheDir(type));
    }

    /** Removes every stored answer of both types. */
    public static void clearAllCache() {
        FileUtils.deleteDirectory(internalCacheDir, false);
        FileUtils.deleteDirectory(externalCacheDir, false);
    }

    /** Removes the stored answers of the type that are no longer good. */
    public static void clearNeedClearCache(int type) {
        File dir = getCacheDir(type);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            String name = f.getName();
            int cut = name.lastIndexOf('_');
            if (cut < 0 || name.endsWith(".tmp")) {
                continue;
            }
            try {
                if (Long.parseLong(name.substring(cut + 1)) <= now) {
                    f.delete();
                }
            } catch (NumberFormatException ignored) {
                // not a stored answer
            }
        }
    }

    /** Removes what is not a stored answer: unfinished writes and anything else in the cache places. */
    public static void clearUnUserFile() {
        for (File dir : new File[] {internalCacheDir, externalCacheDir}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                String name = f.getName();
                if (f.isDirectory() || name.endsWith(".tmp") || name.lastIndexOf('_') < 0) {
                    if (f.isDirectory()) {
                        FileUtils.deleteDirectory(f, true);
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }
}
