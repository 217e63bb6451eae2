/*
 * Holds share content as a plain serializable bean. Every field is a string except the isNew flag,
 * and each accessor stores or returns its field unchanged, with no checks, copies or defaults.
 * Implementing Serializable allows the whole object to be put into an Intent extra or Bundle.
 */
package com.android.extras.sns.model;

import java.io.Serializable;

/**
 * 分享内容。title、content、description、url、wapUrl、image 为通用内容，hideContent / qqWeiboHideContent
 * 为微博分享时附在用户文字后的内容；moments*、wechat*、qq* 为各平台单独的图标、标题、内容与链接，
 * isNew 为 true 时按平台单独的内容分享。
 */
public class SnsShareContent implements Serializable {

	/**
	 * Explicit version id; serialized data written under a different id fails to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * General fields, which start null until set; nothing in this class fills them from the
	 * per-platform fields or the reverse.
	 */
	private String title;
	private String content;
	private String description;
	private String url;
	private String wapUrl;
	private String image;
	private String hideContent;
	private String qqWeiboHideContent;
	/**
	 * Four groups of four fields, each group holding an icon, a title, a content and a link. An
	 * unset field stays null and does not fall back to the general title, content or url.
	 */
	private String momentsIcon;
	private String momentsTilte;
	private String momentsContent;
	private String momentsUrl;
	private String wechatIcon;
	private String wechatTilte;
	private String wechatContent;
	private String wechatUrl;
	private String qqIcon;
	private String qqTilte;
	private String qqContent;
	private String qqUrl;
	/**
	 * Starts false. Its accessors are named isNew() and setNew(), so bean tools see a boolean
	 * property named new.
	 */
	private boolean isNew;

	/**
	 * Getters and setters do no validation; a null passed to a setter is stored and later returned
	 * as null.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHideContent() {
		return hideContent;
	}

	public void setHideContent(String hideContent) {
		this.hideContent = hideContent;
	}

	public String getQqWeiboHideContent() {
		return qqWeiboHideContent;
	}

	public void setQqWeiboHideContent(String qqWeiboHideContent) {
		this.qqWeiboHideContent = qqWeiboHideContent;
	}

	public String getMomentsIcon() {
		return momentsIcon;
	}

	public void setMomentsIcon(String momentsIcon) {
		this.momentsIcon = momentsIcon;
	}

	public String getMomentsTilte() {
		return momentsTilte;
	}

	public void setMomentsTilte(String momentsTilte) {
		this.momentsTilte = momentsTilte;
	}

	public String getMomentsContent() {
		return momentsContent;
	}

	public void setMomentsContent(String momentsContent) {
		this.momentsContent = momentsContent;
	}

	public String getMomentsUrl() {
		return momentsUrl;
	}

	public void setMomentsUrl(String momentsUrl) {
		this.momentsUrl = momentsUrl;
	}

	public String getWechatIcon() {
		return wechatIcon;
	}

	public void setWechatIcon(String wechatIcon) {
		this.wechatIcon = wechatIcon;
	}

	public String getWechatTilte() {
		return wechatTilte;
	}

	public void setWechatTilte(String wechatTilte) {
		this.wechatTilte = wechatTilte;
	}

	public String getWechatContent() {
		return wechatContent;
	}

	public void setWechatContent(String wechatContent) {
		this.wechatContent = wechatContent;
	}

	public String getWechatUrl() {
		return wechatUrl;
	}

	public void setWechatUrl(String wechatUrl) {
		this.wechatUrl = wechatUrl;
	}

	public String getQqIcon() {
		return qqIcon;
	}

	public void setQqIcon(String qqIcon) {
		this.qqIcon = qqIcon;
	}

	public String getQqTilte() {
		return qqTilte;
	}

	public void setQqTilte(String qqTilte) {
		this.qqTilte = qqTilte;
	}

	public String getQqContent() {
		return qqContent;
	}

	public void setQqContent(String qqContent) {
		this.qqContent = qqContent;
	}

	public String getQqUrl() {
		return qqUrl;
	}

	public void setQqUrl(String qqUrl) {
		this.qqUrl = qqUrl;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
