/*
 * Holds one article's fields: id, title, cover, summary, link, release time, read count and like
 * count. There are only getters, so nothing in the class assigns the fields. Counts stay 0 and
 * strings stay null until the fields are filled from outside.
 */
package com.obnelia.yuerdashi.master.entity;

/**
 * An article in the master details.
 */
public class ArticleList {

    private int articleId;//文章id
    private String articleTitle;//标题
    private String articleIcon;//封面
    private String articleDescription;//简介
    private String url;//文章地址
    private String releaseTime;//发布时间
    private int consultNum;//阅读数
    private int likeNum;//点赞数

    public int getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleIcon() {
        return articleIcon;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public String getUrl() {
        return url;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public int getConsultNum() {
        return consultNum;
    }

    public int getLikeNum() {
        return likeNum;
    }
}
