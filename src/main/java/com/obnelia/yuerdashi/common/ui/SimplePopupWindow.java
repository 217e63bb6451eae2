/*
 * Builds a PopupWindow around a given view, sized to wrap its content or to an explicit width and
 * height. The window is focusable and is dismissed by touches outside it. The static field holds
 * only the most recently created window, and each call replaces it.
 */
package com.obnelia.yuerdashi.common.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class SimplePopupWindow {
	private static PopupWindow popupWindow;

	public static PopupWindow createPopupWindow(Context context, View popview) {
		popupWindow = new PopupWindow(popview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set because on older Android versions a popup only closes on an
		// outside touch when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
	
	public static PopupWindow createPopupWindow(Context context, View popview, int width, int height) {
		popupWindow = new PopupWindow(popview,
				width, height);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
}
