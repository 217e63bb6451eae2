/*
 * Carries one order for an organization's course as a details page reads it: the course with its
 * date and place, the price and the amounts taken off it, who signed up and the refund rule.
 * status and payType are plain int codes. Every field has only a getter, so nothing outside
 * changes an order once it is built.
 */
package com.obnelia.yuerdashi.model2;

/**
 * An order for an organization's course. status 1..6; payType 0 WeChat, 1 Alipay, 2 CMB.
 */
public class CourseOrder {

    private int status;//状态
    private int payType;//支付方式
    private int organizationId;//机构id
    private String organizationName;//机构名称
    private int courseId;//课程id
    private String courseIcon;//封面
    private String courseName;//课程名称
    private String date;//上课日期
    private double price;//价格
    /**
     * couponValue and cardMoney are kept apart from price, and the class does no sum of them. A
     * missing one reads 0.0.
     */
    private double couponValue;//优惠金额
    private double cardMoney;//预约卡金额
    /**
     * Reads false when unset, the same as an organization marked unusable.
     */
    private boolean isEnable;//机构是否可用
    private String orderNo;//订单号
    private String userName;//报名人
    private String phone;//电话
    private String address;//上课地址
    private String payDate;//下单时间
    private String rule;//退改规则

    public int getStatus() {
        return status;
    }

    public int getPayType() {
        return payType;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDate() {
        return date;
    }

    public double getPrice() {
        return price;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public double getCardMoney() {
        return cardMoney;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getRule() {
        return rule;
    }
}
