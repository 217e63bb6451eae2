/*
 * Draws a vertical index strip of the symbols in b, one equal-height cell each between the top and
 * bottom padding, and turns touches into cell choices. While a finger is down the strip gets a
 * pressed background. Each time the finger enters a different cell, the listener receives that
 * symbol and the optional dialog TextView shows it. Lifting or cancelling clears the choice, the
 * background and the dialog.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

/**
 * 城市列表右侧的字母索引条，触摸时回调所触字母并放大显示
 */
public class SideBar extends View {

    /** 索引字母，自上而下 */
    public static String[] b = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted cell, -1 when nothing is touched; each move is compared against it
     * so the listener fires only when the cell changes.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mChosenColor;

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextColor = getResources().getColor(R.color.widget_text_mid);
        mChosenColor = getResources().getColor(R.color.widget_accent);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 触摸时放大显示字母的 TextView */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = b;
        if (letters == null || letters.length == 0) {
            return;
        }
        int width = getWidth();
        // Cells split the padded height evenly, e.g. 560 px over 28 symbols gives 20 px per cell.
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.length;
        // Text fills 80% of a cell but is capped at 13sp, so a tall strip does not get oversized
        // letters.
        float textSize = Math.min(cell * 0.8f, 13 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextSize(textSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            mPaint.setColor(i == mChoose ? mChosenColor : mTextColor);
            // The chosen cell is drawn bold in the accent colour; all others use the normal
            // colour.
            mPaint.setFakeBoldText(i == mChoose);
            float centerY = getPaddingTop() + cell * i + cell / 2f;
            // Subtracting half of ascent + descent centres each symbol vertically on its cell's
            // middle.
            canvas.drawText(letters[i], width / 2f, centerY - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    /**
     * Touches are handled in dispatchTouchEvent, which returns true whenever b has symbols, so the
     * strip consumes the whole gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String[] letters = b;
        if (letters == null || letters.length == 0) {
            return false;
        }
        float usable = getHeight() - getPaddingTop() - getPaddingBottom();
        // Maps y to a cell by proportion, e.g. y 250 with top padding 10 over 560 px gives (240 /
        // 560) * 28 = 12, the cell "L".
        int index = usable <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / usable * letters.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice makes the first touch of the next gesture report again, even
                // on the same cell.
                mChoose = -1;
                setBackgroundColor(0x00000000);
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Down and move both show the pressed background, even when the finger is outside
                // every cell.
                setBackgroundColor(getResources().getColor(R.color.widget_sidebar_pressed));
                // Only an in-range cell different from the current one triggers the callback, so
                // dragging within one cell reports once.
                if (index != mChoose && index >= 0 && index < letters.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(letters[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
