package com.mm.logic.utility;

import com.company.NetSDK.NET_TIME;
import com.velvara.mobile.utility.time.DHTimeUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between the SDK's NET_TIME (local time, month 1..12), Date, Calendar and text. The
 * text forms go through DHTimeUtil.
 */
public class TimeUtils {

	public static NET_TIME toNetTime(int year, int month, int day, int hour, int minute, int second) {
		NET_TIME time = new NET_TIME();
		time.dwYear = year;
		time.dwMonth = month;
		time.dwDay = day;
		time.dwHour = hour;
		time.dwMinute = minute;
		time.dwSecond = second;
		return time;
	}

	public static NET_TIME Calendar2NetTime(Calendar c) {
		return toNetTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public static NET_TIME Date2NetTime(Date date) {
		return Calendar2NetTime(Date2Calendar(date));
	}

	/**
	 * Text that does not parse gives a NET_TIME of all zeros.
	 */
	public static NET_TIME String2NetTime(String time, String format) {
		Date date = DHTimeUtil.strToDate(time, format);
		return date == null ? new NET_TIME() : Date2NetTime(date);
	}

	public static Date NetTimeToData(NET_TIME time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour,
				time.dwMinute, time.dwSecond);
		return c.getTime();
	}

	/**
	 * Midnight at the start of the day of time.
	 */
	public static Date NetTimeToDataEX(NET_TIME time) {
		return NetTimeToData(toNetTime(time.dwYear, time.dwMonth, time.dwDay, 0, 0, 0));
	}

	/**
	 * Seconds since the epoch.
	 */
	public static long NetTimeToSecode(NET_TIME time) {
		return NetTimeToData(time).getTime() / 1000;
	}

	/**
	 * Below 0 when a is earlier than b, 0 when equal, above 0 when later.
	 */
	public static int compareNetTime(NET_TIME a, NET_TIME b) {
		return Long.compare(NetTimeToSecode(a), NetTimeToSecode(b));
	}

	public static Calendar Date2Calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static String Date2String(Date date, String format) {
		return DHTimeUtil.date2Str(date, format);
	}

	public static Date clonDate(Date date) {
		return new Date(date.getTime());
	}

	/**
	 * date moved by amount of the Calendar field.
	 */
	public static Date addDate(Date date, int field, int amount) {
		Calendar c = Date2Calendar(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * time, given in format, as digits only (yyyyMMddHHmmss), the name of the folder of a push
	 * message's pictures.
	 */
	public static String getConStringByString(String time, String format) {
		return DHTimeUtil.date2Str(DHTimeUtil.strToDate(time, format), DHTimeUtil.DATE_TIME_FORMAT2);
	}
}
