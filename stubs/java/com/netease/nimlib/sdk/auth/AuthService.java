/* Stand-in for the IM SDK's login service. Written from this app's calls. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.PendingResult;

public interface AuthService {

    /** Logs in; the answer carries the same LoginInfo. */
    PendingResult<LoginInfo> login(LoginInfo info);

    void logout();
}
