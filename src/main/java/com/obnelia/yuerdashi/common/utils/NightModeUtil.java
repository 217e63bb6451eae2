/*
 * Keeps one shared, dark, translucent overlay window that is added through the WindowManager when
 * Env.isNightMode is set. showWaiting adds the overlay if it is not yet shown, or tears it down
 * when night mode is off. removeCoverView only detaches the overlay, so a later showWaiting can
 * add it again. isCovered records whether the view is currently attached.
 */
package com.obnelia.yuerdashi.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.obnelia.yuerdashi.common.config.Env;

public class NightModeUtil {
	// 遮罩
	public static View view;
	public static boolean isCovered = false;
	public static WindowManager mWindowManager = null;

	public static void showWaiting(Context context) {
		// The WindowManager comes from the application context, so the static field does not hold
		// on to an Activity.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		if (Env.isNightMode) {
			if (!isCovered) {
				// Set after addView, so the flag stays false when addView throws.
				try {
					if (view == null) {
						WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
						mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
						mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
						// Not focusable and not touchable, so the overlay only dims the screen and
						// all input passes through to the windows beneath.
						mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_FULLSCREEN;
						mWindowParams.format = PixelFormat.TRANSLUCENT;
						view = new View(context);
						view.setBackgroundColor(Color.parseColor("#88111111"));
						// The params are stored on the view's tag, so adding the view again after
						// removeCoverView reuses the same settings.
						view.setTag(mWindowParams);
					}
					mWindowManager.addView(view, (WindowManager.LayoutParams) view.getTag());
					isCovered = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else if (view != null) {
			// 遮罩可能已被removeCoverView移除
			if (isCovered) {
				mWindowManager.removeView(view);
			}
			isCovered = false;
			// Dropping the view makes the next night-mode call build a new one from the caller's
			// context.
			view = null;
		}
	}

	/**
	 * Expects the overlay to have been added, since it reads the layout params the view received
	 * through addView.
	 */
	public static void setView(int width, int height) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view
				.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mWindowManager.updateViewLayout(view, lp);
	}

	/**
	 * 取消遮罩dialog
	 */
	public static void removeCoverView() {
		if (isCovered && view != null && mWindowManager != null) {
			mWindowManager.removeView(view);
			isCovered = false;
		}
	}
}
