package com.obnelia.yuerdashi.common.utils;

import android.util.Log;

/**
 * Verbose log lines; a null message is logged as "null".
 */
public class Logs {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
