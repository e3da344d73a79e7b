/*
 * Filters log output by one static level: each print method writes only when the current level is
 * at or below its own. Level 1 passes all three, 2 passes release and critical, and 3 passes only
 * critical.
 */
package com.cmcc.framework.log;

import android.content.Context;
import android.util.Log;

/**
 * 日志输出类
 * 日志分三级：1 调试、2 发布、3 严重；只输出级别不低于init时设定级别的日志。
 */
public class LogTracer {

	public final static int LOG_LEVEL_DEBUG = 1;
	public final static int LOG_LEVEL_RELEASE = 2;
	public final static int LOG_LEVEL_CRITICAL = 3;

	private final static String TAG = "LogTracer";

	/**
	 * Defaults to debug, so all output appears until init is called. The value is not
	 * range-checked, and any level above 3 silences the three print methods but not
	 * printException.
	 */
	private static int mLogLevel = LOG_LEVEL_DEBUG;

	/**
	 * 设定日志级别
	 * @param context
	 * @param logLevel 1 调试，2 发布，3 严重
	 */
	public static void init(Context context, int logLevel) {
		mLogLevel = logLevel;
		Log.i(TAG, "init log level " + logLevel + " for " + context.getPackageName());
	}

	public static void printLogLevelDebug(String tag, String msg) {
		if (mLogLevel <= LOG_LEVEL_DEBUG) {
			// String.valueOf turns a null tag or message into the text "null" before it reaches
			// Log.
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void printLogLevelRelease(String tag, String msg) {
		if (mLogLevel <= LOG_LEVEL_RELEASE) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void printLogLevelCritical(String tag, String msg) {
		if (mLogLevel <= LOG_LEVEL_CRITICAL) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void printException(Throwable e) {
		if (e != null) {
			Log.e(TAG, e.toString(), e);
		}
	}
}
