/*
 * Static helpers that report connectivity, build a label for the current network type and carrier,
 * and capture a reduced screenshot. To build the label,
 * getCurrentNetworkUseMethoddispatchNetWorkTypes takes the active network. It gets a subtype name
 * from switchToGetLocalNetworkType and a carrier label from getOperationInfo, then combines the
 * pair into a label such as "TD-LTE". takeScreenShot crops the status bar out of the decor view's
 * drawing cache and hands the result to ImageCompressL for scaling. No state is kept between
 * calls.
 */
package com.chinamobile.cdn.browse.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

public class NetworkUtil {

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// Every network known to the system is checked, not just the active one, so any CONNECTED
		// network makes this true.
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// CONNECTING does not count here, unlike the network-type lookup, which also
				// accepts isConnectedOrConnecting.
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(
			Context mContext) {
		String network_type = "UNKNOWN";
		NetworkInfo active_network = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if ((active_network != null) && (active_network.isConnectedOrConnecting())) {
			// Types other than Wi-Fi and mobile keep "UNKNOWN".
			if (active_network.getType() == ConnectivityManager.TYPE_WIFI)
				network_type = "WIFI";
			else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
				int currentType = active_network.getSubtype();

				// Turns the telephony subtype code into a short name, e.g. NETWORK_TYPE_LTE gives
				// "LTE".
				String localNetWorkType = switchToGetLocalNetworkType(currentType, mContext);
				String res = localNetWorkType;
				// A carrier label such as "CMCC(00)" or "N/A". It is never null, so the contains
				// checks below are safe to call.
				String operation = getOperationInfo(mContext);
				// Names are compared case-insensitively. Names with no branch here, such as
				// "iDen", "TD-SCDMA", "UNKNOWN" or a platform fallback name, pass through
				// unchanged because res starts as the raw name.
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
					// For example, HSDPA on "CMCC(02)" gives "TD-SCDMA HSDPA". For CTCC, "N/A" and
					// other carriers the label stays "HSDPA", since the CTCC branch is empty.
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSDPA";
					} else if (operation.contains("CUCC")
							|| operation.contains("CMPAK")) {
						res = "WCDMA HSDPA";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("HSPA")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSPA";
					} else if (operation.contains("CUCC")
							|| operation.contains("CMPAK")) {
						res = "WCDMA HSPA";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("HSPA+")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSPA+";
					} else if (operation.contains("CUCC")
							|| operation.contains("CMPAK")) {
						res = "WCDMA HSPA+";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("HSUPA")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA HSUPA";
					} else if (operation.contains("CUCC")
							|| operation.contains("CMPAK")) {
						res = "WCDMA HSUPA";
					} else if (operation.contains("CTCC")) {
					}
				} else if (localNetWorkType.equalsIgnoreCase("LTE")) {
					// LTE on CMCC gives "TD-LTE". CUCC, CMPAK and CTCC give "FDD-LTE". Any other
					// carrier keeps "LTE".
					if (operation.contains("CMCC")) {
						res = "TD-LTE";
					} else if (operation.contains("CUCC")
							|| operation.contains("CMPAK")) {
						res = "FDD-LTE";
					} else if (operation.contains("CTCC")) {
						res = "FDD-LTE";
					}
				} else if (localNetWorkType.equalsIgnoreCase("UMTS")) {
					if (operation.contains("CMCC")) {
						res = "TD-SCDMA";
					} else if (operation.contains("CUCC")
							|| operation.contains("CMPAK")) {
						res = "WCDMA";
					} else if (operation.contains("CTCC")) {
					}
				}
				network_type = res;
			}
		}
		return network_type;
	}

	/**
	 * 将网络子类型编号转换为名称
	 */
	private static String switchToGetLocalNetworkType(int networkType, Context mContext) {
		String s = "";
		// 19 has no public TelephonyManager name; it is reported as LTE.
		// Codes not listed fall back to the platform's subtype name.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			s = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			s = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			s = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			s = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			s = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			s = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			s = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			s = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			s = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			s = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			s = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			s = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			s = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			s = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			s = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			s = "TD-SCDMA";
			break;
		case 19:
			s = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			s = "UNKNOWN";
			break;
		default:
			// This queries the active network again, so it returns "UNKNOWN" if that network has
			// dropped since the caller checked it.
			s = getcurrentNetworkNoWifi(mContext);
		}
		return s;
	}

	public static String getcurrentNetworkNoWifi(Context context) {
		
		String network_type = "UNKNOWN";
		NetworkInfo active_network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		if ((active_network != null)
				&& (active_network.isConnectedOrConnecting())) {
			// For an unlisted code this is the platform's own subtype name.
			network_type = active_network.getSubtypeName();
		}
		return network_type;
	}
	
	/**
	 * 检查当前手机注册的网络运营商<br>
	 * CMCC(中国移动):00/02/07<br>
	 * CUCC(中国联通):01/06<br>
	 * CTCC(中国电信):03/05<br>
	 */
	public static String getOperationInfo(Context context) {
		String simOperator = "N/A";

		// With no context, "N/A" is returned without touching telephony.
		if (context == null) {
			simOperator = "N/A";
		} else {
			TelephonyManager telephoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = getOperationInfo(telephoneManager);
		}

		return simOperator;
	}

	/**
	 * 检查当前手机注册的网络运营商<br>
	 * CMCC(中国移动):00/02/07<br>
	 * CUCC(中国联通):01/06<br>
	 * CTCC(中国电信):03/05<br>
	 */
	public static String getOperationInfo(TelephonyManager tm) {
		// The match is on the first five digits of the subscriber ID. A null ID gives "N/A".
		String simOperator = tm.getSubscriberId();
		String operationName = null;
		if (simOperator != null) {
			// The five-digit prefixes are distinct, so at most one inner if matches. For example,
			// an ID starting "46002" gives "CMCC(02)".
			if (simOperator.startsWith("46000") || simOperator.startsWith("46002")
					|| simOperator.startsWith("46007")) {
				if (simOperator.startsWith("46000"))
					operationName = "CMCC(00)";
				if (simOperator.startsWith("46002"))
					operationName = "CMCC(02)";
				if (simOperator.startsWith("46007"))
					operationName = "CMCC(07)";
			} else if (simOperator.startsWith("46001")
					|| simOperator.startsWith("46006")) {
				if (simOperator.startsWith("46001"))
					operationName = "CUCC(01)";
				if (simOperator.startsWith("46006"))
					operationName = "CUCC(06)";
			} else if (simOperator.startsWith("46003")
					|| simOperator.startsWith("46005")) {
				if (simOperator.startsWith("46003"))
					operationName = "CTCC(03)";
				if (simOperator.startsWith("46005"))
					operationName = "CTCC(05)";
			} else if (simOperator.startsWith("46020")) {
				operationName = "--(20)";
			} else if (simOperator.startsWith("41004")) {
				operationName = "ZONG CMPAK(04)";
			} else {
				// Any other prefix gives the same "N/A" as a missing ID.
				operationName = "N/A";
			}
		} else {
			operationName = "N/A";
		}

		return operationName;
	}
	
	/**
	 * 屏幕截屏
	 */
	public static Bitmap takeScreenShot(Activity ctx) {
		// The decor view covers the whole window, including the strip behind the status bar.
		View view = ctx.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is the status bar height, so the crop removes it. For
		// example, 1080x1920 with top 72 becomes 1080x1848.
		int statusBarHeight = rect.top;
		final Bitmap b = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
				bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
		Bitmap _b = ImageCompressL(b);
		view.destroyDrawingCache();
		// The cache is turned off again once the cropped and scaled copy exists.
		view.setDrawingCacheEnabled(false);
		System.gc();
		return _b;
	}
	
	private static Bitmap ImageCompressL(Bitmap bitmap) {
		// Side limit is the square root of 64000, about 252.98 pixels.
		double i = 64000;
		double targetwidth = Math.sqrt(i);

		// Scaling happens only if either side exceeds about 253. Smaller images are returned
		// unchanged.
		if (bitmap.getWidth() > targetwidth || bitmap.getHeight() > targetwidth) {
			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();

			// 缩放图片动作
			double x = Math.max(targetwidth / bitmap.getWidth(), targetwidth
					/ bitmap.getHeight());
			// The larger ratio brings the shorter side to about 253. For 1080x1848 the ratios are
			// 0.234 and 0.137, giving about 253x433. A 300x100 image gets ratio 2.53 and grows to
			// about 759x253.
			matrix.postScale((float) x, (float) x);

			// The last argument turns on filtering for smoother scaling.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

}
