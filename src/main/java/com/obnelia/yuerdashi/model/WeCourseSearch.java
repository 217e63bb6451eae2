/*
 * Serializable holder for one saved course entry: a video id, theme, expert name and summary.
 */
package com.obnelia.yuerdashi.model;

import java.io.Serializable;

/**
 * 我的收藏页，我课收藏实体模型
 * 
 */
public class WeCourseSearch implements Serializable{
   
   private int videoId;
   private String theme;//名字主题
   private String expertsName;//专家
   private String summary;// 总结
   
   /**
    * For callers that fill fields through setters; the strings start null and videoId starts at 0.
    */
   public WeCourseSearch() {
	}
   /**
    * Sets all four fields at once; super() only runs Object's constructor.
    */
   public WeCourseSearch(int videoId, String theme, String expertsName,
		String summary) {
	super();
	this.videoId = videoId;
	this.theme = theme;
	this.expertsName = expertsName;
	this.summary = summary;
}
   
   public int getVideoId() {
	return videoId;
   }
   public void setVideoId(int videoId) {
	this.videoId = videoId;
    }
   public String getTheme() {
	return theme;
   }
    public void setTheme(String theme) {
	this.theme = theme;
   }
	public String getExpertsName() {
		return expertsName;
	}
	public void setExpertsName(String expertsName) {
		this.expertsName = expertsName;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	

}
