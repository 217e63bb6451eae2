/*
 * Draws a full background ring and then a progress arc that starts at the top and runs clockwise
 * over 360 * progress / 100 degrees. It can also draw the rounded percentage in the centre. The
 * ring sits in a square of the view's shorter side, centred in the view. Progress lives in a
 * volatile field and redraws go through postInvalidate, so setProgress can run off the UI thread.
 * onDraw reads one snapshot of the progress for each frame.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obnelia.yuerdashi.R;

/**
 * Ring progress bar: a grey ring, a coloured arc from twelve o'clock for the progress (0 to 100)
 * and the percentage in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final double MAX = 100;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final boolean mTextShown;
    /**
     * volatile so a value written by a background thread is seen by the UI thread in onDraw.
     */
    private volatile double mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyleAttr, 0);
        float ringWidth = a.getDimension(R.styleable.RoundProgressBar_rpbRingWidth, 6 * density);
        mRingPaint.setColor(a.getColor(R.styleable.RoundProgressBar_rpbRingColor,
                getResources().getColor(R.color.widget_ring_background)));
        mProgressPaint.setColor(a.getColor(R.styleable.RoundProgressBar_rpbProgressColor,
                getResources().getColor(R.color.widget_accent)));
        mTextPaint.setColor(a.getColor(R.styleable.RoundProgressBar_rpbTextColor,
                getResources().getColor(R.color.widget_accent)));
        mTextPaint.setTextSize(a.getDimension(R.styleable.RoundProgressBar_rpbTextSize, 18 * density));
        mTextShown = a.getBoolean(R.styleable.RoundProgressBar_rpbTextShown, true);
        a.recycle();

        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the progress, clamped to 0..100, and redraws.
     */
    public void setProgress(double progress) {
        // Clamped so the arc never passes a full turn: 120 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate queues the redraw on the UI thread, which is why this method works from
        // any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width so the ring stays inside the view: a 200 x
        // 100 view with a 12 px stroke gives a square from x 50, and an oval from (56, 6) to (144,
        // 94).
        float half = mRingPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // The volatile field is read once, so the arc and the text show the same value even if
        // setProgress runs mid-draw.
        double progress = mProgress;
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(mOval, -90, (float) (360 * progress / MAX), false, mProgressPaint);
        if (mTextShown) {
            // Rounded to the nearest whole number: 33.5 shows as 34%.
            String text = Math.round(progress) + "%";
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their average from the
            // middle moves the baseline down by half the glyph height and centres the text
            // vertically.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, mTextPaint);
        }
    }
}
