/*
 * Lays out a refresh header above a scrolling view made by the subclass, and turns a downward
 * drag, started with that view at its top, into a refresh. onInterceptTouchEvent takes the gesture
 * from the children once the finger has moved down past the touch slop. onTouchEvent then grows
 * the header at half the finger's speed. Releasing with the header taller than its content starts
 * the refresh and calls the listener; the header stays open until onRefreshComplete.
 */
package com.obnelia.yuerdashi.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnelia.yuerdashi.common.widget.refreshlist.RefreshHeaderView;

import java.util.Date;

/**
 * A scrolling view of type T with a pull-down refresh header above it; views declared inside it in
 * a layout go into the scrolling view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Finger travel is divided by this: a 100 px drag opens the header 50 px.
     */
    private static final float DRAG_RATE = 2f;

    private final RefreshHeaderView mHeaderView;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mInitialY;
    private float mLastY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new RefreshHeaderView(context);
        // Goes through super because the overridden addView would hand the view to the scrolling
        // view.
        super.addView(mHeaderView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        // Must use super: mRefreshableView is already set, so this.addView would add the scrolling
        // view into itself. Height 0 with weight 1 gives it the room the header leaves.
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the scrolling view (it takes the layout's views). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the scrolling view is at its top, so a downward pull should show the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Views inflated from the layout arrive here and go into the scrolling view; only a
        // scrolling view that is not a ViewGroup leaves them as siblings here. A ScrollView takes
        // a single child.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh: the header hides again. */
    public void onRefreshComplete() {
        // The time is stamped only when a refresh was running; the header is closed in every case.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderView.setRefreshTime(new Date());
        }
        mHeaderView.setState(RefreshHeaderView.STATE_NORMAL);
        mHeaderView.setVisibleHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only a downward move, measured from the press and beyond the touch
                // slop, with no refresh running and the view at its top; upward moves and small
                // jitters stay with the children.
                if (!mRefreshing && isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
                    mDragging = true;
                    // Starting the drag here keeps the header from jumping by the slop on the
                    // first move in onTouchEvent.
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent instead of the children; any
        // action other than down or move clears it.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = ev.getY();
                // Claims the gesture only when a pull could start; otherwise its later events are
                // not delivered here.
                return !mRefreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                mDragging = true;
                // The header follows the finger at half speed and shrinks when the finger moves
                // back up; with 120 px of content it turns ready after more than 240 px of travel.
                int height = (int) (mHeaderView.getVisibleHeight() + dy / DRAG_RATE);
                mHeaderView.setVisibleHeight(height);
                mHeaderView.setState(height > mHeaderView.getContentHeight()
                        ? RefreshHeaderView.STATE_READY : RefreshHeaderView.STATE_NORMAL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Released past the content height, the header settles at that height while the
                // listener refreshes; otherwise it closes.
                if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                    mRefreshing = true;
                    mHeaderView.setState(RefreshHeaderView.STATE_REFRESHING);
                    mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    mHeaderView.setState(RefreshHeaderView.STATE_NORMAL);
                    mHeaderView.setVisibleHeight(0);
                }
                return true;
            default:
                return false;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
