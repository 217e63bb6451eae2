/*
 * Holds the result of one platform sign-in and is rebuilt from preferences by SnsUtil. It has no
 * setters. The constructor turns a null nickname into empty text and lets each missing icon borrow
 * the other, leaving icons with two non-null entries.
 */
package com.android.extras.sns.model;

import java.io.Serializable;

/**
 * 第三方平台授权后的用户：令牌、openId、昵称与头像。
 * icons 至少两项：[0] 为小头像，[1] 为大头像。
 */
public class SnsUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private int platform;
	private String accessToken;
	private String openId;
	/** 令牌到期时间（毫秒），0 表示未知 */
	private long expiresTime;
	private String nickname;
	private String[] icons;

	public SnsUser(int platform, String accessToken, String openId, long expiresTime,
			String nickname, String smallIcon, String largeIcon) {
		this.platform = platform;
		this.accessToken = accessToken;
		this.openId = openId;
		this.expiresTime = expiresTime;
		this.nickname = nickname == null ? "" : nickname;
		String small = smallIcon == null ? "" : smallIcon;
		// Examples: small null and large "L" give {"L","L"}; small "S" and large "" give
		// {"S","S"}; both empty give {"",""}.
		String large = largeIcon == null || largeIcon.length() == 0 ? small : largeIcon;
		if (small.length() == 0) {
			small = large;
		}
		this.icons = new String[] { small, large };
	}

	public int getPlatform() {
		return platform;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public String getNickname() {
		return nickname;
	}

	public String[] getIcons() {
		return icons;
	}
}
