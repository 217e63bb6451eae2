/*
 * Blocks repeated taps by disabling a view and re-enabling it after a delay.
 */
package com.obnelia.yuerdashi.utils;

import android.os.Handler;
import android.view.View;

public class SingleClickHandler {
    public static final int DEFUALT_DELAY_TIME = 800;
    /**
     * Created when the class loads, so it binds to that thread's Looper; the first use must happen
     * on a thread that has one, normally the main thread.
     */
    private static Handler mHandler = new Handler();

    public static void handleClick(View view){
        handleClick(view, 0);
    }

    public static void handleClick(final View view, int delayTime) {
        // The delay is never below 800 ms: 500 becomes 800, 1200 stays 1200, and the one-argument
        // overload's 0 becomes 800.
        final int delayT = DEFUALT_DELAY_TIME > delayTime ?
                DEFUALT_DELAY_TIME : delayTime;
        view.setEnabled(false);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
                mHandler.removeCallbacks(this);
            }
        };
        mHandler.postDelayed(runnable, delayT);
    }
}
