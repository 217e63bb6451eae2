/*
 * Animates a view's width and height together between two sizes.
 */
package com.obnelia.yuerdashi.utils;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ImageUtils {

    /**
     * Over 700 ms, each frame writes the interpolated integer into both width and height, so the
     * view ends up square whatever its shape before. For example, 100 to 200 is at 150 halfway
     * through with the default interpolator.
     */
    public static void geometricScaling(final View view, int originalSize, int targetSize) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new IntEvaluator(), originalSize, targetSize);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must already have LayoutParams; setLayoutParams is called on every
                // frame so that each new size triggers a layout pass.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int value = (Integer) animation.getAnimatedValue();
                params.height = value;
                params.width = value;
                view.setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(700);
        valueAnimator.start();
    }
}
