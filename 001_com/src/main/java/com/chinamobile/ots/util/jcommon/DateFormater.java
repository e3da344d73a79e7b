package com.chinamobile.ots.util.jcommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The SDK's date patterns. File-name stamps (format4, format5, format6) hold no "-", because
 * report and log names are split on "-".
 */
public class DateFormater {

	/** Report and log file-name stamp, also parsed back by the log cleanup. */
	public static final String PATTERN_4 = "yyyy_MM_dd_HH_mm_ss_SSS";
	/** Date folder. */
	public static final String PATTERN_5 = "yyyy_MM_dd";
	/** Request time stamp (ts=) and crash file stamp. */
	public static final String PATTERN_6 = "yyyyMMddHHmmss";
	/** Test time in report rows. */
	public static final String PATTERN_7 = "yyyy-MM-dd HH:mm:ss";
	/** Time of an error message. */
	public static final String PATTERN_11 = "yyyy-MM-dd HH:mm:ss:SSS";

	public static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String format4(long time) {
		return format(PATTERN_4, time);
	}

	public static String format5(long time) {
		return format(PATTERN_5, time);
	}

	public static String format6(long time) {
		return format(PATTERN_6, time);
	}

	public static String format7(long time) {
		return format(PATTERN_7, time);
	}

	public static String format11(long time) {
		return format(PATTERN_11, time);
	}

	/** Returns null when text is null or does not match pattern. */
	public static Date parse(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
