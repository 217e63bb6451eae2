/* Stand-in for the IM SDK's message service: unread counts and recent sessions held in memory. Written from this app's calls. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocalMsgService implements MsgService {

    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private final List<RecentContact> recents = new ArrayList<RecentContact>();

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        // The total counts only the numbers set through setUnreadCount. The getUnreadCount values
        // of RecentContact entries are not counted, whereas in the SDK the total follows the
        // sessions' own unread counts.
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    @Override
    public synchronized PendingResult<List<RecentContact>> queryRecentContacts() {
        return PendingResult.success((List<RecentContact>) new ArrayList<RecentContact>(recents));
    }

    @Override
    public synchronized void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        unread.remove(key(sessionId, sessionType));
    }

    synchronized void setUnreadCount(String sessionId, SessionTypeEnum sessionType, int count) {
        if (count > 0) {
            unread.put(key(sessionId, sessionType), count);
        } else {
            unread.remove(key(sessionId, sessionType));
        }
    }

    synchronized void addRecentContact(RecentContact contact) {
        recents.add(contact);
    }
}
