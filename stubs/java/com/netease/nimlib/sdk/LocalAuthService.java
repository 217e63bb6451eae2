/* Stand-in for the IM SDK's login service: a login succeeds locally and records the account. Written from this app's calls. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

class LocalAuthService implements AuthService {

    private String account;
    private int failure;

    @Override
    public synchronized PendingResult<LoginInfo> login(LoginInfo info) {
        if (failure != 0) {
            account = null;
            return PendingResult.failure(failure);
        }
        account = info.getAccount();
        return PendingResult.success(info);
    }

    @Override
    public synchronized void logout() {
        account = null;
    }

    synchronized String getAccount() {
        return account;
    }

    synchronized void setFailure(int code) {
        failure = code;
    }
}
