/*
 * Draws a scrollable vertical wheel whose whole state is one pixel offset, mPosition; each item
 * takes mItemHeight pixels, and the item nearest the offset is current. Dragging moves the offset
 * directly. A release, whether fling, tap or plain lift, ends in settleTo, which animates the
 * offset with an OverScroller stepped by mSettleStep on each animation frame until it lands on an
 * item. onSettled then posts the item to the listener only when the user moved the wheel and the
 * item differs from the last one reported. In cyclic mode slots wrap through the adapter modulo
 * its count; otherwise the offset is clamped to the item range.
 */
package com.obnelia.yuerdashi.ui.pickerview.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.ui.pickerview.adapter.WheelAdapter;
import com.obnelia.yuerdashi.ui.pickerview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of text items; the item in the middle band is the current one, and the listener
 * hears it once the wheel settles.
 */
public class WheelView extends View {

    /**
     * Preferred height in rows; onMeasure asks for mItemHeight * 7.
     */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Cyclic by default, so until setCyclic(false) slots wrap and the offset is practically
     * unbounded.
     */
    private boolean mCyclic = true;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height, 2.2 times the base text size; with the default 17dp text at density 2 it is 34 *
     * 2.2 = 74.8 px.
     */
    private final float mItemHeight;

    /** Scroll position in pixels: item i is centred when it equals i * mItemHeight. */
    private float mPosition;
    /**
     * Last index given to the listener or set by code; -1 after setAdapter, so the next
     * user-settled item always counts as a change.
     */
    private int mLastReported = -1;
    /**
     * Exact final offset of the current glide; the scroller works in whole pixels, so the last
     * step snaps to this float value.
     */
    private float mSettleTarget;

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mLastY;
    /**
     * Marks that the coming settle was caused by the user; onSettled reports only when it is set
     * and then clears it.
     */
    private boolean mUserScrolled;

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyleAttr, 0);
        float textSize = a.getDimension(R.styleable.WheelView_wheelTextSize, 17 * density);
        mTextPaint.setColor(a.getColor(R.styleable.WheelView_wheelTextColorOut,
                getResources().getColor(R.color.widget_text_light)));
        mCenterTextPaint.setColor(a.getColor(R.styleable.WheelView_wheelTextColorCenter,
                getResources().getColor(R.color.widget_text_dark)));
        mLinePaint.setColor(a.getColor(R.styleable.WheelView_wheelDividerColor,
                getResources().getColor(R.color.widget_divider)));
        a.recycle();

        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(textSize * 1.1f);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setStrokeWidth(Math.max(1, density));
        mItemHeight = textSize * 2.2f;

        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Stops any glide and removes its posted frame first, so an old animation cannot move the
        // new adapter's offset.
        mScroller.forceFinished(true);
        removeCallbacks(mSettleStep);
        // Resets to item 0 and forgets the reported item; callers that want another item must call
        // setCurrentItem afterwards.
        mPosition = 0;
        mLastReported = -1;
        // Re-measures because the width depends on the widest label.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Moves the wheel straight to this item, without telling the listener.
     */
    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        removeCallbacks(mSettleStep);
        int count = getItemsCount();
        if (count > 0) {
            // Out-of-range indices are clamped, e.g. 40 on a 31-item wheel selects index 30; even
            // in cyclic mode this keeps the offset within rows 0 to count - 1.
            index = Math.max(0, Math.min(count - 1, index));
        } else {
            index = 0;
        }
        mPosition = index * mItemHeight;
        // Counts as already reported, so a later settle on this same item does not call the
        // listener.
        mLastReported = index;
        invalidate();
    }

    public int getCurrentItem() {
        // Rounds the offset to the nearest slot, e.g. 110 px with 74.8 px rows is 1.47, so slot 1;
        // indexAt then maps the slot to an adapter index.
        return indexAt(Math.round(mPosition / mItemHeight));
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Wheel slot to adapter index (wrapping when cyclic, clamped otherwise). */
    private int indexAt(int slot) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (mCyclic) {
            // The double modulo keeps negative slots in range: slot -1 on 12 items gives ((-1 %
            // 12) + 12) % 12 = 11.
            return ((slot % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, slot));
    }

    private float minPosition() {
        // In cyclic mode the bounds are plus and minus Float.MAX_VALUE / 4, far beyond any offset
        // a drag reaches, so clamping has no effect there.
        return mCyclic ? -Float.MAX_VALUE / 4 : 0;
    }

    private float maxPosition() {
        // Non-cyclic upper bound is the last item's offset, e.g. 12 items give 11 * mItemHeight;
        // the max keeps it 0 with no items.
        return mCyclic ? Float.MAX_VALUE / 4 : Math.max(0, getItemsCount() - 1) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + (int) maxTextWidth(), widthMeasureSpec);
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float maxTextWidth() {
        float max = 0;
        int count = getItemsCount();
        // Measures at most the first 100 labels, so very long adapters stay cheap to measure.
        for (int i = 0; i < count && i < 100; i++) {
            max = Math.max(max, mCenterTextPaint.measureText(label(i)));
        }
        // Adds the horizontal padding and half a row of extra room to the widest label.
        return max + getPaddingLeft() + getPaddingRight() + mItemHeight / 2;
    }

    private String label(int index) {
        return String.valueOf(mAdapter.getItem(index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float half = mItemHeight / 2f;
        // Two divider lines bound the middle band, one row tall and centred on the view.
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int centerSlot = Math.round(mPosition / mItemHeight);
        // Slots drawn on each side of the centre slot: half the view height in rows, rounded up,
        // plus one for partly visible edge rows; e.g. a view 7 rows tall gives ceil(3.5) + 1 = 5.
        int around = (int) Math.ceil(getHeight() / mItemHeight / 2) + 1;
        for (int slot = centerSlot - around; slot <= centerSlot + around; slot++) {
            if (!mCyclic && (slot < 0 || slot >= count)) {
                continue;
            }
            // Each slot has a fixed place, slot * mItemHeight; subtracting the offset shifts them
            // all so the offset's slot lands on the centre line.
            float y = centerY + slot * mItemHeight - mPosition;
            float distance = Math.abs(y - centerY);
            // Text whose centre lies within half a row of the middle uses the larger centre paint.
            Paint paint = distance < half ? mCenterTextPaint : mTextPaint;
            // Fades with distance from the middle down to 15% opacity; taking the min with the
            // paint's own alpha never makes it more opaque, and the alpha is restored after
            // drawing because the paints are shared by all rows.
            int alpha = (int) (255 * Math.max(0.15f, 1f - distance / (getHeight() / 2f + 1)));
            int oldAlpha = paint.getAlpha();
            paint.setAlpha(Math.min(oldAlpha, alpha));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting (ascent + descent) / 2 lowers the baseline by
            // half the glyph height and centres the text on y.
            canvas.drawText(label(indexAt(slot)), centerX, y - (fm.ascent + fm.descent) / 2f, paint);
            paint.setAlpha(oldAlpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel does not consume the gesture.
        if (getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                removeCallbacks(mSettleStep);
                mLastY = event.getY();
                // Keeps parent views such as scroll containers from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (smaller y) gives a positive dy, which raises the offset and
                // brings later items to the middle.
                float dy = mLastY - event.getY();
                mLastY = event.getY();
                mPosition = Math.max(minPosition(), Math.min(maxPosition(), mPosition + dy));
                mUserScrolled = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Marks the settle as user-made even for a tap with no movement, so a tapped item
                // gets reported.
                mUserScrolled = true;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // Negated because a downward finger speed must lower the offset.
                    fling(-velocity);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - getHeight() / 2f) > mItemHeight / 2f) {
                    // A tap above or below the middle band turns the wheel to the tapped item.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    // E.g. a tap 1.6 rows below the middle rounds to 2 and settles two items
                    // further on.
                    settleTo(Math.round(mPosition / mItemHeight) + steps);
                } else {
                    // A slow release snaps to the nearest slot.
                    settleTo(Math.round(mPosition / mItemHeight));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void fling(float velocity) {
        // Pick the slot where a natural fling would end, then glide to it.
        float travel = velocity * 0.25f;
        // Travel is a quarter second at the release speed: 2000 px/s moves 500 px, about 6.7 rows
        // of 74.8 px, before rounding to a slot.
        settleTo(Math.round((mPosition + travel) / mItemHeight));
    }

    private void settleTo(int slot) {
        // Clamping means that in non-cyclic mode a fling past either end settles on the first or
        // last item.
        float target = Math.max(minPosition(), Math.min(maxPosition(), slot * mItemHeight));
        int distance = Math.round(target - mPosition);
        mSettleTarget = target;
        // Already on target: apply it and settle at once without animating.
        if (distance == 0) {
            mPosition = target;
            onSettled();
            return;
        }
        // Duration grows 40 ms per row from 150 ms and is capped at 600 ms, e.g. 5 rows give 350
        // ms.
        int duration = (int) Math.min(600, 150 + Math.abs(distance) / mItemHeight * 40);
        // OverScroller works in int pixels, hence the rounded start and distance.
        mScroller.startScroll(0, Math.round(mPosition), 0, distance, duration);
        // Removes any pending frame so only one chain of mSettleStep runs.
        removeCallbacks(mSettleStep);
        postOnAnimation(mSettleStep);
    }

    /** One frame of the glide to the settling item. */
    private final Runnable mSettleStep = new Runnable() {
        @Override
        public void run() {
            // While the scroller still runs, copy its y and post the next frame; on the last frame
            // the exact float target replaces the rounded scroller value.
            if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
                mPosition = mScroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                mPosition = mSettleTarget;
                onSettled();
            }
        }
    };

    private void onSettled() {
        invalidate();
        // Programmatic settles only redraw; only user-made ones reach the listener.
        if (!mUserScrolled) {
            return;
        }
        mUserScrolled = false;
        final int current = getCurrentItem();
        if (current != mLastReported) {
            mLastReported = current;
            if (mOnItemSelectedListener != null) {
                // Posted so the listener runs after the current touch or frame handling returns;
                // the captured index is what gets reported even if the wheel moves again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mOnItemSelectedListener.onItemSelected(current);
                    }
                });
            }
        }
    }
}
