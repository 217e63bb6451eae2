package com.obnelia.yuerdashi.nim.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 自定义消息的数据格式：{"type":类型,"data":{...}}，类型见 CustomAttachmentType。
 */
public class CustomAttachParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * Wraps one attachment's own fields with its type code; a null data is written as no "data".
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        // type is always written, so a reader can pick the attachment kind before looking for
        // data.
        object.put(KEY_TYPE, type);
        // data is optional, and readers must accept the key being absent.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
