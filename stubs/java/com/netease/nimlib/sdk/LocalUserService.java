/* Stand-in for the IM SDK's user-profile service: profile fields held in memory per account. Written from this app's calls. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

class LocalUserService implements UserService {

    /** Answer code when a profile is changed with no one logged in. */
    static final int CODE_NOT_LOGGED_IN = 401;

    private final LocalAuthService auth;
    private final Map<String, Map<UserInfoFieldEnum, Object>> profiles =
            new HashMap<String, Map<UserInfoFieldEnum, Object>>();

    LocalUserService(LocalAuthService auth) {
        this.auth = auth;
    }

    @Override
    public synchronized UserInfoProvider.UserInfo getUserInfo(final String account) {
        Map<UserInfoFieldEnum, Object> fields = profiles.get(account);
        final Object avatar = fields == null ? null : fields.get(UserInfoFieldEnum.AVATAR);
        // This stub always returns a profile object whose getName is null, even for an account
        // with nothing stored. The SDK instead gives null for an account it holds no profile for,
        // and gives the stored nickname as the name.
        return new UserInfoProvider.UserInfo() {
            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getAvatar() {
                return avatar == null ? null : avatar.toString();
            }
        };
    }

    @Override
    public synchronized PendingResult<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String account = auth.getAccount();
        if (account == null) {
            return PendingResult.failure(CODE_NOT_LOGGED_IN);
        }
        Map<UserInfoFieldEnum, Object> profile = profiles.get(account);
        if (profile == null) {
            profile = new EnumMap<UserInfoFieldEnum, Object>(UserInfoFieldEnum.class);
            profiles.put(account, profile);
        }
        profile.putAll(fields);
        return PendingResult.success(null);
    }
}
