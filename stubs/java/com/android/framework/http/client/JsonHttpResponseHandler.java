/* Stand-in for the JSON response handler of the app's HTTP client library. Written from this app's
 * calls: the body is parsed into a JSONObject; a body that is not a JSON object counts as a failure.
 * The JSONObject given to onFailure is the parsed error body, or an empty object, never null. */
package com.android.framework.http.client;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public JsonHttpResponseHandler() {
    }

    public void onSuccess(int statusCode, JSONObject response) {
    }

    public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
    }

    @Override
    public void onSuccess(int statusCode, byte[] responseBody) {
        JSONObject json;
        try {
            json = new JSONObject(toText(responseBody));
        } catch (JSONException e) {
            onFailure(statusCode, e, new JSONObject());
            return;
        }
        onSuccess(statusCode, json);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        JSONObject json;
        try {
            json = new JSONObject(toText(responseBody));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        onFailure(statusCode, error, json);
    }
}
