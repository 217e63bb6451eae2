/*
 * Adapts View.OnKeyListener so subclasses run excute() once per Enter press, on key release,
 * consuming that event; every other key passes through unconsumed.
 */
package com.obnelia.yuerdashi.common.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 软键盘回车的监听
 */

public abstract class SoftinputEnterKeyListener implements View.OnKeyListener{
	
	public abstract void excute();
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		 if((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_UP)){
			 excute();
			 flag = true;
	        }
		return flag;
	}

}
