/*
 * Formats times as underscore-separated text and converts such text for display.
 */
package com.evrerel.mossdk.mostest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static final String datePattern = "yyyy_MM_dd_HH_mm_ss_SSS";

	public static String getCurrentSystemTime() {
		String value = null;
		try {
			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat(datePattern);
			value = df.format(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String transformDateFormat(String time) {
		// Example: yyyy_MM_dd_HH_mm_ss_SSS becomes yyyy MM:dd:HH:mm:ss:SSS, underscores to colons
		// and then the first colon to a space; text with neither an underscore nor a colon makes
		// indexOf give -1 and throws.
		time = time.replace("_", ":");
		String str = time;
		char ca[] = str.toCharArray();
		ca[str.indexOf(":")] = ' ';
		return String.valueOf(ca);
	}

	/**
	 * 根据传入毫秒，转化为 yyyy_MM_dd格式
	 */
	public static String getSimpleDateFormat5(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
		return format.format(millis);
	}
}
