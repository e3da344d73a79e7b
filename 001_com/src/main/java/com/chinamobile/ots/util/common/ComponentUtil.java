package com.chinamobile.ots.util.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about installed packages.
 */
public class ComponentUtil {

	/** The Linux uid of the package, or -1 when it is not installed. */
	public static int getUidByPackageName(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
		} catch (Exception e) {
			return -1;
		}
	}

	/** versionName of the package, or "" when it is not installed or has none. */
	public static String getAPPVersionName(Context context, String packageName) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The SDK's own version: selfVersionName as the SDK declares it, or the host app's version
	 * name when none is given (the SDK ships inside the host app and has no package of its own).
	 */
	public static String getSelfVersionName(Context context, String selfVersionName) {
		if (selfVersionName != null && selfVersionName.length() > 0) {
			return selfVersionName;
		}
		return context == null ? "" : getAPPVersionName(context, context.getPackageName());
	}
}
