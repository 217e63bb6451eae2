/* Stand-in for the IM SDK's one-method request callback: every answer arrives in onResult. Written from this app's calls. */
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    /** Code passed to onResult for a success. */
    static final int CODE_SUCCESS = 200;
    /** Code passed to onResult for an exception. */
    static final int CODE_EXCEPTION = -1;

    /** code is CODE_SUCCESS with a result, the failure code, or CODE_EXCEPTION with the error. */
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(CODE_SUCCESS, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(CODE_EXCEPTION, null, exception);
    }
}
