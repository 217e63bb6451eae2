/*
 * Serializable holder for one lecture video: image address, theme, expert, source, a time string
 * and two ints, the video id and a collection id.
 */
package com.obnelia.yuerdashi.model;

import java.io.Serializable;

/**
 * 视频类(名师讲堂和大家讲堂)
 */
public class VideoInfo implements Serializable{
  
    private String imgURL;// 图片地址
    private String theme;//名字主题
    private String expert;//专家
    private String comefrom;//来自于谁
    /**
     * Free-text time, stored as a string and never parsed here.
     */
    private String time;
    private int videoId;
    
    
    
	/**
	 * The collectionId field these accessors use is declared just below them; Java allows that for
	 * instance fields, and it is 0 until set.
	 */
	public int getCollectionId() {
		return collectionId;
	}
	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}
	private int collectionId;
	
    public int getVideoId() {
		return videoId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public String getImgURL() {
        return imgURL;
    }
    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
    public String getTheme() {
        return theme;
    }
    public void setTheme(String theme) {
        this.theme = theme;
    }
    public String getExpert() {
        return expert;
    }
    public void setExpert(String expert) {
        this.expert = expert;
    }
    public String getComefrom() {
        return comefrom;
    }
    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }

}
