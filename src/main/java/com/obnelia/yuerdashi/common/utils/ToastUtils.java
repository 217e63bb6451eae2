/*
 * Shows toast messages in three ways. show reuses one shared Toast. showCenter builds a new
 * centered Toast on each call. showSaveFlow announces the no-image mode once per change for each
 * class name.
 */
package com.obnelia.yuerdashi.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;

public class ToastUtils {

	private static Toast mToast;

	private static final Object mLock = new Object();
	private static HashMap<String,Boolean> saveFlowModes = new HashMap<String,Boolean>();

	public static void show(Context context, CharSequence text, int duration) {

		// The shared toast is built from the first context passed in and kept afterwards; later
		// calls only change its text and duration.
		if (mToast == null) {
			synchronized (mLock) {
				if (mToast == null) {
					mToast = Toast.makeText(context, text, duration);
				}
			}
		}

		mToast.setText(text);
		mToast.setDuration(duration);
		mToast.show();
	}

	public static synchronized void showCenter(Context context, String msg, int duration){
		Toast toast =  Toast.makeText(context, msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showNetworkException(Context context){
		return;
	}

	public static void getDataFailure(Context context) {
		return;
	}

	public static void showLoadFailure(Context context) {
		return;
	}


	public static void showSaveFlow(String className,boolean currentSaveFlow,Context context) {
		if ( context  == null ) {
			return;
		}

		if (NetworkUtils.getNetworkState(context)==1 ||
				NetworkUtils.getNetworkState(context)==1) {
			return;
		}

		// Once past the early returns, a toast appears only when the flag is true and the class
		// name is either new or last recorded as false. The flag is recorded either way, so
		// repeated true calls show the toast once.
		if (!saveFlowModes.containsKey(className)) {
			if (currentSaveFlow) {
				show(context, "无图模式", Toast.LENGTH_LONG);
			}
		}else{
			boolean lastSaveFlow = saveFlowModes.get(className);
			if (lastSaveFlow != currentSaveFlow) {
				if (currentSaveFlow) {
					show(context, "无图模式", Toast.LENGTH_LONG);
				}
			}
		}
		saveFlowModes.put(className, currentSaveFlow);
	}

}
