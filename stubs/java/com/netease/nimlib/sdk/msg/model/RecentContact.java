/* Stand-in for the IM SDK's recent-contact entry: the last message of one session. Written from this app's calls. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {

    /** The peer account (P2P) or group id (Team). */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Who sent the last message. */
    String getFromAccount();

    MsgTypeEnum getMsgType();

    /** Text of the last message. */
    String getContent();

    /** Attachment of the last message, or null. */
    MsgAttachment getAttachment();

    /** Time of the last message, in milliseconds. */
    long getTime();

    int getUnreadCount();
}
