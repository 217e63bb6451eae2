/*
 * Holds one top-level comment with its replies as a list of SecondComment, giving two levels of
 * nesting.
 */
package com.obnelia.yuerdashi.model;

import java.util.List;

/**
 * A first-level comment with its replies.
 */
public class FirstComment {

    private int commentId;//评论id
    private String nickName;//昵称
    private String commentTime;//评论时间
    private String content;//评论内容
    private String thumbnails;//头像
    private int praiseCount;//点赞数
    /**
     * The reply list is returned as the field itself, with no empty default, so a comment that was
     * given no replies returns null and a caller must check before iterating.
     */
    private List<SecondComment> subComment;//回复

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

    public List<SecondComment> getSubComment() {
        return subComment;
    }
}
