/*
 * Sends info-level log messages under the shared tag from CDNVideoTestSetting.
 */
package com.fenvodex.ots.cdn.video.utils;

import android.util.Log;

public class LogUtils {

	
	public static void i(String msg) {
		Log.i(CDNVideoTestSetting.TAG, msg);
	}
}
