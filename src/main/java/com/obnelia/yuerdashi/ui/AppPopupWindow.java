/*
 * Shows a caller-supplied view as an animated overlay inside the Activity's own content frame
 * rather than in a separate window. init inflates app_popup_window, puts the attach view in its
 * container and loads the slide-in and slide-out animations. show adds the root to the content
 * frame and plays the in-animation. dismiss plays the out-animation, and when it ends the root is
 * removed and the listener is told. Whether the overlay is showing is found by looking up
 * R.id.app_popup_window in the content frame, while isDismissing stops a second dismiss from
 * restarting the out-animation.
 */
package com.obnelia.yuerdashi.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obnelia.yuerdashi.R;

public class AppPopupWindow {
    private Context mContext;
    private ViewGroup mRootView;
    private ViewGroup mContentView;
    private ViewGroup mContainer;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private View mAttachView;
    private int mGravity = Gravity.BOTTOM;
    private View mOutsideView;
    private OnDismissListener mListener;
    private boolean isDismissing;

    /**
     * Called once the overlay has been removed from the content frame, not when dismiss is first
     * called.
     */
    interface OnDismissListener {
        void onDismiss();
    }


    /**
     * context must be an Activity, because init casts it. attachView must not already have a
     * parent, since addView throws for a view that does.
     */
    public AppPopupWindow(Context context, View attachView) {
        mContext = context;
        mAttachView = attachView;
        init();
    }

    protected void init() {
        mContentView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        // The content frame is passed so the root gets proper layout params, but attachToRoot is
        // false; the root is only added in show.
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.app_popup_window, mContentView, false);
        mOutsideView = mRootView.findViewById(R.id.outside_view);
        mContainer = (ViewGroup) mRootView.findViewById(R.id.fl_container);
        mContainer.addView(mAttachView);
        mOutsideView.setOnTouchListener(onCancelableTouchListener);
        mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_fade_in);
        mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_fade_out);
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to run later on the UI thread instead of inside the animation
                // callback. isDismissing is reset only after removal, so isShowing is already
                // false by the time another dismiss could pass its check.
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.removeView(mRootView);
                        isDismissing = false;
                        if (mListener != null) {
                            mListener.onDismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void onAttached(View view) {
        mContentView.addView(view);
        mContainer.startAnimation(mInAnimation);
    }

    public void show() {
        if(!isShowing()) {
            onAttached(mRootView);
        }
    }

    /**
     * Stays true from show until the posted removal runs, including while the out-animation plays.
     */
    public boolean isShowing(){
        View view = mContentView.findViewById(R.id.app_popup_window);
        return view != null;
    }

    /**
     * Returning true consumes every touch on the outside area, so views under the overlay never
     * receive it; only ACTION_DOWN triggers dismiss.
     */
    private final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return true;
        }
    };


    public void dismiss() {
        // Calls made during the out-animation, or when nothing is showing, are ignored, and the
        // listener is not called for them.
        if (!isDismissing && isShowing()) {
            mContainer.startAnimation(mOutAnimation);
            isDismissing = true;
        }
    }

    /**
     * Keeps a single listener; a new one replaces the old, and null stops the callback.
     */
    public void setListener(OnDismissListener listener) {
        mListener = listener;
    }
}
