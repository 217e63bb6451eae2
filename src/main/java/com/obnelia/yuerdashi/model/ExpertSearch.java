/*
 * Describes one expert found by search, with six fields read through getters only. It implements
 * Serializable, so Java serialization accepts it, and its fields are only int or String, which
 * serialize with no extra code.
 */
package com.obnelia.yuerdashi.model;

import java.io.Serializable;

/**
 * An expert found by the search.
 */
public class ExpertSearch implements Serializable {

    private int expertId;//专家id
    private String expertName;//姓名
    private String positionName;//科室
    private String jobTitle;//职称
    private String hospitalName;//医院
    private String introduction;//简介

    public int getExpertId() {
        return expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getIntroduction() {
        return introduction;
    }
}
