package com.obnelia.yuerdashi.model2;

/**
 * A message of the order chat; uid 0 is a system message.
 */
public class ChatMsgItemdData {

    /**
     * No setter or constructor writes these fields, so an instance holds 0 and null until filled
     * from outside the class.
     */
    private int msgId;//消息id
    private int uid;//发送人id
    private String name;//发送人
    private String header;//头像
    private String content;//内容
    private String time;//时间
    private String attach_image;//图片

    public int getMsgId() {
        return msgId;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getAttach_image() {
        return attach_image;
    }
}
