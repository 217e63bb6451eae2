/*
 * Shows a one-line message banner at the top of the screen by adding a view straight to the
 * WindowManager and removing it two seconds later from a Timer task. A single static instance is
 * reused: the static show creates it on first use and sets its vertical offset to the height of
 * the given view. It then either shows the banner or, when it is already visible, swaps the text
 * and restarts the two-second countdown. mIsShow, guarded by the instance lock, records whether
 * the view is attached, so show and the timer tasks do not add or remove it twice.
 */
package com.obnelia.yuerdashi.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.obnelia.yuerdashi.R;

import java.util.Timer;
import java.util.TimerTask;

public class Utoast {

	/**
	 * Built from the first call's context and text; later calls reuse it.
	 */
	private static Utoast uToast;
	private Timer mTimer;
	private View mToastView;
	private WindowManager mWdm;
	private WindowManager.LayoutParams mParams;
	private boolean mIsShow;
	private int fromY;
	TextView tv;
	public static void show(Context context,String text,View underView){
		int fromY = 0;
		if (underView != null)
			fromY = underView.getHeight();
		if(uToast == null){
			uToast = new Utoast(context, text, fromY);
		}
		// y takes effect only when the view is next added, so it does not move a banner already on
		// screen.
		uToast.mParams.y = fromY;
		if(uToast.mIsShow){
			uToast.refresh(text);
		}else{
			uToast.show();
		}
		
	}
	

	private Utoast(Context context,String text,int fromY) {
		this.fromY = fromY;
		mIsShow = false;
		mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mToastView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cpm_utoast, null);
		tv = (TextView) mToastView.findViewById(R.id.message);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.screenWidth, context.getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
		tv.setText(text);
		mTimer = new Timer();
		setParams();
	}

	/**
	 * 显示
	 */
	public synchronized void show() {
		if (!mIsShow) {
			mIsShow = true;
			mWdm.addView(mToastView, mParams);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (Utoast.this) {
						if (mIsShow) {
							mWdm.removeView(mToastView);
							mIsShow = false;
						}
					}
				}
			}, 2000);
		}
	}

	private synchronized void refresh(String s){
		if(!mIsShow){
			tv.setText(s);
			show();
			return;
		}
		if(mTimer!=null){
			// The old timer is cancelled so its pending removal cannot cut the new text short, and
			// it is replaced because a cancelled Timer accepts no further tasks.
			mTimer.cancel();
			mTimer = null;
		}
		tv.setText(s);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (Utoast.this) {
					if (mIsShow) {
						mWdm.removeView(mToastView);
						mIsShow = false;
					}
				}
			}
		}, 2000);
	}
	
	private void setParams() {
		mParams = new WindowManager.LayoutParams();
		
		mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.utoastAnim;
		// Uses the toast window type; with TOP gravity set below, mParams.y counts down from the
		// top edge of the screen.
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		// 不分配焦点，不拦截touch操作，如果拦截了，那么这些触点周围区域就不能接受触点了
		 mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                     | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	                     | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.gravity = Gravity.TOP;
	}
}
