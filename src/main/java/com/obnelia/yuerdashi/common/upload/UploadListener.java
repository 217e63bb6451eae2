/*
 * Handler that turns upload messages into callbacks on its looper's thread. Codes 0 to 3 call
 * onFail with that code and 4 calls onSuccess. Codes 5 and 6 pass arg1 to onProgress and onTotal,
 * and any other code is ignored.
 */
package com.obnelia.yuerdashi.common.upload;

import android.os.Handler;
import android.os.Message;

public abstract class UploadListener extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			onFail(1);
		} else if(msg.what == 3) {
			onFail(3);
		} else if(msg.what == 0) {
			onFail(0);
		} else if(msg.what == 2) {
			onFail(2);
		} else if(msg.what == 4) {
			onSuccess();
		} else if(msg.what == 5) {
			onProgress(msg.arg1);
		} else if(msg.what == 6) {
			onTotal(msg.arg1);
		}
	}
	//失败
	public abstract void onFail(int code);
	//成功
	public abstract void onSuccess();
	//进度更新
	public abstract void onProgress(int progress);
	//总大小
	public abstract void onTotal(int total);
}
