package com.chinamobile.ots.saga.upload.utils;

import com.chinamobile.ots.util.jlog.OTSLog;

/**
 * Log of the upload module.
 */
public class LogUtil {

	public static void log(String msg) {
		OTSLog.e("Upload", msg);
	}
}
