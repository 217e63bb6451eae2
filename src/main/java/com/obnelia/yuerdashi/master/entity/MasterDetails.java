/*
 * Holds the details of one disease: its introduction and name plus three lists of experts,
 * articles and small classes. Each list is stored and returned as the same reference, and any
 * field never set is null.
 */
package com.obnelia.yuerdashi.master.entity;

import java.util.List;

public class MasterDetails {
    private String introduction;
    private String diseaseName;
    private List<ExpertsList> mExpertsLists;
    private List<ArticleList> mArticleList;
    private List<SmallClassList> mSmallClassList;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object.
     */
    public List<ExpertsList> getExpertsLists() {
        return mExpertsLists;
    }

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public void setExpertsLists(List<ExpertsList> expertsLists) {
        mExpertsLists = expertsLists;
    }

    public List<ArticleList> getArticleList() {
        return mArticleList;
    }

    public void setArticleList(List<ArticleList> articleList) {
        mArticleList = articleList;
    }

    public List<SmallClassList> getSmallClassList() {
        return mSmallClassList;
    }

    public void setSmallClassList(List<SmallClassList> smallClassList) {
        mSmallClassList = smallClassList;
    }
}
