package com.obnelia.yuerdashi.model;

/**
 * A mini-course video in the new or popular list.
 */
public class Course {

    private String title;//标题
    private String publicTime;//发布时间
    /**
     * One cover address as a single string.
     */
    private String images;//封面地址
    /**
     * playNum and praise are counts as received; nothing here keeps them up to date.
     */
    private int playNum;//播放次数
    private int praise;//点赞数
    private int videoId;//视频id

    public String getTitle() {
        return title;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public String getImages() {
        return images;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getPraise() {
        return praise;
    }

    public int getVideoId() {
        return videoId;
    }
}
