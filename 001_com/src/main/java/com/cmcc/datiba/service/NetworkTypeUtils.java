/*
 * Turns TelephonyManager integer codes for network type and data state into short text labels,
 * logging both the input code and the label chosen. Each method is a plain switch with a fallback,
 * so any code not listed, including platform values added later, maps to "UNKNOWN".
 */
package com.cmcc.datiba.service;

import android.telephony.TelephonyManager;

import com.cmcc.framework.log.LogTracer;

public class NetworkTypeUtils {

    private static final String TAG = NetworkTypeUtils.class.getSimpleName();

    /**
     * Converts the TelephonyManager's network type to its string representation.
     *
     * @param networkType The TelephonyManager's network type defined as
     *            TelephonyManager.NETWORK_TYPE_*.
     * @return The string representation of networkType.
     */
    public static String convertNetworkType2Name(int networkType) {
      // Assigned in every branch, including default, so the method always returns a non-null
      // label.
      String  stringNetworkType;
      LogTracer.printLogLevelDebug(TAG, "convertNetworkType2Name, networkType = " + networkType);
      // The case labels are compile-time int constants, so a duplicate value fails to compile; a
      // new type needs its own case placed before default.
      switch (networkType) {
      // Returns the same "UNKNOWN" as the default branch; only the log line tells an explicit
      // unknown apart from an unlisted code.
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
          stringNetworkType = "UNKNOWN";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_UNKNOWN");
          break;
      case TelephonyManager.NETWORK_TYPE_GPRS:
          stringNetworkType = "GPRS";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_GPRS");
          break;
      case TelephonyManager.NETWORK_TYPE_EDGE:
          stringNetworkType = "EDGE";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_EDGE");
          break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
          stringNetworkType = "UMTS";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_UMTS");
          break;
      case TelephonyManager.NETWORK_TYPE_CDMA:
          stringNetworkType = "CDMA";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_CDMA");
          break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
          stringNetworkType = "EVDO_0";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_EVDO_0");
          break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        stringNetworkType = "EVDO_A";
        LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_EVDO_A");
        break;
      // The only label here that starts with a digit rather than a letter.
      case TelephonyManager.NETWORK_TYPE_1xRTT:
          stringNetworkType = "1xRTT";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_1xRTT");
          break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
          stringNetworkType = "HSDPA";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_HSDPA");
          break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
          stringNetworkType = "HSUPA";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_HSUPA");
          break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
          stringNetworkType = "HSPA";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_HSPA");
          break;
      case TelephonyManager.NETWORK_TYPE_IDEN:
          stringNetworkType = "IDEN";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_IDEN");
          break;
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
          stringNetworkType = "EVDO_B";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_EVDO_B");
          break;
      case TelephonyManager.NETWORK_TYPE_LTE:
          stringNetworkType = "LTE";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_LTE");
          break;
      case TelephonyManager.NETWORK_TYPE_EHRPD:
          stringNetworkType = "EHRPD";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_EHRPD");
          break;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
          stringNetworkType = "HSPAP";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_HSPAP");
          break;
      case TelephonyManager.NETWORK_TYPE_GSM:
          stringNetworkType = "GSM";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_GSM");
          break;
      // Here the name keeps its "NETWORK_TYPE_" prefix, unlike the other cases. LTE_CA is the
      // hidden value 19 (17 is TD_SCDMA).
      case 19:
        stringNetworkType = "NETWORK_TYPE_LTE_CA";
        LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_LTE_CA");
        break;
      // Any code without a case, for example one from a newer platform release, ends up here.
      default:
          stringNetworkType = "UNKNOWN";
          LogTracer.printLogLevelDebug(TAG, "Network type = NETWORK_TYPE_DEFAULT");
          break;
      }
      return stringNetworkType;
    }


    /**
     * Converts the TelephonyManager's data state to its string representation.
     *
     * @param dataState The TelephonyManager's data state defined as
     *            TelephonyManager.DATA_*.
     * @return The string representation of dataState.
     */
    public static String convertDataState2Name(int dataState) {
        // Like the network-type method, every branch assigns a label, so the result is never null.
        String dataStateName;
        LogTracer.printLogLevelDebug(TAG, "convertDataState2Name, dataState = " + dataState);
        // Example: DATA_CONNECTED returns "DATA_CONNECTED", while an unlisted code returns
        // "UNKNOWN".
        switch(dataState) {
        case TelephonyManager.DATA_DISCONNECTED:
            dataStateName = "DATA_DISCONNECTED";
            LogTracer.printLogLevelDebug(TAG, "Data state = DATA_DISCONNECTED");
            break;
        case TelephonyManager.DATA_CONNECTING:
            dataStateName = "DATA_CONNECTING";
            LogTracer.printLogLevelDebug(TAG, "Data state = DATA_CONNECTING");
            break;
        case TelephonyManager.DATA_CONNECTED:
            dataStateName = "DATA_CONNECTED";
            LogTracer.printLogLevelDebug(TAG, "Data state = DATA_CONNECTED");
            break;
        case TelephonyManager.DATA_SUSPENDED:
            dataStateName = "DATA_SUSPENDED";
            LogTracer.printLogLevelDebug(TAG, "Data state = DATA_SUSPENDED");
            break;
        // Unlike the other data states, this label drops the DATA_ prefix, matching the default
        // branch.
        case TelephonyManager.DATA_UNKNOWN:
            dataStateName = "UNKNOWN";
            LogTracer.printLogLevelDebug(TAG, "Data state = DATA_UNKNOWN");
            break;
        // No label line is logged here; only the input value logged on entry records the unmatched
        // code.
        default:
            dataStateName = "UNKNOWN";
            break;
        }
       return dataStateName;
    }
    
}
