/*
 * Reports the active network type, the SIM operator and whether any network is connected, and
 * holds shared number and date formatters. getCurrentNetworkUseMethoddispatchNetWorkTypes ties the
 * parts together. It turns the mobile subtype into a base name with switchToGetLocalNetworkType,
 * gets an operator label from getOperationInfo, and refines the base name with that label. When a
 * case is unmatched, the code either falls back to the platform's subtype name or keeps the base
 * name. A network that is missing or not connected gives "UNKNOWN".
 */
package com.fenvodex.ots.cdn.video.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class  UtilsMethod {

	/**
	 * "#" drops trailing zeros, so decFormat prints 1.50 as "1.5"; the "0" patterns keep a fixed
	 * number of places, so decFormat3 prints "1.50".
	 */
	public static DecimalFormat decFormat = new DecimalFormat("#.##");
	public static DecimalFormat decFormat2=new DecimalFormat("0.0");
	public static DecimalFormat decFormat3=new DecimalFormat("0.00");
	public static DecimalFormat decFormat4=new DecimalFormat("0.000");
	/**
	 * Up to six decimals, with trailing zeros dropped.
	 */
	public static DecimalFormat decFormat5=new DecimalFormat("#.######");
	public static SimpleDateFormat sdFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");
	public static SimpleDateFormat sdFormat1 = new SimpleDateFormat(
			"MM/dd/yy HH:mm");
	/**
	 * sdFormat2 has no colons, and sdFormat3 and sdFormat4 use only underscores as separators.
	 */
	public static SimpleDateFormat sdFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd_HH_mm_ss");
	public static SimpleDateFormat sdFormat3 = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat sdFormat4 = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss_SSS");

	/**
	 * 获取当前网络类型
	 * 
	 * @return
	 */
	public static String getcurrentNetwork(Context context) {
		String network_type = "UNKNOWN";
		// A null context skips the lookup and returns "UNKNOWN".
		if (context != null) {
			NetworkInfo active_network = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// A network that is still connecting counts here, as well as a connected one.
			if (active_network != null && active_network.isConnectedOrConnecting()) {
				if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
					network_type = "WIFI";
				} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {

					// A mobile network reports the platform's subtype name; any other type keeps
					// "UNKNOWN".
					network_type = active_network.getSubtypeName();
				}
			}
		}
		return network_type;
	}
	
	/**
	 * Unlike getcurrentNetwork, there is no null-context check before the service lookup.
	 */
	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context mContext) {
		String network_type = "UNKNOWN";
		NetworkInfo active_network = ((ConnectivityManager) mContext 
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (active_network != null && active_network.isConnectedOrConnecting()) {
			if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
				network_type = "WIFI";
			} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {

				int currentType = active_network.getSubtype();	
				String localNetWorkType = switchToGetLocalNetworkType(currentType,mContext);
				String res = localNetWorkType;
				// Gives "N/A" when the operator is unknown. That label contains none of the tags
				// checked below, so res stays the base name.
				String operation = getOperationInfo(mContext);
				if(localNetWorkType.equalsIgnoreCase("1xRTT")){
					res = "CDMA 1x";
				}else if(localNetWorkType.equalsIgnoreCase("CDMA")){
					res = "CDMA";
				}else if(localNetWorkType.equalsIgnoreCase("EDGE")){
					res = "EDGE";
				}else if(localNetWorkType.equalsIgnoreCase("eHRPD")){
					res = "eHRPD";
				}else if(localNetWorkType.equalsIgnoreCase("EVDO rev. 0")){
					res = "CDMA EVDO 0";
				}else if(localNetWorkType.equalsIgnoreCase("EVDO rev. A")){
					res = "CDMA EVDO A";
				}else if(localNetWorkType.equalsIgnoreCase("EVDO rev. B")){
					res = "CDMA EVDO B";
				}else if(localNetWorkType.equalsIgnoreCase("GPRS")){
					res = "GPRS";
				}else if(localNetWorkType.equalsIgnoreCase("HSDPA")){
					// The tag checks use contains because the labels carry a suffix in
					// parentheses. An operator that matches no branch, including the empty third
					// branches, leaves res as the base name.
					if(operation.contains("CMCC")){
						res = "TD-SCDMA HSDPA";
					}else if(operation.contains("CUCC") ||operation.contains("CMPAK")){
						res = "WCDMA HSDPA";
					}else if(operation.contains("CTCC")){

					}
				}else if(localNetWorkType.equalsIgnoreCase("HSPA")){
					if(operation.contains("CMCC")){
						res = "TD-SCDMA HSPA";
					}else if(operation.contains("CUCC") || operation.contains("CMPAK")){
						res = "WCDMA HSPA";
					}else if(operation.contains("CTCC")){

					}
				}else if(localNetWorkType.equalsIgnoreCase("HSPA+")){
					if(operation.contains("CMCC")){
						res = "TD-SCDMA HSPA+";
					}else if(operation.contains("CUCC") || operation.contains("CMPAK")){
						res = "WCDMA HSPA+";
					}else if(operation.contains("CTCC")){

					}
				}else if(localNetWorkType.equalsIgnoreCase("HSUPA")){
					if(operation.contains("CMCC")){
						res = "TD-SCDMA HSUPA";
					}else if(operation.contains("CUCC") || operation.contains("CMPAK")){
						res = "WCDMA HSUPA";
					}else if(operation.contains("CTCC")){

					}
				}else if(localNetWorkType.equalsIgnoreCase("LTE")){
					// For example, base "LTE" with a label from the first prefix group becomes
					// "TD-LTE", while the other two tagged groups give "FDD-LTE".
					if(operation.contains("CMCC")){
						res = "TD-LTE";
					}else if(operation.contains("CUCC") || operation.contains("CMPAK")){
						res = "FDD-LTE";
					}else if(operation.contains("CTCC")){
						res = "FDD-LTE";
					}
				}else if(localNetWorkType.equalsIgnoreCase("UMTS")){
					if(operation.contains("CMCC")){
						res = "TD-SCDMA";
					}else if(operation.contains("CUCC") || operation.contains("CMPAK")){
						res = "WCDMA";
					}else if(operation.contains("CTCC")){

					}
				}
				// Base names with no branch above, such as "iDen" or "TD-SCDMA", pass through
				// unchanged.
				network_type = res;
			}
		}
		return network_type;
	}
	
	/**
	 * Maps a TelephonyManager subtype constant to a short name. Subtypes with no case fall back to
	 * the subtype name of the active network.
	 */
	private static String switchToGetLocalNetworkType(int networkType,Context mContext){
		String localType ;
		switch(networkType){
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			localType = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			localType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			localType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			localType = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			localType = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			localType = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			localType = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			localType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			localType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			localType="HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			localType ="HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			localType = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			localType = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			localType = "TD-SCDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			localType = "UMTS";
			break;
		// On one device model it is treated as EDGE.
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		{
			if(Build.MODEL.equalsIgnoreCase("HTC M8f"))
				localType = "EDGE";
			else
				localType = "UNKNOWN";
		}
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// Subtype 19 is treated the same as LTE.
		case 19:
			localType = "LTE";
			break;
		default:
			// This can itself return "UNKNOWN" when no network is active.
			localType = getcurrentNetworkNoWifi(mContext);
			break;
		}
		return localType;
	}

	/**
	 * 获取当前网络类型(无WiFi)
	 * @param context
	 * @return
	 */
	public static String getcurrentNetworkNoWifi(Context context) {
		// Reports the subtype name of the active network without checking the network's type.
		String network_type = "UNKNOWN";
		NetworkInfo active_network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (active_network != null && active_network.isConnectedOrConnecting()) {
			network_type = active_network.getSubtypeName();
		}
		return network_type;
	}

	/**
	 * 判断是否开网
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Looks at every network the platform reports, not only the active one.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取当前的运营商信息
	 * @param context
	 * @return
	 */
	public static String getOperationInfo(Context context){
		// A null context gives "N/A" before any service lookup.
		if(context==null)
			return "N/A";
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return getOperationInfo(telephoneManager);
	}
	
	/**
	 * 获取当前的运营商信息
	 * @param tm
	 * @return
	 */
	public static String getOperationInfo(TelephonyManager tm){
		// The subscriber ID is matched by prefix, and a null ID, returned when it is unavailable,
		// gives "N/A".
		String imsi=tm.getSubscriberId();
		String operationName = null;
		if (imsi != null) {
			// Each group sets its default label first, and the specific prefix checks then
			// overwrite it, so an ID starting "46002" ends with the "(02)" label.
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				operationName = "CMCC(00)";
				if (imsi.startsWith("46000")) {
					operationName = "CMCC(00)";
				}
				if (imsi.startsWith("46002")) {
					operationName = "CMCC(02)";
				}
				if (imsi.startsWith("46007")) {
					operationName = "CMCC(07)";
				}
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				operationName = "CUCC(01)";
				if (imsi.startsWith("46001")) {
					operationName = "CUCC(01)";
				}
				if (imsi.startsWith("46006")) {
					operationName = "CUCC(06)";
				}
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				operationName = "CTCC(03)";
				if (imsi.startsWith("46003")) {
					operationName = "CTCC(03)";
				}
				if (imsi.startsWith("46005")) {
					operationName = "CTCC(05)";
				}
			} else if(imsi.startsWith("46020")){
				operationName = "--(20)";
			} else if(imsi.startsWith("41004")){
				operationName = "ZONG CMPAK(04)";
			} else {
				// Any other prefix also gives "N/A".
				operationName = "N/A";
			}
		} else {
			operationName = "N/A";
		}
		return operationName;
	}
	
}
