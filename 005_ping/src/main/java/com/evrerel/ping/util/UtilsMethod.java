/*
 * Network helpers for reporting the connection: the main entry classifies the active network as
 * WIFI or as a mobile technology label, first turning the raw subtype constant into a short label,
 * then renaming 3G and LTE labels per carrier, where the carrier comes from the IMSI prefix.
 * Smaller helpers give the raw subtype name, a descriptive type string and a WiFi check, and
 * shared static formatters round numbers and stamp times.
 */
package com.evrerel.ping.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class UtilsMethod {

  /**
   * 获取当前的网络类型
   * 
   * @param mContext
   * @return String（WIFI，或按运营商区分的移动网络制式，如 TD-LTE、FDD-LTE、WCDMA、CDMA 1x 等；无法获取时为 UNKNOWN）
   */
  public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context mContext) {
    // Stays "UNKNOWN" for a null context, a failed service lookup, no active network, a network
    // that is neither connected nor connecting, or a type other than WiFi or mobile.
    String network_type = "UNKNOWN";
    ConnectivityManager conn = null;
    NetworkInfo active_network = null;
    if (null != mContext) {
      try {
        conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        active_network = conn.getActiveNetworkInfo();
      } catch (Exception e) {
        return network_type;
      }
      if (active_network != null && active_network.isConnectedOrConnecting()) {
        if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
          network_type = "WIFI";
        } else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {

          int currentType = active_network.getSubtype();

          // 思路：先取得系统网络子类型，再按运营商映射为对应的网络制式：
          // 中国移动：TD-SCDMA、TD-LTE
          // 中国电信：CDMA 1x、CDMA EVDO、FDD-LTE
          // 中国联通及 CMPAK：WCDMA、FDD-LTE
          String localNetWorkType = switchToGetLocalNetworkType(currentType, mContext);
          String res = localNetWorkType;
          // operation is one of "CMCC(nn)", "CUCC(nn)", "CTCC(nn)", "ZONG CMPAK(04)", "--(20)" or
          // "N/A", and the branches below test it by substring.
          String operation = getOperationInfo(mContext);

          // 2G and CDMA-family labels map the same for every carrier; labels not tested here, such
          // as "iDen", "TD-SCDMA" or system subtype names, are kept as they are.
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

            // For example HSDPA under "CMCC(02)" becomes "TD-SCDMA HSDPA", under "ZONG CMPAK(04)"
            // becomes "WCDMA HSDPA", and under CTCC or "N/A" stays "HSDPA".
            if (operation.contains("CMCC")) {
              res = "TD-SCDMA HSDPA";
            } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
              res = "WCDMA HSDPA";
            } else if (operation.contains("CTCC")) {

            }
          } else if (localNetWorkType.equalsIgnoreCase("HSPA")) {

            if (operation.contains("CMCC")) {
              res = "TD-SCDMA HSPA";
            } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
              res = "WCDMA HSPA";
            } else if (operation.contains("CTCC")) {

            }
          } else if (localNetWorkType.equalsIgnoreCase("HSPA+")) {

            if (operation.contains("CMCC")) {
              res = "TD-SCDMA HSPA+";
            } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
              res = "WCDMA HSPA+";
            } else if (operation.contains("CTCC")) {

            }
          } else if (localNetWorkType.equalsIgnoreCase("HSUPA")) {
            if (operation.contains("CMCC")) {
              res = "TD-SCDMA HSUPA";
            } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
              res = "WCDMA HSUPA";
            } else if (operation.contains("CTCC")) {

            }
          } else if (localNetWorkType.equalsIgnoreCase("LTE")) {

            // LTE becomes TD-LTE for CMCC and FDD-LTE for CUCC, CMPAK and CTCC; with no known
            // carrier it stays "LTE".
            if (operation.contains("CMCC")) {
              res = "TD-LTE";
            } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
              res = "FDD-LTE";
            } else if (operation.contains("CTCC")) {
              res = "FDD-LTE";
            }

          } else if (localNetWorkType.equalsIgnoreCase("UMTS")) {
            if (operation.contains("CMCC")) {
              res = "TD-SCDMA";
            } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
              res = "WCDMA";
            } else if (operation.contains("CTCC")) {

            }
          }

          network_type = res;

        }
      }
    }
    return network_type;
  }

  /**
   * Turns a subtype constant into a short label; values without their own case fall to the default
   * branch.
   */
  private static String switchToGetLocalNetworkType(int networkType, Context mContext) {
    String typeName = "UNKNOWN";
    switch (networkType) {
    case TelephonyManager.NETWORK_TYPE_1xRTT:
      typeName = "1xRTT";
      break;// ~50-100 kbps
    case TelephonyManager.NETWORK_TYPE_CDMA:
      typeName = "CDMA";
      break;// ~ 14-64 kbps
    case TelephonyManager.NETWORK_TYPE_EDGE:
      typeName = "EDGE";
      break;// ~ 50-100 kbps
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
      typeName = "EVDO rev. 0";
      break;// ~ 400-1000 kbps
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
      typeName = "EVDO rev. A";
      break;// ~ 600-1400 kbps
    case TelephonyManager.NETWORK_TYPE_EVDO_B:
      typeName = "EVDO rev. B";
      break;
    case TelephonyManager.NETWORK_TYPE_GPRS:
      typeName = "GPRS";
      break;// ~ 100 kbps
    case TelephonyManager.NETWORK_TYPE_HSDPA:
      typeName = "HSDPA";
      break;// ~ 2-14 Mbps
    case TelephonyManager.NETWORK_TYPE_HSPA:
      typeName = "HSPA";
      break; // ~ 700-1700 kbps
    case TelephonyManager.NETWORK_TYPE_HSUPA:
      typeName = "HSUPA";
      break; // ~ 1-23 Mbps
    case TelephonyManager.NETWORK_TYPE_UMTS:
      typeName = "UMTS";
      break; // ~ 400-7000 kbps
    /*
     * 未知网络，HTC M8f 上按 EDGE 处理
     */
    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      // An unknown subtype stays "UNKNOWN" except on the model "HTC M8f", where it is labelled
      // EDGE and so reported as "EDGE".
      if (Build.MODEL.equalsIgnoreCase("HTC M8f")) {
        typeName = "EDGE";
      }

      break;
    case TelephonyManager.NETWORK_TYPE_EHRPD:
      typeName = "eHRPD";
      break;
    case TelephonyManager.NETWORK_TYPE_HSPAP:
      typeName = "HSPA+";
      break;
    case TelephonyManager.NETWORK_TYPE_LTE:
      typeName = "LTE";
      break;
    case TelephonyManager.NETWORK_TYPE_IDEN:
      typeName = "iDen";
      break;
    /*
     * 3G 中的TD-SCDMA时分同步类型，通常是大陆移动网络
     */
    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
      typeName = "TD-SCDMA";
      break;
    /*
     * 19 按 LTE 处理
     */
    case 19:
      typeName = "LTE";break;
    default:
      // Any other subtype takes the system subtype name of the active network, which the caller
      // keeps unless it equals one of its tested labels ignoring case.
      typeName = getcurrentNetworkNoWifi(mContext);
    }
    return typeName;

  }

  /**
   * 获得运营商ID。会根据IMSI（国际移动用户识别码）来判断，无法获取时返回 N/A。
   * 
   * @param context
   * @return
   */
  public static String getOperationInfo(Context context) {

    // Returns "N/A" for a null context; an exception from the lookup, such as a SecurityException
    // when the IMSI may not be read, is printed and also leaves "N/A".
    String s = "N/A";
    if (context == null)
      return s;

    try {
      TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      s = getOperationInfo(telephoneManager);
    } catch (Exception e) {
      if (e != null)
        e.printStackTrace();
    }
    return s;
  }

  public static String getOperationInfo(TelephonyManager tm) {
    String operationName = null;
    // The carrier is decided by the first five IMSI digits, an MCC of 460 or 410 plus a two-digit
    // MNC; a null IMSI gives "N/A".
    String imsi = tm.getSubscriberId();
    if (imsi == null) {
      operationName = "N/A";
    } else {
      // IMSI 结构为 MCC+MNC+MSIN，这里按前 5 位（MCC 3 位 + MNC 2 位）区分运营商：
      // 中国移动 46000、46002、46007，中国联通 46001、46006，中国电信 46003、46005，中国铁通 46020。
      String mcc3mnc2 = "";
      // The outer prefix test picks the carrier and exactly one inner test fills the MNC, e.g. an
      // IMSI beginning 46007 gives "CMCC(07)".
      if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) { // 中国移动
        if (imsi.startsWith("46000")) {
          mcc3mnc2 = "00";
        }
        if (imsi.startsWith("46002")) {
          mcc3mnc2 = "02";
        }
        if (imsi.startsWith("46007")) {
          mcc3mnc2 = "07";
        }
        operationName = "CMCC(" + mcc3mnc2 + ")";
      } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) { // 中国联通
        if (imsi.startsWith("46001")) {
          mcc3mnc2 = "01";
        }
        if (imsi.startsWith("46006")) {
          mcc3mnc2 = "06";
        }
        operationName = "CUCC(" + mcc3mnc2 + ")";

      } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) { // 中国电信
        if (imsi.startsWith("46003")) {
          mcc3mnc2 = "03";
        }
        if (imsi.startsWith("46005")) {
          mcc3mnc2 = "05";
        }
        operationName = "CTCC(" + mcc3mnc2 + ")";

      } else if (imsi.startsWith("46020")) {// 中国铁通
        // "--(20)" contains no carrier keyword, so the caller leaves 3G and LTE labels unrenamed
        // for it.
        operationName = "--(20)";
      } else if (imsi.startsWith("41004")) { // MCC=410，MNC=04：ZONG（CMPAK）
        // This name contains "CMPAK", so the caller renames its labels the same way as for CUCC.
        operationName = "ZONG CMPAK(04)";
      } else {
        // 未知
        operationName = "N/A";
      }
    }
    return operationName;
  }

  /**
   * Describes tm.getNetworkType() as Chinese-labelled text; every constant without its own case,
   * including LTE, HSPA+ and EVDO rev. B, falls to "TD-LTE".
   */
  public static String getNetWorkType(TelephonyManager tm) {
    // 获取网络类型
    String networkType = "";
    int nwID = tm.getNetworkType(); // 返回网络类型的常数代号(为 TelephonyManager 的常量)
    switch (nwID) {
    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      networkType = "未知网络";
      break;
    case TelephonyManager.NETWORK_TYPE_GPRS:
      networkType = "GPRS网络";
      break;
    case TelephonyManager.NETWORK_TYPE_EDGE:
      networkType = "EDGE网络";
      break;
    case TelephonyManager.NETWORK_TYPE_UMTS:
      networkType = "UMTS网络";
      break;
    case TelephonyManager.NETWORK_TYPE_CDMA:
      networkType = "CDMA网络,IS95A 或 IS95B.";
      break;
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
      networkType = "EVDO网络, revision 0.";
      break;
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
      networkType = "EVDO网络, revision A.";
      break;
    case TelephonyManager.NETWORK_TYPE_1xRTT:
      networkType = "1xRTT网络";
      break;
    case TelephonyManager.NETWORK_TYPE_HSDPA:
      networkType = "HSDPA网络";
      break;
    case TelephonyManager.NETWORK_TYPE_HSUPA:
      networkType = "HSUPA网络";
      break;
    case TelephonyManager.NETWORK_TYPE_HSPA:
      networkType = "HSPA网络";
      break;
    default:
      networkType = "TD-LTE";
    }
    return networkType;
  }

  /**
   * Returns the active network's subtype name when it is connected or connecting, otherwise
   * "UNKNOWN"; any exception also gives "UNKNOWN".
   */
  public static String getcurrentNetworkNoWifi(Context context) {
    String network_type = "UNKNOWN";
    ConnectivityManager conn = null;
    NetworkInfo active_network = null;
    if (null != context) {
      try {
        conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        active_network = conn.getActiveNetworkInfo();
        if (active_network != null && active_network.isConnectedOrConnecting()) {
          network_type = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
              .getActiveNetworkInfo().getSubtypeName();
        }
      } catch (Exception e) {
        return network_type;
      }
    }
    return network_type;
  }

  /**
   * True only when the WiFi NetworkInfo exists, its state name does not contain "DISCONNECTED" and
   * it reports itself available; a null context gives false.
   */
  public static boolean isWifiConnected(Context paramContext) {
    boolean b = false;
    if (null != paramContext) {
      NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE))
          .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      // Of the NetworkInfo.State names only DISCONNECTED contains that text, so CONNECTING,
      // CONNECTED, SUSPENDED, DISCONNECTING and UNKNOWN go on to the isAvailable check.
      if (null != localNetworkInfo && !localNetworkInfo.getState().toString().contains("DISCONNECTED")) {
        b = localNetworkInfo.isAvailable();
      }
    }

    return b;
  }

  /**
   * Number formatters, rounding half-even by default: decFormat gives 3.14159 as "3.14" and 2.0 as
   * "2"; decFormat2, decFormat3 and decFormat4 always show one, two and three decimals (2 becomes
   * "2.0", "2.00", "2.000"); decFormat5 keeps up to six.
   */
  public static DecimalFormat decFormat = new DecimalFormat("#.##");
  public static DecimalFormat decFormat2 = new DecimalFormat("0.0");
  public static DecimalFormat decFormat3 = new DecimalFormat("0.00");
  public static DecimalFormat decFormat4 = new DecimalFormat("0.000");
  public static DecimalFormat decFormat5 = new DecimalFormat("#.######");

  /**
   * sdFormat uses the same pattern as OTSLog's timestamps; sdFormat2 to sdFormat4 produce text
   * with no colons or spaces, so their output can sit inside file names.
   */
  public static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
  public static SimpleDateFormat sdFormat1 = new SimpleDateFormat("MM/dd/yy HH:mm");
  public static SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
  public static SimpleDateFormat sdFormat3 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
  public static SimpleDateFormat sdFormat4 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
}
