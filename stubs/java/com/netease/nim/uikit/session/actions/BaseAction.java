/*
 * Stand-in for the UI kit's chat "more" panel entry: an icon, a title and what a tap does.
 * Written from this app's calls. Whoever shows the panel sets the activity before a tap.
 */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;

public abstract class BaseAction {

    private final int iconResId;
    private final CharSequence title;
    private Activity activity;

    protected BaseAction(int iconResId, CharSequence title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** The activity that shows the panel; it gets the results of what a tap starts. */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The entry was tapped. */
    public abstract void onClick();
}
