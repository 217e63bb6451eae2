/* Stand-in for the video player SDK's title-bar menu item: a plain holder. Written from this app's calls. */
package com.tencent.qcload.playersdk.ui;

public class TitleMenu {

    public int iconId;

    public TitleMenu() {
    }
}
