/*
 * Small helpers for null strings and for times of today, built on Calendar in the device's default
 * time zone.
 */
package com.talreza.generalutil;

import java.util.Calendar;

public class CommonUtil {

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 今天是星期几，1 = 星期日 ... 7 = 星期六（Calendar.DAY_OF_WEEK）
	 */
	public static int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 今天 0 点的时间（毫秒）
	 */
	public static long getStartOfDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 今天结束的时间，即明天 0 点（毫秒）；加上 "HH:mm" 的偏移就是明天的那个时刻
	 */
	public static long getEndOfDay() {
		return addOneDay(getStartOfDay());
	}

	/**
	 * 同一时刻的后一天（毫秒）
	 */
	public static long addOneDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Adding a calendar day rather than 86,400,000 ms keeps the same wall-clock time across a
		// daylight-saving change, so such a day may last 23 or 25 hours.
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}
}
