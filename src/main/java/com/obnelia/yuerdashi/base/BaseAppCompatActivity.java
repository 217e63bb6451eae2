package com.obnelia.yuerdashi.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of most screens: onCreate runs the four hooks in order (layout, views, listeners, data),
 * and the status-bar helpers colour the bar behind the screen's own title bar.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /** Gray used behind the light title bars (#cccccc). */
    private static final int GRAY_STATUS_BAR = 0xFFCCCCCC;

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before the hooks so they can use it. The hook order matters because
        // findViewById needs the content view from loadViewLayout.
        mContext = this;
        loadViewLayout();
        findViewById();
        setListener();
        init();
    }

    /** Sets the content view. */
    protected abstract void loadViewLayout();

    /** Looks up the views of the content view. */
    protected abstract void findViewById();

    /** Attaches the listeners. */
    protected abstract void setListener();

    /** Fills the screen (runs last). */
    protected abstract void init();

    protected void setGrayStatusBar() {
        setStatusBarColor(GRAY_STATUS_BAR);
    }

    protected void setStatusBarResource(int resId) {
        // resId must be a colour resource.
        setStatusBarColor(getResources().getColor(resId));
    }

    protected void setStatusBarColor(int color) {
        Window window = getWindow();
        // The status bar colour only shows once the translucent flag is cleared and system bar
        // backgrounds are drawn. Window.setStatusBarColor needs API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
