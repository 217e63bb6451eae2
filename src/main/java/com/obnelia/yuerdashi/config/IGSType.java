/*
 * Pairs each detection customisation kind with the server's numeric code and a display name. One
 * constant is declared.
 */
package com.obnelia.yuerdashi.config;

/**
 * 检测订制类型，type 为服务器的 detectionIGSType
 */
public enum IGSType {
	TALENT_TEST(1, "天赋检测");

	IGSType(int type, String name) {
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
