/*
 * Wraps one API reply. fromApi keeps the raw text and copies status, message, data and an optional
 * data.list out of it, and the JSON getters re-parse the stored strings on demand. Parse errors
 * are printed and swallowed, so callers get partly filled objects or null rather than exceptions.
 */
package com.obnelia.yuerdashi.model2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所请求接口的基础字段
 */
public class MdResponse extends MdBase{

    /**
     * 具体数据
     */
    private String data;

    private int status;

    private String message;

    private String dataList;

    String jsonStr;

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public MdResponse(){
    }

    public static MdResponse fromApi(String content){

        MdResponse baseStatu = new MdResponse();
        baseStatu.setJsonStr(content);
        // Null or empty content skips parsing. Status stays 0 and message, data and dataList stay
        // null, while jsonStr keeps the input.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jobj = new JSONObject(content);
                // The opt methods do not throw on a missing key: status falls back to 0, and
                // message and data fall back to an empty string.
                baseStatu.setStatus(jobj.optInt("status"));
                baseStatu.setMessage(jobj.optString("message"));
                baseStatu.setData(jobj.optString("data"));
                // data is kept as text above. Only when data is an object holding list is that
                // entry copied; otherwise dataList stays null.
                JSONObject dataobject = jobj.optJSONObject("data");
                if(dataobject != null && dataobject.has("list")){
                    baseStatu.setDataList(dataobject.optString("list"));
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so on malformed text every field
                // except jsonStr keeps its default.
                e.printStackTrace();
            }
        }
        return baseStatu;
    }

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String datalist) {
        this.dataList = datalist;
    }

    /**
     * Builds a new JSONObject on each call, so edits to the returned object never reach jsonStr.
     */
    public JSONObject getModelJson(){
        JSONObject returnObj = null;
        if(jsonStr != null){
            try {
                returnObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnObj;
    }
    public JSONObject getDataJson(){
        JSONObject returnObj = null;
        // Returns null when data is not JSON object text, such as an array or a plain value.
        if(data != null){
            try {
                returnObj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnObj;
    }
}
