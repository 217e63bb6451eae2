package com.obnelia.yuerdashi.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushStatusUtils {
	/**
	 * Event ID
	 */
	public static final String EVENT_KEY = "PushService_Enable";

	/**
	 * 开启推送
	 * 
	 * @param context
	 */
	public static void startPush(Context context) {
		SettingSaveUtil.setPushStatus(context, true);
	}

	/**
	 * 关闭推送
	 * 
	 * @param context
	 */
	public static void stopPush(Context context) {
		SettingSaveUtil.setPushStatus(context, false);
	}

	/**
	 * 获取推送状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getPushStatus(Context context) {
		return SettingSaveUtil.getPushStatus(context);
	}

	/**
	 * 程序启动时 判断开关状态，进行统计
	 * 
	 * @param context
	 */
	public static void pushCounter(Context context) {
		if (PushStatusUtils.isCount(context)) {
			Logs.v(PushStatusUtils.class.getSimpleName(), PushStatusUtils.EVENT_KEY);
		}
	}

	//定义统计状态  open 开启 close 关闭
	public static final String OPEN_COUNTER = "open";
	public static final String CLOSE_COUNTER = "close";

	//开关状态
	public static final boolean OPEN = true;
	public static final boolean OFF = false;

	/**
	 * 记录当天的统计状态：当天尚无记录时记为 open，否则记为 close
	 *
	 * @param context
	 */
	private static void setCurrentOpenPushStatus(Context context) {
		// The date key makes one record per calendar day, using the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String key = format.format(new Date());
		String status = getPushStatusByDay(context);
		// No record yet today stores open; any existing record is overwritten with close.
		if ("".equals(status)) { // 当天还没有记录
			PreferencesUtils.setPreferences(context, "PUSH_STATUS", key, OPEN_COUNTER);
		}else{
			PreferencesUtils.setPreferences(context, "PUSH_STATUS", key, CLOSE_COUNTER);
		}
	}

	/**
	 * 获取当天存储的开关状态
	 *
	 * @param context
	 * @return
	 */
	private static String getPushStatusByDay(Context context) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String key = format.format(new Date());
		return PreferencesUtils.getPreference(context, "PUSH_STATUS", key, "");
	}

	/**
	 * 是否进行开关统计
	 * 算法：
	 * 如果当天记录的状态为 open，进行统计
	 * 如果当天没有记录，则根据当前开关状态决定是否统计
	 * 每次判断完毕，更新当天的记录
	 *
	 * @param context
	 * @return
	 */
	private static boolean isCount(Context context) {
		boolean isCount = false;
		String status = getPushStatusByDay(context);
		Logs.v(PushStatusUtils.class.getSimpleName(), status);
		// Today's record being open means this is the first check since push was found enabled
		// today.
		if (!"".equals(status) && status.equals(OPEN_COUNTER)) { // 当天有状态信息
			isCount = true;
		} else if ("".equals(status)) {
			if (PushStatusUtils.getPushStatus(context)) {
				setCurrentOpenPushStatus(context);
				isCount = true;
			}
		}
		// Runs only once today has a record: a day's first enabled check writes open and then at
		// once close; a disabled check writes nothing.
		if (!"".equals(getPushStatusByDay(context))) {
			setCurrentOpenPushStatus(context);
		}
		return isCount;
	}
}
