/* Stand-in for the IM SDK's call outcomes. Written from this app's calls. */
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatRecordState {
    /** The call was answered. */
    Success,
    /** The call was not answered. */
    Missed
}
