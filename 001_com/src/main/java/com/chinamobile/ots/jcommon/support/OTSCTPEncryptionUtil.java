/*
 * Encodes request text and decodes response text exchanged with a few configured hosts. Encoding
 * Base64-encodes the text, moves the first three characters to the end and appends "="; decoding
 * reverses those steps. Every public entry point first checks the request URL against the host
 * list, so text for other hosts passes through unchanged.
 */
package com.chinamobile.ots.jcommon.support;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.util.jcommon.Base64;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTSCTPEncryptionUtil {

    public static String encode(String requestUrl, String content) {
        // Empty content is returned as-is, which also keeps encode(String) from receiving an empty
        // string.
        if (!isEncryptionUrl(requestUrl) || TextUtils.isEmpty(content)) {
            return content;
        }
        return encode(content);
    }

    /**
     * 将时间戳ts和原url地址进行加密
     */
    public static String encodeUrl(String url) {
        String res;
        // Adds the timestamp as a query parameter, using "&" when a query already exists and "?"
        // otherwise.
        String timestamp = "ts=" + DateFormater.format6(System.currentTimeMillis());
        if (url.contains("?")) {
            res = url + "&" + timestamp;
        } else {
            res = url + "?" + timestamp;
        }
        if (isEncryptionUrl(url)) {
            res = encodeUrlWithoutTimestamp(res);
        }
        return res;
    }

    /**
     * 保留IP端口前缀，将url的其余部分进行加密
     */
    public static String encodeUrlWithoutTimestamp(String url) {
        String res = url;
        String address = "";

        Pattern p = Pattern.compile("^http://(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(\\:(\\d{2,5})){0,1}/");
        Matcher m = p.matcher(res);

        while (m.find()) {
            address += m.group();
        }

        // res 需要被加密的原地址地址去掉IP端口后缀部分
        res = res.replace(address, "");

        // The full URL is passed so the host check repeats. Only the part after host and port is
        // encoded.
        return address + encode(url, res);
    }

    public static String decode(String requestUrl, String content) {
        // Text containing "{" or "refused" is treated as plain and returned unchanged.
        if (isEncryptionUrl(requestUrl) && !TextUtils.isEmpty(content) && isEncryptionContent(content)) {
            return decode(content);
        }
        return content;
    }

    public static String decode(String content) {
        String beginStr;
        String endStr;
        String decodeStr = content.trim();
        try {
            // Tracing encode("abc"): Base64 "YWJj" is rotated to "jYWJ", and "=" is appended. Here
            // the "=" is stripped, the last three characters "YWJ" move back to the front to give
            // "YWJj", and Base64 decoding yields "abc". Input too short for these substrings is
            // caught, and Base64 decoding then runs on whatever remains.
            decodeStr = decodeStr.substring(0, decodeStr.length() - 1);
            beginStr = decodeStr.substring(0, decodeStr.length() - 3).trim();
            endStr = decodeStr.substring(decodeStr.length() - 3).trim();
            decodeStr = endStr + beginStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            decodeStr = new String(Base64.decode(decodeStr, 0), "UTF-8");
        } catch (Exception e) {
            // If Base64 or UTF-8 decoding fails, the untouched input is returned.
            decodeStr = content;
        }
        return decodeStr;
    }

    public static String encode(String content) {
        String encodeStr = encodeEndToBegin(content);
        encodeStr = encodeStr + "=";
        return encodeStr;
    }

    public static String encodeEndToBegin(String content) {
        // Content must be non-empty, because an empty Base64 result makes substring(0, 3) throw.
        // Tabs and line breaks are removed before rotating.
        String encodeStr = Base64.encodeToString(content.getBytes(), 0);
        encodeStr = encodeStr.replaceAll("\\*s|\t|\r|\n", "");
        String beginStr = encodeStr.substring(0, 3).trim();
        String endStr = encodeStr.substring(3, encodeStr.length()).trim();
        return endStr + beginStr;
    }

    private static boolean isEncryptionUrl(String requestUrl) {
        if (requestUrl.contains(GlobalConfCommon.encryptIP) || requestUrl.contains(GlobalConfCommon.defaultIP) || requestUrl.contains("192.168.39.45") || requestUrl.contains(GlobalConfCommon.IP_Search)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isEncryptionContent(String responseStr) {
        if (responseStr.contains("{") || responseStr.contains("refused")) {
            // 证明返回的有content的时候即为非加密状态
            return false;
        }
        return true;
    }

}
