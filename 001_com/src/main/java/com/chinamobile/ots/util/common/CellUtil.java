package com.chinamobile.ots.util.common;

import android.content.Context;

/**
 * Identity of the registered cells; "--" when there is none or it may not be read.
 */
public class CellUtil {

	/** LAC of the registered 2G cell, or of the 3G cell when there is no 2G one. */
	public static String getLac(Context context) {
		DevicestandbyManager.NetworkInfo info = DevicestandbyManager.readNetworkInfo(context);
		return info.isStandBy2G() || !info.isStandBy3G() ? info.gsmNetworkInfo.lac : info.g3NetworkInfo.lac;
	}

	/** Cell id of the registered 2G cell, or of the 3G cell when there is no 2G one. */
	public static String getCid(Context context) {
		DevicestandbyManager.NetworkInfo info = DevicestandbyManager.readNetworkInfo(context);
		return info.isStandBy2G() || !info.isStandBy3G() ? info.gsmNetworkInfo.cid : info.g3NetworkInfo.cid;
	}

	public static String getTac(Context context) {
		return DevicestandbyManager.readNetworkInfo(context).letNetworkInfo.tac;
	}

	public static String getPci(Context context) {
		return DevicestandbyManager.readNetworkInfo(context).letNetworkInfo.pci;
	}
}
