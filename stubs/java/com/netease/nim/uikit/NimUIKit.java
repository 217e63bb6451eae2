/*
 * Stand-in for the IM UI kit's entry point. Opening a chat shows no screen: it records the session asked for.
 * Written from this app's calls.
 * Test hooks: startedChats(), NimUIKit.Chat.
 */
package com.netease.nim.uikit;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.nim.uikit.session.EndConsultListener;
import com.netease.nim.uikit.session.OrderInfoListener;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.UserCaeInfoListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.ArrayList;
import java.util.List;

public class NimUIKit {

    /** One chat the app asked to open. */
    public static class Chat {
        public final String account;
        public final SessionTypeEnum sessionType;
        public final SessionCustomization customization;
        public final EndConsultListener endConsultListener;
        public final OrderInfoListener orderInfo;
        public final UserCaeInfoListener caseInfo;

        Chat(String account, SessionTypeEnum sessionType, SessionCustomization customization,
                EndConsultListener endConsultListener, OrderInfoListener orderInfo, UserCaeInfoListener caseInfo) {
            this.account = account;
            this.sessionType = sessionType;
            this.customization = customization;
            this.endConsultListener = endConsultListener;
            this.orderInfo = orderInfo;
            this.caseInfo = caseInfo;
        }
    }

    private static final List<Chat> STARTED = new ArrayList<Chat>();

    private static String account;

    /** Profiles come from the SDK's user service; groups have no picture. */
    private static final UserInfoProvider PROVIDER = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NIMClient.getService(UserService.class).getUserInfo(account);
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            return null;
        }
    };

    private NimUIKit() {
    }

    /** The account the kit acts for (the one logged in). */
    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return PROVIDER;
    }

    /** Records the chat with this account and session type, with what it was given; shows nothing. */
    public static void startChatting(Activity context, String account, SessionTypeEnum sessionType,
            SessionCustomization customization, EndConsultListener endConsultListener,
            OrderInfoListener orderInfo, UserCaeInfoListener caseInfo) {
        synchronized (STARTED) {
            STARTED.add(new Chat(account, sessionType, customization, endConsultListener, orderInfo, caseInfo));
        }
    }

    /** Test hook: the chats asked for, oldest first (the live list; a test may clear it). */
    public static List<Chat> startedChats() {
        return STARTED;
    }
}
