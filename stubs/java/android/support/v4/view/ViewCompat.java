/*
 * Stand-in for the support library's v4 ViewCompat: the one helper the served chart jar calls,
 * done with the platform View method. Written from that jar's calls.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    /** Redraws the view on the next animation frame. */
    public static void postInvalidateOnAnimation(View view) {
        // Unlike the library, this needs API 16.
        view.postInvalidateOnAnimation();
    }
}
