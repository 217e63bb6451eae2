/*
 * One user's evaluation of an expert: the user's name and icon, a star level, the time and text,
 * an optional reply, and impression tags. It implements Serializable.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;
import java.util.List;

/**
 * A user's evaluation of an expert.
 */
public class UserEvaluate implements Serializable {

    private String userName;//昵称
    private String userIcon;//头像
    /**
     * The star level is a float, so fractional ratings such as 4.5 can be held.
     */
    private float userStarLevel;//星级
    private String evaluateTime;//时间
    private String evaluateInfo;//内容
    private boolean isReply;//是否有回复
    private String replyInfo;//回复
    /**
     * Tags are plain names here, unlike Tag, which also carries an id.
     */
    private List<String> tags;//印象标签

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public float getUserStarLevel() {
        return userStarLevel;
    }

    public String getEvaluateTime() {
        return evaluateTime;
    }

    public String getEvaluateInfo() {
        return evaluateInfo;
    }

    public boolean isReply() {
        return isReply;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public List<String> getTags() {
        return tags;
    }
}
