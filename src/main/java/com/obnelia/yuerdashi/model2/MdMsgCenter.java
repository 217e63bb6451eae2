package com.obnelia.yuerdashi.model2;

/**
 * A row of the message center; messageType 1 is the chat row, filled from the IM service.
 */
public class MdMsgCenter {

    private String title;//标题
    private String message;//最新消息
    private String time;//时间
    private String iconUrl;//图标
    private int unReadCount;//未读数
    /**
     * 1 marks the chat row. message, time and unReadCount have setters so that row can be
     * refreshed in place from the IM service.
     */
    private int messageType;//消息类型

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getMessageType() {
        return messageType;
    }
}
