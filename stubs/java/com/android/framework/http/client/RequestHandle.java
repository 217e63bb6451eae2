/* Stand-in for the request handle of the app's HTTP client library. Written from this app's calls:
 * cancel(true) stops a request; a cancelled request calls none of its handler's methods. */
package com.android.framework.http.client;

import java.util.concurrent.Future;

public class RequestHandle {

    private volatile boolean cancelled;
    private volatile Future<?> future;

    RequestHandle() {
    }

    void setFuture(Future<?> future) {
        this.future = future;
        if (cancelled) {
            future.cancel(true);
        }
    }

    boolean isCancelledInternal() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(mayInterruptIfRunning);
        }
        return true;
    }
}
