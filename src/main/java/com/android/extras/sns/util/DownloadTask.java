/*
 * Runs SnsUtil.saveImage for one string off the main thread, then stores whether SnsUtil.getCach
 * reports it as true in the static SnsShare.imageDownDone flag.
 */
package com.android.extras.sns.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.extras.sns.SnsShare;

/** 
 * 异步下载文件.
 */
class DownloadTask extends AsyncTask<String, Integer, Boolean> {
 
	private Context context;
 
    public DownloadTask(Context context) {
        this.context = context;
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		// 在后台开始具体的下载.
		Boolean result = false;
		//参数不正确, 直接认为下载失败, 取消下载.
		if(params == null || params[0] == null || params[0].isEmpty()) {
			// A null or empty first argument returns false without calling SnsUtil.
			return false;
		}
		SnsUtil.saveImage(context,params[0]);
		if(SnsUtil.getCach(context, params[0])){
			result = true;
		}	
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// onPostExecute runs on the main thread once the background work finishes.
		SnsShare.imageDownDone = result;
	}
    
}
