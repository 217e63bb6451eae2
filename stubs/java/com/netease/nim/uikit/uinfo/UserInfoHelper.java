/* Stand-in for the UI kit's display names. Written from this app's calls. */
package com.netease.nim.uikit.uinfo;

import android.text.TextUtils;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class UserInfoHelper {

    private UserInfoHelper() {
    }

    /** For P2P the account's name, or the account when it has none; for a group its id. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(id);
            if (info != null && !TextUtils.isEmpty(info.getName())) {
                return info.getName();
            }
        }
        return id;
    }
}
