/*
 * Acts as a share sheet built on SnsSelectSharePlatformActivity, using the inherited
 * mSnsShareContent and mSnsSSOLogin. init registers the general, WeChat and Moments images with
 * SnsUtil, each only when non-empty. A platform tap first records a Umeng social event, then calls
 * the inherited share method. When the content reports isNew, the second variant of the share
 * method is used. A tap outside the panel or the back key closes the sheet with a fade-out, and
 * login results from other activities are passed to the SSO object.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.activity.SnsSelectSharePlatformActivity;
import com.android.extras.sns.util.SnsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.utils.ToastUtils;

public class MultiPlatformSupportShareActivity extends SnsSelectSharePlatformActivity implements
        OnClickListener {
	private TextView mTvWechatMonments; // 朋友圈
	private TextView mTvWechat; // 微信好友
	private TextView mTvQQ; // QQ
	private TextView mTvSinaWeibo; // 新浪
	private TextView mTvSms;
	private TextView mTvCopy;
	private TextView mTvQzone;
	private Button mBtnCancle;
	private View mOutsideView; // Outside

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_multi_platform_support_share);
    }

    @Override
    protected void findViewById() {
    	// Only the four platform views and the outside area are looked up and given click
    	// listeners.
    	mTvWechatMonments = (TextView) findViewById(R.id.tv_wechat_moments);
		mTvWechat = (TextView) findViewById(R.id.tv_wechat);
		mTvQQ = (TextView) findViewById(R.id.tv_qq);
		mTvSinaWeibo = (TextView) findViewById(R.id.tv_sina_weibo);
		mOutsideView =  findViewById(R.id.outside_view);
    }

    @Override
    protected void setListener() {
    	mTvWechatMonments.setOnClickListener(this);
        mTvWechat.setOnClickListener(this);
        mTvQQ.setOnClickListener(this);
        mTvSinaWeibo.setOnClickListener(this);
        mOutsideView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Each image is checked and set on its own, so a missing WeChat or Moments icon does not
        // stop the others.
        if(!TextUtils.isEmpty(mSnsShareContent.getImage())){
            SnsUtil.setImage(this, mSnsShareContent.getImage());
        }
        if(!TextUtils.isEmpty(mSnsShareContent.getWechatIcon())){
        	SnsUtil.setWXImage(this, mSnsShareContent.getWechatIcon());
        }
        if(!TextUtils.isEmpty(mSnsShareContent.getMomentsIcon())){
        	SnsUtil.setWMImage(this, mSnsShareContent.getMomentsIcon());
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
            	// The user id is "user_id" followed by the current time in milliseconds, so each
            	// tap reports a distinct id. The gender is always MALE.
            	UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id" + System.currentTimeMillis());
            	umPlatformData.setGender(UMPlatformData.GENDER.MALE);	//性别 	未知(UNKONWN)、男(MALE)、女(FEMALE)
            	MobclickAgent.onSocialEvent(MultiPlatformSupportShareActivity.this, umPlatformData);
            	// isNew picks the second share method. The same switch recurs for WeChat and QQ.
            	if (mSnsShareContent.isNew()) {
            		shareToWeChatMoments2();
				}else {
            		shareToWeChatMoments();
				}
                break;
            case R.id.tv_wechat: // 微信好友
            	UMPlatformData umPlatformData1 = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id" + System.currentTimeMillis());
            	umPlatformData1.setGender(UMPlatformData.GENDER.MALE);	//性别 	未知(UNKONWN)、男(MALE)、女(FEMALE)
            	MobclickAgent.onSocialEvent(MultiPlatformSupportShareActivity.this, umPlatformData1);
            	if (mSnsShareContent.isNew()) {
            		shareToWeChat2();
				}else {
            		shareToWeChat();
				}
                break;
            case R.id.tv_qq: // QQ
            	UMPlatformData umPlatformData2 = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, "user_id" + System.currentTimeMillis());
            	umPlatformData2.setGender(UMPlatformData.GENDER.MALE);	//性别 未知(UNKONWN)、男(MALE)、女(FEMALE)
            	MobclickAgent.onSocialEvent(MultiPlatformSupportShareActivity.this, umPlatformData2);
            	if (mSnsShareContent.isNew()) {
            		shareToQQ2();
				}else {
            		shareToQQ();
				}
                break;
            case R.id.tv_sina_weibo: // 新浪微博
            	UMPlatformData umPlatformData3 = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, "user_id" + System.currentTimeMillis());
            	umPlatformData3.setGender(UMPlatformData.GENDER.MALE);	//性别 	未知(UNKONWN)、男(MALE)、女(FEMALE)
            	MobclickAgent.onSocialEvent(MultiPlatformSupportShareActivity.this, umPlatformData3);
                // Weibo has no isNew branch and always hands WeiboShareActivity to the inherited
                // share method.
                shareToSinaWeibo(WeiboShareActivity.class);
                break;
            case R.id.outside_view:
            	back();
            	break;
        }
    }

    private void back() {
        // Passing 0 means no enter animation, and bottom_fade_out plays as the sheet leaves.
        finish();
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }

    private void shareSMS() { 
	    Uri uri = Uri.parse("smsto:"); 
	    Intent intent = new Intent(Intent.ACTION_SENDTO,uri); 
	    // Sends title, content and WAP URL on separate lines. A null part appears as the text
	    // "null", following string concatenation rules.
	    intent.putExtra("sms_body", 
	"" + mSnsShareContent.getTitle()+"\n"+mSnsShareContent.getContent()+"\n"+mSnsShareContent.getWapUrl()); 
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
		 // Paired with onPause so the analytics SDK can track time on this page.
		 MobclickAgent.onResume(MultiPlatformSupportShareActivity.this);
	 }

	 @Override
	 protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(MultiPlatformSupportShareActivity.this);
	 }

	/**  <br>
	 * 接收第三方登录页面返回的参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Skipped when the base class has no SSO login object.
		if (mSnsSSOLogin != null) {
			mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
		}
	}
}
