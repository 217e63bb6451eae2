/*
 * Holds one message that is read-only except for its read flag, and is Serializable so it can be
 * written out whole.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A system or order message.
 */
public class Message implements Serializable {

    private String msgId;//消息id
    private String title;//标题
    private String content;//内容
    private String time;//时间
    private String iconUrl;//图标
    private boolean read;//是否已读

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * This is the only setter. Note that msgId here is a String, while the chat message keeps an
     * int id.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
