/*
 * Describes one expert article with a title, cover, link and two counts, read through getters
 * only. It is Serializable, and its fields are only int or String, so Java serialization needs no
 * extra code for it.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

/**
 * An article of an expert.
 */
public class Article implements Serializable {

    private int articleId;//文章id
    private String articleTitle;//标题
    private String articleIcon;//封面
    private String url;//文章地址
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

    public String getUrl() {
        return url;
    }

    public int getConsultNum() {
        return consultNum;
    }

    public int getLikeNum() {
        return likeNum;
    }
}
