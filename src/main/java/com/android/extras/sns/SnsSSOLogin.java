/*
 * Runs third-party sign-in for QQ, WeChat and Sina Weibo and turns each result into one SnsUser.
 * SSOLogin stores the context, listener and platform in fields, then hands off to a per-platform
 * flow. QQ uses the Tencent SDK and needs the host Activity to forward results through
 * onActivityResult. WeChat sends an auth request and waits for a BaseResp posted on EventBus. Sina
 * loads the authorize page in a WebView dialog and catches the redirect. Each flow fetches the
 * profile on a new thread and ends in succeed, which saves the user, or in fail; both post the
 * listener call to the main looper.
 */
package com.android.extras.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.extras.sns.config.SnsConfig;
import com.android.extras.sns.listener.SnsAuthListener;
import com.android.extras.sns.model.SnsUser;
import com.android.extras.sns.service.SnsShareService;
import com.android.extras.sns.util.SnsHttpUtil;
import com.android.extras.sns.util.SnsUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 第三方授权登录（QQ、微信、新浪微博），取得用户昵称与头像后在主线程回调 SnsAuthListener
 */
public class SnsSSOLogin {

	/**
	 * Every listener callback is posted through this handler, because profile requests finish on
	 * worker threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * mContext, mListener and mPlatform are overwritten by each SSOLogin call and read by succeed
	 * and fail when a result arrives, so a result is reported to the latest caller's listener.
	 */
	private Context mContext;
	private SnsAuthListener mListener;
	private int mPlatform;
	/**
	 * Non-null only while a QQ login waits for its activity result; onActivityResult forwards only
	 * then, and each QQ callback clears it.
	 */
	private IUiListener mQQListener;

	public SnsSSOLogin() {
	}

	/**
	 * 全局共用的登录对象
	 */
	public static SnsSSOLogin getSnsSSOLogin() {
		// Returns the instance kept by SnsShareService rather than creating a new one.
		return SnsShareService.getSSOLogin();
	}

	/**
	 * 开始授权登录
	 *
	 * @param platform 1 新浪微博，2 腾讯微博，3 QQ，5 微信
	 */
	public void SSOLogin(Context context, int platform, SnsAuthListener listener) {
		mContext = context;
		mListener = listener;
		mPlatform = platform;
		// Drops any QQ listener left from an earlier login, so a late activity result is not
		// forwarded to it.
		mQQListener = null;
		switch (platform) {
		// Both QQ platform codes go through the same QQ sign-in; the SnsUser it builds keeps
		// whichever code was passed.
		case SnsConfig.PLATFORM_QQ_QZONE:
		case SnsConfig.PLATFORM_QQ_WEIBO:
			loginQQ();
			break;
		case SnsConfig.PLATFORM_WEIXIN:
			loginWeChat();
			break;
		case SnsConfig.PLATFORM_SINA_WEIBO:
			loginSina();
			break;
		default:
			// Any other code is reported as failure, still asynchronously through the main-thread
			// handler.
			fail("不支持该平台登录");
			break;
		}
	}

	/**
	 * 页面收到的授权结果转到这里（QQ 授权）
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive when no QQ login is pending are ignored.
		if (mQQListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
		}
	}

	// ---------------------------------------------------------------- QQ

	private void loginQQ() {
		// Tencent.login needs an Activity, so an application or service context fails at once.
		if (!(mContext instanceof Activity)) {
			fail("授权失败");
			return;
		}
		final String appId = qqAppId();
		// Copied to a final local so the callback records the platform this login began with, even
		// if a later call changes mPlatform.
		final int platform = mPlatform;
		Tencent tencent = Tencent.createInstance(appId, mContext);
		mQQListener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// Cleared first in every callback so onActivityResult stops forwarding once the
				// outcome is known.
				mQQListener = null;
				// The SDK response may be a JSONObject or text; toJson accepts both and gives null
				// for anything else, which leads to the failure branch.
				JSONObject obj = toJson(response);
				final String token = obj == null ? "" : obj.optString("access_token");
				final String openId = obj == null ? "" : obj.optString("openid");
				final long expires = obj == null ? 0 : obj.optLong("expires_in");
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
					fail("授权失败");
					return;
				}
				// The profile request is blocking network I/O, so it runs on its own thread;
				// succeed hands the result back to the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("access_token", token);
						params.put("oauth_consumer_key", appId);
						params.put("openid", openId);
						JSONObject info = toJson(SnsHttpUtil.get(SnsConfig.USER_INFO_URL_QZONE, params));
						// A failed or unparsable profile request still succeeds, with empty
						// nickname and icons; figureurl_qq_1 fills the small icon and
						// figureurl_qq_2 the large one.
						succeed(new SnsUser(platform, token, openId, expiresAt(expires),
								info == null ? "" : info.optString("nickname"),
								info == null ? "" : info.optString("figureurl_qq_1"),
								info == null ? "" : info.optString("figureurl_qq_2")));
					}
				}).start();
			}

			@Override
			public void onError(UiError e) {
				mQQListener = null;
				fail("授权失败");
			}

			@Override
			public void onCancel() {
				mQQListener = null;
				fail("取消授权");
			}
		};
		tencent.login((Activity) mContext, "all", mQQListener);
	}

	/**
	 * Prefers the Qzone key and falls back to the Tencent key when it is null or empty.
	 */
	private static String qqAppId() {
		if (!TextUtils.isEmpty(SnsConfig.CONSUMER_KEY_QZONE)) {
			return SnsConfig.CONSUMER_KEY_QZONE;
		}
		return SnsConfig.CONSUMER_KEY_TECENT;
	}

	// ---------------------------------------------------------------- 微信

	private void loginWeChat() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, SnsConfig.CONSUMER_WEIXIN_APPID, true);
		api.registerApp(SnsConfig.CONSUMER_WEIXIN_APPID);
		if (!api.isWXAppInstalled()) {
			fail("您没有安装微信");
			return;
		}
		// The guard keeps a repeated login from registering the same subscriber twice, which
		// EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The timestamp makes each request's state distinct; the response handler does not compare
		// it.
		req.state = "sns_login" + System.currentTimeMillis();
		// If the request cannot be sent no response will arrive, so the subscription is removed
		// here before failing.
		if (!api.sendReq(req)) {
			EventBus.getDefault().unregister(this);
			fail("授权失败");
		}
	}

	/**
	 * 微信授权结果（由微信回调页面经 EventBus 送达）
	 */
	public void onEventMainThread(BaseResp resp) {
		// Other BaseResp types are skipped and the subscription stays in place for the auth
		// response.
		if (!(resp instanceof SendAuth.Resp)) {
			return;
		}
		// Unregisters on the first auth response, whatever its outcome.
		EventBus.getDefault().unregister(this);
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			// A user cancel maps to the cancel message; every other error code maps to failure.
			fail(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消授权" : "授权失败");
			return;
		}
		final String code = ((SendAuth.Resp) resp).code;
		// The code-for-token exchange and the profile request both block, so they run off the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("appid", SnsConfig.CONSUMER_WEIXIN_APPID);
				params.put("secret", SnsConfig.CONSUMER_WEIXIN_SECRET);
				params.put("code", code);
				params.put("grant_type", "authorization_code");
				JSONObject token = toJson(SnsHttpUtil.get(SnsConfig.AUTHORIZE_WEIXIN_TOKEN, params));
				String accessToken = token == null ? "" : token.optString("access_token");
				String openId = token == null ? "" : token.optString("openid");
				if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
					fail("授权失败");
					return;
				}
				Map<String, String> infoParams = new LinkedHashMap<String, String>();
				infoParams.put("access_token", accessToken);
				infoParams.put("openid", openId);
				JSONObject info = toJson(SnsHttpUtil.get(SnsConfig.USER_INFO_URL_WEIXIN, infoParams));
				// WeChat returns one avatar address, which fills both the small and the large
				// icon.
				String icon = info == null ? "" : info.optString("headimgurl");
				// token is non-null here because an empty access token has already returned; a
				// missing expires_in gives 0, meaning unknown expiry.
				succeed(new SnsUser(SnsConfig.PLATFORM_WEIXIN, accessToken, openId,
						expiresAt(token.optLong("expires_in")),
						info == null ? "" : info.optString("nickname"), icon, icon));
			}
		}).start();
	}

	// ---------------------------------------------------------------- 新浪微博

	private void loginSina() {
		// Also the prefix that marks the end of authorization in handleRedirect.
		final String redirect = SnsConfig.CONSUMER_REDIRECT_URL_SINA;
		if (!(mContext instanceof Activity) || TextUtils.isEmpty(SnsConfig.CONSUMER_KEY_SINA)
				|| TextUtils.isEmpty(redirect)) {
			fail("授权失败");
			return;
		}
		// response_type=token asks for the token directly in the redirect address, so no code
		// exchange follows.
		String url = Uri.parse(SnsConfig.AUTHORIZE_URL_SINA).buildUpon()
				.appendQueryParameter("client_id", SnsConfig.CONSUMER_KEY_SINA)
				.appendQueryParameter("redirect_uri", redirect)
				.appendQueryParameter("response_type", "token")
				.appendQueryParameter("display", "mobile")
				.build().toString();
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
		// One-element array so the anonymous client and the cancel listener share a mutable flag;
		// whichever sets it first is the only outcome reported.
		final boolean[] done = { false };
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Returning true for the redirect keeps the WebView from loading the callback address.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
				return handleRedirect(pageUrl);
			}

			// The redirect is checked here too, for loads that do not pass through
			// shouldOverrideUrlLoading; the done flag stops a second report.
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				if (handleRedirect(pageUrl)) {
					view.stopLoading();
				} else {
					super.onPageStarted(view, pageUrl, favicon);
				}
			}

			/** 跳到回调地址即授权结束，从地址中取出令牌 */
			private boolean handleRedirect(String pageUrl) {
				// Pages before the redirect keep loading normally; once the flag is set every
				// later page also returns false.
				if (pageUrl == null || !pageUrl.startsWith(redirect) || done[0]) {
					return false;
				}
				// Set before anything else, so repeated callbacks for the same redirect are
				// ignored.
				done[0] = true;
				dialog.dismiss();
				Map<String, String> result = parseParams(pageUrl);
				final String token = result.get("access_token");
				final String uid = result.get("uid");
				final String expires = result.get("expires_in");
				// A redirect without access_token or uid is reported as failure.
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
					fail("授权失败");
					return true;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("access_token", token);
						params.put("uid", uid);
						JSONObject info = toJson(SnsHttpUtil.get(SnsConfig.USER_INFO_URL_SINA, params));
						long seconds = 0;
						try {
							// expires_in arrives as text; absent or non-numeric values give 0,
							// stored as unknown expiry.
							seconds = expires == null ? 0 : Long.parseLong(expires);
						} catch (NumberFormatException e) {
							seconds = 0;
						}
						// uid serves as the openId; screen_name, profile_image_url and
						// avatar_large fill the nickname, the small icon and the large icon.
						succeed(new SnsUser(SnsConfig.PLATFORM_SINA_WEIBO, token, uid, expiresAt(seconds),
								info == null ? "" : info.optString("screen_name"),
								info == null ? "" : info.optString("profile_image_url"),
								info == null ? "" : info.optString("avatar_large")));
					}
				}).start();
				return true;
			}
		});
		dialog.setContentView(webView);
		// Back press cancels the dialog; this is reported only if no redirect was handled first.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (!done[0]) {
					done[0] = true;
					fail("取消授权");
				}
			}
		});
		dialog.show();
		webView.loadUrl(url);
	}

	/** 回调地址中 # 之后与 ? 之后的参数 */
	private static Map<String, String> parseParams(String url) {
		// Merges query and fragment parameters, for example "cb?a=1#t=x" gives q=2 and h=6, query
		// "a=1", then "a=1&t=x", and the map {a=1, t=x}.
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = "";
		int q = url.indexOf('?');
		int h = url.indexOf('#');
		if (q >= 0) {
			// The query stops at # only when # comes after ?; otherwise it runs to the end of the
			// address.
			query = url.substring(q + 1, h > q ? h : url.length());
		}
		if (h >= 0) {
			// With no ?, query starts empty, which gives a leading empty pair that the loop skips.
			query = query + "&" + url.substring(h + 1);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no = or an empty name are dropped; a repeated key keeps its last value,
			// so fragment values override query values.
			if (eq > 0) {
				params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	// ---------------------------------------------------------------- 回调

	private static JSONObject toJson(Object value) {
		// Turns an SDK or HTTP response into JSON; null input or text that is not a JSON object
		// gives null, which callers treat as missing data.
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value == null) {
			return null;
		}
		try {
			return new JSONObject(value.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Turns a lifetime in seconds into an absolute time in ms, e.g. 7200 gives now + 7,200,000;
	 * zero or negative gives 0, meaning unknown.
	 */
	private static long expiresAt(long seconds) {
		return seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
	}

	/**
	 * Captures context and listener when called, and saves the user before posting, so the stored
	 * user is already in place when onSucceeded runs.
	 */
	private void succeed(final SnsUser user) {
		final Context context = mContext;
		final SnsAuthListener listener = mListener;
		// Called on the worker thread in every shown flow, so the preferences write happens off
		// the main thread.
		SnsUtil.saveOpenUser(context, user);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSucceeded(context, user);
				}
			}
		});
	}

	/**
	 * Works like succeed but stores nothing; a null listener drops the message.
	 */
	private void fail(final String message) {
		final Context context = mContext;
		final SnsAuthListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFail(context, message);
				}
			}
		});
	}
}
