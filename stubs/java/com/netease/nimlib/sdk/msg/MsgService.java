/* Stand-in for the IM SDK's message service. Written from this app's calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.PendingResult;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {

    /** Unread messages over all sessions. */
    int getTotalUnreadCount();

    /** The recent sessions, newest first. */
    PendingResult<List<RecentContact>> queryRecentContacts();

    /** Marks every message of one session as read. */
    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);
}
