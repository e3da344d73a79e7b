/*
 * Static helpers for device identity, app version checks, phone-number validation, network and GPS
 * state, package and intent lookups, list sorting, time-stamped file names, locking input fields
 * and copying assets. Each method works only on its arguments and Android system services; none
 * keeps state between calls.
 */
package com.cmcc.datiba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.framework.log.LogTracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class CommonUtils {
	private final static String TAG = "CommonUtils";

	/**
	 * 设备IMEI；读取不到时（无权限或无电话模块）用ANDROID_ID代替
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		String imei = null;
		// getDeviceId throws SecurityException when the phone-state permission is missing, and
		// catching it lets the method fall through to ANDROID_ID instead of crashing.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			LogTracer.printLogLevelDebug(TAG, "getImei: " + e);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Last fallback, so callers never receive null or an empty string.
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}
		return imei;
	}

	/**
	 * 应用的版本名，读取失败时返回""
	 */
	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be absent from the manifest; mapping it to "" keeps the result
			// non-null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogTracer.printException(e);
			return "";
		}
	}

	/**
	 * 按"."分段逐段比较版本号（数字段按数值比较）
	 * @return newVersion比curVersion新时返回true
	 */
	public static boolean isNeedUpdate(String newVersion, String curVersion) {
		if (TextUtils.isEmpty(newVersion)) {
			return false;
		}
		String[] newParts = newVersion.trim().split("\\.");
		// A null current version is treated as having no segments, so every segment is compared
		// with "0" and "1.0" counts as newer than null.
		String[] curParts = curVersion == null ? new String[0] : curVersion.trim().split("\\.");
		// Missing segments count as "0", so "2.0" against "2" ends equal and returns false; "1.10"
		// against "1.9" compares 1 with 1, then 10 with 9 numerically, and returns true, where
		// string order would have put "10" before "9".
		for (int i = 0; i < Math.max(newParts.length, curParts.length); i++) {
			String n = i < newParts.length ? newParts[i] : "0";
			String c = i < curParts.length ? curParts[i] : "0";
			int result;
			try {
				result = Long.valueOf(n).compareTo(Long.valueOf(c));
			} catch (NumberFormatException e) {
				// If either segment is not a whole number, the two are compared as strings, so
				// "0b" against "0a" is positive and the result is true.
				result = n.compareTo(c);
			}
			if (result != 0) {
				return result > 0;
			}
		}
		return false;
	}

	/**
	 * 今天的日期，如 2018-01-31
	 */
	public static String getToadyDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits in all: a leading 1, a second digit from 3 to 9, then nine more;
		// "12345678901" fails on its second digit, and the anchors reject spaces or any prefix.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 当前是否使用Wi-Fi网络
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * GPS定位是否打开
	 */
	public static boolean isGpsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 是否安装了某应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否有应用能处理该Intent
	 */
	public static boolean isIntentSafe(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * 问卷按结束时间排序，先结束的在前
	 */
	public static void orderList(List<ProjectInfo> list) {
		// Sorts the list in place by the natural order of the end-time values; every item needs a
		// non-null end time, because compareTo is called on it.
		Collections.sort(list, new Comparator<ProjectInfo>() {
			@Override
			public int compare(ProjectInfo a, ProjectInfo b) {
				return a.getPr_EndTime().compareTo(b.getPr_EndTime());
			}
		});
	}

	/**
	 * 图片内存缓存的大小：可用内存的1/8，单位KB
	 */
	public static int getMemoryCacheSize() {
		// maxMemory is this process's heap limit in bytes, turned into KB here; a 256 MB limit
		// gives 262144 KB and a result of 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		return maxMemory / 8;
	}

	/**
	 * 以时间命名的图片文件名，如 IMG_20180131_120000_123.jpg
	 */
	public static String getTimeStampPictureFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date())
				+ DTBConstants.PICTURE_EXTENSION_NAME;
	}

	/**
	 * 以时间命名的录音文件名，如 VOICE_20180131_120000_123.wav
	 */
	public static String getTimeStampVoiceFileName() {
		return "VOICE_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".wav";
	}

	/**
	 * 设置输入框是否可编辑
	 */
	public static void setEditTextEditable(EditText editText, boolean editable) {
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		editText.setCursorVisible(editable);
		editText.setLongClickable(editable);
		if (!editable) {
			// Dropping focus when locking the field stops a field that was already focused from
			// keeping the cursor.
			editText.clearFocus();
		}
	}

	/**
	 * 将assets中的文件复制到存储卡上，目录不存在时创建
	 * @param assetName assets中的文件名
	 * @param outPath 目标文件路径
	 */
	public static void copyAssetsFileToSD(Context context, String assetName, String outPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File outFile = new File(outPath);
			// getParentFile is null for a bare file name, and then mkdirs is skipped; existing
			// directories are left as they are.
			if (outFile.getParentFile() != null) {
				outFile.getParentFile().mkdirs();
			}
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(outFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			LogTracer.printException(e);
			// A non-null out means the target file was already created, so a failure partway
			// through deletes the partial file rather than leaving a truncated copy.
			if (out != null) {
				new File(outPath).delete();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogTracer.printException(e);
			}
		}
	}
}
