package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device identity and memory. Memory values are in KB.
 */
public class DeviceInfoUtil {

	/** IMEI of the first slot, or "" when there is none or it may not be read. */
	public static String getIMEI(Context context) {
		return getImei(context, 0);
	}

	/** IMEI of the second slot, or "" when there is none or it may not be read. */
	public static String getIMEI2(Context context) {
		return getImei(context, 1);
	}

	private static String getImei(Context context, int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getImei(slot);
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** "width*height" in pixels. */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** MemTotal of /proc/meminfo in KB, or 0 when it cannot be read. */
	public static long getTotalRAMMemory() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}

	/** Memory in use (total minus what the system reports available) in KB. */
	public static long getOccupyRAMMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		long occupied = getTotalRAMMemory() - info.availMem / 1024;
		return occupied < 0 ? 0 : occupied;
	}
}
