/*
 * Holds one small class's fields: id, title, cover, expert name, job title, release time, play
 * count and like count. There are only getters, so nothing in the class assigns the fields. Counts
 * stay 0 and strings stay null until the fields are filled from outside.
 */
package com.obnelia.yuerdashi.master.entity;

/**
 * A small class in the master details.
 */
public class SmallClassList {

    private int smallClassId;//小课id
    private String smallClassTitle;//标题
    private String smallClassIcon;//封面
    private String expertName;//专家姓名
    private String jobTitle;//职称
    private String releaseTime;//发布时间
    private int consultNum;//播放数
    private int likeNum;//点赞数

    public int getSmallClassId() {
        return smallClassId;
    }

    public String getSmallClassTitle() {
        return smallClassTitle;
    }

    public String getSmallClassIcon() {
        return smallClassIcon;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public int getConsultNum() {
        return consultNum;
    }

    public int getLikeNum() {
        return likeNum;
    }
}
