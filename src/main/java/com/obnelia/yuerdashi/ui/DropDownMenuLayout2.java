package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The filter bar of the talent-test expert list; same tabs, popups and API as
 * {@link DropDownMenuLayout}.
 */
public class DropDownMenuLayout2 extends DropDownMenuLayout {

    /**
     * Only the constructor used for XML inflation exists.
     */
    public DropDownMenuLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
