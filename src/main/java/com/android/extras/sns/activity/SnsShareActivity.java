/*
 * Base activity for the screen that composes a post. onCreate hides the title, then runs these
 * steps in order: layout, reading intent extras, view lookup, listeners, init. getIntentData reads
 * the content and platform extras and shrinks a 140-character text budget by the length of the
 * hidden text. Before measuring, it turns each link into an 11-character placeholder, so every
 * link costs the same. A static listener shared by all instances hears resume and pause, and
 * helpers show a decoded image or a short toast.
 */
package com.android.extras.sns.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.util.SnsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
@TargetApi(3)
public abstract class SnsShareActivity extends Activity {
	protected static SnsShareListener mSnsShareListener;
	protected SnsShareContent mSnsShareContent;
	protected String shareResult;
	protected int platform;
	/**
	 * Characters left for the user's text. It is only final after getIntentData has subtracted the
	 * hidden text.
	 */
	protected int contentlength = 140;
	protected boolean isHttpImage = false;
	protected boolean imageDownDone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	private void initView() {
		// Runs before getIntentData, so a subclass layout step cannot use mSnsShareContent or
		// platform yet; findViewById and the later hooks can.
		loadViewLayout();
		getIntentData();
		findViewById();
		setListener();
		init();
	}

	protected void getIntentData() {
		mSnsShareContent = (SnsShareContent) getIntent().getSerializableExtra("content");
		// -1 when the intent has no "platform" extra.
		platform = getIntent().getIntExtra("platform", -1);
		// The QQ Weibo hidden text wins. The general hidden content is measured only when the QQ
		// Weibo one is null or empty, so at most one of them is subtracted.
		if (mSnsShareContent != null && mSnsShareContent.getQqWeiboHideContent() != null
				&& !mSnsShareContent.getQqWeiboHideContent().equals("")) {
			// Measures with SnsUtil.lengthOfQuanJiao after link replacement. A hidden text made of
			// one long link is therefore counted as the 11-character placeholder, not as its full
			// length.
			contentlength -= SnsUtil.lengthOfQuanJiao(replaceHttpAddress(mSnsShareContent
					.getQqWeiboHideContent()));
		} else if (mSnsShareContent != null && mSnsShareContent.getHideContent() != null
				&& !mSnsShareContent.getHideContent().equals("")) {
			contentlength -= SnsUtil.lengthOfQuanJiao(replaceHttpAddress(mSnsShareContent
					.getHideContent()));
		}
	}

	/**
	 * 将文本中的url域名正则 都替换为11个长度的占位中文字符
	 */
	public String replaceHttpAddress(String oneString) {
		// Null and empty input are returned unchanged.
		if (oneString == null || oneString.equals("")) {
			return oneString;
		}
		String allString = oneString;
		// Matches an optional scheme or "www", the shortest run of non-Chinese, non-space
		// characters up to a dot and one of the listed endings, then the rest of that run. A link
		// therefore ends at the first space or Chinese character.
		Pattern mPatternHttp = Pattern
				.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*");
		Matcher mMatcherHttp = mPatternHttp.matcher(oneString);
		// Each match, whatever its length, becomes the same 11-character placeholder.
		allString = mMatcherHttp.replaceAll("此处一个长度十一的占位");
		return allString;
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
	 * 按高密度解码图片文件并设置到ImageView
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void viewSetImage(String filePath, ImageView img) {
		BitmapFactory.Options Options = new BitmapFactory.Options();
		// Marks the file as a high-density (240 dpi) source. With setTargetDensity below, the
		// drawable is then scaled to the device's own density.
		Options.inDensity = DisplayMetrics.DENSITY_HIGH;
		Bitmap bitmapTemp = BitmapFactory.decodeFile(filePath, Options);
		BitmapDrawable bitmapTempButton = new BitmapDrawable(bitmapTemp);
		bitmapTempButton.setTargetDensity(getApplicationContext().getResources().getDisplayMetrics());
		img.setImageDrawable(bitmapTempButton);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mSnsShareListener)
			mSnsShareListener.onResume(SnsShareActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mSnsShareListener)
			mSnsShareListener.onPause(SnsShareActivity.this);
	}

	public static void setSnsShareListener(SnsShareListener snsShareListener) {
		mSnsShareListener = snsShareListener;
	}
	
	protected void showToast(String text) {
		Toast.makeText(SnsShareActivity.this, text, Toast.LENGTH_SHORT).show();
	}
}
