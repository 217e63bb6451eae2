/* Stand-in for the IM SDK's group-notification attachment. Written from this app's calls. */
package com.netease.nimlib.sdk.msg.attachment;

public class NotificationAttachment implements MsgAttachment {

    /** A notification is made by the service; it carries no data of its own here. */
    @Override
    public String toJson(boolean send) {
        return "{}";
    }
}
