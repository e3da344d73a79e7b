package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network state. Generation labels are "2G", "3G", "LTE" and "WIFI"; "--" stands for none or
 * unknown.
 */
public class NetworkUtil {

	private static NetworkInfo getActive(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return (info != null && info.isConnected()) ? info : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** "2G", "3G", "LTE" for a TelephonyManager network type, else "--". */
	static String generationOf(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "LTE";
		default:
			return "--";
		}
	}

	private static int getTelephonyNetworkType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int type = tm.getDataNetworkType();
			return type != TelephonyManager.NETWORK_TYPE_UNKNOWN ? type : tm.getVoiceNetworkType();
		} catch (Exception e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	/** Generation of the connection that carries data now: "WIFI", "2G", "3G", "LTE" or "--". */
	public static String getCurrentConnectedNetworkType(Context context) {
		NetworkInfo info = getActive(context);
		if (info == null) {
			return "--";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return generationOf(info.getSubtype());
		}
		return "--";
	}

	/**
	 * "WIFI" while on Wi-Fi, else the generation of the mobile network the phone is registered
	 * on, even with mobile data off: "2G", "3G", "LTE" or "--".
	 */
	public static String getCurrentInUseNetworkType(Context context) {
		NetworkInfo info = getActive(context);
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String generation = generationOf(info.getSubtype());
			if (!"--".equals(generation)) {
				return generation;
			}
		}
		return generationOf(getTelephonyNetworkType(context));
	}

	/** "WIFI", the mobile subtype name of the data connection (e.g. "LTE", "HSPA+"), or "--". */
	public static String getCurrentNetwork(Context context) {
		NetworkInfo info = getActive(context);
		if (info == null) {
			return "--";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String name = info.getSubtypeName();
		return (name == null || name.length() == 0) ? "--" : name;
	}

	/**
	 * Radio technology of the registered mobile network as the operator runs it: "TD-LTE" for
	 * CMCC and "FDD-LTE" otherwise, "TD-SCDMA", "WCDMA" or "CDMA2000" on 3G, "GSM" (GPRS/EDGE)
	 * or "CDMA 1x" on 2G; "--" when unknown. operator is a label of SIMUtil.getOperatorInfo.
	 */
	public static String getNetWorkTypes(Context context, String operator) {
		int type = getTelephonyNetworkType(context);
		String op = operator == null ? "" : operator;
		String generation = generationOf(type);
		if ("LTE".equals(generation)) {
			return op.contains("CMCC") ? "TD-LTE" : "FDD-LTE";
		}
		if ("3G".equals(generation)) {
			if (type == TelephonyManager.NETWORK_TYPE_EVDO_0 || type == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| type == TelephonyManager.NETWORK_TYPE_EVDO_B || type == TelephonyManager.NETWORK_TYPE_EHRPD) {
				return "CDMA2000";
			}
			return (op.contains("CMCC") || type == TelephonyManager.NETWORK_TYPE_TD_SCDMA) ? "TD-SCDMA" : "WCDMA";
		}
		if ("2G".equals(generation)) {
			if (type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
				return "CDMA 1x";
			}
			if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
				return "GSM(GPRS)";
			}
			if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
				return "GSM(EDGE)";
			}
			return "GSM";
		}
		return "--";
	}

	static WifiInfo getWifiInfo(Context context) {
		try {
			NetworkInfo info = getActive(context);
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				return null;
			}
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/** SSID of the connected Wi-Fi without quotes, or "--". */
	public static String getWifiSSID(Context context) {
		WifiInfo wifi = getWifiInfo(context);
		if (wifi == null || wifi.getSSID() == null || wifi.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
			return "--";
		}
		return wifi.getSSID().replace("\"", "");
	}

	/** RSSI of the connected Wi-Fi in dBm, or "--". */
	public static String getWifiSingal(Context context) {
		WifiInfo wifi = getWifiInfo(context);
		return wifi == null ? "--" : String.valueOf(wifi.getRssi());
	}

	/** Host of the system HTTP proxy, or "" when none is set. */
	public static String getWifiProxyHost() {
		String host = System.getProperty("http.proxyHost");
		return host == null ? "" : host;
	}

	/** Port of the system HTTP proxy, or "" when none is set. */
	public static String getWifiProxyPort() {
		String port = System.getProperty("http.proxyPort");
		return port == null ? "" : port;
	}

	/** First IPv4 address of an interface that is up and not loopback, or "--". */
	public static String getLocalIP() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "--";
	}

	/** Wi-Fi channel of a frequency in MHz (2.4 and 5 GHz bands), or -1. */
	public static int getChannel(int frequency) {
		if (frequency == 2484) {
			return 14;
		}
		if (frequency >= 2412 && frequency <= 2472) {
			return (frequency - 2407) / 5;
		}
		if (frequency >= 5000 && frequency <= 5900) {
			return (frequency - 5000) / 5;
		}
		return -1;
	}

	/** APN of the mobile data connection in lower case (e.g. "cmnet"), or "--". */
	public static String getAPNType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && mobile.getExtraInfo() != null && mobile.getExtraInfo().length() > 0) {
				return mobile.getExtraInfo().toLowerCase(java.util.Locale.US);
			}
		} catch (Exception e) {
		}
		return "--";
	}
}
