/*
 * Posts a runnable to run on the view's message queue about one frame at 60 frames per second
 * later.
 */
package com.obnelia.yuerdashi.ui.photo;

import android.view.View;

public class Compat {

    /**
     * Integer division gives 16 ms, a little under the true 16.7 ms frame.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        // Uses a fixed delay instead of waiting for the next display frame, so timing is
        // approximate.
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
