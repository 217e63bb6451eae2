/*
 * Stand-in for the design library's Snackbar: a dark bar with a short text at the bottom of the
 * screen (the activity's content frame found from the given view), taken away again after its
 * duration. Written from this app's calls (make, LENGTH_SHORT, show).
 */
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Bars are added without any queue, so several can show at once, unlike the design library, which
 * shows one Snackbar at a time.
 */
public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final FrameLayout mParent;
    private final TextView mBar;
    private final int mDuration;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        float density = parent.getResources().getDisplayMetrics().density;
        mBar = new TextView(parent.getContext());
        mBar.setText(text);
        mBar.setTextColor(0xFFFFFFFF);
        mBar.setBackgroundColor(0xFF323232);
        mBar.setMinHeight(Math.round(48 * density));
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(16 * density);
        mBar.setPadding(padding, 0, padding, 0);
    }

    /** The bar will show in the content frame of the screen that holds the view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        FrameLayout parent = null;
        ViewParent p = view instanceof ViewGroup ? (ViewParent) view : view.getParent();
        while (p instanceof View) {
            if (p instanceof FrameLayout) {
                parent = (FrameLayout) p;
                if (((View) p).getId() == android.R.id.content) {
                    break;
                }
            }
            p = p.getParent();
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public void show() {
        if (mBar.getParent() != null) {
            return;
        }
        mParent.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (mDuration != LENGTH_INDEFINITE) {
            long millis = mDuration == LENGTH_SHORT ? 1500 : mDuration == LENGTH_LONG ? 2750 : mDuration;
            mBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, millis);
        }
    }

    public void dismiss() {
        if (mBar.getParent() == mParent) {
            mParent.removeView(mBar);
        }
    }
}
