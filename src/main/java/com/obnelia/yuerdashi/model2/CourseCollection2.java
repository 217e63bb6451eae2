/*
 * Holds one course package as either the package list or the search returns it. It is read only
 * through getters, and is Serializable so it can be written out whole.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A course package in the list and the search.
 */
public class CourseCollection2 implements Serializable {

    private int packageId;//套餐id
    /**
     * The list fills packageName and imageUrl, while the search fills packageTitle and
     * packageIcon. Read the pair that matches the source, because the other pair reads null.
     */
    private String packageName;//名称
    private String packageTitle;//名称（搜索结果）
    private String imageUrl;//封面
    private String packageIcon;//封面（搜索结果）
    private String packageUrl;//套餐地址
    private double price;//价格
    private double currPrice;//现价
    private double origPrice;//原价
    private int watchNum;//观看人数

    public int getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageIcon() {
        return packageIcon;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public double getPrice() {
        return price;
    }

    public double getCurrPrice() {
        return currPrice;
    }

    public double getOrigPrice() {
        return origPrice;
    }

    public int getWatchNum() {
        return watchNum;
    }
}
