/*
 * Passes each scroll position change of the ScrollView, with both new and old offsets, to a single
 * listener set through setOnScrollChangeListener.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a listener, on all platform versions.
 */
public class ExtendScrollView extends ScrollView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public ExtendScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the change before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, only the base class reacts.
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
