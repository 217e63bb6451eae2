package com.obnelia.yuerdashi.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * 自定义通知
 *
 */
public class CustomNotificationReceiver extends BroadcastReceiver {


    /**
     * Handles only the app-specific custom-notification action; for it, the unread count of the
     * notification's session is cleared, and every other action is ignored.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // 自定义通知的广播Action完整名称
        final String ACTION_RECEIVE_CUSTOM_MESSAGE = context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION";
        // IM 收到自定义消息
        if (ACTION_RECEIVE_CUSTOM_MESSAGE.equals(intent.getAction())) {
            final CustomNotification notification = (CustomNotification) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            // 清除未读数
            NIMClient.getService(MsgService.class).clearUnreadCount(notification.getSessionId(), notification.getSessionType());
        }

    }
}
