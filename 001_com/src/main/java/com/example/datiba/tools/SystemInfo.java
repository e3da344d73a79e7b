/*
 * Small Android helpers. They read the saved server URL from a private preferences file, show
 * vertically centred toasts, classify the active network as Wap or Wifi, and format the current
 * time.
 */
package com.example.datiba.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemInfo {

	private static String configXmlName = "bistone.phone.config";

	private static SharedPreferences getSharedPreferences(Context content) {
		return content.getSharedPreferences(configXmlName, Context.MODE_PRIVATE);
	}

	public static String getServerUrl(Context context) {

		// Returns "" when no URL has been saved.
		String strServerUrl = getSharedPreferences(context).getString("serverUrl", "");
		return strServerUrl;
	}

	/**
	 * 提示信息
	 */
	public static void Toast(Context context, String msg) {
		// A null context shows nothing. This overload uses a short duration, while the resource-id
		// one uses a long duration.
		if (context != null) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			// Centres vertically with a 10-pixel downward offset.
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 10);
			toast.show();
		}
	}

	public static void Toast(Context context, int resourceId) {
		if (context != null) {
			Toast toast = Toast.makeText(context, resourceId, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 10);
			toast.show();
		}
	}

	public static NetType getNetType(Context context) {

		NetType type;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info;
		try {
			// Only a mobile network whose extra info contains "wap" yields Wap; all other cases
			// yield Wifi. If there is no active network or no extra info, the resulting exception
			// is caught and Wifi is returned.
			info = cm.getActiveNetworkInfo();
			String netType = info.getTypeName().toLowerCase();
			String netSubType = info.getExtraInfo().toLowerCase();

			if (netType.equals("mobile")) {
				if (netSubType.contains("wap")) {
					type = NetType.Wap;
				} else {
					type = NetType.Wifi;
				}
			} else {
				type = NetType.Wifi;
			}
		} catch (Exception e) {
			type = NetType.Wifi;
		}

		return type;
	}

	public static String todayNow() {
		// Uses the device's default time zone, with 24-hour time in "yyyy-MM-dd HH:mm:ss" form.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = sDateFormat.format(new Date());
		return nowTime;
	}
}
