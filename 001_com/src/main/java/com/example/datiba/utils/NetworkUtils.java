/*
 * Reports whether the active connection is Wi-Fi or a 4G mobile link; both checks require a
 * connected active network.
 */
package com.example.datiba.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型的判断
 */
public class NetworkUtils {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable or no network is active; both callers then return
		// false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前是否使用4G（LTE）移动网络
	 */
	public static boolean is4G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Needs the mobile type plus subtype LTE or 19; other mobile subtypes return false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE
				&& (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE || info.getSubtype() == 19);
	}

	/**
	 * 当前是否已连接Wi-Fi
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
