/*
 * Serializable data holder for one video item, with expert details, title, publish time, counts
 * and image addresses, and one plain getter and setter per field. There is no constructor, so
 * unset ints read 0 and unset strings read null. The count fields playNum, praiseNum, praise,
 * readingCount and praiseCount, and the image fields image, images and thumbnails, are all stored
 * independently. No setter updates any other field, so a reader sees only the value that was set
 * on that exact field.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

public class Video implements Serializable {
	private int videoId;//视频id
	private String image;//专家头像
	private String expertName;//专家姓名
	private String hospital;//专家所在 医院
	private String position;//专家职位
	private String title;//标题
	private String publicTime;//发布时间
	private int playNum;//播放次数
	private int praiseNum;//赞数量
	private String images;//封面地址
	private int praise;
	private String thumbnails;
	private int readingCount;
	private int praiseCount;
	
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}
	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}
	public int getVideoId() {
		return videoId;
	}
	public String getImage() {
		return image;
	}
	public String getExpertName() {
		return expertName;
	}
	public String getHospital() {
		return hospital;
	}
	public String getPosition() {
		return position;
	}
	public String getTitle() {
		return title;
	}
	public String getPublicTime() {
		return publicTime;
	}
	public int getPlayNum() {
		return playNum;
	}
	public int getPraiseNum() {
		return praiseNum;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public String getThumbnails() {
		return thumbnails;
	}
	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}
	public int getReadingCount() {
		return readingCount;
	}
	public void setReadingCount(int readingCount) {
		this.readingCount = readingCount;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	
	
}
