/*
 * Gathers static helpers for SNS sharing. Signed-in users are kept in one private preferences file
 * as JSON under "user_" plus the platform. saveOpenUser writes them and getOpenUser reads them
 * back, treating an empty token or a past expiry as signed out. Share images are cached as three
 * fixed files in an sns folder, each with a .url file naming its source. setImage, setWXImage and
 * setWMImage reset SnsShare flags and start background tasks. getCach checks the .url match and
 * getCachUrl gives the path. upload and uploadWithPic publish text, or text with an image, to the
 * weibo endpoints and reduce the reply to one of two result strings.
 */
package com.android.extras.sns.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.extras.sns.SnsShare;
import com.android.extras.sns.config.SnsConfig;
import com.android.extras.sns.model.SnsUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分享库工具：资源查找、授权用户的保存与读取、分享图片的下载缓存、微博发布。
 */
public class SnsUtil {

	/**
	 * Returned by upload and uploadWithPic; result picks one of the two.
	 */
	private static final String SHARE_SUCCESS = "sns_share_success";
	private static final String SHARE_FAILED = "sns_share_failed";

	/**
	 * Name of the private preferences file that holds one JSON entry per platform.
	 */
	private static final String PREFS_NAME = "sns_open_user";
	private static final String CACHE_DIR = "sns";
	/**
	 * Base names of the three cache files; cacheFile adds .jpg and urlFile adds .url.
	 */
	private static final String CACHE_IMAGE = "sns_share_image";
	private static final String CACHE_IMAGE_WX = "sns_share_image_wx";
	private static final String CACHE_IMAGE_WM = "sns_share_image_wm";

	/**
	 * 按类型和名字查找应用资源 id，如 ("anim", "sns_fade_in")；找不到时返回 0
	 */
	public static int getIdByReflection(Context context, String resType, String name) {
		if (context == null || resType == null || name == null) {
			return 0;
		}
		// getIdentifier returns 0 when the app package has no such resource.
		return context.getResources().getIdentifier(name, resType, context.getPackageName());
	}

	/**
	 * 该平台是否已有未过期的授权
	 */
	public static boolean isAuthorized(Context context, int platform) {
		// Uses the same checks as getOpenUser, so a stored user with an empty token or a past
		// expiry counts as not authorized.
		return getOpenUser(context, platform) != null;
	}

	/**
	 * 读取该平台保存的授权用户；没有或令牌已过期时返回 null
	 */
	public static SnsUser getOpenUser(Context context, int platform) {
		if (context == null) {
			return null;
		}
		// The key is "user_" plus the platform code, e.g. platform 5 is stored under "user_5", so
		// each platform has one slot.
		String json = prefs(context).getString("user_" + platform, null);
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// optString and optLong give empty text and 0 for missing keys, so an entry that lacks
			// some keys still parses.
			SnsUser user = new SnsUser(platform, obj.optString("accessToken"), obj.optString("openId"),
					obj.optLong("expiresTime"), obj.optString("nickname"), obj.optString("smallIcon"),
					obj.optString("largeIcon"));
			if (user.getAccessToken().length() == 0) {
				return null;
			}
			// An expiry of 0 means unknown and is never treated as expired; a positive time
			// earlier than now is.
			if (user.getExpiresTime() > 0 && user.getExpiresTime() < System.currentTimeMillis()) {
				return null;
			}
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存授权用户，按平台各存一份
	 */
	public static void saveOpenUser(Context context, SnsUser user) {
		if (context == null || user == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("accessToken", user.getAccessToken());
			obj.put("openId", user.getOpenId());
			obj.put("expiresTime", user.getExpiresTime());
			obj.put("nickname", user.getNickname());
			obj.put("smallIcon", user.getIcons()[0]);
			obj.put("largeIcon", user.getIcons()[1]);
			// commit writes synchronously and replaces any earlier user of the same platform.
			prefs(context).edit().putString("user_" + user.getPlatform(), obj.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置分享图片：网络图片在后台下载到缓存，完成后 SnsShare.imageDownDone 置为 true；本地图片直接使用
	 */
	public static void setImage(Context context, String url) {
		// Only addresses starting with http, including https, are downloaded; anything else is
		// treated as a local image and no task starts.
		if (url != null && url.startsWith("http")) {
			SnsShare.isHttpImage = true;
			SnsShare.imageDownDone = false;
			// Passes the application context to the task and runs it on the shared thread pool
			// instead of the serial executor.
			new DownloadTask(context.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			SnsShare.isHttpImage = false;
			SnsShare.imageDownDone = false;
		}
	}

	/**
	 * 设置微信好友分享的图标，后台下载，完成后 SnsShare.imageWXDownDone 置为 true
	 */
	public static void setWXImage(Context context, String url) {
		SnsShare.imageWXDownDone = false;
		new DownloadTask2(context.getApplicationContext(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * 设置朋友圈分享的图标，后台下载，完成后 SnsShare.imageWMDownDone 置为 true
	 */
	public static void setWMImage(Context context, String url) {
		SnsShare.imageWMDownDone = false;
		new DownloadTask2(context.getApplicationContext(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/** 下载图片到通用缓存（在后台线程调用） */
	public static void saveImage(Context context, String url) {
		// Both overloads go through download, which is static synchronized, so concurrent
		// downloads run one at a time.
		download(url, cacheFile(context, CACHE_IMAGE));
	}

	/** 下载图片到微信好友（isWX）或朋友圈缓存（在后台线程调用） */
	public static void saveImage(Context context, String url, boolean isWX) {
		download(url, cacheFile(context, isWX ? CACHE_IMAGE_WX : CACHE_IMAGE_WM));
	}

	/** 通用缓存中是否已是该地址的图片 */
	public static boolean getCach(Context context, String url) {
		// True only when the image exists, is non-empty, and its .url file holds exactly this
		// address.
		return isCached(cacheFile(context, CACHE_IMAGE), url);
	}

	/** 微信好友（isWX）或朋友圈缓存中是否已是该地址的图片 */
	public static boolean getCach(Context context, String url, boolean isWX) {
		return isCached(cacheFile(context, isWX ? CACHE_IMAGE_WX : CACHE_IMAGE_WM), url);
	}

	/** 通用缓存图片的路径 */
	public static String getCachUrl(Context context) {
		return cacheFile(context, CACHE_IMAGE).getPath();
	}

	/** 微信好友（isWX）或朋友圈缓存图片的路径 */
	public static String getCachUrl(Context context, boolean isWX) {
		return cacheFile(context, isWX ? CACHE_IMAGE_WX : CACHE_IMAGE_WM).getPath();
	}

	/**
	 * 按全角计的长度：两个半角字符算一个，不足一个按一个计，如 "ab中" 为 2
	 */
	public static int lengthOfQuanJiao(String text) {
		if (text == null) {
			return 0;
		}
		// Characters below 128 count as one half-width unit and all others as two; "abc" gives
		// half 3, then (3+1)/2 = 2, and "a" gives 1.
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			half += text.charAt(i) < 128 ? 1 : 2;
		}
		return (half + 1) / 2;
	}

	/**
	 * 发布文字微博：1 新浪微博，2 腾讯微博，3 QQ空间。返回 sns_share_success 或 sns_share_failed
	 */
	public static String upload(int platform, String text, String accessToken, String openId) {
		Map<String, String> params = weiboParams(platform, text, accessToken, openId);
		// Sina and Qzone have their own endpoints; any other platform code uses the Tencent
		// endpoint.
		String url = platform == SnsConfig.PLATFORM_SINA_WEIBO ? SnsConfig.ADD_URL_SINA
				: platform == SnsConfig.PLATFORM_QQ_QZONE ? SnsConfig.ADD_URL_QZONE : SnsConfig.ADD_URL_TECENT2;
		return result(platform, SnsHttpUtil.post(url, params));
	}

	/**
	 * 发布带图片的微博，平台同 upload
	 */
	public static String uploadWithPic(int platform, String text, String accessToken, String openId, File file) {
		// A null or missing file falls back to text-only publishing.
		if (file == null || !file.isFile()) {
			return upload(platform, text, accessToken, openId);
		}
		Map<String, String> params = weiboParams(platform, text, accessToken, openId);
		String url = platform == SnsConfig.PLATFORM_SINA_WEIBO ? SnsConfig.ADD_PIC_URL_SINA
				: platform == SnsConfig.PLATFORM_QQ_QZONE ? SnsConfig.ADD_PIC_URL_QZONE : SnsConfig.ADD_PIC_URL_TECENT2;
		// The image goes in the multipart field named pic.
		return result(platform, SnsHttpUtil.postFile(url, params, "pic", file));
	}

	private static Map<String, String> weiboParams(int platform, String text, String accessToken, String openId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", accessToken);
		if (platform == SnsConfig.PLATFORM_SINA_WEIBO) {
			params.put("status", text);
		} else {
			// Every platform other than Sina sends an app key, openid and format=json; Sina sends
			// only the token and status.
			params.put("oauth_consumer_key", platform == SnsConfig.PLATFORM_QQ_QZONE
					? SnsConfig.CONSUMER_KEY_QZONE : SnsConfig.CONSUMER_KEY_TECENT);
			params.put("openid", openId);
			params.put("format", "json");
			params.put("content", text);
		}
		return params;
	}

	/** 新浪以返回微博 id 表示成功，腾讯以 ret 为 0 表示成功 */
	private static String result(int platform, String response) {
		// A failed request or a reply that is not a JSON object counts as failure; for non-Sina
		// platforms a missing or non-numeric ret also fails.
		if (response == null) {
			return SHARE_FAILED;
		}
		try {
			JSONObject obj = new JSONObject(response);
			if (platform == SnsConfig.PLATFORM_SINA_WEIBO) {
				return obj.has("id") && !obj.has("error_code") ? SHARE_SUCCESS : SHARE_FAILED;
			}
			return obj.has("ret") && obj.optInt("ret", -1) == 0 ? SHARE_SUCCESS : SHARE_FAILED;
		} catch (JSONException e) {
			return SHARE_FAILED;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static File cacheFile(Context context, String name) {
		// The external cache dir is preferred; it is null when shared storage is unavailable, and
		// the internal cache is used then.
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, CACHE_DIR);
		// Creates the sns folder on first use.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name + ".jpg");
	}

	/** 缓存图片旁边的 .url 文件记下图片来自哪个地址 */
	private static File urlFile(File image) {
		return new File(image.getPath() + ".url");
	}

	private static boolean isCached(File image, String url) {
		// A zero-length image counts as not cached, like a missing one.
		if (url == null || !image.isFile() || image.length() == 0) {
			return false;
		}
		File urlFile = urlFile(image);
		if (!urlFile.isFile()) {
			return false;
		}
		try {
			InputStream in = new java.io.FileInputStream(urlFile);
			try {
				// Reads the whole .url file, stopping early if the stream ends first.
				byte[] data = new byte[(int) urlFile.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return url.equals(new String(data, 0, read, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** 先写临时文件，完整下载后再替换缓存，失败时保留旧缓存 */
	private static synchronized void download(String url, File target) {
		// Being static synchronized, downloads to any target wait for each other; a null or empty
		// url returns before touching any file.
		if (url == null || url.length() == 0) {
			return;
		}
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(20 * 1000);
			// A non-2xx status leaves the existing cache untouched; finally still deletes the temp
			// file and disconnects.
			if (connection.getResponseCode() / 100 != 2) {
				return;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// An empty download replaces nothing; the .url file is rewritten only after the rename
			// succeeds, and isCached also requires the image itself.
			if (temp.length() > 0 && (!target.exists() || target.delete()) && temp.renameTo(target)) {
				OutputStream urlOut = new FileOutputStream(urlFile(target));
				try {
					urlOut.write(url.getBytes("UTF-8"));
				} finally {
					urlOut.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path; after a successful rename the temp file no longer exists and
			// this does nothing.
			temp.delete();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
