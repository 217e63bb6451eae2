/*
 * Pairs each consultation kind with a numeric code and a display label; codes 1 and 3–9 equal
 * Constant's ORDER_SERVICE_ values, while 0 stands for all kinds.
 */
package com.obnelia.yuerdashi.config;

/**
 * 咨询状况状态变化类型
 */
public enum ConsultType{
	ALL(0,"全部"),
	MEET_CONSULT(1,"见面咨询"),
	QUICK_CONSULT(2,"快速咨询"),
	IMAGE_CONSULT(3,"图文咨询"),
	PHONE_CONSULT(4,"电话咨询"),
	VIDEO_CONSULT(5,"视频咨询"),
	IGS_MEET_CONSULT(6, "见面解读"),
	IGS_PHONE_CONSULT(7, "电话解读"),
	IGS_WECHAT_CONSULT(8, "微信解读"),
	IGS_FREE_CONSULT(9, "免费体验");

	ConsultType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	private String name;

	private int type;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

}
