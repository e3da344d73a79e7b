/*
 * Shared number and date formatters, plus static helpers that read Android connectivity and
 * telephony state to label the current network. getcurrentNetwork reports "WIFI" or the platform's
 * subtype name. getCurrentNetworkUseMethoddispatchNetWorkTypes maps the mobile subtype to a
 * generic label through switchToGetLocalNetworkType, then refines it with the carrier tag from
 * getOperationInfo, which is read from the subscriber ID prefix. isNetworkAvailable checks every
 * network for one in the connected state.
 */
package com.chinamobile.ots_live_video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class LiveVideNetUtil {

	/**
	 * "#" digits drop trailing zeros: 3.14159 formats as "3.14" and 2.0 as "2"; the "0" patterns
	 * always show the given decimals, so 2 formats as "2.0".
	 */
	public static DecimalFormat decFormat = new DecimalFormat("#.##");
	public static DecimalFormat decFormat2 = new DecimalFormat("0.0");
	public static DecimalFormat decFormat3 = new DecimalFormat("0.00");
	public static DecimalFormat decFormat4 = new DecimalFormat("0.000");
	public static DecimalFormat decFormat5 = new DecimalFormat("#.######");
	public static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	public static SimpleDateFormat sdFormat1 = new SimpleDateFormat("MM/dd/yy HH:mm");
	public static SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
	/**
	 * Underscore patterns avoid colons and spaces, so their output can be used in file names.
	 */
	public static SimpleDateFormat sdFormat3 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat sdFormat4 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
	/**
	 * The annotation silences Android lint's warning about SimpleDateFormat using the default
	 * locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat formatFile = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat formatshort = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * A null context or no active network gives "UNKNOWN"; a mobile network gives the platform
	 * subtype name, and other network types also leave "UNKNOWN".
	 */
	public static String getcurrentNetwork(Context context) {
		String network_type = "UNKNOWN";
		if (context != null) {
			ConnectivityManager con_manager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active_network = con_manager.getActiveNetworkInfo();
			if ((active_network != null) && active_network.isConnectedOrConnecting()) {
				if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
					network_type = "WIFI";
				} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
					network_type =
							((ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
											.getSubtypeName();
				}
			}
		}
		return network_type;
	}

	/**
	 * Labels not listed below (for example "iDen" or "TD-SCDMA") pass through unchanged. A carrier
	 * tag that matches no group, such as "N/A", also keeps the generic label, so LTE stays "LTE".
	 */
	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context mContext) {
		String network_type = "UNKNOWN";
		ConnectivityManager con_manager =
				(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_network = con_manager.getActiveNetworkInfo();
		if ((active_network != null) && active_network.isConnectedOrConnecting()) {
			if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
				network_type = "WIFI";
			} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
				int currentType = active_network.getSubtype();
				String localNetWorkType = switchToGetLocalNetworkType(currentType, mContext);
				String res = localNetWorkType;
				String operation = getOperationInfo(mContext);
				// The CDMA-family and GPRS/EDGE labels are renamed regardless of carrier.
				if (localNetWorkType.equalsIgnoreCase("1xRTT")) {
					res = "CDMA 1x";
				} else if (localNetWorkType.equalsIgnoreCase("CDMA")) {
					res = "CDMA";
				} else if (localNetWorkType.equalsIgnoreCase("EDGE")) {
					res = "EDGE";
				} else if (localNetWorkType.equalsIgnoreCase("eHRPD")) {
					res = "eHRPD";
				} else if (localNetWorkType.equalsIgnoreCase("EVDO rev. 0")) {
					res = "CDMA EVDO 0";
				} else if (localNetWorkType.equalsIgnoreCase("EVDO rev. A")) {
					res = "CDMA EVDO A";
				} else if (localNetWorkType.equalsIgnoreCase("EVDO rev. B")) {
					res = "CDMA EVDO B";
				} else if (localNetWorkType.equalsIgnoreCase("GPRS")) {
					res = "GPRS";
				} else if (localNetWorkType.equalsIgnoreCase("HSDPA")) {
					// For these radio types the final name depends on which carrier group the tag
					// contains; groups with empty branches keep the generic label.
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSDPA";
					} else if (operation.contains("CUCC") || operation.contains("CMPAK") == true) {
						res = "WCDMA HSDPA";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("HSPA")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSPA";
					} else if (operation.contains("CUCC") || operation.contains("CMPAK") == true) {
						res = "WCDMA HSPA";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("HSPA+")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSPA+";
					} else if (operation.contains("CUCC") || operation.contains("CMPAK") == true) {
						res = "WCDMA HSPA+";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("HSUPA")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSUPA";
					} else if (operation.contains("CUCC") || operation.contains("CMPAK") == true) {
						res = "WCDMA HSUPA";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("LTE")) {
					if (operation.contains("CMCC")) {
						res = "TD-LTE";
					} else if (operation.contains("CUCC") || operation.contains("CMPAK") == true) {
						res = "FDD-LTE";
					} else if (operation.contains("CTCC")) {
						res = "FDD-LTE";
					}
				} else if (localNetWorkType.equalsIgnoreCase("UMTS")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA";
					} else if (operation.contains("CUCC") || operation.contains("CMPAK") == true) {
						res = "WCDMA";
					} else if (operation.contains("CTCC")) {
					}
				}
				network_type = res;
			}

		}
		return network_type;
	}

	private static String switchToGetLocalNetworkType(final int netWorkType, Context mContext) {
		// Known subtype constants map to fixed labels; any other value falls back to the platform
		// subtype name via getcurrentNetworkNoWifi.
		String localNetType = "UNKNOWN";
		switch (netWorkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				// An unknown subtype becomes "EDGE" for just one specific device model string.
				localNetType = Build.MODEL.equalsIgnoreCase("HTC M8f") ? "EDGE" : "UNKNOWN";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				localNetType = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				localNetType = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				localNetType = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				localNetType = "eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				localNetType = "EVDO rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				localNetType = "EVDO rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				localNetType = "EVDO rev. B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				localNetType = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				localNetType = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				localNetType = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				localNetType = "HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				localNetType = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				localNetType = "iDen";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
			// This value is treated the same as LTE and yields "LTE".
			case 19: // LTE_CA
				localNetType = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				localNetType = "TD-SCDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				localNetType = "UMTS";
				break;
			default:
				localNetType = getcurrentNetworkNoWifi(mContext);
				break;
		}
		return localNetType;
	}

	public static String getOperationInfo(Context context) {
		String result;

		// A null context gives "N/A" rather than reaching the telephony service.
		if (context == null) {
			result = "N/A";
		} else {
			TelephonyManager telephoneManager =
					(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = getOperationInfo(telephoneManager);
		}
		return result;
	}

	public static String getOperationInfo(TelephonyManager tm) {
		// Reading the subscriber ID requires the phone-state permission on Android; a null ID
		// gives "N/A".
		String imsi = tm.getSubscriberId();

		String result = null;
		if (imsi != null) {
			// Each tag's two digits in parentheses repeat the last two digits of the five-digit
			// prefix it matched; unmatched prefixes give "N/A".
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				// 中国移动
				if (imsi.startsWith("46000")) {
					result = "CMCC(00)";
				}
				if (imsi.startsWith("46002")) {
					result = "CMCC(02)";
				}
				if (imsi.startsWith("46007")) {
					result = "CMCC(07)";
				}

			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				// 中国联通
				if (imsi.startsWith("46001")) {
					result = "CUCC(01)";
				}
				if (imsi.startsWith("46006")) {
					result = "CUCC(06)";
				}

			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				// 中国电信
				if (imsi.startsWith("46003")) {
					result = "CTCC(03)";
				}
				if (imsi.startsWith("46005")) {
					result = "CTCC(05)";
				}

			} else if (imsi.startsWith("46020")) {
				result = "--(20)";
			} else if (imsi.startsWith("41004")) {
				result = "ZONG CMPAK(04)";
			} else {
				result = "N/A";
			}

		} else {
			result = "N/A";
		}
		return result;
	}

	/**
	 * Unlike getcurrentNetwork, there is no Wi-Fi branch: the subtype name of whatever network is
	 * active is returned.
	 */
	public static String getcurrentNetworkNoWifi(Context context) {
		String network_type = "UNKNOWN";
		ConnectivityManager con_manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_network = con_manager.getActiveNetworkInfo();
		if ((active_network != null) && active_network.isConnectedOrConnecting()) {
			network_type = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
							.getSubtypeName();
		}
		return network_type;
	}

	/**
	 * <p>
	 * Description: judge the network is available(wifi and cellular ) or not
	 * </p>
	 * 
	 * @param context
	 * 
	 * @return true if any network is connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// Returns true as soon as any network reports CONNECTED; unlike the other helpers, a
			// network that is only connecting does not count.
			NetworkInfo[] networkinfo = connectivityManager.getAllNetworkInfo();
			if ((networkinfo == null) || (networkinfo.length <= 0)) {
				return false;
			} else {
				for (int i = 0; i < networkinfo.length; i++) {
					if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
