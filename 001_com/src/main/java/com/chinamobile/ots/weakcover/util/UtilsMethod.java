/*
 * Holds one shared date-time format with millisecond precision for callers.
 */
package com.chinamobile.ots.weakcover.util;

import java.text.SimpleDateFormat;

/**
 * 时间格式
 */
public class UtilsMethod {

	public static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
}
