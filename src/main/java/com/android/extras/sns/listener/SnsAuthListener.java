/*
 * Callback for third-party login: subclasses must handle success with an SnsUser, while failure is
 * optional and does nothing by default.
 */
package com.android.extras.sns.listener;

import android.content.Context;

import com.android.extras.sns.model.SnsUser;

/**
 * 第三方登录、授权操作回调接口
 * 
 */
public abstract class SnsAuthListener {
	public void onFail(Context applicationContext, String errorMsg){}
	public abstract void onSucceeded(Context applicationContext, SnsUser snsUser);
	
}
