/*
 * Serializable holder for everything a detection order collects. It covers the child's name,
 * gender, birthday, birth time, blood type, twins and health answers, plus the parents' and
 * grandparents' region and city. It also keeps growth, marital and education details, and the
 * order id, type, level, baby id and waiting time. It has no constructor and no logic: each field
 * is set and read on its own, so nothing ties related fields together. Every int starts at 0
 * except babyId, which starts at -1.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

public class Detection implements Serializable {

    /**
     * The detection type is free text, while detectionIGSType is a separate int; the two are
     * stored independently and nothing keeps them consistent.
     */
    private String detectionType;
    private String detectionName;
    private String detectionGender;
    private String detectionBirthday;
    private String detectionBirthdayTime;
    private String detectionBloodType;//血型
    /**
     * Like the mainland, disease and childbirth fields, this yes/no answer is a String, so its
     * accepted values are whatever the caller writes; nothing here checks them.
     */
    private String detectionTwins;//是否是双胞胎
    /**
     * 是否大陆人
     */
    private String detectionIsMainland;
    /**
     * 是否患有血液疾病
     */
    private String detectionIsDisease;
    private int IGSOrderId;
    private int detectionIGSType;
    private int level;//阶梯的等级
    /**
     * This is the only field with an initializer, so a holder whose setBabyId was never called
     * reports -1, unlike the ints that start at 0.
     */
    private int babyId =-1;//默认是-1
    /**
     * 是否有生产问题
     */
    private String detectionChildbirthProblem;
    private String detectionOther;

    private String reproductive;//生殖方式
    /**
     * Stored as a plain int; this class fixes no unit for it.
     */
    private int intervalTime;//等待时间

    /**
     * This is the parents' city id, and cityName holds the matching name. The two setters are
     * independent, so a caller changing one must change the other.
     */
    private int cityId;

    //---祖父母信息---
    private String fatherIsMainland;//祖父是否大陆户籍
    /**
     * The grandfather's city id pairs with fatherCityName, and motherCityId pairs with
     * motherCityName, in the same loose way as cityId and cityName.
     */
    private int fatherCityId;//祖父所选择的城市id
    private String motherIsMainland;//祖母是否大陆户籍
    private int motherCityId;//祖母所选择的城市id

    private String growth;//成长特征
    private String maritalStatus;//婚姻状态
    private String education;//学历
    private String fatherCityName;//爷爷城市
    private String motherCityName;//奶奶城市
    private String cityName;//父母城市

    /**
     * The parents' city name, set independently of cityId.
     */
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getIGSOrderId() {
        return IGSOrderId;
    }

    public void setIGSOrderId(int IGSOrderId) {
        this.IGSOrderId = IGSOrderId;
    }

    public String getDetectionType() {
        return detectionType;
    }

    public void setDetectionType(String detectionType) {
        this.detectionType = detectionType;
    }

    public String getDetectionName() {
        return detectionName;
    }

    public void setDetectionName(String detectionName) {
        this.detectionName = detectionName;
    }

    public String getDetectionGender() {
        return detectionGender;
    }

    public void setDetectionGender(String detectionGender) {
        this.detectionGender = detectionGender;
    }

    public String getDetectionBirthday() {
        return detectionBirthday;
    }

    public void setDetectionBirthday(String detectionBirthday) {
        this.detectionBirthday = detectionBirthday;
    }

    public String getDetectionBirthdayTime() {
        return detectionBirthdayTime;
    }

    public void setDetectionBirthdayTime(String detectionBirthdayTime) {
        this.detectionBirthdayTime = detectionBirthdayTime;
    }

    public String getDetectionBloodType() {
        return detectionBloodType;
    }

    public void setDetectionBloodType(String detectionBloodType) {
        this.detectionBloodType = detectionBloodType;
    }

    public String getDetectionTwins() {
        return detectionTwins;
    }

    public void setDetectionTwins(String detectionTwins) {
        this.detectionTwins = detectionTwins;
    }

    public String getDetectionIsMainland() {
        return detectionIsMainland;
    }

    public void setDetectionIsMainland(String detectionIsMainland) {
        this.detectionIsMainland = detectionIsMainland;
    }

    public String getDetectionIsDisease() {
        return detectionIsDisease;
    }

    public void setDetectionIsDisease(String detectionIsDisease) {
        this.detectionIsDisease = detectionIsDisease;
    }

    /**
     * This setter sits apart from its getter further down; both write and read the same
     * detectionIGSType field.
     */
    public void setDetectionIGSType(int detectionIGSType) {
        this.detectionIGSType = detectionIGSType;
    }

    public String getDetectionChildbirthProblem() {
        return detectionChildbirthProblem;
    }

    public void setDetectionChildbirthProblem(String detectionChildbirthProblem) {
        this.detectionChildbirthProblem = detectionChildbirthProblem;
    }

    public String getDetectionOther() {
        return detectionOther;
    }

    public void setDetectionOther(String detectionOther) {
        this.detectionOther = detectionOther;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBabyId() {
        return babyId;
    }

    /**
     * Accepts any int, including -1, the value the field starts with.
     */
    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public int getDetectionIGSType() {
        return detectionIGSType;
    }

    public String getReproductive() {
        return reproductive;
    }

    public void setReproductive(String reproductive) {
        this.reproductive = reproductive;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getFatherIsMainland() {
        return fatherIsMainland;
    }

    public void setFatherIsMainland(String fatherIsMainland) {
        this.fatherIsMainland = fatherIsMainland;
    }

    public int getFatherCityId() {
        return fatherCityId;
    }

    public void setFatherCityId(int fatherCityId) {
        this.fatherCityId = fatherCityId;
    }

    public String getMotherIsMainland() {
        return motherIsMainland;
    }

    public void setMotherIsMainland(String motherIsMainland) {
        this.motherIsMainland = motherIsMainland;
    }

    public int getMotherCityId() {
        return motherCityId;
    }

    public void setMotherCityId(int motherCityId) {
        this.motherCityId = motherCityId;
    }

    public String getGrowth() {
        return growth;
    }

    public void setGrowth(String growth) {
        this.growth = growth;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * The grandfather's city name is kept apart from fatherCityId; nothing here looks one up from
     * the other.
     */
    public String getFatherCityName() {
        return fatherCityName;
    }

    public void setFatherCityName(String fatherCityName) {
        this.fatherCityName = fatherCityName;
    }

    /**
     * The grandmother's city name, set independently of motherCityId.
     */
    public String getMotherCityName() {
        return motherCityName;
    }

    public void setMotherCityName(String motherCityName) {
        this.motherCityName = motherCityName;
    }
}
