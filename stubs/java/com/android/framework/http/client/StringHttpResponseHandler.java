/* Stand-in for the text response handler of the app's HTTP client library. Written from this app's
 * calls: callers override onSuccess(int, String) and onFailure(Throwable, String), which the base
 * class already delivers. */
package com.android.framework.http.client;

public class StringHttpResponseHandler extends AsyncHttpResponseHandler {

    public StringHttpResponseHandler() {
    }
}
