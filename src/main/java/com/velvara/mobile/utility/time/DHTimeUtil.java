/*
 * Static helpers convert between formatted date strings, Date objects and epoch milliseconds,
 * using SimpleDateFormat patterns, and check dates against the calendar. timeStr2TimeMillis builds
 * on strToDate, and isLeapYear(Date) builds on isLeapYear(int). Each call creates its own
 * formatter or Calendar, and no state is shared apart from the public constants.
 */
package com.velvara.mobile.utility.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DHTimeUtil {
	/**
	 * Millisecond spans, e.g. 24 × 3600 × 1000 = 86400000.
	 */
	public static long ONE_DAY = 86400000;
	public static long ONE_HOUR = 3600000;
	public static long ONE_MINUTE = 60000;

	public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The quoted 'T' is a literal letter between the date and time digits.
	 */
	public static String DATE_TIME_FORMAT1 = "yyyyMMdd'T'HHmmss";
	public static String DATE_TIME_FORMAT2 = "yyyyMMddHHmmss";
	public static String DATE_FORMAT = "yyyyMMdd";
	public static String TIME_FORMAT = "HH:mm:ss";
	public static String TIME_FORMAT1 = "HH:mm";

	public static Date
							strToDate(String strDate, String format)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date strtodate = null;
		try {
			strtodate = formatter.parse(strDate);
		} catch (ParseException e) {
			// On a parse failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return strtodate;
	}

	public static String
							date2Str(Date date, String format)
	{
		String ret = "";
		// A null date yields an empty string rather than an exception.
		if(null==date){
			return ret;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		ret = formatter.format(date);

		return ret;
	}

	public static String 	timeMillis2TimeStr(long timeMillis, String timeFormat) {
		Date date = new Date(timeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
		return sdf.format(date);
	}

	public static long 		timeStr2TimeMillis(String timeStr, String timeFormat)
	{
		long timeMillis = 0;
		Date date = strToDate(timeStr, timeFormat);
		if (date != null)
		{
			// If parsing failed, the result stays 0, the same value as the epoch itself.
			timeMillis = date.getTime();
		}
		return timeMillis;
	}

	public static boolean isToday(Calendar c) {
		boolean bRet = false;

		if (c != null) {
			Calendar cTmp = Calendar.getInstance();

			// Compares year, month and day with the current time in the default zone; the +1 on
			// both month sides cancels out.
			bRet = cTmp.get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& cTmp.get(Calendar.MONTH) + 1 == c.get(Calendar.MONTH) + 1
					&& cTmp.get(Calendar.DAY_OF_MONTH) == c
					.get(Calendar.DAY_OF_MONTH);
		}

		return bRet;
	}

	public static boolean isLeapYear(Date date) {

		/**
		 * 详细设计： 1.被400整除是闰年，否则： 2.不能被4整除则不是闰年 3.能被4整除同时不能被100整除则是闰年
		 * 4.能被4整除同时能被100整除则不是闰年
		 */
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);

		return isLeapYear(year);
	}

	public static boolean isLeapYear(int nYear) {
		// Worked example: 1900 is divisible by 4 and by 100 but not by 400, so false; 2000 is
		// divisible by 400, so true.
		if ((nYear % 4 == 0) && ((nYear % 100 != 0) || (nYear % 400 == 0))) {
			return true;
		} else {
			return false;
		}
	}

	public static int getTimeZoneOffSet() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// ZONE_OFFSET is the raw zone offset in milliseconds and excludes daylight saving, e.g.
		// 28800000 becomes 28800 seconds.
		int iTimeZoneOffSet = calendar.get(Calendar.ZONE_OFFSET);

		iTimeZoneOffSet/=1000;

		return iTimeZoneOffSet;
	}
}
