/*
 * Builds a row of equal-width tabs from an array of strings, each a centred title with an
 * underline, and keeps at most one tab highlighted. setTabText replaces any earlier tabs and
 * highlights the first. A tap highlights the tapped tab, then passes the tab view and its index to
 * the listener. Colours and text size come from the same style attributes as TabPageIndicator.
 */
package com.obnelia.yuerdashi.common.widget.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;

/**
 * Row of equal title tabs (e.g. 儿童版 / 家长版). One tab is selected at a time, the first one at
 * the start; tapping a tab selects it and tells the listener.
 */
public class TitleTabLayout extends LinearLayout {

    private OnTabClickListener mTabClickListener;
    private final int mTextColor;
    private final int mSelectedTextColor;
    private final int mIndicatorColor;
    private final float mTextSize;

    public TitleTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        // Reads the TabPageIndicator attribute set, so the same tpi attributes style both widgets;
        // the two-argument constructor passes 0, so no default style attribute is applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, defStyleAttr, 0);
        mTextColor = a.getColor(R.styleable.TabPageIndicator_tpiTextColor,
                getResources().getColor(R.color.widget_text_dark));
        mSelectedTextColor = a.getColor(R.styleable.TabPageIndicator_tpiSelectedTextColor,
                getResources().getColor(R.color.widget_accent));
        mIndicatorColor = a.getColor(R.styleable.TabPageIndicator_tpiIndicatorColor,
                getResources().getColor(R.color.widget_accent));
        mTextSize = a.getDimension(R.styleable.TabPageIndicator_tpiTextSize, 15 * density);
        a.recycle();
    }

    /** Makes one tab per text and selects the first. */
    public void setTabText(String[] texts) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // i is copied into a final position for the click listener; in each FrameLayout, child 0
        // is the title and child 1 the underline, the order select relies on.
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            text.setText(texts[i]);
            tab.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View line = new View(getContext());
            line.setBackgroundColor(mIndicatorColor);
            // The underline is 2dp tall but at least 1 px: at density 0.75 the product 1.5
            // truncates to 1, and below density 0.5 it would otherwise be 0.
            tab.addView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.max(1, (int) (2 * density)), Gravity.BOTTOM));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is applied before the listener runs, so the listener already
                    // sees the new selection.
                    select(position);
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClick(v, position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // With an empty array there are no tabs and nothing is highlighted.
        select(0);
    }

    private void select(int position) {
        // Highlights only the tab at position and clears the others; a position outside the range
        // leaves none highlighted.
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout tab = (FrameLayout) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            ((TextView) tab.getChildAt(0)).setTextColor(selected ? mSelectedTextColor : mTextColor);
            tab.getChildAt(1).setVisibility(selected ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Read at tap time, so it may be set before or after setTabText; null stops notification.
     */
    public void setTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }
}
