/*
 * Maps a gravity and an in/out flag to an animation resource. Only Gravity.BOTTOM has animations;
 * any other gravity gets -1.
 */
package com.obnelia.yuerdashi.ui.pickerview.utils;

import android.view.Gravity;

import com.obnelia.yuerdashi.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.bottom_fade_in : R.anim.bottom_fade_out;
            default:
                return INVALID;
        }
    }
}
