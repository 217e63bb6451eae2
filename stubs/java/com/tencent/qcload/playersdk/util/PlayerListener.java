/* Stand-in for the video player SDK's listener. Written from this app's calls. The states are
 * VideoRootFrame.STATE_*: 2 preparing and 3 buffering (the app shows its progress bar then),
 * 1 idle, 4 ready, 5 ended. */
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {

    void onError(Exception e);

    void onStateChanged(int state);
}
