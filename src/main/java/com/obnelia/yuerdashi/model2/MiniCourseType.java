/*
 * Holds one course category for display, using either a local image resource id or a network icon
 * string, with isLoadLocal telling which applies.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * 微课堂分类
 */

public class MiniCourseType implements Serializable{

    // 分类ID
    private int smallClassId = -1;
    // 分类名称
    private String smallClassName;
    // 网络分类图片
    private String smallClassIcon;

    // 是否是本地加载的分类
    private boolean isLoadLocal = true;
    // 本机分类图片
    private int resId;

    /**
     * Only resId and the name are set here. smallClassId stays -1 and isLoadLocal stays true, so a
     * constructed category counts as local until setIsLoadLocal(false) and setSmallClassId are
     * called.
     */
    public MiniCourseType(int resId, String smallClassName){
        this.resId = resId;
        this.smallClassName = smallClassName;
    }

    public int getSmallClassId() {
        return smallClassId;
    }

    public void setSmallClassId(int smallClassId) {
        this.smallClassId = smallClassId;
    }

    public String getSmallClassName() {
        return smallClassName;
    }

    public void setSmallClassName(String smallClassName) {
        this.smallClassName = smallClassName;
    }

    public String getSmallClassIcon() {
        return smallClassIcon;
    }

    public void setSmallClassIcon(String smallClassIcon) {
        this.smallClassIcon = smallClassIcon;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isLoadLocal() {
        return isLoadLocal;
    }

    public void setIsLoadLocal(boolean isLoadLocal) {
        this.isLoadLocal = isLoadLocal;
    }
}
