package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A user's comment on a talent-test expert or project.
 */
public class Comment implements Serializable {

    /**
     * Serializable, so every field added must be serializable too, or writing the object throws.
     */
    private String username;//昵称
    private float commentScore;//评分
    private String content;//内容
    private String tag;//标签
    private String commentTime;//评论时间
    private String avatar;//头像

    public String getUsername() {
        return username;
    }

    public float getCommentScore() {
        return commentScore;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getAvatar() {
        return avatar;
    }
}
