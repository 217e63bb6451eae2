/*
 * One class serves both kinds: type and level describe a project, consultType and consultName
 * describe a service, and the other fields are shared. Every field has only a getter, and the
 * class is Serializable so it can be written out whole.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A talent test project or service.
 */
public class IGSProject implements Serializable {

    private int type;//项目类型
    private int level;//级别
    private int consultType;//服务类型
    private String name;//名称
    private String consultName;//服务名称
    private double price;//价格
    /**
     * price is a number but priceRange is text, so a range can be shown but cannot be compared
     * without parsing.
     */
    private String priceRange;//价格区间，已是可显示的文本
    private String cover;//封面
    private String desc;//简介
    private int joinNum;//参与人数

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getConsultType() {
        return consultType;
    }

    public String getName() {
        return name;
    }

    public String getConsultName() {
        return consultName;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public int getJoinNum() {
        return joinNum;
    }
}
