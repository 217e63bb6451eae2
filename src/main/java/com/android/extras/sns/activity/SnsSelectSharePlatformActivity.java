/*
 * Base activity for a screen that picks where to share. onCreate reads the SnsShareContent extra
 * from the launching intent and fetches the SSO login and share helpers from SnsShareService. It
 * then runs the subclass hooks in a fixed order: layout, view lookup, listeners, init. Subclass
 * buttons call the protected shareTo methods, which hand this activity, a platform constant, the
 * content and the static listener to the share helper. The listener also hears of resume and
 * pause, and activity results go to the SSO helper.
 */
package com.android.extras.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.SnsShare;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;

/**
 * 微博分享 微信分享选择
 * 
 */
public abstract class SnsSelectSharePlatformActivity extends Activity {
	/**
	 * Static, so setSnsShareListener can set it before the activity starts, and every instance
	 * shares it. It may be null: resume and pause check for that, while the share methods pass it
	 * on as it is.
	 */
	protected static SnsShareListener mSnsShareListener;
	protected SnsShare mSnsShare;
	protected SnsSSOLogin mSnsSSOLogin;
	protected SnsShareContent mSnsShareContent;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = SnsSelectSharePlatformActivity.this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Null when the launching intent has no "SnsShareContent" extra; the value is passed
		// unchanged to every share call.
		mSnsShareContent = (SnsShareContent) getIntent().getSerializableExtra("SnsShareContent");
		// Both helpers are fetched before initView, so subclass hooks, init above all, can already
		// use them.
		this.mSnsSSOLogin = SnsShareService.getSSOLogin();
		mSnsShare = SnsShareService.getSnsShare();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mSnsShareListener)
			mSnsShareListener.onResume(SnsSelectSharePlatformActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mSnsShareListener)
			mSnsShareListener.onPause(SnsSelectSharePlatformActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so an SSO login launched from this activity can finish; skipped when
		// the service returned no login helper.
		if (mSnsSSOLogin != null) {
			mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * loadViewLayout must set the content view before findViewById looks up controls, and init
	 * runs last, after listeners are attached.
	 */
	private void initView() {
		loadViewLayout();
		findViewById();
		setListener();
		init();
	}

	/**
	 * 加载屏幕布局，必须调用 setContentView
	 */
	protected abstract void loadViewLayout();

	/**
	 * 查找布局内的控件
	 */
	protected abstract void findViewById();

	/**
	 * 配置控件监听器
	 * 
	 */
	protected abstract void setListener();

	/**
	 * 初始化数据以及其他操作
	 */
	protected abstract void init();

	/**
	 * 分享至腾讯微博
	 */
	protected void shareToTencentWeibo(Class<?> activityClass) {
		// Only the Tencent and Sina methods pass a caller-given activity class; all the others
		// pass null.
		mSnsShare.share(this, SnsShare.SHARE_TENCENT_WEIBO, mSnsShareContent, activityClass,
				mSnsShareListener);
	}

	/**
	 * 微信分享至朋友圈
	 */
	protected void shareToWeChatMoments() {
		mSnsShare.share(this, SnsShare.SHARE_WECHAT_MOMENTS, mSnsShareContent, null,
				mSnsShareListener);
	}

	/**
	 * 微信分享至朋友圈2
	 */
	protected void shareToWeChatMoments2() {
		// Same arguments as shareToWeChatMoments, but sent through share2 instead of share.
		mSnsShare.share2(this, SnsShare.SHARE_WECHAT_MOMENTS, mSnsShareContent, null, mSnsShareListener);
	}

	/***
	 * 微信分享至朋友
	 */
	protected void shareToWeChat() {
		mSnsShare.share(this, SnsShare.SHARE_WECHAT, mSnsShareContent, null, mSnsShareListener);
	}

	/***
	 * 微信分享至朋友2
	 */
	protected void shareToWeChat2() {
		mSnsShare.share2(this, SnsShare.SHARE_WECHAT, mSnsShareContent, null, mSnsShareListener);
	}

	/**
	 * 分享至QQ空间
	 */
	protected void shareToQQZone() {
		mSnsShare.share(this, SnsShare.SHARE_QQ_ZONE, mSnsShareContent, null, mSnsShareListener);
	}

	/**
	 * 分享至QQ
	 */
	protected void shareToQQ() {
		mSnsShare.share(this, SnsShare.SHARE_QQ, mSnsShareContent, null, mSnsShareListener);
	}
	
	/**
	 * QQ counterpart of the share2 variants; same arguments as shareToQQ.
	 */
	protected void shareToQQ2() {
		mSnsShare.share2(this, SnsShare.SHARE_QQ, mSnsShareContent, null, mSnsShareListener);
		
	}

	/**
	 * 分享至新浪微博
	 * 
	 * @param snsResponseActivityClass
	 *            SNS回调Activity
	 */
	protected void shareToSinaWeibo(Class<?> snsResponseActivityClass) {
		mSnsShare.share(this, SnsShare.SHARE_SINA_WEIBO, mSnsShareContent, snsResponseActivityClass,
				mSnsShareListener);
	}
	
	/**
	 * 设置SnsShareListener
	 */
	public static void setSnsShareListener(SnsShareListener snsShareListener) {
		mSnsShareListener = snsShareListener;
	}
}
