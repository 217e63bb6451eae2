/* Stand-in for the IM SDK's user-profile service. Written from this app's calls. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.PendingResult;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.Map;

public interface UserService {

    /** The profile held for this account (fields not set read as null). */
    UserInfoProvider.UserInfo getUserInfo(String account);

    /** Sets fields of the logged-in account's profile; fails when no one is logged in. */
    PendingResult<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
