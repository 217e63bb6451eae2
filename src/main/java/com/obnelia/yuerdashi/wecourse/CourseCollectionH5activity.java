/*
 * Shows a course package as a web page. The id and url come from the intent, and the activity
 * finishes if either is missing. The page loads with cookies synced on every resume, on a retry
 * tap, and on every Account event received through EventBus. SampleWebViewClient uses mStatusCode
 * to choose between showing the page and the no-network hint. It also intercepts custom-scheme
 * links for haggleCourse, purchaseCourse, contactCS and seeCourse; any other url goes to
 * URIUtils.dispatchByUrl. The top share button fetches share data for mCourseId through UShare.
 */
package com.obnelia.yuerdashi.wecourse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebView;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.URIUtils;
import com.obnelia.yuerdashi.utils.UShare;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 套餐详情H5activity
 */

public class CourseCollectionH5activity extends BaseAppCompatActivity {
	private ImageButton mImgBtnBack;
	private TextView mTvTitle;
	private ImageButton mImgBtnShare;
	private BaseWebView mWebView;
	private ProgressBar mProgressBar;
	private HintViewManager mExceptionManager;

	/**
	 * Page url from the "url" extra; reloaded on resume, on retry and on Account events.
	 */
	private String mUrl = "";
	/**
	 * Package id from the "id" extra, used for the share lookup and for orders placed from
	 * purchase links.
	 */
	private int mCourseId;
	private String title = "系列详情";

	/**
	 * Holds the last order type taken from a purchaseCourse link.
	 */
	private String mType;
	/**
	 * Holds 200 while no error has been seen since the current page started. onReceivedError
	 * overwrites it with the error code, so onPageFinished keeps the error view in place.
	 */
	private int mStatusCode = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy. In between, onEventMainThread
		// receives posted Account objects on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_course_details);
	}

	@Override
	protected void findViewById() {
		mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgBtnShare = (ImageButton) findViewById(R.id.imgbtn_share);
		mWebView = (BaseWebView) findViewById(R.id.webView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mExceptionManager = new HintViewManager(this, null);
	}

	@Override
	protected void setListener() {
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mImgBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				// The progress bar is hidden in both callbacks. On success the fetched data is
				// opened in the share panel; a failure is silent.
				UShare.getShareInfo(UShare.TYPE_COURSE_SET, mCourseId, new UShare.UShareListener() {
					@Override
					public void onSuccess(int code, UShare.UShareBean data) {
						mProgressBar.setVisibility(View.GONE);
						UShare.openShare(CourseCollectionH5activity.this, data);
					}

					@Override
					public void onFailure(String msg) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
			}
		});

		mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
			@Override
			public void onClick() {
				mWebView.syncCookieAndLoadUrl(mUrl);
			}
		});
	}

	@Override
	protected void init() {
		setGrayStatusBar();
		Logs.v("wztest", "H5activity in");
		mCourseId = getIntent().getIntExtra("id", 0);
		mUrl = getIntent().getStringExtra("url");
		mTvTitle.setText(title);
		// Closes the screen when the id is 0 or the url is null or empty, for example when it is
		// launched without extras.
		if (mCourseId == 0 || mUrl == null || mUrl.equals("")) {
			finish();
		}
		WebSettings settings = mWebView.getSettings();
		// LOAD_NO_CACHE makes every load fetch the page again rather than using a cached copy.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new SampleWebViewClient());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume lets the page reflect login or purchase changes made in other
		// screens.
		mWebView.syncCookieAndLoadUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mWebView.destroy();
	}

	/**
	 * Any non-null Account post, for example after logging in, reloads the page with fresh
	 * cookies.
	 */
	public void onEventMainThread(Account event) {
		if (event != null && mWebView != null) {
			mWebView.syncCookieAndLoadUrl(mUrl);
		}
	}

	/**
	 * Builds the same share content as the list version: one text for all four content fields and
	 * a default image when the icon is empty.
	 */
	private void share(final Activity activity, String icon, String title, String hideContent, String url) {
		//分享内容
		SnsShareContent content = new SnsShareContent();
		content.setWapUrl(url);
		content.setTitle(title);
		content.setUrl(url);
		content.setImage(TextUtils.isEmpty(icon)?"http://resource.kidsapp.example/images/commons/ic_invite_logo.png":icon);
		content.setContent(hideContent);
		content.setDescription(hideContent);
		content.setHideContent(hideContent);
		content.setQqWeiboHideContent(hideContent);
		SnsShareService.share(activity, content, CourseHaggleShareActivity.class,
				new SnsShareListener() {
					@Override
					public void onSucceeded(Context context) {
					}

					@Override
					public void onFailed(Context context, String message) {
					}

					@Override
					public void onWeChatNoSupport(Context context, boolean isFriendWay) {
						ToastUtils.show(activity, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
					}
				});
	}


	private class SampleWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mExceptionManager.showFirstLoadingDetail();
			// Clears any earlier error so that a clean reload can show the page again.
			mStatusCode = 200;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			// The page is revealed only if no error was recorded since onPageStarted.
			if (mWebView != null && mStatusCode == 200) {
				mWebView.setVisibility(View.VISIBLE);
				mExceptionManager.hide();
			}
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mStatusCode = errorCode;
			mProgressBar.setVisibility(View.GONE);
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
				mExceptionManager.showNoNetwork();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logs.v("wztest", "url=" + url);
			// haggleCourse needs a logged-in user. Its query must split on '&' into exactly four
			// parts, taken in order as icon, title, content and url, with each value URL-decoded.
			// For example, "?icon=a&title=b&content=c&url=d" leads to share(a, b, c, d). Any other
			// shape falls through to dispatchByUrl at the end.
			if (url.startsWith("parentingmaster4user://haggleCourse/")) {
				if (!AccountUtils.isLogin(CourseCollectionH5activity.this)) {
					//未登录，跳转到登录界面
					IntentUtils.startActivity(CourseCollectionH5activity.this, LoginActivity.class, null);
					return true;
				} else {
					// Everything after the first '?'. When there is no '?', indexOf returns -1, so
					// the whole url is used.
					String temp = url.substring(url.indexOf("?") + 1, url.length());
					if (!TextUtils.isEmpty(temp) && -1 < temp.indexOf("&")) {
						String[] params = temp.split("&");
						if (params != null && 4 == params.length) {
							try {
								// A part counts only when it splits into exactly one key and one
								// value. Otherwise the icon becomes null and the other fields
								// become empty strings.
								String icon = params[0].split("=").length == 2 ? URLDecoder.decode(params[0].split("=")[1], "UTF-8") : null;
								String title = params[1].split("=").length == 2 ? URLDecoder.decode(params[1].split("=")[1], "UTF-8") : "";
								String content = params[2].split("=").length == 2 ? URLDecoder.decode(params[2].split("=")[1], "UTF-8") : "";
								String shareUrl = params[3].split("=").length == 2 ? URLDecoder.decode(params[3].split("=")[1], "UTF-8") : "";
								share(CourseCollectionH5activity.this, icon, title, content, shareUrl);
								return true;
							} catch (UnsupportedEncodingException e) {
								//转码异常
								e.printStackTrace();
							}
						}
					}
				}
			} else if (url.startsWith("parentingmaster4user://purchaseCourse/") && url.contains("?type=")) {
				// The order type is everything after "?type=", parsed as an int. For example,
				// "...?type=2" submits an order for mCourseId with type 2; an empty value falls
				// through to dispatchByUrl.
				url = url.substring(url.indexOf("?type=") + 6, url.length());
				if (!TextUtils.isEmpty(url)) {
					mType = url;
					RequestBiz.submitCourseOrder(CourseCollectionH5activity.this, mCourseId, Integer.parseInt(mType));
					return true;
				}
			} else if (url.startsWith("parentingmaster4user://contactCS/") && url.contains("?workTime=")) {
				// The phone number is the path segment between the last '/' before '?' and the
				// '?', and the work time is the decoded text after "?workTime=". For example,
				// "contactCS/123?workTime=x" gives phone "123". The method returns true even when
				// the phone is empty.
				String phone = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
				String workTime = url.substring(url.indexOf("?workTime=") + 10, url.length());
				if (!TextUtils.isEmpty(phone)) {
					try {
						AppDialogBuilder.showConfirmDialog2(CourseCollectionH5activity.this, "联系客服", phone + "\n（上班时间：" + URLDecoder.decode(workTime, "UTF-8") + "）", "取消", "呼叫", null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("tel:" + phone);
								// ACTION_DIAL opens the dialer with the number filled in; it does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, uri);
								IntentUtils.startActivity(CourseCollectionH5activity.this, intent);
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return true;
			} else if (url.startsWith("parentingmaster4user://seeCourse/")) {
				// 截取seecourse/后面的id和?后面的url
				try {
					int id = Integer.parseInt(url.substring(url.indexOf("seeCourse/") + 10,
							url.indexOf("?")));
					String temp = URLDecoder.decode(url.substring(url.indexOf("?url=") + 5,
							url.length()), "utf-8");
					if (!TextUtils.isEmpty(temp)) {
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						bundle.putString("url", temp);
						IntentUtils.startActivity(CourseCollectionH5activity.this, CourseDetailsActivity.class, bundle);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return true;
			}

			// The value returned by dispatchByUrl decides whether the WebView loads the url
			// itself.
			return URIUtils.dispatchByUrl(CourseCollectionH5activity.this,view,url);
		}
	}
}
