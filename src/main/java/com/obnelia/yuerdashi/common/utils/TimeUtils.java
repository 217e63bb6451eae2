/*
 * Converts between epoch milliseconds, Date objects and formatted strings, and builds short
 * relative labels for a timestamp. getTime chooses between a minute count, an HH:mm clock time and
 * a date by comparing two stamps. It hands the date case to getTimeFromStamp and the calendar-day
 * test to theSameDay. stringToLong wraps stringToDate and maps a failed parse to 0. Each call
 * builds its own Calendar or SimpleDateFormat, so no formatter is shared between calls.
 */
package com.obnelia.yuerdashi.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间帮助类
 * 
 */
public class TimeUtils
{

	/**
	 * 标示间隔时间的常量，默认为毫秒
	 */
	private static final long _1min = 1 * 60 * 1000;
	private static final long _5min = 5 * 60 * 1000;
	private static final long _15min = 15 * 60 * 1000;
	private static final long _30min = 30 * 60 * 1000;
	private static final long _1h = 1 * 60 * 60 * 1000;
	private static final long _60min = 60 * 60 * 1000;
	private static final long _24h = 24 * 60 * 60 * 1000;
	private static final long _48h = 2 * 24 * 60 * 60 * 1000;
	private static final long _72h = 3 * 24 * 60 * 60 * 1000;
	private static final long _1day = 24 * 60 * 60 * 1000;

	/**
	 * 默认的时间格式
	 */
	public final static String DefaultFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * 默认的时间格式
     */
    public final static String SimpDefaultFormat = "yyyy-MM-dd";
	/**
	 * 按时间戳格式化日期，与服务器时间同年时省略年份
	 */
	public static String getTimeFromStamp(long serverT, long timeS)
	{
		// Both calendars and the formatter use the default time zone, so the year test and the
		// printed date follow the device zone.
		Calendar timeTemp = Calendar.getInstance();
		Calendar serverTime = Calendar.getInstance();

		timeTemp.setTimeInMillis(timeS);
		serverTime.setTimeInMillis(serverT);
		SimpleDateFormat format = null;
		// The two-digit year is added only when the years differ, giving yy-MM-dd. When the year
		// matches serverT, the result is MM-dd.
		if (timeTemp.get(Calendar.YEAR) > serverTime.get(Calendar.YEAR) || timeTemp.get(Calendar.YEAR) < serverTime.get(Calendar.YEAR))
		{
			format = new SimpleDateFormat("yy-MM-dd", Locale.US);
		}
		else
		{
			format = new SimpleDateFormat("MM-dd", Locale.US);
		}
		return format.format(timeS);
	}
	
	public static String Stamp2Time(long time){
		String result = null;
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(time);
		// The pattern puts a space and a tab between the date and the time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd \tHH:mm:ss", Locale.US);
		result = format.format(time);
		return result;
	}

	/**
	 * 取得距离当前时间的文字描述
	 */
	public static String getTime(long clientTime, long serverTime)
	{
		// timeT is positive when clientTime is later than serverTime. Every branch below prints
		// serverTime, not clientTime.
		long timeT = clientTime - serverTime;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);

		if (timeT < 0)
		{
			if (Math.abs(timeT) <= _24h)
			{
				boolean isTheSameDay = theSameDay(clientTime, serverTime);
				if (isTheSameDay)
				{
					return format.format(serverTime);
				}
				else
				{

					// getTimeFromStamp receives clientTime as its reference year and serverTime as
					// the stamp it prints.
					return getTimeFromStamp(clientTime, serverTime);
				}
			}
			else if (Math.abs(timeT) > _24h)
			{
				return getTimeFromStamp(clientTime, serverTime);
			}
		}
		else
		{
			if (timeT < _1h)
			{
				// Minutes round up. A timeT of 90,000 ms gives 1 whole minute plus a 30,000 ms
				// remainder, so the label is 2分钟前. A timeT of 0 gives 0分钟前.
				int min = (int) (timeT / _1min);
				if (timeT % _1min != 0)
				{
					min = min + 1;
				}
				return min + "分钟前";
			}
			else if (timeT >= _1h && timeT <= _24h)
			{
				boolean isTheSameDay = theSameDay(clientTime, serverTime);
				if (isTheSameDay)
				{
					return format.format(serverTime);
				}
				else
				{

					return getTimeFromStamp(clientTime, serverTime);
				}
			}
			else if (timeT > _24h)
			{
				return getTimeFromStamp(clientTime, serverTime);
			}
		}
		return "";
	}

	/**
	 * 判断是否是同一天
	 */
	public static boolean theSameDay(long dateTime1, long dateTime2)
	{
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();

		calendar1.setTimeInMillis(dateTime1);
		calendar2.setTimeInMillis(dateTime2);

		// Compares year, month and day of month in the default zone, so two stamps a minute apart
		// across local midnight count as different days.
		if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 将日期转化为指定时间显示
	 * 
	 * @param strTime
	 * @param formatType
	 * @return Date
	 */
	public static Date stringToDate(String strTime, String formatType)
	{
		DateFormat formatter = new SimpleDateFormat(formatType , Locale.US);
		Date d = null;
		try
		{
			// Any exception from parsing is printed and swallowed, which leaves d null for the
			// caller to check.
			d = formatter.parse(strTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return d;
	}

	public static String dateToString(Date date, String format)
	{
		// Unlike stringToDate, this formatter uses the default locale. The pattern is checked when
		// the formatter is built, which happens before the null test on date.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		String result = "";
		if (date != null)
		{
			result = simpleDateFormat.format(date);
		}
		return result;

	}

	/**
	 * 把日期转为毫秒
	 * 
	 * @param strTime
	 * @param formatType
	 * @return Long
	 */
	public static long stringToLong(String strTime, String formatType)
	{
		Date date = stringToDate(strTime, formatType);
		if (date == null)
		{
			// A failed parse returns 0, the same value as the epoch itself, so callers cannot tell
			// the two apart.
			return 0;
		}
		else
		{
			long currentTime = date.getTime();
			return currentTime;
		}
	}
}
