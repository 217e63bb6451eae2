/*
 * Stand-in for the IM SDK's entry point: hands out in-memory services (login, messages, user profiles)
 * that talk to no server. Written from this app's calls.
 * Test hooks: reset(), setLoginFailure(int), getLoginAccount(), setUnreadCount(...), addRecentContact(...).
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;

public class NIMClient {

    private static LocalAuthService auth = new LocalAuthService();
    private static LocalMsgService msg = new LocalMsgService();
    private static LocalUserService user = new LocalUserService(auth);

    private NIMClient() {
    }

    /** The service of this type; an unknown type throws IllegalArgumentException. */
    public static <T> T getService(Class<T> type) {
        if (type == AuthService.class) {
            return type.cast(auth);
        }
        if (type == MsgService.class) {
            return type.cast(msg);
        }
        if (type == UserService.class) {
            return type.cast(user);
        }
        throw new IllegalArgumentException("no IM service " + type.getName());
    }

    /** LOGINED after a successful login, UNLOGIN before and after logout. */
    public static StatusCode getStatus() {
        return auth.getAccount() != null ? StatusCode.LOGINED : StatusCode.UNLOGIN;
    }

    /** Test hook: forgets logins, unread counts, recent contacts and profiles. */
    public static void reset() {
        auth = new LocalAuthService();
        msg = new LocalMsgService();
        user = new LocalUserService(auth);
    }

    /** Test hook: 0 lets logins succeed (the default); another code makes them answer onFailed(code). */
    public static void setLoginFailure(int code) {
        auth.setFailure(code);
    }

    /** Test hook: the account logged in now, or null. */
    public static String getLoginAccount() {
        return auth.getAccount();
    }

    /** Test hook: holds count unread messages for one session (0 removes it). */
    public static void setUnreadCount(String sessionId, SessionTypeEnum sessionType, int count) {
        msg.setUnreadCount(sessionId, sessionType, count);
    }

    /** Test hook: appends a session to the answer of queryRecentContacts. */
    public static void addRecentContact(RecentContact contact) {
        msg.addRecentContact(contact);
    }
}
