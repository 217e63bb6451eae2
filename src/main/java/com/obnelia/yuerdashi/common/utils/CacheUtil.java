/*
 * Clears and measures the app's caches: CacheManager's directories, CacheManager's own store and
 * the WebView cache. clearAllCache clears the WebView cache on the caller's thread, then deletes
 * five directories and CacheManager's cache on a new thread and sends message 0 to ccHandler when
 * done. getAllCacheSize totals the same directories plus two CacheManager usage figures in
 * megabytes, and openCacheClearThread starts an endless cleanup loop.
 */
package com.obnelia.yuerdashi.common.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.android.framework.cache.CacheManager;
import com.android.framework.uitl.FileUtils;

public class CacheUtil {

	public static void clearAllCache(final Context context, final FragmentManager getSupportKHTFragmentManager, final Handler ccHandler) {
		WebView webView = null;
		if (webView == null) {
			webView = new WebView(context);
		}
		// A fresh WebView exists only to reach clearCache(true), which includes disk files; it
		// runs before the worker starts.
		webView.clearCache(true);

		new Thread(new Runnable() {
			public void run() {
				if (CacheManager.logDir.exists() && CacheManager.logDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.logDir, false);
				}
				if (CacheManager.downloadDir.exists() && CacheManager.downloadDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.downloadDir, false);
				}
				if (CacheManager.offlineUnZip.exists() && CacheManager.offlineUnZip.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.offlineUnZip, false);
				}
				if (CacheManager.offlineZip.exists() && CacheManager.offlineZip.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.offlineZip, false);
				}
				if (CacheManager.imageLoaderCache.exists() && CacheManager.imageLoaderCache.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.imageLoaderCache, false);
				}

				CacheManager.clearAllCache();
				
				// Sent only after every deletion finishes; ccHandler must not be null.
				ccHandler.sendEmptyMessage(0);
			}

		}).start();
	}
	
	/**
	 * 获取缓存总大小（MB，保留一位小数）
	 */
	public static String getAllCacheSize(Context context){
		long size=0;
		long sizeInternal = CacheManager.getUsedCacheSize(1);
		long sizeLog = FileUtils.getDirSize(CacheManager.logDir);
		long sizeOffline = FileUtils.getDirSize(CacheManager.offlineUnZip)+ FileUtils.getDirSize(CacheManager.offlineZip);
		
		long sizeExternal = CacheManager.getUsedCacheSize(2);
		long sizeDown = FileUtils.getDirSize(CacheManager.downloadDir);
		
		long sizeCameraImage = FileUtils.getDirSize(CacheManager.imageLoaderCache);
		
		size=sizeInternal+sizeExternal+sizeLog+sizeOffline+sizeDown+sizeCameraImage;
		// Bytes to megabytes at one decimal: 1,572,864 bytes gives "1.5" and 0 bytes gives "0.0".
		float mm = (float) ((float) size/1048576.0);
		mm = Math.round(mm*10)/10.0F;
		return mm+"";
	}

	public static void openCacheClearThread() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Never exits: every 60 seconds it runs two CacheManager cleanups, an interrupt is
				// only logged, and each call starts another such thread.
				while (true) {
					try {
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					CacheManager.clearNeedClearCache(2);
					CacheManager.clearUnUserFile(); 
				}
			}

		}).start();

	}
}
