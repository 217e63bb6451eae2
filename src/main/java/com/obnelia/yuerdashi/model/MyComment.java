/*
 * Serializable holder for one entry in the user's own comments and replies: a comment id, the
 * video's picture link and title, the other party's nickname, a status code, time, content and a
 * read flag. It has no constructor and no logic, so every field stays null, 0 or false until its
 * setter is called.
 */
package com.obnelia.yuerdashi.model;

import java.io.Serializable;

/**
 * 我得评论（我的评论和回复）
 */
public class MyComment implements Serializable{

    /*问题ID*/
    private int commentsId;
    /*视频图片链接*/
    private String videoPicturesURL;
    /*视频标题*/
    private String title;
    /*评论人的名称*/
    private String toNickname;

    /*评论状态*/
    private int commentStatus;

    /*评论时间*/
    private String time;
    /*评论内容*/
    private String content;

    /*是否已读*/
    private boolean isReaded;

    public int getCommentsId() {
        return commentsId;
    }

    public void setCommentsId(int commentsId) {
        this.commentsId = commentsId;
    }

    public String getVideoPicturesURL() {
        return videoPicturesURL;
    }

    public void setVideoPicturesURL(String videoPicturesURL) {
        this.videoPicturesURL = videoPicturesURL;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    /**
     * Stores any int as given; the class defines no named status values and checks no range.
     */
    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public String getTime() {
        return time;
    }

    /**
     * The time is kept as the String it is given; nothing here parses it or checks its format.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }
}
