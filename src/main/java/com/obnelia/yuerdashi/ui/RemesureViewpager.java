/*
 * Gives the ViewPager the height of its first page, which is cast to a GridView. That page is
 * measured with unbounded height, the result is doubled when the grid holds more than four items,
 * and the total is passed on as an exact height.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class RemesureViewpager extends ViewPager {
    public RemesureViewpager(Context context) {
        super(context);
    }

    public RemesureViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pages the incoming height spec is used unchanged.
        View child = getChildAt(0);
        if (child != null) {
            int line = 1;
            if (((GridView) child).getCount() > 4) {
                line = 2;
            }
            //先测量第一个子控件的高度
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            //只要高度
            int heigth = child.getMeasuredHeight() * line;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heigth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
