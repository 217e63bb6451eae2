/*
 * Four input modes for a password field: digits, hidden text, visible text and web text.
 */
package com.obnelia.yuerdashi.ui.gridpasswordview;

public enum PasswordType {
    /**
     * 数字密码
     */
    NUMBER,
    /**
     * 文字密码
     */
    TEXT,
    /**
     * 可见文字密码
     */
    TEXTVISIBLE,
    /**
     * 网络文字密码
     */
    TEXTWEB
}
