/*
 * Holds either a course or a course package. The course entries use courseId and the course
 * fields, while the package entries use packageId, packageName, imageUrl and packageState. Each
 * state is a plain int: 1 in courseState or packageState means bought, and 2 in studyStatus means
 * finished.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A course or a course package of the auditorium and the search.
 */
public class Auditorium2 implements Serializable {

    private int courseId;//课程id
    private String courseTitle;//标题
    private String courseIcon;//封面
    private String courseUrl;//课程地址
    private String expertName;//专家姓名
    private String position;//职称
    private String hospital;//医院
    /**
     * Three prices are kept apart: currPrice and origPrice let a page show a reduced price beside
     * the original, and nothing here ties price to either of them.
     */
    private double currPrice;//现价
    private double origPrice;//原价
    private double price;//价格
    /**
     * isFree is its own flag, and nothing here links it to any price being zero.
     */
    private boolean isFree;//是否免费
    private int watchNum;//观看人数
    private int buyNum;//购买人数
    private int courseState;//1 已购买
    private String courseStatus;//学习状态文字
    private int studyStatus;//2 已学完
    private String imageUrl;//套餐封面
    private int packageId;//套餐id
    private String packageName;//套餐名称
    private int packageState;//1 已购买

    public int getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getPosition() {
        return position;
    }

    public String getHospital() {
        return hospital;
    }

    public double getCurrPrice() {
        return currPrice;
    }

    public double getOrigPrice() {
        return origPrice;
    }

    public double getPrice() {
        return price;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public int getCourseState() {
        return courseState;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public int getStudyStatus() {
        return studyStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackageState() {
        return packageState;
    }
}
