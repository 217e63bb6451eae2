/*
 * Persists the app's user settings in one preference file named by SETTINGSAVENAME, through static
 * getter and setter pairs that share a key constant. Every read passes a default to
 * PreferencesUtils alongside the key, and every write goes straight to PreferencesUtils; this
 * class itself keeps no copy of the values. Two settings are also mirrored into static flags held
 * elsewhere. The night mode getter and setter both update Env.isNightMode. setPictureHD updates
 * ThreeUOLApplication.isHD.
 */
package com.obnelia.yuerdashi.common.utils;

import android.content.Context;

import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.config.Env;

/**
 * All members are static, and the file name and key strings are the storage contract: changing a
 * key's text makes reads look under the new name, so values saved under the old name are no longer
 * found.
 */
public class SettingSaveUtil {
	
	
	/**
	 * 请求购买的文件名
	 */
	public static final String REQUEST_BUY_SAVE = "request_buy_save";
	
	/**
	 * 用户投诉的文件名
	 */
	public static final String TIP_OFF_SAVE = "tip_off_save";
	
	/**
	 * 本地存储的py时间，用来确定多少天刷新一次根据服务端返回数字时间和这个时间的计算
	 */
	public static final String USER_PLAN_LOCAL_TIME = "user_plan_local_time";
	
	/**
	 * 存配置信息的文件名
	 */
	public final static String SETTINGSAVENAME = "setting_menu_state";

	/**
	 * 手势功能，是否选中的value名称
	 */
	public final static String SETTING_GUESTURE_KEY = "gesture";
	/**
	 * 消息推送功能，是否选中的value名称
	 */
	public final static String SETTING_PUSH_KEY = "push";
	/**
	 * 离线下载功能，是否选中的value名称
	 */
	public final static String SETTING_OFFLINE_DOWNLOAD_KEY = "offline_download";
	/**
	 * 图片清晰度，是否选中的value名称,在这里是HD的标示
	 */
	public final static String SETTING_PIC_RULE_KEY = "pic_rule";
	/**
	 * 频道拖动过，第一次显示拖动提示
	 */
	public final static String SETTING_IS_CHANNEL_DRAG = "is_channel_drag";
	
	/**
	 * 屏幕拉伸是否，是否选中的value名称
	 */
	public final static String SETTING_FULL_SCREEN_KEY = "fullscreen";
	/**
	 * 是否是夜间模式，是否选中的value名称
	 */
	public final static String SETTING_NIGHT_MODE_KEY = "is_night";
	/**
	 * 声音推送，是否选中的value名称
	 */
	public final static String SETTING_SOUND_KEY = "sound";
	/**
	 * 振动推送，是否选中的value名称
	 */
	public final static String SETTING_VIBRATE_KEY = "vibrate";
	/**
	 * 免打扰推送，是否选中的value名称
	 */
	public final static String SETTING_NOTDISTURB_KEY = "notdisturb";
	/**
	 * 国内打折信息推送，是否选中的value名称
	 */
	public final static String SETTING_DOMESTICDISCOUNT_KEY = "domesticdiscount";
	/**
	 * 国外打折信息推送，是否选中的value名称
	 */
	public final static String SETTING_FOREIGNDISCOUNT_KEY = "foreigndiscount";
	/**
	 * 信息推送开始时间
	 */
	public final static String SETTING_START_TIME_KEY = "start_time";
	/**
	 * 信息推送结束时间
	 */
	public final static String SETTING_END_TIME_KEY = "end_time";
	
	/**
	 * 字体大小的value名称
	 */
	public final static String SETTING_TEXT_SIZE_KEY = "text_size";
	/**
	 * 图片清晰度：缩略图
	 */
	public final static int PICRULE_SMAIL = 0;
	/**
	 * 图片清晰度：大图
	 */
	public final static int PICRULE_LARGE = 2;
	/**
	 * 图片清晰度：无图
	 */
	public final static int PICRULE_NO = 1;
	/**
	 * 图片清晰度: 高清
	 */
	public final static int PICRULE_HD = 4;
	

    /**
     * 图片清晰度：标清,设为默认
     */
    public final static int PICRULE_SD = 3;
	
	/**
	 * 字体大小的value值，小
	 */
	public final static int TEXTSIZESMALL = 15;
	/**
	 * 字体大小的value值，中
	 */
	public final static int TEXTSIZEMIDDLE = 17;
	/**
	 * 字体大小的value值，大
	 */
	public final static int TEXTSIZEBIG = 19;
	
	//手势
	public static boolean getGestureStatus(Context context) {
		// The last argument, true, is the default handed to PreferencesUtils for this key, so
		// gesture support starts from the on side.
		boolean pushStatus = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_GUESTURE_KEY, true);
		return pushStatus;
	}

	public static void setGestureStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_GUESTURE_KEY, status);
	}

	
	//推送
	public static boolean getPushStatus(Context context) {
		// Push is read with true as its default, the same as gesture, sound and not-disturb.
		boolean pushStatus = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_PUSH_KEY, true);
		return pushStatus;
	}

	public static void setPushStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_PUSH_KEY, status);
	}
	//离线下载
	public static boolean getOfflineStatus(Context context) {
		// Offline download is read with false as its default, unlike gesture and push.
		boolean offlineStatus = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_OFFLINE_DOWNLOAD_KEY, false);
		return offlineStatus;
	}

	public static void setOfflineStatus(Context context, boolean offlineStatus) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_OFFLINE_DOWNLOAD_KEY, offlineStatus);
	}
	//字体大小
	public static int getTextSizeState(Context context) {
		// The default is TEXTSIZEMIDDLE (17). setTextSizeState stores whatever int it receives, so
		// only callers keep the value among TEXTSIZESMALL, TEXTSIZEMIDDLE and TEXTSIZEBIG.
		int textSizeState = PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_TEXT_SIZE_KEY, TEXTSIZEMIDDLE);
		return textSizeState;
	}

	public static void setTextSizeState(Context context, int size) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_TEXT_SIZE_KEY, size);
	}
	
	//设置图片清晰度，在这里是HD的标示
	public static void setPicruleState(Context context, int state) {
		// This writes the same key as setPictureHD but leaves ThreeUOLApplication.isHD untouched,
		// so that flag can differ from the stored code until setPictureHD runs.
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_PIC_RULE_KEY, state);
	}
	//获取图片清晰度
	public static int getPicruleState(Context context) {
		// Returns the raw stored quality code, with PICRULE_SD (3) as the default; isPictureHD
		// reads this same key.
		int textSizeState = PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_PIC_RULE_KEY,  PICRULE_SD);
		return textSizeState;
	}
	
	//判断图片质量，在这里是HD的标示
	public static boolean isPictureHD(Context context) {
		// Any stored code other than PICRULE_SD counts as HD. For example, a stored PICRULE_NO
		// gives 1 != 3, which is true. An unset key falls back to 3, which gives false.
		int textSizeState = PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_PIC_RULE_KEY,  PICRULE_SD);
		return textSizeState != PICRULE_SD;
	}
	
	//设置图片质量，在这里是HD的标示
	public static void setPictureHD(Context context, int state) {
        // The code is stored first, then ThreeUOLApplication.isHD is set by the same rule
        // isPictureHD uses, so the cached flag matches what that getter returns for this code.
        PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_PIC_RULE_KEY, state);
        ThreeUOLApplication.isHD = state != PICRULE_SD;
    }
	
	//频道拖动过
	public static boolean isChannelDraged(Context context) {
		// Read with false as the default, so the drag state starts as not dragged until
		// setChannelDraged stores true.
		boolean isDraged = PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_IS_CHANNEL_DRAG, false);
		return isDraged;
	}

	public static void setChannelDraged(Context context, boolean draged) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_IS_CHANNEL_DRAG, draged);
	}
	
	//设置屏幕拉伸
	public static boolean isFullScreenState(Context context) {
		// Full screen is read with true as its default.
		boolean isFullScreen = PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_FULL_SCREEN_KEY, true);
		return isFullScreen;
	}

	public static void setFullScreenState(Context context, boolean fullScreenState) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_FULL_SCREEN_KEY, fullScreenState);
	}
	
	//设置是否是夜间模式
	public static boolean isNightModeState(Context context) {
		// Reading the flag also copies it into the static Env.isNightMode, so calling this getter
		// resyncs that global from storage.
		boolean isNight = PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_NIGHT_MODE_KEY, false);
		Env.isNightMode = isNight;
		return isNight;
	}

	public static void setNightModeState(Context context, boolean isNight) {
		// The value is stored before Env.isNightMode is updated, so after the call both hold the
		// same value.
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_NIGHT_MODE_KEY, isNight);
		Env.isNightMode = isNight;
	}
	
	//获取本地存储的py时间
	public static String getLocalUserPlanTime(Context context) {
		// Returns the stored text as it is. The default is a fixed string in the yyyy-MM-dd shape
		// of TimeUtils.SimpDefaultFormat.
		final String  saveMessage = PreferencesUtils.getPreference(context, SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, "2013-06-01");
		return saveMessage;
	}
	
	//保存当中存储的py时间
	public static void setLocalUserOlanTime(Context context, String time) {
		// No format check is made on time, so any caller that later parses this value depends on
		// the writer storing the expected shape.
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, time);
	}
	
	
	//声音推送
	public static boolean getSoundStatus(Context context) {
		// Sound is read with true as its default.
		boolean soundStatus = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_SOUND_KEY, true);
		return soundStatus;
	}

	public static void setSoundStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_SOUND_KEY, status);
	}
	
	//振动推送
	public static boolean getVibrateStatus(Context context) {
		// Vibrate is read with false as its default.
		boolean vibrateStatus = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_VIBRATE_KEY, false);
		return vibrateStatus;
	}

	public static void setVibrateStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_VIBRATE_KEY, status);
	}
	//免打扰推送
	public static boolean getNotdisturbStatus(Context context) {
		// Not-disturb is read with true as its default.
		boolean notdisturbStatus = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_NOTDISTURB_KEY, true);
		return notdisturbStatus;
	}

	public static void setNotdisturbStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_NOTDISTURB_KEY, status);
	}
	
	//推送开始时间
	public static int getPushStartTime(Context context) {
		// The default start value is 23. setPushStartTime stores any int without a range check.
		int startTime = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_START_TIME_KEY, 23);
		return startTime;
	}

	public static void setPushStartTime(Context context, int startTime) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_START_TIME_KEY, startTime);
	}
	
	//推送结束时间
	public static int getPushEndTime(Context context) {
		// The default end value is 8, which is numerically below the default start of 23. Nothing
		// in this class compares the two values.
		int endTime = PreferencesUtils.getPreference(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_END_TIME_KEY, 8);
		return endTime;
	}

	public static void setPushEndTime(Context context, int endTime) {
		PreferencesUtils.setPreferences(context,SettingSaveUtil.SETTINGSAVENAME, SETTING_END_TIME_KEY, endTime);
	}
}
