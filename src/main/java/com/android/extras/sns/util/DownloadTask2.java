/*
 * Performs the same background save and check as DownloadTask, but passes isWX to both SnsUtil
 * calls and sends the result to one of two static SnsShare flags.
 */
package com.android.extras.sns.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.extras.sns.SnsShare;

/** 
 * 异步下载文件.
 */
class DownloadTask2 extends AsyncTask<String, Integer, Boolean> {
 
	private Context context;
	private boolean isWX;
    public DownloadTask2(Context context, boolean isWX) {
        this.context = context;
        this.isWX = isWX;
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		// 在后台开始具体的下载.
		Boolean result = false;
		//参数不正确, 直接认为下载失败, 取消下载.
		if(params == null || params[0] == null || params[0].isEmpty()) {
			// A null or empty first argument returns false, so the chosen flag ends up false.
			return false;
		}
		SnsUtil.saveImage(context, params[0], isWX);
		if(SnsUtil.getCach(context, params[0], isWX)){
			result = true;
		}	
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Only one flag is written per task; the other keeps its earlier value.
		if(isWX) {
			SnsShare.imageWXDownDone = result;
		} else {
			SnsShare.imageWMDownDone = result;
		}
	}
    
}
