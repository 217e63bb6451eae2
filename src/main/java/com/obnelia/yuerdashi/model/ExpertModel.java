/*
 * Carries one expert for the booking pages, readable only through getters. Some facts sit in two
 * fields under different names, such as the avatar in expertIcon and imageUrl and the bookable
 * time in timeCoord and time, and each getter returns only its own field, so a page that reads one
 * field of a pair gets nothing from the other.
 */
package com.obnelia.yuerdashi.model;

import java.util.List;

/**
 * An expert of the booking pages. The two lists spell the id getExpertsID and getExpertsId; both read
 * the one expertsId.
 */
public class ExpertModel {

    private int expertsId;//专家id
    private String expertName;//姓名
    private String expertIcon;//头像
    private String imageUrl;//头像（医生列表）
    private String jobTitle;//职称
    private String hospital;//医院
    private String goodAt;//擅长
    private String address;//地址
    private float score;//评分
    private String km;//距离（公里）
    /**
     * serviceNum is held apart from the serviceLocation list, and nothing here keeps it equal to
     * that list's size.
     */
    private int serviceNum;//服务地点数
    private String timeCoord;//可约时间
    private String time;//可约时间（医生列表）
    private String expertInfo;//简介（html）
    /**
     * Collection status is an int, not a boolean; 1 means collected.
     */
    private int isCollection;//1 已收藏
    private List<ServiceLocation> serviceLocation;//服务地点
    private int expertWorksNum;//作品数
    private int userEvaluateNum;//评价数
    private String expertH5Url;//专家名片页

    /**
     * This getter and getExpertsId below return the same expertsId field, so renaming or removing
     * either one breaks only the callers that use that spelling.
     */
    public int getExpertsID() {
        return expertsId;
    }

    public int getExpertsId() {
        return expertsId;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getExpertIcon() {
        return expertIcon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getHospital() {
        return hospital;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getAddress() {
        return address;
    }

    public float getScore() {
        return score;
    }

    public String getKm() {
        return km;
    }

    public int getServiceNum() {
        return serviceNum;
    }

    public String getTimeCoord() {
        return timeCoord;
    }

    public String getTime() {
        return time;
    }

    public String getExpertInfo() {
        return expertInfo;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public List<ServiceLocation> getServiceLocation() {
        return serviceLocation;
    }

    public int getExpertWorksNum() {
        return expertWorksNum;
    }

    public int getUserEvaluateNum() {
        return userEvaluateNum;
    }

    public String getExpertH5Url() {
        return expertH5Url;
    }
}
