package com.obnelia.yuerdashi.ui.niftyDialog.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * An entrance animation for a dialog's content view. Subclasses add their animators to
 * {@link #getAnimatorSet()} in {@link #setupAnimation(View)}, timed with {@link #mDuration}.
 */
public abstract class BaseEffects {

    /**
     * 700ms unless setDuration is called; NiftyDialogUtil sets 300ms.
     */
    private static final long DEFAULT_DURATION = 700;

    protected long mDuration = DEFAULT_DURATION;

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    /**
     * Puts the view back to its plain state, then builds and starts this effect on it.
     */
    public void start(View view) {
        reset(view);
        // A fresh set on every start, so showing a dialog again does not add animators to the last
        // run's set.
        mAnimatorSet = new AnimatorSet();
        setupAnimation(view);
        mAnimatorSet.start();
    }

    /**
     * Clears every transform an effect may have left: pivot back to the centre, no rotation,
     * scale 1, no translation, fully opaque.
     */
    public void reset(View view) {
        // Pivot from the measured size; a view not yet measured gets pivot 0,0, its top-left
        // corner.
        view.setPivotX(view.getMeasuredWidth() / 2.0f);
        view.setPivotY(view.getMeasuredHeight() / 2.0f);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    public BaseEffects setDuration(long duration) {
        this.mDuration = duration;
        return this;
    }
}
