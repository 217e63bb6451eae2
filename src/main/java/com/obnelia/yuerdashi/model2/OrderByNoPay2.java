/*
 * Holds what the submit page shows before an order exists: the expert, the service with its time
 * and place, the guarantee and notes, and the child it is for. It has only getters and no setter,
 * so a new choice of child cannot be written into this object.
 */
package com.obnelia.yuerdashi.model2;

/**
 * What the order submit page shows before the order is made.
 */
public class OrderByNoPay2 {

    private int babyId;//宝宝id，0为未选
    private String icon;//专家头像
    private String expertName;//专家姓名
    private String position;//职称
    private String hospital;//医院
    private String serviceInfo;//服务类型
    private String activityTag;//活动
    private String diagnoseTime;//预约时间
    private String serviceAddress;//服务地点
    private String guarantee;//服务保障
    /**
     * This is HTML, so it must be shown as rendered markup, not as plain text.
     */
    private String mattersInfo;//订单须知（html）
    private String babyName;//宝宝姓名
    private String birthday;//生日 yyyy-MM-dd
    /**
     * This is text, unlike the double prices of the pay pages, so it is shown as given.
     */
    private String servicePrice;//价格

    public int getBabyId() {
        return babyId;
    }

    public String getIcon() {
        return icon;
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

    public String getServiceInfo() {
        return serviceInfo;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public String getDiagnoseTime() {
        return diagnoseTime;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public String getMattersInfo() {
        return mattersInfo;
    }

    public String getBabyName() {
        return babyName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getServicePrice() {
        return servicePrice;
    }
}
