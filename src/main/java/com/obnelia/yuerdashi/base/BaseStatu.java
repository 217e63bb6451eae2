package com.obnelia.yuerdashi.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A server reply: {"status": 1, "message": "...", "data": {...}}. Status 1 is success.
 * parseJson never throws: an empty or broken body gives status 0 with a message saying so, and
 * data stays null when the reply has no object under "data".
 */
public class BaseStatu implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String PARSE_ERROR = "数据解析失败";

    private int status;
    private String message = "";
    /** Kept out of Gson (AutoParseJsonUtils reads only status and message). */
    private transient JSONObject data;

    public static BaseStatu parseJson(String json) {
        BaseStatu statu = new BaseStatu();
        if (TextUtils.isEmpty(json)) {
            statu.message = PARSE_ERROR;
            return statu;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // optInt gives 0 for a missing or non-numeric status, so the reply counts as failed.
            statu.status = obj.optInt("status");
            // optString gives "" when there is no message.
            statu.message = obj.optString("message");
            // Null when "data" is missing or is not an object.
            statu.data = obj.optJSONObject("data");
        } catch (JSONException e) {
            statu.status = 0;
            statu.message = PARSE_ERROR;
            statu.data = null;
        }
        return statu;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
