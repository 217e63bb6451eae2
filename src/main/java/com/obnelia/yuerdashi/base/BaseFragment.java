package com.obnelia.yuerdashi.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's fragments: onCreateView runs the four hooks in order (inflate into mView,
 * views, listeners, data) and returns mView.
 */
public abstract class BaseFragment extends Fragment {

    protected View mView;
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again here so the hooks see the current host activity each time the view is
        // created.
        mActivity = getActivity();
        mContext = mActivity;
        loadViewLayout(inflater, container);
        findViewById();
        setListener();
        init();
        // Stays null unless loadViewLayout assigns mView, in which case the fragment has no view.
        return mView;
    }

    /** Inflates the fragment's layout into mView. */
    protected abstract void loadViewLayout(LayoutInflater inflater, ViewGroup container);

    /** Looks up the views of mView. */
    protected abstract void findViewById();

    /** Attaches the listeners. */
    protected abstract void setListener();

    /** Fills the fragment (runs last). */
    protected abstract void init();

    protected View findViewById(int id) {
        // Works only after loadViewLayout has set mView. Before that it throws
        // NullPointerException.
        return mView.findViewById(id);
    }

    /** Colours the status bar with the theme's primary colour. */
    protected void setPrimaryStatusBar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // When the theme has no colorPrimary, the bar is left as it is.
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
            setStatusBarColor(value.data);
        }
    }

    protected void setStatusBarColor(int color) {
        Activity activity = getActivity();
        // Once the fragment is detached there is no activity, and the call does nothing.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
