/*
 * Carries one search response as a list for each kind of result plus separate counts. The counts
 * are their own fields and are not computed from the list sizes, so a count can be larger than the
 * number of items in the matching list.
 */
package com.obnelia.yuerdashi.model2;

import java.util.List;

/**
 * The result of a search, one list and one count per kind.
 */
public class SearchList {

    private List<Expert> expertList;//专家
    private List<Video> videoList;//视频
    private List<Organization> organizationList;//机构
    private List<Topic> topicList;//话题
    /**
     * Courses arrive as Auditorium2 and packages as CourseCollection2, not as the plain course
     * types.
     */
    private List<Auditorium2> courseList;//课程
    private List<CourseCollection2> packageList;//套餐
    private int expertNum;//专家数
    private int organizationNum;//机构数
    private int courseNum;//课程数
    private int packageNum;//套餐数
    /**
     * weCourseNum has no matching list here, and videoList is the only list without its own count.
     */
    private int weCourseNum;//微课数
    private int topicNum;//话题数

    public List<Expert> getExpertList() {
        return expertList;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public List<Organization> getOrganizationList() {
        return organizationList;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public List<Auditorium2> getCourseList() {
        return courseList;
    }

    public List<CourseCollection2> getPackageList() {
        return packageList;
    }

    public int getExpertNum() {
        return expertNum;
    }

    public int getOrganizationNum() {
        return organizationNum;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public int getWeCourseNum() {
        return weCourseNum;
    }

    public int getTopicNum() {
        return topicNum;
    }
}
