/* Stand-in for the video player SDK's full-screen switch callback. Written from this app's calls:
 * called when the full-screen mode is to change, before it changes, so isFullScreen() still gives the
 * old mode. */
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {

    void OnChange();
}
