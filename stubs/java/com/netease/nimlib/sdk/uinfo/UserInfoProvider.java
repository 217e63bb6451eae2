/* Stand-in for the IM SDK's source of user profiles. Written from this app's calls. */
package com.netease.nimlib.sdk.uinfo;

import android.graphics.Bitmap;

public interface UserInfoProvider {

    /** One account's profile. */
    interface UserInfo {
        String getAccount();

        String getName();

        String getAvatar();
    }

    /** The profile of this account; never null. */
    UserInfo getUserInfo(String account);

    /** The picture of this group, or null when it has none. */
    Bitmap getTeamIcon(String teamId);
}
