/*
 * Holds one reply under a top-level comment, read through getters only. It repeats FirstComment's
 * fields but adds praiseStatus, the current user's praise flag, and holds no reply list, so
 * replies nest only one level deep.
 */
package com.obnelia.yuerdashi.model;

/**
 * A reply under a first-level comment.
 */
public class SecondComment {

    private int commentId;//回复id
    private String nickName;//昵称
    private String commentTime;//回复时间
    private String content;//内容
    private String thumbnails;//头像
    private int praiseCount;//点赞数
    private boolean praiseStatus;//当前用户是否已点赞

    public int getCommentId() {
        return commentId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public boolean isPraiseStatus() {
        return praiseStatus;
    }
}
