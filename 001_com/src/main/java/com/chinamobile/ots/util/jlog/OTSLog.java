package com.chinamobile.ots.util.jlog;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK log. Lines go to logcat and to every added IOTSLogger, only while IOTSLoggerConf.DEBUG is
 * true.
 */
public class OTSLog {

	private static final String DEFAULT_TAG = "OTS";

	private static final List<IOTSLogger> loggers = new CopyOnWriteArrayList<IOTSLogger>();

	/**
	 * Set while a logger writes on this thread, so a logger that reports its own write error
	 * through OTSLog.e is not called again for that line.
	 */
	private static final ThreadLocal<Boolean> inLogger = new ThreadLocal<Boolean>();

	public static void addOTSLogger(IOTSLogger logger) {
		if (logger != null && !loggers.contains(logger)) {
			logger.setup();
			loggers.add(logger);
		}
	}

	public static void removeOTSLogger(IOTSLogger logger) {
		if (logger != null && loggers.remove(logger)) {
			logger.teardown();
		}
	}

	public static void e(String tag, String msg) {
		if (!IOTSLoggerConf.DEBUG) {
			return;
		}
		if (tag == null || tag.length() == 0) {
			tag = DEFAULT_TAG;
		}
		Log.e(tag, msg == null ? "null" : msg);

		if (Boolean.TRUE.equals(inLogger.get())) {
			return;
		}
		inLogger.set(Boolean.TRUE);
		try {
			for (IOTSLogger logger : loggers) {
				logger.logPringln(tag, msg);
			}
		} finally {
			inLogger.set(Boolean.FALSE);
		}
	}
}
