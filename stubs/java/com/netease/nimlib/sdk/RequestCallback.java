/* Stand-in for the IM SDK's request callback: how a service answers a request. Written from this app's calls. */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    /** The request succeeded with this result. */
    void onSuccess(T param);

    /** The service refused the request with this code. */
    void onFailed(int code);

    /** The request broke with this error. */
    void onException(Throwable exception);
}
