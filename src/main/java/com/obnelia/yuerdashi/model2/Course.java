/*
 * Holds one course of an organization together with the user's order of it, so one object can back
 * both a course page and an order row. Every field is private and has only a getter. There is no
 * setter or value-taking constructor, so other code can read a Course but not change it. A field
 * never set keeps its Java default of 0, 0.0, false or null.
 */
package com.obnelia.yuerdashi.model2;

import java.util.List;

/**
 * A course of an organization, and the user's order of it.
 */
public class Course {

    private int courseId;//课程id
    private String courseName;//课程名称
    private String courseIcon;//封面
    private String date;//上课日期
    private String address;//上课地址
    private String phone;//咨询电话
    private String num;//人数，已是可显示的文本
    private int joinNum;//已报名人数
    private int courseHour;//课时
    private double price;//原价
    /**
     * List and detail prices live in two fields: read discount for a list item and discountPrice
     * for the details. The one left unset reads 0.0, which does not mean a free price.
     */
    private double discount;//优惠价（列表）
    private double discountPrice;//优惠价（详情）
    private String intro;//简介
    private String remark;//备注
    private String rule;//退改规则
    private int status;//状态
    private List<String> timeList;//上课时间
    private int orderId;//订单id
    private int organizationId;//机构id
    private String organizationName;//机构名称
    private double payPrice;//实付

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public String getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getNum() {
        return num;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public int getCourseHour() {
        return courseHour;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public String getIntro() {
        return intro;
    }

    public String getRemark() {
        return remark;
    }

    public String getRule() {
        return rule;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the held list itself, not a copy, so a change to it changes this course.
     */
    public List<String> getTimeList() {
        return timeList;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public double getPayPrice() {
        return payPrice;
    }
}
