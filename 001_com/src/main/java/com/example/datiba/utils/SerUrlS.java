/*
 * Holds server address strings that stay empty until set at runtime, plus action names, and offers
 * static helpers that check network availability and inspect or clean user-entered text.
 */
package com.example.datiba.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器地址及相关工具方法
 * 服务器地址由DaTiBaApplication.setHostIp设定
 */
public class SerUrlS {

	public static String SERVER_URL5 = ""; // 服务器地址，以"/"结尾
	public static String VERSION_INFO = ""; // 版本信息文件地址
	public static String APK_DOWNLOAD = ""; // 安装包下载地址
	public static String PIC_DOWNLOAD = ""; // 图片下载地址

	public final static String REGISTER_ACTION = "register.action"; // 注册
	public final static String UPLOAD_COLLECTED_PHONE_NETWORK_STATUS_ACTION = "uploadCollectedPhoneNetworkStatus.action"; // 上传采集的手机网络状态

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false for a null context, a missing connectivity service or no active network;
		// otherwise it reports whether the active network is available.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 字符串中是否含有汉字
	 */
	public static boolean hasChinese(String str) {
		if (str == null) {
			return false;
		}
		Matcher m = Pattern.compile("[\u4e00-\u9fa5]").matcher(str);
		return m.find();
	}

	/**
	 * 字符串中是否含有可用于跨站脚本的特殊字符
	 */
	public static boolean hasCrossScriptRisk(String str) {
		if (str == null) {
			return false;
		}
		// Matches any single one of < > " ' % ; ( ) & + or a backslash, so one such character
		// anywhere makes the result true; for example "a+b" is flagged.
		Matcher m = Pattern.compile("[<>\"'%;()&+\\\\]").matcher(str);
		return m.find();
	}

	/**
	 * 去掉字符串中的空格、回车、换行符、制表符
	 */
	public static String replaceBlank(String str) {
		// Null input yields an empty string, not null.
		String dest = "";
		if (str != null) {
			// Every run of whitespace is removed; for example " a\tb\n" becomes "ab".
			Matcher m = Pattern.compile("\\s*|\t|\r|\n").matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
