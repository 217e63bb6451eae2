/*
 * Serializable value holder for one category entry: icon, name, content text, a resource id with a
 * flag for loading it locally, a disease type, a jump type and a VIP purchase address. Fields the
 * constructor does not set stay null, 0 or false until their setters run.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

public class Sort implements Serializable {
	private String sortIcon;    //图标
	private String sortName;    //分类名称
	private String sortContent; //分类内容
	private int resId;			//资源id
	private int diseaseType;    //问诊病种
	private boolean isLoadLocal;//是否加载本地资源
	private int type;			//跳转标记
	private String VIPUrl;		//VIP购买地址
	
	
	/**
	 * Only constructor, so every Sort needs its resource id, name and local-load flag up front.
	 */
	public Sort(int resId,String sortName,boolean isLoadLocal){
		this.resId = resId;
		this.sortName = sortName;
		this.isLoadLocal = isLoadLocal;
	}
	
	public String getSortIcon() {
		return sortIcon;
	}
	public void setSortIcon(String sortIcon) {
		this.sortIcon = sortIcon;
	}
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	public String getSortContent() {
		return sortContent;
	}
	public void setSortContent(String sortContent) {
		this.sortContent = sortContent;
	}
	public int getDiseaseType() {
		return diseaseType;
	}
	public void setDiseaseType(int diseaseType) {
		this.diseaseType = diseaseType;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public boolean isLoadLocal() {
		return isLoadLocal;
	}
	public void setIsLoadLocal(boolean isLoadLocal) {
		this.isLoadLocal = isLoadLocal;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getVIPUrl() {
		return VIPUrl;
	}
	public void setVIPUrl(String vIPUrl) {
		VIPUrl = vIPUrl;
	}
}
