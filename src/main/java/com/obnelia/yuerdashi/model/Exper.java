/*
 * Gives a collected expert's id, name, title, score and icon through getters only, with score a
 * float, so a shown rating keeps any fractional part it was given.
 */
package com.obnelia.yuerdashi.model;

/**
 * A collected expert.
 */
public class Exper {

    private int expertId;//专家id
    private String name;//姓名
    private String identity;//职称
    private float score;//评分
    private String icon;//头像

    public int getExpertId() {
        return expertId;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }

    public float getScore() {
        return score;
    }

    public String getIcon() {
        return icon;
    }
}
