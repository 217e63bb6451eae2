/* Stand-in for the IM SDK's user-profile fields. Written from this app's calls. */
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    /** Url of the account's picture. */
    AVATAR
}
