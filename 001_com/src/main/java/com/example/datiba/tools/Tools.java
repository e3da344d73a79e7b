/*
 * Collects null-tolerant string parsing, regex extraction and text cleanup helpers.
 */
package com.example.datiba.tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串转换与正则工具
 */
public class Tools {

	/**
	 * 转为整数，失败时返回默认值
	 */
	public static int safeConvertInt(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// Trims first, so ' 12 ' gives 12; '1.5' or an overflowing number returns the default.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 转为浮点数，失败时返回默认值
	 */
	public static double safeConvertDouble(String str, double defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 取出每个匹配中第一个分组的内容，如img标签的src
	 */
	public static ArrayList<String> GetRegData(String text, String regex) {
		ArrayList<String> list = new ArrayList<String>();
		if (text != null) {
			Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
			while (m.find()) {
				// A pattern without groups yields the whole match instead of group 1; matching
				// ignores case.
				list.add(m.groupCount() > 0 ? m.group(1) : m.group());
			}
		}
		return list;
	}

	/**
	 * 取出每个完整的匹配，如整个img标签
	 */
	public static ArrayList<String> GetRegDataAll(String text, String regex) {
		ArrayList<String> list = new ArrayList<String>();
		if (text != null) {
			Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
			while (m.find()) {
				list.add(m.group());
			}
		}
		return list;
	}

	/**
	 * 去掉空格、回车、换行符、制表符
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Removes every whitespace character: 'a b c' with spaces, tabs or newlines becomes
			// 'abc'.
			dest = Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
		}
		return dest;
	}

	/**
	 * 去掉HTML标签和实体，用于提示信息
	 */
	public static String FilterStr(String str) {
		if (str == null) {
			return "";
		}
		// Example: '<b>A</b>&nbsp;B&amp;' becomes 'A B': tags go, nbsp becomes a space and other
		// named entities vanish.
		return str.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").replaceAll("&[a-zA-Z]+;", "").trim();
	}

	/**
	 * 整个字符串是否符合正则表达式
	 */
	public static boolean IsRegex(String regex, String value) {
		if (value == null) {
			return false;
		}
		// matches() needs the whole value to fit, unlike find(); the pattern is compiled on each
		// call.
		return Pattern.compile(regex).matcher(value).matches();
	}
}
