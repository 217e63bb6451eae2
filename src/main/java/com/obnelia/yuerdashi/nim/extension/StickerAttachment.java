/*
 * Implements the NIM MsgAttachment for a sticker message. It holds the catalog and the sticker
 * name, neither of which can change after construction, and writes them into the app's common
 * {type, data} envelope.
 */
package com.obnelia.yuerdashi.nim.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 贴图消息：贴图所在的分类和贴图名。发出的数据形如
 * {"type":3,"data":{"catalog":分类,"chartlet":贴图名}}，与其他自定义消息同一格式。
 */
public class StickerAttachment implements MsgAttachment {

    /**
     * These are the same type and data keys that CustomAttachParser uses for its envelope.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";
    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_CHARTLET = "chartlet";

    private final String catalog;
    private final String chartlet;

    public StickerAttachment(String catalog, String chartlet) {
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    /**
     * Builds the envelope inline instead of calling packData. The send flag is ignored, so the
     * sent JSON and the stored JSON are the same: catalog "a" with chartlet "b" gives
     * {"type":<Sticker code>,"data":{"catalog":"a","chartlet":"b"}}.
     */
    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        data.put(KEY_CATALOG, catalog);
        data.put(KEY_CHARTLET, chartlet);
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, CustomAttachmentType.Sticker);
        object.put(KEY_DATA, data);
        return object.toJSONString();
    }
}
