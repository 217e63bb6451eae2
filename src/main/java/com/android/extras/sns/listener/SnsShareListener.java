package com.android.extras.sns.listener;

import android.content.Context;

/**
 * 分享操作回调接口
 * 
 */
public abstract class SnsShareListener {
	/**
	 * These are the result codes passed to onFailed as shareResult.
	 */
	public static final String SHARE_RESULT_CANCEL = "sns_share_cancel";
	public static final String SHARE_RESULT_FAILED = "sns_share_failed";
	public static final String SHARE_RESULT_IMAGE_TOO_LARGE = "sns_share_image_too_large";
	public static final String SHARE_RESULT_IMAGE_TYPE_ERROR = "sns_share_image_type_error";
	public static final String SHARE_RESULT_NET_ERROR = "sns_share_net_error";
	public static final String SHARE_RESULT_OUT_SEND_LIMIT = "sns_share_out_send_limit";
	public static final String SHARE_RESULT_REPEAT = "sns_share_repeat";
	/**
	 * This success code is listed among the onFailed results even though success also has its own
	 * callback.
	 */
	public static final String SHARE_RESULT_SUCCESS = "sns_share_success";
	public static final String SHARE_RESULT_TEXT_TOO_LARGE = "sns_share_text_too_large";
	public static final String SHARE_RESULT_TOKEN_INVALID = "sns_share_token_invalid";

	/**
	 * 分享成功
	 * 
	 * @param applicationContext
	 *            Application Context
	 */
	public abstract void onSucceeded(Context applicationContext);

	/**
	 * 发布微博失败
	 * 
	 * @param shareResult
	 *            失败的原因:
	 * 
	 *            SHARE_RESULT_CANCEL sns_share_cancel 取消
	 * 
	 *            SHARE_RESULT_FAILED sns_share_failed 失败
	 * 
	 *            SHARE_RESULT_NET_ERROR sns_share_net_error 网络错误
	 * 
	 *            SHARE_RESULT_SUCCESS sns_share_success 成功
	 * 
	 *            SHARE_RESULT_TOKEN_INVALID sns_share_token_invalid
	 *            授权过期,需要手动验证一下服务器是否已经过期
	 * 
	 *            SHARE_RESULT_REPEAT sns_share_repeat 发布相同的微薄
	 * 
	 *            SHARE_RESULT_OUT_SEND_LIMIT sns_share_out_send_limit 发布微薄的数量达到上限
	 * 
	 *            SHARE_RESULT_IMAGE_TOO_LARGE sns_share_image_too_large 图片过大
	 * 
	 *            SHARE_RESULT_IMAGE_TYPE_ERROR sns_share_image_type_error 图片格式错误
	 * 
	 *            SHARE_RESULT_TEXT_TOO_LARGE 微博文字太多
	 */
	public abstract void onFailed(Context applicationContext, String shareResult);

	/**
	 * 腾讯微博，分享成功时调用。
	 */
	public void onTencentWeiboSucceeded(Context applicationContext) {
	}

	/**
	 * QQ空间，分享成功时调用。
	 */
	public void onQQZoneSucceeded(Context applicationContext) {
	}

	/**
	 * QQ，分享成功时调用。
	 */
	public void onQQSucceeded(Context applicationContext) {
	}

	/**
	 * 微信好友，分享成功时调用。
	 */
	public void onWeChatSucceeded(Context applicationContext) {
	}

	/**
	 * 微信朋友圈，分享成功时调用。
	 */
	public void onWeChatMomentsSucceeded(Context applicationContext) {
	}

	/**
	 * 新浪微博，分享成功时调用。
	 */
	public void onSinaWeiboSucceeded(Context applicationContext) {
	}

	/**
	 * 人人，分享成功时调用。
	 */
	public void onRenrenSucceeded(Context applicationContext) {
	}

	/**
	 * 当不支持微信分享时调用
	 * 
	 * @param applicationContext
	 *            Application Context
	 * @param isWechatMoments
	 *            是否为朋友圈分享
	 */
	public abstract void onWeChatNoSupport(Context applicationContext, boolean isWechatMoments);

	/**
	 * Activity.onResume功能支持
	 */
	public void onResume(Context applicationContext) {
	};

	/**
	 * Activity.onPause功能支持
	 */
	public void onPause(Context applicationContext) {
	};
}
