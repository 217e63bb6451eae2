/*
 * A burn-after-reading file attachment. toJson writes path, md5, url and size into a JSON object,
 * which CustomAttachParser.packData wraps with type SnapChat. The JSONObject constructor reads
 * those same keys back through load.
 */
package com.obnelia.yuerdashi.nim.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚消息
 */

public class SnapChatAttachment extends FileAttachment {


    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {
    }

    public SnapChatAttachment(JSONObject json) {
        super();
        load(json);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // The local path is written only for local storage (send false) and only if non-empty.
            // Receivers must download from url.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            // url and size are always written, even when empty or zero; md5 only when non-empty.
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
            // 发送时不传本地地址，接收者需自行下载后显示。
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }


    private void load(JSONObject json) {
        path = json.getString(KEY_PATH);
        md5 = json.getString(KEY_MD5);
        url = json.getString(KEY_URL);
        // A missing size becomes 0. The other fields take whatever getString gives.
        size = json.containsKey(KEY_SIZE) ? json.getLong(KEY_SIZE) : 0;
    }

}
