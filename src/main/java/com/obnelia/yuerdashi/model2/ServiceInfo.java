package com.obnelia.yuerdashi.model2;

/**
 * What the service order page shows before the order is made.
 */
public class ServiceInfo {

    private String serviceInfo;//服务内容
    /**
     * The price is a double, so format it for display. Binary fractions are inexact: 0.1 + 0.2 is
     * not exactly 0.3.
     */
    private double servicePrice;//价格
    private String serviceTime;//服务时间
    private String serviceAddress;//服务地点
    private int memberId;//成员id
    private String phone;//电话
    private String name;//成员姓名
    /**
     * Only 1 is documented, meaning the member's data is complete.
     */
    private int valid;//1 成员资料完整
    private String des;//说明
    /**
     * The member appears both as the flat memberId and name fields and as this nested object.
     */
    private Member memberInfo;//成员

    public String getServiceInfo() {
        return serviceInfo;
    }

    public double getServicePrice() {
        return servicePrice;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public int getValid() {
        return valid;
    }

    public String getDes() {
        return des;
    }

    public Member getMemberInfo() {
        return memberInfo;
    }
}
