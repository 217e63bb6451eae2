/* Stand-in for the video player SDK's listener. Written from this app's calls. The states are
 * numbers: 2 preparing and 3 buffering (the app shows its progress bar then), 1 idle, 4 ready,
 * 5 ended; VideoRootFrame sends STATE_PREPARING, then STATE_READY. */
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {

    void onError(Exception e);

    void onStateChanged(int state);
}
