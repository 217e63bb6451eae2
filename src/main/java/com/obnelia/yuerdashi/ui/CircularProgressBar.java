/*
 * Draws a square ring-shaped progress indicator: a faint full circle with a darker arc over it,
 * whose sweep is proportional to a 0–100 progress value. init reads the stroke width, both colors
 * and the starting progress from XML attributes and builds two stroke paints. onMeasure fixes the
 * square size and the stroke-inset bounds that onDraw reuses, and setProgress stores a new value
 * and asks for a redraw.
 */
package com.obnelia.yuerdashi.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obnelia.yuerdashi.R;

public class CircularProgressBar extends View {
    /**
     * Used in onMeasure when a dimension is not EXACTLY, so wrap_content or unspecified sizes come
     * out at least 200 px.
     */
    private final int MIN_SIZE = 200 ;
    private final int DEFAULT_STROKEN_WIDTH = 2;
    private final int DEFAULT_BACKGROUND_COLOR = 0x33666666 ;
    private final int DEFAULT_FOREGROUND_COLOR = 0xFF666666 ;
    /**
     * -90 degrees puts the arc's start at the top of the circle, and positive sweeps run clockwise
     * from there.
     */
    private int startAngle = -90;

    private Paint mForegroundPaint;
    private int mForegroundColor;

    private Paint mBackgroundPaint ;
    private int mBackgroundColor ;

    private int mStrokeWidth ;
    private float mProgress ;

    private RectF mRectF ;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Only callable on API 21 and above, where the four-argument View constructor exists;
     * defStyleRes goes to View but not to init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are then read by index within this styleable: 0 stroke width, 1 background
        // color, 2 foreground color, 3 progress.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyleAttr, 0);
        mStrokeWidth = a.getDimensionPixelSize(0, DEFAULT_STROKEN_WIDTH);

        mBackgroundColor = a.getColor(1, DEFAULT_BACKGROUND_COLOR);
        mForegroundColor = a.getColor(2, DEFAULT_FOREGROUND_COLOR);

        mProgress = a.getFloat(3, 0);

        a.recycle();


        mRectF = new RectF();

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);

        mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundPaint.setColor(mForegroundColor);
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = Math.max(getSuggestedMinimumWidth(), MIN_SIZE);
        }
        int height;
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = Math.max(getSuggestedMinimumHeight(), MIN_SIZE);
        }

        // Must be specified square.
        int square = Math.min(width, height);
        setMeasuredDimension(square, square);

        // Insets the bounds by half the stroke, because the stroke is centered on the oval's edge
        // and would otherwise be clipped; e.g. square 200 and stroke 10 give a rect from 5 to 195,
        // and integer division drops the odd half-pixel.
        mRectF.set(0 + mStrokeWidth / 2, 0 + mStrokeWidth / 2, square - mStrokeWidth / 2, square
                - mStrokeWidth / 2);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(mRectF, mBackgroundPaint);

        // Converts percent to degrees: progress 25 gives 360 * 25 / 100 = 90, a quarter arc.
        float prosess = 360 * mProgress / 100;

        canvas.drawArc(mRectF, startAngle, prosess, false, mForegroundPaint);
    }

    public void setProgress(float progress) {
        // Values above 100 are stored as 100; anything lower, including negative values, is stored
        // as given.
        this.mProgress = 100 > progress ? progress : 100 ;
        invalidate();
    }
}
