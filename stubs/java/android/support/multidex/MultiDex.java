/*
 * Stand-in for the multidex support library: the platform loads every dex file itself, so there
 * is nothing to install. Written from this app's calls.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * A no-op, unlike the library on platforms below API 21.
     */
    public static void install(Context context) {
        // Nothing to do on this platform.
    }
}
