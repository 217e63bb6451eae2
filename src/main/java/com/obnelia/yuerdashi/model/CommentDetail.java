package com.obnelia.yuerdashi.model;

import java.util.List;

/**
 * A comment with its replies. The comment detail page reads username, time, praise and achildList;
 * the new comment list reads avatar, commentTime, likeNum, like and commentList.
 */
public class CommentDetail {

    private int commentId;//评论id
    private int videoId;//所属视频id
    private String username;//评论人昵称
    private String time;//评论时间
    private String content;//评论内容
    /**
     * userIconURL, time, praise and praiseStatus serve the detail page; avatar, commentTime,
     * likeNum and like are their twins for the new list, and nothing here keeps the pairs equal.
     */
    private String userIconURL;//评论人头像
    private int praise;//点赞数
    private boolean praiseStatus;//当前用户是否已点赞
    private List<CommentDetailSubClass> achildList;//楼层回复
    private String avatar;//评论人头像
    private String commentTime;//评论时间
    /**
     * Only the new-list fields have setters. setLike never touches likeNum, so a like toggle has
     * to update both.
     */
    private int likeNum;//点赞数
    private boolean like;//当前用户是否已点赞
    /**
     * May be null, as may achildList.
     */
    private List<CommentItem> commentList;//回复列表

    public int getCommentId() {
        return commentId;
    }

    public int getVideoId() {
        return videoId;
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

    public String getUserIconURL() {
        return userIconURL;
    }

    public int getPraise() {
        return praise;
    }

    public boolean isPraiseStatus() {
        return praiseStatus;
    }

    public List<CommentDetailSubClass> getAchildList() {
        return achildList;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public List<CommentItem> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentItem> commentList) {
        this.commentList = commentList;
    }
}
