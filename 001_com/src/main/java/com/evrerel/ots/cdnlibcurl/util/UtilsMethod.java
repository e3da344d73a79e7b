/*
 * Static helpers that report network connectivity and turn the current connection into a display
 * label. The main path starts in getCurrentNetworkUseMethoddispatchNetWorkTypes, which reads the
 * active connection. For a mobile connection it turns the subtype into a raw name through
 * switchToGetLocalNetworkType, then refines that name with the carrier label from
 * getOperationInfo. Subtypes that are not listed fall back to getcurrentNetworkNoWifi, which asks
 * the platform for its own subtype name. The DecimalFormat and SimpleDateFormat fields are shared
 * static instances that callers use for number and time-stamp text.
 */
package com.evrerel.ots.cdnlibcurl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class UtilsMethod {
    /**
     * Shows at most two fraction digits and drops trailing zeros, so 3.14159 becomes "3.14" and
     * 3.0 becomes "3". The 0.0, 0.00 and 0.000 variants below always print exactly one, two or
     * three digits, so 3 with decFormat3 gives "3.00".
     */
    public static DecimalFormat decFormat = new DecimalFormat("#.##");
    public static DecimalFormat decFormat2 = new DecimalFormat("0.0");
    public static DecimalFormat decFormat3 = new DecimalFormat("0.00");
    public static DecimalFormat decFormat4 = new DecimalFormat("0.000");
    /**
     * Shows up to six fraction digits and drops trailing zeros, so 0.1234567 becomes "0.123457".
     */
    public static DecimalFormat decFormat5 = new DecimalFormat("#.######");

    /**
     * Time stamp to the millisecond, with a colon rather than a dot before the milliseconds.
     */
    public static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static SimpleDateFormat sdFormat1 = new SimpleDateFormat("MM/dd/yy HH:mm");
    /**
     * These underscore-separated patterns contain no spaces or colons. sdFormat2 keeps dashes in
     * the date part, sdFormat3 uses underscores throughout, and sdFormat4 adds milliseconds.
     */
    public static SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
    public static SimpleDateFormat sdFormat3 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    public static SimpleDateFormat sdFormat4 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");

    /**
     * Returns true as soon as any network known to the ConnectivityManager reports CONNECTED,
     * whatever its type. A null manager or a null list gives false, and networks that are still
     * connecting do not count.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns "WIFI" for a Wi-Fi connection and a refined label for a cellular one. It returns
     * "UNKNOWN" when the context is null, when the lookup throws, when nothing is connected or
     * connecting, or when the connection is of any other type.
     */
    public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context mContext) {
        String network_type = "UNKNOWN";
        // 确定当前的网络设置
        if (mContext != null) {
            NetworkInfo active_network;
            try {
                // Any failure while reading the connection state is caught and reported as
                // "UNKNOWN" instead of being thrown to the caller.
                ConnectivityManager conn = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                active_network = conn.getActiveNetworkInfo();
            } catch (Exception e) {
                return network_type;
            }
            if (active_network != null && active_network.isConnectedOrConnecting()) {
                if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
                    network_type = "WIFI";
                } else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype is one of the TelephonyManager NETWORK_TYPE codes; it is first
                    // turned into a raw name, and the chain below then refines that name.
                    int currentType = active_network.getSubtype();
                    String localNetWorkType = switchToGetLocalNetworkType(currentType,
                            mContext);
                    String res = localNetWorkType;
                    // The carrier label is matched by substring, so "CMCC(02)" matches "CMCC".
                    // Labels such as "N/A" or "--(20)" match no branch and leave the raw name
                    // unchanged.
                    String operation = getOperationInfo(mContext);
                    // Worked example: subtype HSPAP gives "HSPA+", and a carrier label containing
                    // "CUCC" turns it into "WCDMA HSPA+", while a "CMCC" label gives "TD-SCDMA
                    // HSPA+". Raw names with no branch here, such as "TD-SCDMA" or "iDen", pass
                    // through as they are.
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
                        // In the HSPA family a label containing CTCC reaches an empty branch, so
                        // res keeps the raw name, for example "HSDPA".
                        if (operation.contains("CMCC")) {
                            res = "TD-SCDMA HSDPA";
                        } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
                            res = "WCDMA HSDPA";
                        } else if (operation.contains("CTCC")) {
                            // 目前的HSDPA只是支持到WCDMA,CDMA
                            // HSDPA不存在
                        }
                    } else if (localNetWorkType.equalsIgnoreCase("HSPA")) {
                        if (operation.contains("CMCC")) {
                            res = "TD-SCDMA HSPA";
                        } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
                            res = "WCDMA HSPA";
                        } else if (operation.contains("CTCC")) {
                            // 目前的HSPA只是支持到WCDMA,CDMA HSPA不存在
                        }
                    } else if (localNetWorkType.equalsIgnoreCase("HSPA+")) {
                        if (operation.contains("CMCC")) {
                            res = "TD-SCDMA HSPA+";
                        } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
                            res = "WCDMA HSPA+";
                        } else if (operation.contains("CTCC")) {
                            // 目前的HSPA+只是支持到WCDMA,CDMA HSPA不存在
                        }
                    } else if (localNetWorkType.equalsIgnoreCase("HSUPA")) {
                        if (operation.contains("CMCC")) {
                            res = "TD-SCDMA HSUPA";
                        } else if (operation.contains("CUCC") || operation.contains("CMPAK")) {
                            res = "WCDMA HSUPA";
                        } else if (operation.contains("CTCC")) {
                            // 目前的HSUPA只是支持到WCDMA,CDMA HSUPA不存在
                        }
                    } else if (localNetWorkType.equalsIgnoreCase("LTE")) {
                        // LTE becomes TD-LTE for a CMCC label and FDD-LTE for CUCC, CMPAK and CTCC
                        // labels; with any other label it stays "LTE".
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
                            res = "WCDMA";// 3G
                        } else if (operation.contains("CTCC")) {
                            // 电信没有UMTS,只有CDMA,我们先认为CDMA2000
                        }
                    }
                    // Only the mobile branch writes here, so a connected network of any other type
                    // keeps "UNKNOWN".
                    network_type = res;
                }
            }
        }
        return network_type;
    }


    /**
     * 获取本地网络类型.安卓提供的类型运营商定制后可能有所变化
     *
     * @param networkType 网络类型
     * @return 转换后的名称, 整数值见TelephonyManager
     */
    private static String switchToGetLocalNetworkType(int networkType,
                                                      Context mContext) {
        // Each listed NETWORK_TYPE code maps to a fixed short name, which the caller then compares
        // without regard to case.
        String result = "UNKNOWN";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // An unknown subtype gives "UNKNOWN", except on one device model whose Build.MODEL
                // matches this string ignoring case; that model is reported as EDGE.
                if (android.os.Build.MODEL.equalsIgnoreCase("HTC M8f")) {
                    result = "EDGE";
                }
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                result = "TD-SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // Both LTE codes produce the same name, so both reach the caller's LTE branch.
            case 19:// TelephonyManager.NETWORK_TYPE_LTE_CA
                result = "LTE";
                break;
            default:
                // Codes not listed take the platform's subtype name for the active connection.
                // That name may match none of the caller's branches and then passes through
                // unchanged; it is "UNKNOWN" if the lookup fails.
                result = getcurrentNetworkNoWifi(mContext);
                break;
        }
        return result;
    }

    /**
     * Returns "N/A" for a null context, or when getting the service or reading the subscriber ID
     * throws, for example a SecurityException when the permission is missing. Otherwise it
     * delegates to the TelephonyManager overload.
     */
    public static String getOperationInfo(Context context) {
        if (context == null) {
            return "N/A";
        } else {
            String ret = "";
            try {
                // 取得系统电话服务的实例,包含所有的方法

                TelephonyManager telephoneManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                ret = getOperationInfo(telephoneManager);
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                ret = "N/A";
            }
            return ret;
        }
    }

    /**
     * 获取网络运营商信息
     */
    public static String getOperationInfo(TelephonyManager tm) {
        // Matches the subscriber ID by its first five digits against fixed prefixes, each of which
        // gives a carrier tag with a two-digit suffix in brackets; an ID starting 46007 gives
        // "CMCC(07)". A null ID or any other prefix gives "N/A", and tm must be non-null.
        String operator = tm.getSubscriberId();
        String ret = null;
        if (operator != null) {
            // 中国移动
            if (operator.startsWith("46000") || operator.startsWith("46002")
                    || operator.startsWith("46007")) {
                // The outer test picks the group and the inner ifs pick the tag. Only one inner
                // test can match, because all the prefixes are five characters long and distinct.
                if (operator.startsWith("46000")) {
                    ret = "CMCC(00)";
                }
                if (operator.startsWith("46002")) {
                    ret = "CMCC(02)";
                }
                if (operator.startsWith("46007")) {
                    ret = "CMCC(07)";
                }
            } else
                // 中国联通
                if (operator.startsWith("46001") || operator.startsWith("46006")) {
                    if (operator.startsWith("46001")) {
                        ret = "CUCC(01)";
                    }
                    if (operator.startsWith("46006")) {
                        ret = "CUCC(06)";
                    }
                } else
                    // 中国电信
                    if (operator.startsWith("46003") || operator.startsWith("46005")) {
                        if (operator.startsWith("46003")) {
                            ret = "CTCC(03)";
                        }
                        if (operator.startsWith("46005")) {
                            ret = "CTCC(05)";
                        }
                    } else if (operator.startsWith("46020")) {
                        ret = "--(20)";
                    } else if (operator.startsWith("41004")) {
                        ret = "ZONG CMPAK(04)";
                    } else {
                        ret = "N/A";
                    }
        } else {
            ret = "N/A";
        }
        return ret;
    }

    /**
     * Returns a descriptive name for the telephony network type. Codes not listed, including LTE,
     * HSPA+ and EVDO rev. B, all give "TD-LTE".
     */
    public static String getNetWorkType(TelephonyManager tm) {
        int nwID = tm.getNetworkType();
        String networkType;
        switch (nwID) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS网络";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE网络";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS网络";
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

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "未知网络";
                break;

            default:
                networkType = "TD-LTE";
                break;
        }
        return networkType;
    }

    /*
     * Returns the subtype name of the active network, or "UNKNOWN" if there is
     * no connected network or it cannot be determined.
     */
    public static String getcurrentNetworkNoWifi(Context context) {
        // A null context skips the lookup. switchToGetLocalNetworkType also uses this method as
        // its fallback, so its result can reach the label method unchanged.
        String network_type = "UNKNOWN";
        if (context != null) {
            try {
                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active_network = conn.getActiveNetworkInfo();
                if (active_network != null && active_network.isConnectedOrConnecting()) {
                    network_type = ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
                            .getSubtypeName();
                }
            } catch (Exception e) {
                // fall back to UNKNOWN
            }
        }
        return network_type;
    }

    /**
     * wifi是否连接状态
     *
     * @return 是否连接状态
     */
    public static boolean isWifiConnected(Context context) {
        // Reports Wi-Fi as connected when its state name does not contain DISCONNECTED and the
        // network is available; a null context or missing Wi-Fi info gives false. Because the test
        // is on the name, the CONNECTING, DISCONNECTING, SUSPENDED and UNKNOWN states also go on
        // to the availability check.
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                if (!(mWiFiNetworkInfo.getState().toString().contains("DISCONNECTED"))) {
                    isConnected = mWiFiNetworkInfo.isAvailable();
                }
            }
        }
        return isConnected;
    }

}
