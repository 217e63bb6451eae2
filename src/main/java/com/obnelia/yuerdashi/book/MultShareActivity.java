/*
 * Acts as a share sheet for a UShare.UShareBean passed in the intent extra "uShareBean". init
 * reads the bean and sets the share image, or finishes at once if the extra is absent. Each
 * platform tap sends that platform's content from the bean, together with one shared listener, to
 * UShare.shareToPlatform. A tap outside the panel or the back key goes through back(). The SSO
 * login object, fetched in onCreate, receives onActivityResult results.
 */
package com.obnelia.yuerdashi.book;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.SnsSSOLogin;
import com.android.extras.sns.SnsShare;
import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.service.SnsShareService;
import com.android.extras.sns.util.SnsUtil;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.utils.UShare;

/**
 * 多平台分享
 */
public class MultShareActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_friends; // 朋友圈
	private TextView tv_wechat; // 微信好友
	private TextView tv_qq; // QQ
	private TextView tv_sina; // 新浪
	private View view_out_touch; // Outside
	/** <br>
	 * 社交平台相关类型定义
	 */
	protected SnsSSOLogin mSnsSSOLogin;
	/** <br>
	 * 监听第三方分享回调
	 */
	protected SnsShareListener mSnsShareListener; // 监听第三方分享回调
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fetched in onCreate so onActivityResult can forward results to it later.
		mSnsSSOLogin = SnsShareService.getSSOLogin();
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_multi_platform_support_share);
	}

	@Override
	protected void findViewById() {
		tv_friends = (TextView) findViewById(R.id.tv_wechat_moments);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_sina = (TextView) findViewById(R.id.tv_sina_weibo);
		view_out_touch = findViewById(R.id.outside_view);
		
		// Of the listener's callbacks, only the WeChat-not-supported one shows anything (a long
		// toast); success and failure do nothing.
		mSnsShareListener = new SnsShareListener() {
			@Override
			public void onSucceeded(Context context) {

			}

			@Override
			public void onFailed(Context context, String s) {


			}

			@Override
			public void onWeChatNoSupport(Context context, boolean flag) {
				ToastUtils.show(MultShareActivity.this, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
			}
		};
	}

	@Override
	protected void setListener() {
		tv_friends.setOnClickListener(this);
		tv_wechat.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		tv_sina.setOnClickListener(this);
		view_out_touch.setOnClickListener(this);
	}

	@Override
	protected void init() {
		if(getIntent().hasExtra("uShareBean")){
			uShareBean = (UShare.UShareBean) getIntent().getSerializableExtra("uShareBean");
			// Uses the bean's getShareOther icon, or a fixed default image address when that icon
			// is empty.
			SnsUtil.setImage(this, TextUtils.isEmpty(uShareBean.getShareOther().getIcon())?"http://resource.example/images/commons/ic_invite_logo.png":uShareBean.getShareOther().getIcon());
		}else{
			// Without a bean there is nothing to share, so the sheet closes.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wechat_moments: // 微信朋友圈
			// Each case passes only the bean's content for that platform: timeline, Weixin, QQ or
			// Weibo.
			UShare.shareToPlatform(this, SnsShare.SHARE_WECHAT_MOMENTS, uShareBean.getShareTimeline(), mSnsShareListener);
			break;
		case R.id.tv_wechat: // 微信好友
			UShare.shareToPlatform(this, SnsShare.SHARE_WECHAT, uShareBean.getShareWeixin(), mSnsShareListener);
			break;
		case R.id.tv_qq: // QQ好友
			UShare.shareToPlatform(this, SnsShare.SHARE_QQ, uShareBean.getShareQQ(), mSnsShareListener);
			break;
		case R.id.tv_sina_weibo: // 新浪微博
			UShare.shareToPlatform(this, SnsShare.SHARE_SINA_WEIBO, uShareBean.getShareWeibo(), mSnsShareListener);
			break;
		case R.id.outside_view: // 退出
			back();
			break;
		}
	}
	// 后退按钮监听
	private void back() {
		// Drops the activity's reference to the share listener before closing. Passing 0 as the
		// enter animation means none, and bottom_fade_out plays as this sheet leaves.
		mSnsShareListener = null;
		finish();
		overridePendingTransition(0, R.anim.bottom_fade_out);
	}
	private void shareSMS() { 
	    // Opens the SMS composer with no recipient and no message body.
	    Uri uri = Uri.parse("smsto:"); 
	    Intent intent = new Intent(Intent.ACTION_SENDTO,uri); 
	    startActivity(intent);
	}
	/**
	 * 复制网址
	 */
	 @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void copyUrl(Context context, String url) {
	        // 获取剪贴板管理器：
		 ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	        // 设置内容到剪贴板
		 cmb.setText(url.trim());
	     // The URL is trimmed before copying, and a null url throws NullPointerException at trim.
	     ToastUtils.show(context, "链接复制成功！", Toast.LENGTH_SHORT);
	 }
	 //UM统计方法
	 @Override
	 protected void onResume() {
		 super.onResume();
		 MobclickAgent.onResume(MultShareActivity.this);
	 }

	 @Override
	 protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(MultShareActivity.this);
	 }

	/**  <br>
	 * 接收第三方登录页面返回的参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSnsSSOLogin != null) {
			// Only forwarded when SnsShareService supplied an SSO login object.
			mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Set only in init from the intent extra; onClick reads its per-platform content.
	 */
	UShare.UShareBean  uShareBean;
}
