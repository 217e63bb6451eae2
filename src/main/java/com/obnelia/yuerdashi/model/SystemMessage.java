/*
 * Holds a system message whose read flag is the only field a method can change after it is built,
 * so a page can mark it read in place.
 */
package com.obnelia.yuerdashi.model;

/**
 * A system message of the user.
 */
public class SystemMessage {

    private int messageId;//消息id
    private String messageTitle;//标题
    private String time;//时间
    private boolean isReaded;//是否已读

    public int getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getTime() {
        return time;
    }

    public boolean isReaded() {
        return isReaded;
    }

    /**
     * The setter is named setIsReaded while the getter is isReaded, and both work on the one
     * isReaded field.
     */
    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }
}
