/*
 * Static settings the file logger reads: expiry days and rollover megabytes.
 */
package com.chinamobile.ots.util.jlog;

public class IOTSLoggerConf {
	public static boolean DEBUG = false;
	public static int Expired_Date = 3;
	public static int Expired_Size = 10;
}
