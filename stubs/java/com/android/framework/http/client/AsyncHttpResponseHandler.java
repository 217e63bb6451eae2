/* Stand-in for the response handler of the app's HTTP client library. Written from this app's calls.
 * All methods run on the main thread. An answer first reaches onSuccess(int, byte[]) /
 * onFailure(int, byte[], Throwable); their bodies pass it on as text to onSuccess(int, String) /
 * onFailure(Throwable, String). Subclasses override whichever pair they need and may call super. */
package com.android.framework.http.client;

import java.nio.charset.Charset;

public class AsyncHttpResponseHandler {

    private String charset = "UTF-8";

    public AsyncHttpResponseHandler() {
    }

    /** A status below 300 with its body as text. */
    public void onSuccess(int statusCode, String content) {
    }

    /** No answer or an error status; content is the body, or the error's message when there is no body. */
    public void onFailure(Throwable error, String content) {
    }

    public void onSuccess(int statusCode, byte[] responseBody) {
        onSuccess(statusCode, toText(responseBody));
    }

    /** statusCode is 0 when no answer came; responseBody is then empty, never null. */
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        String content = toText(responseBody);
        if (content.length() == 0 && error != null) {
            content = error.getMessage() != null ? error.getMessage() : error.toString();
        }
        onFailure(error, content);
    }

    void setCharset(String charset) {
        if (charset != null) {
            this.charset = charset;
        }
    }

    String toText(byte[] body) {
        if (body == null) {
            return "";
        }
        Charset cs;
        try {
            cs = Charset.forName(charset);
        } catch (RuntimeException e) {
            cs = Charset.forName("UTF-8");
        }
        return new String(body, cs);
    }
}
