package com.obnelia.yuerdashi.model;

/**
 * A tab of the mini-course page.
 */
public class WeCourseMenu {

    private int smallClassId;//分类id
    private String smallClassName;//分类名称

    public int getSmallClassId() {
        return smallClassId;
    }

    public String getSmallClassName() {
        return smallClassName;
    }
}
