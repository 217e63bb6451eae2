/* Stand-in for the IM SDK's call types. Written from this app's calls. */
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    VIDEO
}
