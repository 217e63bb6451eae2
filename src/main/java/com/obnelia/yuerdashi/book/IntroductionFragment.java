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

	}


	/**
	 * The data is only stored if the view is not ready yet. Because init does not load mDatas,
	 * data set before the view exists is not displayed until this method is called again.
	 */
	public void setWebViewData(String data) {
		this.mDatas = data;
		if (mWebView != null) {
			// Passing null as the encoding makes the string be handled as URL-escaped rather than
			// base64. The charset is given inside mimeType.
			mWebView.loadData(mDatas, mimeType, null);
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
