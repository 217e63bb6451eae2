/*
 * Intent extra keys shared between screens: the other party's account ID, a from-notification
 * flag, a notification source and extra data, and an order jump marker.
 */
package com.obnelia.yuerdashi.nim.utils;

public interface Extras {

    /**
     * *** 账号聊天 ***
     */
    String EXTRA_ACCOUNT = "account"; // 对方云信ID

    String EXTRA_FROM_NOTIFICATION = "from_notification";

    /**
     * ***** 通知 *****
     */
    String EXTRA_FROM = "from"; // 来自选择
    String EXTRA_DATA = "data"; // 额外数据

    // 从订单跳转
    String EXTRA_JUMP_P2P = "EXTRA_JUMP_P2P";
}
