/* Stand-in for the IM SDK's file attachment: a local path, its md5, the download url and the size. Written from this app's calls. */
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {

    protected String path;
    protected String md5;
    protected String url;
    protected long size;

    public FileAttachment() {
    }

    /** The local path is left out of the form that is sent. */
    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            if (!send && path != null) {
                json.put("path", path);
            }
            if (md5 != null) {
                json.put("md5", md5);
            }
            if (url != null) {
                json.put("url", url);
            }
            json.put("size", size);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
