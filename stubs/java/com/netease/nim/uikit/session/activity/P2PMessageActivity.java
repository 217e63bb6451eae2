/*
 * Stand-in for the UI kit's one-to-one chat screen. The kit stand-in opens no chat screen (see NimUIKit),
 * so this activity shows nothing. Written from this app's calls.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;

public class P2PMessageActivity extends Activity {

    /** Broadcast action telling an open chat screen that a new message came. */
    public static final String NIM_ACTION = "com.netease.nim.uikit.session.activity.P2PMessageActivity.NEW_MESSAGE";
}
