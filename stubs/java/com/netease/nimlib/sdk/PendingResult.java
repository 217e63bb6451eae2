/* Stand-in for the IM SDK's answer to a request: the callback set on it is called on the main looper. Written from this app's calls. */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    private final boolean success;
    private final T value;
    private final int code;

    private PendingResult(boolean success, T value, int code) {
        this.success = success;
        this.value = value;
        this.code = code;
    }

    static <T> PendingResult<T> success(T value) {
        return new PendingResult<T>(true, value, RequestCallbackWrapper.CODE_SUCCESS);
    }

    static <T> PendingResult<T> failure(int code) {
        return new PendingResult<T>(false, null, code);
    }

    /** Posts the answer to the callback on the main looper; a null callback hears nothing. */
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
