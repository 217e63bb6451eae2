package com.obnelia.yuerdashi.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page dots under a banner: one dot per picture, the current one drawn with the
 * "selected" image.
 */
public class FocuseCircleView extends LinearLayout {

    public FocuseCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Makes one dot per picture (replacing any dots there were). */
    public void setCount(int count) {
        removeAllViews();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = gap;
            lp.rightMargin = gap;
            addView(dot, lp);
        }
    }

    /**
     * Draws dot {@code position} with {@code selectedRes} and every other dot with
     * {@code unselectedRes}.
     */
    public void setCurrentFocuse(int position, int unselectedRes, int selectedRes) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? selectedRes : unselectedRes);
        }
    }
}
