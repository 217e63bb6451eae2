/* Stand-in for the UI kit's group-notification texts. Written from this app's calls. */
package com.netease.nim.uikit.session.helper;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

public class TeamNotificationHelper {

    private TeamNotificationHelper() {
    }

    /** The notification carries no details here, so every one reads the same. */
    public static String getTeamNotificationText(String teamId, String fromAccount, NotificationAttachment attachment) {
        return "[群通知]";
    }
}
