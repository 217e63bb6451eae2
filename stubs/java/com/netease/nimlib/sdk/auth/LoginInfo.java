/* Stand-in for the IM SDK's login credentials. Written from this app's calls. */
package com.netease.nimlib.sdk.auth;

public class LoginInfo {

    private final String account;

    /**
     * Drops the token, which the IM SDK's LoginInfo keeps.
     */
    public LoginInfo(String account, String token) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
