package com.obnelia.yuerdashi.model;

/**
 * An expert in the mini-course expert list.
 */
public class CourseExper {

    private int expertId;//专家id
    private String name;//姓名
    private String icon;//头像
    /**
     * worksNum and playNum are counts as received and are never changed here.
     */
    private int worksNum;//作品数
    private int playNum;//播放次数
    /**
     * Free text.
     */
    private String advantage;//擅长

    public int getExpertId() {
        return expertId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getWorksNum() {
        return worksNum;
    }

    public int getPlayNum() {
        return playNum;
    }

    public String getAdvantage() {
        return advantage;
    }
}
