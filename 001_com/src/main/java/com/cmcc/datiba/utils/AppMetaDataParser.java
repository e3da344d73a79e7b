/*
 * Looks up one application meta-data entry in this package's manifest data and returns it as text.
 * Null stands for every failure: null arguments, no meta-data bundle, a missing key, or the
 * package not being found.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cmcc.framework.log.LogTracer;

/**
 * 读取AndroidManifest.xml中application的meta-data配置
 */
public class AppMetaDataParser {
	private final static String TAG = "AppMetaDataParser";

	/**
	 * @param context
	 * @param key meta-data名称
	 * @return meta-data的值（数字等按字符串返回），没有配置时返回null
	 */
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null && metaData.get(key) != null) {
				// String.valueOf turns non-string entries such as integers or booleans into text,
				// so an integer 5 comes back as "5".
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogTracer.printException(e);
		}
		return null;
	}
}
