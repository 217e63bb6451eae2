/*
 * Holds one comment on a course: who wrote it, on which course, and how many are still unread.
 */
package com.obnelia.yuerdashi.model2;

/**
 * A comment message of the user.
 */
public class MdComment {

    private String toNickname;//评论人昵称
    private String content;//内容
    private String time;//时间
    private String iconUrl;//图标
    private String title;//课程标题
    private int unreadNum;//未读数
    private int comUserId;//评论人id
    private int courseId;//课程id

    public String getToNickname() {
        return toNickname;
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

    public String getTitle() {
        return title;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * This is the only setter, so the unread count is the one field other code can change after
     * the object is built, for example to 0 once the comments are seen.
     */
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getComUserId() {
        return comUserId;
    }

    public int getCourseId() {
        return courseId;
    }
}
