/*
 * Converts placeholder text in engine report strings between "--", "NA" and "N/A", and wraps
 * fields in double quotes the way CSV fields are quoted.
 */
package com.chinamobile.ots.jcommon.support;

import com.chinamobile.ots.util.jcommon.TextUtils;

/**
 * 引擎报告的一些字符串处理工具
 */
public class EngineReportStringUtil {

    /**
     * Null, empty, or "null" in any letter case gives "--". Otherwise every case-sensitive "N/A"
     * and "UNKNOWN" is replaced, so "N/A dBm" becomes "-- dBm".
     */
    public static String na_Unknown2Line(String str) {
        if (str == null) {
            return "--";
        }
        if (TextUtils.isEmpty(str)) {
            return "--";
        }
        if (str.equalsIgnoreCase("null")) {
            return "--";
        }

        str = str.replace("N/A", "--").replace("UNKNOWN", "--");
        return str;
    }

    /**
     * Replaces every "--", so "--/--" becomes "NA/NA". Null, empty or "null" gives "NA".
     */
    public static String line2NA(String str) {
        if (str == null) {
            return "NA";
        }
        if (TextUtils.isEmpty(str)) {
            return "NA";
        }
        if (str.equalsIgnoreCase("null")) {
            return "NA";
        }
        str = str.replace("--", "NA");

        return str;
    }

    public static String verifyToNa(String str) {
        if (TextUtils.isEmpty(str)) {
            str = "N/A";
        }
        return str;
    }

    /**
     * Doubles embedded quotes and then wraps: a"b becomes "a""b". A null argument throws
     * NullPointerException.
     */
    public static String addQuotes(String str) {
        if (str.contains("\"")) {
            str = str.replaceAll("\"", "\"\"");
        }
        return "\"" + str + "\"";
    }
}
