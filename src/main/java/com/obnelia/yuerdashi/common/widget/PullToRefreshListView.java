package com.obnelia.yuerdashi.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The doctor lists' pull-to-refresh list: the same list, listener and API as
 * {@link com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView}.
 */
public class PullToRefreshListView extends com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView {

    /**
     * Only the two-argument constructor exists. The parent then applies the default list view
     * style through its own two-argument constructor.
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
