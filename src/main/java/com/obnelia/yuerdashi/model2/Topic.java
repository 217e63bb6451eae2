/*
 * A topic found by the search, with its image and the expert's name, photo, department and
 * position. It implements Serializable, and every field is a String or an int.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * A topic found by the search.
 */
public class Topic implements Serializable {

    private int topicId;//话题id
    private String title;//标题
    private String image;//图片
    private String expertImage;//专家头像
    private String expertName;//专家姓名
    private String department;//科室
    private String position;//职称

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getExpertImage() {
        return expertImage;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }
}
