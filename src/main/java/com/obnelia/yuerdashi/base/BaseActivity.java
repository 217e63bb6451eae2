package com.obnelia.yuerdashi.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Plain base screen: onCreate runs the four hooks in order (layout, views, listeners, data).
 */
public abstract class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before the hooks so any of them can use it. loadViewLayout must set the
        // content view before findViewById runs.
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
}
