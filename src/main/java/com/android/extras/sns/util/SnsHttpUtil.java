/*
 * Wraps HttpURLConnection for the SNS APIs. get, post and postFile each open a connection through
 * open, which sets the same timeouts, write a body if there is one, and pass the connection to
 * read. read decodes the body as UTF-8 only for a 2xx status. Other statuses and any IOException
 * become null. Any connection that was opened is disconnected in finally. encode builds the
 * URL-encoded text shared by get and post.
 */
package com.android.extras.sns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 第三方平台接口的网络请求。请求在调用线程上同步执行，失败时返回 null。
 */
public class SnsHttpUtil {

	/**
	 * 20,000 ms, used as both the connect and the read timeout of every request.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		// No context or no connectivity service counts as offline.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GET 请求，参数附在地址后
	 */
	public static String get(String url, Map<String, String> params) {
		String query = encode(params);
		// For example, url "a?x=1" with params {k: v} gives "a?x=1&k=v"; null or empty params
		// leave the url unchanged.
		String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection connection = null;
		try {
			connection = open(fullUrl);
			connection.setRequestMethod("GET");
			return read(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 表单 POST 请求
	 */
	public static String post(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// The form body uses the same encoding as GET queries; the stream is closed before
			// reading so the request body is complete.
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * multipart POST 请求，附带一个文件
	 */
	public static String postFile(String url, Map<String, String> params, String fileField, File file) {
		// The time suffix makes the boundary distinct; the boundary must not occur anywhere in the
		// body.
		String boundary = "----SnsBoundary" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are skipped, as in encode; other values are written as-is,
					// without escaping.
					if (entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
							+ entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The CRLF ends the file bytes, and the boundary followed by -- closes the multipart
			// body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Central place for the timeouts; opening does not connect yet, which happens at
	 * getOutputStream or getResponseCode.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	/** 读取应答正文；HTTP 状态不是 2xx 时返回 null */
	private static String read(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Non-2xx responses return null without reading the error stream.
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Null params give empty text, which get treats as "no query".
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null value are left out; keys and values are encoded as UTF-8, so
				// a space becomes + and & becomes %26.
				if (entry.getValue() == null) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
}
