package com.obnelia.yuerdashi.model;

/**
 * One reply in the floor under a comment.
 */
public class CommentDetailSubClass {

    private int commentId;//回复id
    /**
     * A text value, unlike the int commentId, so it cannot be compared with an id as a number.
     */
    private String achildId;//被回复者
    private String username;//回复人昵称
    private String time;//回复时间
    private String content;//回复内容
    private int praise;//点赞数
    /**
     * There is no setter, so a like by the user cannot be recorded on this object.
     */
    private boolean praiseStatus;//当前用户是否已点赞

    public int getCommentId() {
        return commentId;
    }

    public String getAchildId() {
        return achildId;
    }

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public int getPraise() {
        return praise;
    }

    public boolean isPraiseStatus() {
        return praiseStatus;
    }
}
