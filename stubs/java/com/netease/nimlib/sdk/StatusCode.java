/* Stand-in for the IM SDK's connection status. Written from this app's calls. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** Not logged in (at start and after logout). */
    UNLOGIN,
    /** Logged in. */
    LOGINED
}
