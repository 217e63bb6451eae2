/*
 * Holds, in static fields, the app keys and redirect URLs for each platform, plus fixed API
 * endpoint addresses for Sina Weibo, Tencent Weibo, QQ Zone and WeChat. init writes a key and
 * redirect URL into the fields chosen by a platform constant.
 */
package com.android.extras.sns.config;

public class SnsConfig {
	/**
	 * Platform ids taken by init; the WeChat id has no case there.
	 */
	public static final int PLATFORM_SINA_WEIBO = 1;
	public static final int PLATFORM_QQ_WEIBO = 2;
	public static final int PLATFORM_QQ_QZONE = 3;
	public static final int PLATFORM_WEIXIN = 5;

	/**
	 * Not final, so init can overwrite these per platform.
	 */
	public static String CONSUMER_KEY_SINA = "";
	public static String CONSUMER_REDIRECT_URL_SINA = "";
	public static String CONSUMER_KEY_TECENT = "";
	public static String CONSUMER_REDIRECT_URL_TECENT = "";
	public static String CONSUMER_KEY_QZONE = "";
	public static String CONSUMER_REDIRECT_URL_QZONE = "";
	/**
	 * No init branch sets the WeChat id and secret, so callers must assign them directly.
	 */
	public static String CONSUMER_WEIXIN_APPID;
	public static String CONSUMER_WEIXIN_SECRET;

	/**
	 * 获取新浪微博用户信息地址
	 * */
	public static final String USER_INFO_URL_SINA = "https://api.weibo.com/2/users/show.json";
	/**
	 * 新浪微博授权登录地址
	 * */
	public static final String AUTHORIZE_URL_SINA = "https://api.weibo.com/oauth2/authorize";
	/**
	 * 新浪微博添加微博地址
	 * */
	public static final String ADD_URL_SINA = "https://api.weibo.com/2/statuses/update.json";
	/**
	 * 新浪微博添加图片微博地址
	 * */
	public static final String ADD_PIC_URL_SINA = "http://upload.api.weibo.com/2/statuses/upload.json";

	/**
	 * 腾讯微博2.0授权登录地址
	 * */
	public static final String AUTHORIZE_URL_TECENT2 = "https://graph.z.qq.com/moc2/authorize";
	/**
	 * 获取腾讯微博2.0用户信息地址
	 * */
	public static final String USER_INFO_URL_TECENT2 = "https://graph.qq.com/user/get_user_info";
	
	/**
	 * 腾讯微博2.0添加微博地址
	 * */
	public static final String ADD_URL_TECENT2 = "https://graph.qq.com/t/add_t";
	/**
	 * 腾讯微博2.0图片微博添加地址
	 * */
	public static final String ADD_PIC_URL_TECENT2 = "https://graph.qq.com/t/add_pic_t";
	/**
	 * 获取用户的openid地址
	 * */
	public static final String GET_OPENID_URL = "https://graph.qq.com/oauth2.0/me";
	/**
	 * 授权登录QQ空间地址
	 * */
	public static final String AUTHORIZE_URL_QZONE = "https://graph.qq.com/oauth2.0/authorize";
	/**
	 * 获取QQ空间用户默认信息
	 * */
	public static final String USER_INFO_URL_QZONE = "https://graph.qq.com/user/get_user_info";

	/**
	 * QQ空间添加QQ空间说说
	 * */
	public static final String ADD_URL_QZONE = "https://graph.qq.com/t/add_t";
	/**
	 * QQ空间添加QQ空间图片说说
	 * */
	public static final String ADD_PIC_URL_QZONE = "https://graph.qq.com/t/add_pic_t";
	/**
	 * QQ空间分享
	 * */
	public static final String ADD_SHARE_QZONE = "https://graph.qq.com/share/add_share";

	/**
	 * 微信授权登录地址
	 * */
	public static String AUTHORIZE_WEIXIN_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
	/**
	 * 微信用户信息地址
	 * */
	public static final String USER_INFO_URL_WEIXIN = "https://api.weixin.qq.com/sns/userinfo";

	/**
	 * PLATFORM_WEIXIN or any unknown value falls to default and changes nothing. Calling again for
	 * the same platform replaces the earlier pair.
	 */
	public static void init(String consumerKey, String redirectUrl, int platform) {
		switch (platform) {
		case PLATFORM_SINA_WEIBO:
			CONSUMER_KEY_SINA = consumerKey;
			CONSUMER_REDIRECT_URL_SINA = redirectUrl;
			break;
		case PLATFORM_QQ_WEIBO:
			CONSUMER_KEY_TECENT = consumerKey;
			CONSUMER_REDIRECT_URL_TECENT = redirectUrl;
			break;
		case PLATFORM_QQ_QZONE:
			CONSUMER_KEY_QZONE = consumerKey;
			CONSUMER_REDIRECT_URL_QZONE = redirectUrl;
			break;
		default:
			break;
		}
	}
}
