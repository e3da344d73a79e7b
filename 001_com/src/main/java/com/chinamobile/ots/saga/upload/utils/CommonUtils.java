package com.chinamobile.ots.saga.upload.utils;

import com.chinamobile.ots.util.jcommon.TextUtils;

public class CommonUtils {

	/**
	 * @return the app id, or "com.chinamobile.ots" when it is empty
	 */
	public static String getAppid(String appid) {
		return TextUtils.isEmpty(appid) ? "com.chinamobile.ots" : appid;
	}
}
