package com.obnelia.yuerdashi.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for recycled list and gallery cells (the focus pictures); it behaves as a plain
 * ImageView, the cell's adapter binds a new picture on each reuse.
 */
public class RecyclingImageView extends ImageView {

    /**
     * Only the two-argument constructor exists, so instances need an AttributeSet, as layout
     * inflation gives.
     */
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
