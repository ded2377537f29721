package com.cydalia.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss", and elapsed times in seconds.
 */
public class VeDate {

	private static final String DAY = "yyyy-MM-dd";
	private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";

	private static Date parse(String pattern, String str) {
		if (str == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		return format.parse(str.trim(), new ParsePosition(0));
	}

	private static String format(String pattern, Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * "2012-05-01" (time after the date is ignored); null when the text is no date.
	 */
	public static Date strToDate(String str) {
		return parse(DAY, str);
	}

	/**
	 * "2012-05-01 10:20:30"; null when the text has no time of day.
	 */
	public static Date StrToDateTime(String str) {
		return parse(DAY_TIME, str);
	}

	public static Date getNow() {
		return new Date();
	}

	public static String getCurDay() {
		return getDay(new Date());
	}

	public static String getCurDayTime() {
		return getYYMMDDHHMMSS(new Date());
	}

	public static String getDay(Date date) {
		return format(DAY, date);
	}

	public static String getDay(long millis) {
		return getDay(new Date(millis));
	}

	/**
	 * Month and day as one number: 31 December gives 1231.
	 */
	public static int getMMdd(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	public static String getYYMMDDHHMMSS(Date date) {
		return format(DAY_TIME, date);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return date1 != null && date2 != null && getDay(date1).equals(getDay(date2));
	}

	public static int getElapseTimeBySeconds(Date date) {
		return getElapseTimeBySeconds(new Date(), date);
	}

	/**
	 * Seconds from date to now; 0 for a null date.
	 */
	public static int getElapseTimeBySeconds(Date now, Date date) {
		if (now == null || date == null)
			return 0;
		return (int) ((now.getTime() - date.getTime()) / 1000);
	}

	/**
	 * The time the given number of seconds before now.
	 */
	public static Date getExpectDateBySeconds(int seconds) {
		return getExpectDateBySeconds(new Date(), seconds);
	}

	public static Date getExpectDateBySeconds(Date now, int seconds) {
		return new Date(now.getTime() - seconds * 1000L);
	}

	/**
	 * "刚刚", "n分钟前", "n小时前" or "n天前" up to 30 days, then the day itself.
	 */
	public static String getElapseTimeCN(Date date) {
		if (date == null)
			return "";
		int seconds = getElapseTimeBySeconds(date);
		if (seconds < 60)
			return "刚刚";
		if (seconds < 3600)
			return seconds / 60 + "分钟前";
		if (seconds < 86400)
			return seconds / 3600 + "小时前";
		if (seconds < 30 * 86400)
			return seconds / 86400 + "天前";
		return getDay(date);
	}

	/**
	 * Whole days from day2 to day1 ("yyyy-MM-dd"), negative when day1 is earlier; 0 when either
	 * is no date.
	 */
	public static int DaysBetween(String day1, String day2) {
		Date date1 = strToDate(day1);
		Date date2 = strToDate(day2);
		if (date1 == null || date2 == null)
			return 0;
		return (int) Math.round((date1.getTime() - date2.getTime()) / 86400000.0);
	}

	/**
	 * Days left until endTime, its own day included: 1 on the last day, 0 or less once it has
	 * passed or when endTime is no date.
	 */
	public static long DaysRemain(String endTime) {
		Date end = StrToDateTime(endTime);
		if (end == null)
			end = strToDate(endTime);
		if (end == null)
			return 0;
		return DaysBetween(getDay(end), getCurDay()) + 1;
	}
}
