/* Stand-in for the IM SDK's message attachment: what a non-text message carries. Written from this app's calls. */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {

    /** The attachment as JSON; send is true for the form sent to the peer (no local-only data). */
    String toJson(boolean send);
}
