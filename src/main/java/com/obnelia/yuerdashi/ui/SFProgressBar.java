/*
 * Draws one of two states inside a square centred in the view. While Progressing, a 270-degree arc
 * turns once a second, its start angle read from the system clock, and it is redrawn every
 * animation frame while visible. On Success, a ValueAnimator moves mFinish from 0 to 1 over 400
 * ms. The first half of that run closes a full circle from the top, and the second half draws the
 * tick. animatedWithState switches the state and owns the animator, and onDetachedFromWindow
 * cancels it.
 */
package com.obnelia.yuerdashi.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.obnelia.yuerdashi.R;

/**
 * Round status indicator: a turning arc while work is in progress, then a circle closing into a
 * tick (success).
 */
public class SFProgressBar extends View {

    public enum State {
        Progressing, Success
    }

    /**
     * Period of one full turn of the spinning arc.
     */
    private static final long TURN_MILLIS = 1000;
    private static final long FINISH_MILLIS = 400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Path mMark = new Path();
    private final int mSuccessColor;
    private final int mProgressColor;
    /**
     * Starts as Progressing, so a new view spins without any call.
     */
    private State mState = State.Progressing;
    /** 0..1: how far the finishing circle and mark are drawn. */
    private float mFinish;
    private ValueAnimator mAnimator;

    public SFProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SFProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SFProgressBar, defStyleAttr, 0);
        mProgressColor = a.getColor(R.styleable.SFProgressBar_sfpProgressColor,
                getResources().getColor(R.color.widget_accent));
        mSuccessColor = a.getColor(R.styleable.SFProgressBar_sfpSuccessColor,
                getResources().getColor(R.color.widget_success));
        mPaint.setStrokeWidth(a.getDimension(R.styleable.SFProgressBar_sfpStrokeWidth, 3 * density));
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Switches to the given state: Progressing turns until another state is set; Success draws
     * its circle and mark once and stays.
     */
    public void animatedWithState(State state) {
        // Any running finish animation is cancelled first so it cannot keep writing mFinish under
        // the new state.
        mState = state;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (state == State.Progressing) {
            // Progressing needs no animator: the spin comes from onDraw rescheduling itself, and
            // both branches start mFinish at 0.
            mFinish = 0;
        } else {
            mFinish = 0;
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(FINISH_MILLIS);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the animated fraction and redraws from it.
                    mFinish = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        }
        // Redraws at once, which also restarts the spin loop when switching back to Progressing.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
            // A finish cut short by detaching jumps to its end, so the circle and tick are
            // complete if the view is drawn again.
            mFinish = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        // A view without size draws nothing.
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left + half, top + half, left + size - half, top + size - half);

        if (mState == State.Progressing) {
            mPaint.setColor(mProgressColor);
            // The start angle follows the clock: at uptime 2250 ms the fraction is 250 / 1000 =
            // 0.25, so the arc starts at 0 degrees, three o'clock.
            float turn = (SystemClock.uptimeMillis() % TURN_MILLIS) / (float) TURN_MILLIS;
            canvas.drawArc(mOval, turn * 360f - 90f, 270f, false, mPaint);
            // The next frame is only requested while the view is visible, so a hidden view stops
            // spinning until something redraws it.
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
            return;
        }

        mPaint.setColor(mSuccessColor);
        // The circle finishes in the first half: mFinish 0.25 sweeps 180 degrees, and from 0.5 on
        // it is whole.
        canvas.drawArc(mOval, -90f, 360f * Math.min(1f, mFinish * 2f), false, mPaint);
        // The tick uses the second half rescaled to 0..1: mFinish 0.75 gives markPart 0.5.
        float markPart = Math.max(0f, mFinish * 2f - 1f);
        if (markPart <= 0f) {
            return;
        }
        float cx = mOval.centerX();
        float cy = mOval.centerY();
        float r = mOval.width() / 2f;
        mMark.reset();
        // Tick: down-right from the left point, then up to the right point.
        float x0 = cx - r * 0.45f, y0 = cy;
        float x1 = cx - r * 0.1f, y1 = cy + r * 0.35f;
        float x2 = cx + r * 0.5f, y2 = cy - r * 0.35f;
        mMark.moveTo(x0, y0);
        // The first 40% of markPart draws the short stroke and the remaining 60% the long one: 0.2
        // reaches halfway along the short stroke, and 0.7 completes it plus half the long stroke.
        if (markPart < 0.4f) {
            float p = markPart / 0.4f;
            mMark.lineTo(x0 + (x1 - x0) * p, y0 + (y1 - y0) * p);
        } else {
            float p = (markPart - 0.4f) / 0.6f;
            mMark.lineTo(x1, y1);
            mMark.lineTo(x1 + (x2 - x1) * p, y1 + (y2 - y1) * p);
        }
        canvas.drawPath(mMark, mPaint);
    }
}
