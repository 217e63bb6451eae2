/*
 * Holds one course from the user's forum orders with its expert, hospital and read flag, each read
 * only through a getter.
 */
package com.obnelia.yuerdashi.model2;

/**
 * A course of the user's forum orders.
 */
public class Forum {

    private int courseId;//课程id
    private String courseUrl;//课程地址
    private String courseIcon;//封面
    private String icon;//专家头像
    private String courseName;//课程名称
    private String expertName;//专家姓名
    private String hospital;//医院
    /**
     * This flag has no setter here and reads false when unset, so such a course shows as not read.
     */
    private boolean isRead;//是否已读

    public int getCourseId() {
        return courseId;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public String getIcon() {
        return icon;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getHospital() {
        return hospital;
    }

    public boolean isRead() {
        return isRead;
    }
}
