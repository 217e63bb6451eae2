package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;

/**
 * Shows HTML text handed in through setWebViewData, or an empty-data message when no text was
 * given.
 */
public class IntroductionFragment extends BaseFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected View findViewById(int id) {
		return super.findViewById(id);
	}

	private final String mimeType = "text/html; charset=UTF-8";
	private final String encoding = "UTF-8";
	private WebView mWebView;
	private String mDatas = "";
	private TextView mTvDataException;

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_introduction, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		mWebView = (WebView) findViewById(R.id.webview);
		mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.loadDataWithBaseURL(null, mDatas, mimeType, encoding, null);
		showOrHideExceptionView();
	}


	/**
	 * The data is only stored if the view is not ready yet. init loads mDatas once the view
	 * exists, so data set before then is displayed at that point.
	 */
	public void setWebViewData(String data) {
		this.mDatas = data;
		if (mWebView != null) {
			// The string is passed as plain text, not URL-escaped or base64, with the charset given
			// as the encoding.
			mWebView.loadDataWithBaseURL(null, mDatas, mimeType, encoding, null);
			showOrHideExceptionView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("专家介绍");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("专家介绍");
	}

	private void showOrHideExceptionView() {
		// Both null and "" count as no content and show the exception text.
		if (mDatas == null || "".equals(mDatas)) {
			mWebView.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.VISIBLE);
		} else {
			mTvDataException.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
}
