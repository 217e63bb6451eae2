/*
 * Plain data holder for one expert: id, icon, name, job title, departments, consultation count and
 * an expert flag, set and read through unchecked getters and setters.
 */
package com.obnelia.yuerdashi.master.entity;

public class ExpertsList {
    private int expertId;
	private String expertIcon;
	private String expertName;
	private String jobTitle;
	private String departments;
	/**
	 * Stays 0 until set, and unset strings stay null.
	 */
	private int consultNum;
	private boolean isExpert;
	
	public int getExpertId() {
		return expertId;
	}
	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}
	public String getExpertIcon() {
		return expertIcon;
	}
	public void setExpertIcon(String expertIcon) {
		this.expertIcon = expertIcon;
	}
	public String getExpertName() {
		return expertName;
	}
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	public String getDepartments() {
		return departments;
	}
	public void setDepartments(String departments) {
		this.departments = departments;
	}
	public int getConsultNum() {
		return consultNum;
	}
	public void setConsultNum(int consultNum) {
		this.consultNum = consultNum;
	}
	public boolean isExpert() {
		return isExpert;
	}
	/**
	 * Pairs with the getter isExpert rather than getIsExpert.
	 */
	public void setIsExpert(boolean isExpert) {
		this.isExpert = isExpert;
	}
}
