/*
 * Moves the gallery forward from a main-thread Handler. startAutoSwitc sets the flag and schedules
 * mSwitchTask after 4 s; each run moves one picture forward and posts itself again while the flag
 * is set. Touching cancels the pending run, and lifting the finger or a cancelled gesture
 * schedules a full interval again. Detaching removes the run, and attaching posts it again if
 * switching is still on. The flag is what stops the loop, so onPouse also stops a run that is
 * already queued.
 */
package com.obnelia.yuerdashi.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Banner gallery: once {@link #startAutoSwitc()} is called it turns to the next picture every few
 * seconds until {@link #onPouse()}. Auto switching waits while a finger is on it.
 */
public class HeaderGallery extends Gallery {

    private static final long SWITCH_INTERVAL = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoSwitch;

    private final Runnable mSwitchTask = new Runnable() {
        @Override
        public void run() {
            // This check stops a run that was posted before onPouse from moving the gallery or
            // posting again.
            if (!mAutoSwitch) {
                return;
            }
            showNext();
            mHandler.postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public HeaderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts (or restarts) switching to the next picture every few seconds. */
    public void startAutoSwitc() {
        mAutoSwitch = true;
        // Removing first means repeated starts leave one pending run, not several that would speed
        // up the switching.
        mHandler.removeCallbacks(mSwitchTask);
        mHandler.postDelayed(mSwitchTask, SWITCH_INTERVAL);
    }

    /** Stops the automatic switching. */
    public void onPouse() {
        mAutoSwitch = false;
        mHandler.removeCallbacks(mSwitchTask);
    }

    private void showNext() {
        // With fewer than two pictures there is nothing to switch to.
        if (getAdapter() == null || getCount() < 2) {
            return;
        }
        int next = getSelectedItemPosition() + 1;
        // There is no wrap-around. With 3 pictures at position 2, next is 3, which is not below 3,
        // so the gallery stays on the last picture while the task keeps posting every 4 s.
        if (next < getCount()) {
            setSelection(next);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the gallery cancels the pending switch but leaves mAutoSwitch set,
                // so lifting the finger can start it again.
                mHandler.removeCallbacks(mSwitchTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mAutoSwitch) {
                    mHandler.removeCallbacks(mSwitchTask);
                    mHandler.postDelayed(mSwitchTask, SWITCH_INTERVAL);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mSwitchTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoSwitch) {
            mHandler.removeCallbacks(mSwitchTask);
            mHandler.postDelayed(mSwitchTask, SWITCH_INTERVAL);
        }
    }
}
