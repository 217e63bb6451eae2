package com.obnelia.yuerdashi.ear;

import android.content.Context;
import android.util.AttributeSet;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * The temperature chart of the ear thermometer home screen (R.id.chart in activity_ear_home): a
 * plain line chart; the screen sets its data, selection, scrolling and viewport.
 */
public class LinearChatView extends LineChartView {

    /**
     * Only the XML constructor exists, so this view is made from a layout.
     */
    public LinearChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
