/*
 * Hosts a picker as an overlay inside the activity's content view. The constructor inflates a
 * full-screen root whose content_container panel is pinned to the bottom. Subclasses inflate their
 * own layout into that panel and look up views through findViewById. show adds the root to the
 * content view and plays the entry animation on the panel, and dismiss removes the root again. The
 * context must be an Activity, because the constructor casts it to reach the window.
 */
package com.obnelia.yuerdashi.ui.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.utils.PickerViewAnimateUtil;

/**
 * Base of the bottom pickers: a dimmed overlay over the activity with a panel at the bottom
 * ({@link #contentContainer}) that subclasses fill.
 */
public class BasePickerView {

    /**
     * Full width, own height and bottom gravity, so the panel sits at the bottom of the
     * full-screen root.
     */
    private final FrameLayout.LayoutParams mContentParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    protected Context context;
    protected ViewGroup contentContainer;
    private ViewGroup mDecorView;
    private ViewGroup mRootView;
    private boolean mShowing;
    private final int mGravity = Gravity.BOTTOM;

    public BasePickerView(Context context) {
        this.context = context;
        mDecorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against the content view only to resolve layout params, without attaching; show
        // does the attaching.
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, mDecorView, false);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) mRootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(mContentParams);
        // Touches on the panel stay in the panel.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Lays the picker over the activity; does nothing when it is already showing.
     */
    public void show() {
        // Calling show twice would otherwise add the same root a second time.
        if (isShowing()) {
            return;
        }
        mShowing = true;
        mDecorView.addView(mRootView);
        // Bottom gravity, entering; the helper's -1 means no animation is played.
        int anim = PickerViewAnimateUtil.getAnimationResource(mGravity, true);
        if (anim != -1) {
            Animation in = AnimationUtils.loadAnimation(context, anim);
            contentContainer.startAnimation(in);
        }
    }

    public boolean isShowing() {
        // Also requires the root to be attached, so the flag alone does not count as showing once
        // the root has been removed elsewhere.
        return mShowing && mRootView.getParent() != null;
    }

    /**
     * Takes the picker off the screen.
     */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        // Stops a still-running entry animation before the root is removed.
        contentContainer.clearAnimation();
        mDecorView.removeView(mRootView);
    }

    /**
     * Whether a tap on the dimmed area outside the panel closes the picker.
     */
    public BasePickerView setCancelable(boolean isCancelable) {
        View outside = mRootView.findViewById(R.id.outmost_container);
        if (isCancelable) {
            outside.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Closes on the first touch down; returning true also consumes the rest of
                        // that gesture.
                        dismiss();
                    }
                    return true;
                }
            });
        } else {
            // Without a listener, touches on the outside area no longer close the picker.
            outside.setOnTouchListener(null);
        }
        return this;
    }

    public View findViewById(int id) {
        // Lookups are scoped to the panel; views in the root outside it, such as
        // outmost_container, must be found through mRootView.
        return contentContainer.findViewById(id);
    }
}
