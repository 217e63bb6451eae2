/* Stand-in for the IM SDK's session types. Written from this app's calls. */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /** A chat between two accounts. */
    P2P,
    /** A group chat. */
    Team
}
