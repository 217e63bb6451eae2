/*
 * Wraps an asynchronous HTTP client for the app's network calls. It sends GET requests whose
 * results come back as text or JSON, and POST requests that add a fixed set of account and device
 * fields to the form. Each call builds its own client with the same timeout, redirect, logging and
 * retry settings, so no client state is shared between requests. GET results reach the caller
 * through the nested JsonHttpHandler or AsyncHttpHandler, whose default failure path hands the
 * error to exceptionHandler to pick a toast. POST calls pass the library's response handler
 * straight through.
 */
package com.obnelia.yuerdashi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.framework.http.client.AsyncHttpClient;
import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.CacheParams;
import com.android.framework.http.client.JsonHttpResponseHandler;
import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.ToastUtils;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDownloadUtils {

    /**
     * Fires a GET and delivers the body as a String; with a null handler the request still runs
     * but its result is dropped.
     */
    public static void getString(final Context context, String url, CacheParams cacheParams, final AsyncHttpHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();

        // The 6500 timeout and the retry settings below are repeated in all four request methods;
        // keep them in step when changing one.
        client.setTimeout(6500);

        client.setEnableRedirects(true);

        // Request logging follows the isDevelop flag, which EnvUtil reads from the app's manifest
        // metadata.
        client.setLoggingEnabled(EnvUtil.isDevelop);

        client.setMaxRetriesAndTimeout(2, 6500);
        client.get(context, url, cacheParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, byte[] data) {
                if (handler != null) {
                    // new String(byte[]) decodes the body with the platform default charset.
                    handler.onSuccess(responseCode, new String(data));
                }
            }

            @Override
            public void onFailure(int responseCode, byte[] data, Throwable e) {
                if (handler != null) {
                    // A failure with no body passes null as the response, not an empty string.
                    handler.onFailure(context, e, data == null ? null : new String(data));
                }
            }
        });
    }

    public static void getJson(final Context context, String url, CacheParams cacheParams, final JsonHttpHandler handler) {
        // Same as the five-argument form, with a null session id.
        getJson(context, url, null, cacheParams, handler);
    }

    public static void getJson(final Context context, String url, String sessionId, CacheParams cacheParams,
            final JsonHttpHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(6500);

        client.setEnableRedirects(true);

        client.setLoggingEnabled(EnvUtil.isDevelop);

        client.setMaxRetriesAndTimeout(2, 6500);
        client.get(context, url, null, cacheParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, JSONObject data) {
                if (handler != null) {
                    handler.onSuccess(responseCode, data);
                }
            }

            @Override
            public void onFailure(int responseCode, Throwable e, JSONObject response) {
                if (handler != null) {
                    // Any JSON error body is handed on re-serialized as a string; a missing body
                    // stays null.
                    handler.onFailure(context, e, response == null ? null : response.toString());
                }
            }
        });
    }


    /**
     * Posts a form with the common fields merged in and returns the handle so the caller can track
     * or cancel the request; it runs on the application context, not an activity.
     */
    public static RequestHandle getJsonByPost(String url, RequestParams params, CacheParams cacheParams,
            AsyncHttpResponseHandler resultHandler) {
        // A null params is replaced so the common fields always have a container; params passed in
        // by the caller are modified in place.
        if (params == null) {
            params = new RequestParams();
        }

        // Eight fields go on every POST: the logged-in user's id and token from AccountUtils,
        // constant platform and system type codes, and the app version name, device model, OS
        // version and version code from Env.
        params.put("userId", AccountUtils.getUserId(ThreeUOLApplication.context));
        params.put("token", AccountUtils.getAccountToken(ThreeUOLApplication.context));
        params.put("platform", "8");
        params.put("systemType", "2");
        params.put("appVersion", Env.versionName);
        params.put("models", Env.model);
        params.put("systemVersion", Env.systemVersion);
        params.put("VersionCode", Env.versionCode);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6500);
        client.setEnableRedirects(true);
        client.setLoggingEnabled(EnvUtil.isDevelop);
        client.setMaxRetriesAndTimeout(2, 6500);
        // Logs the target url, then "/", then the params' toString, under the request tag.
        Logs.v("request", url + "/" + params.toString());
        return client.post(ThreeUOLApplication.context, url, params, cacheParams, resultHandler);
    }

    /**
     * Builds the same form as getJsonByPost but posts without a context and returns nothing, so no
     * handle reaches the caller.
     */
    public static void getJsonByPostNoToken(String url, RequestParams params, CacheParams cacheParams,
            AsyncHttpResponseHandler resultHandler) {
        if (params == null) {
            params = new RequestParams();
        }

        params.put("userId", AccountUtils.getUserId(ThreeUOLApplication.context));
        params.put("token", AccountUtils.getAccountToken(ThreeUOLApplication.context));

        params.put("platform", "8");
        params.put("systemType", "2");
        params.put("appVersion", Env.versionName);
        params.put("models", Env.model);
        params.put("systemVersion", Env.systemVersion);
        params.put("VersionCode", Env.versionCode);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6500);
        client.setEnableRedirects(true);
        client.setLoggingEnabled(EnvUtil.isDevelop);
        client.setMaxRetriesAndTimeout(2, 6500);

        client.post(url, params, cacheParams, resultHandler);
    }

    public static String appendWithBaseUrl(String url) {
        StringBuilder sb = new StringBuilder("http://mobile.example/");
        if (!TextUtils.isEmpty(url)) sb.append(url);
        return sb.toString();
    }


    /**
     * Picks a toast from the exception's class. UnknownHostException and SocketException both show
     * the network message and a NullPointerException shows the get-data message. JSONException,
     * any other type, and a null throwable all reach the load-failure message.
     */
    public static void exceptionHandler(Context context, Throwable e) {

        if (e instanceof JSONException) {
            ToastUtils.showLoadFailure(context);
        } else if (e instanceof NullPointerException) {
            ToastUtils.getDataFailure(context);
        } else if (e instanceof UnknownHostException) {
            ToastUtils.showNetworkException(context);
        } else if (e instanceof SocketException) {
            ToastUtils.showNetworkException(context);
        } else {
            ToastUtils.showLoadFailure(context);
        }
    }

    /**
     * Callback for getJson: subclasses must implement onSuccess, and the default onFailure ignores
     * the response text and only shows the toast chosen by exceptionHandler; override it to handle
     * errors without that toast.
     */
    public static abstract class JsonHttpHandler {

        public abstract void onSuccess(int responseCode, JSONObject data);

        public void onFailure(Context context, Throwable e, String response) {
            exceptionHandler(context, e);
        }
    }

    /**
     * Same contract as JsonHttpHandler, used by getString, with the body given as a String.
     */
    public static abstract class AsyncHttpHandler {

        public abstract void onSuccess(int responseCode, String data);

        public void onFailure(Context context, Throwable e, String response) {
            exceptionHandler(context, e);
        }
    }

}
