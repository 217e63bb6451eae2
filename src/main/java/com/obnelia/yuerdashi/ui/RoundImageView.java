/*
 * Clips the image's normal drawing to a path that is rebuilt on every draw. The path is a centred
 * circle when the corner radius is negative, the default, and otherwise a rounded rectangle over
 * the whole view. An optional border is then stroked on top of the clipped image. The path,
 * rectangle and paint are reused between draws.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnelia.yuerdashi.R;

/**
 * ImageView whose picture is cut to a rounded shape: a circle by default, or a rounded rectangle
 * when a corner radius is given (roundCornerRadius). An optional ring (roundBorderWidth,
 * roundBorderColor) is drawn around it.
 */
public class RoundImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCornerRadius;
    private float mBorderWidth;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        // -1 marks that no radius was given and selects the circle; 0 gives a plain rectangle.
        mCornerRadius = a.getDimension(R.styleable.RoundImageView_roundCornerRadius, -1);
        mBorderWidth = a.getDimension(R.styleable.RoundImageView_roundBorderWidth, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.RoundImageView_roundBorderColor, 0xFFFFFFFF));
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Nothing can be clipped or drawn before the view has a size.
        if (w == 0 || h == 0) {
            return;
        }
        mClipPath.reset();
        mRect.set(0, 0, w, h);
        if (mCornerRadius < 0) {
            // The radius is half the shorter side: a 100 x 60 view gets a circle of radius 30
            // centred at (50, 30).
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // Save and restore keep the clip on the image only, so the border and any later drawing
        // are not cut by it.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (mBorderWidth > 0) {
            // A stroke is centred on its outline, so pulling the shape in by half the width keeps
            // the border inside the view: width 4 on a 100 x 100 view draws at radius 48.
            float half = mBorderWidth / 2f;
            if (mCornerRadius < 0) {
                canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - half, mBorderPaint);
            } else {
                mRect.inset(half, half);
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }
}
