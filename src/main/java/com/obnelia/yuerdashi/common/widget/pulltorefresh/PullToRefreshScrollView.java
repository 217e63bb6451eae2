package com.obnelia.yuerdashi.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView with pull-down refresh; the view declared inside it in a layout is the scrolled
 * content.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Short content is stretched to the full height, so a pull works even when nothing
        // scrolls.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        // A pull can start only when the content is scrolled to its very top.
        return getRefreshableView().getScrollY() == 0;
    }
}
