/*
 * Obscures strings by Base64-encoding them, moving the first three characters to the end and
 * adding a trailing "="; decode undoes these steps. HttpUtil encodes its request bodies with
 * encode and decodes the server replies with decode.
 */
package com.evrerel.ots.cdnlibcurl.util;

import android.util.Base64;

/**
 * 加密解密工具类
 *
 */
public class EncryptUtil {

	public static String decode(String unmworProductKey) {
		// 先调整字符顺序，再base64解码
		String mworkProductKey = unmworProductKey.trim();
		try {
			// Drops the trailing "=" and moves the last three characters back to the front; for
			// example "defabc=" becomes "defabc", which splits into "def" and "abc" and gives
			// "abcdef" again.
			mworkProductKey = mworkProductKey.substring(0,
					mworkProductKey.length() - 1);
			String str1 = mworkProductKey.substring(0,
					mworkProductKey.length() - 3);
			str1 = str1.trim();
			String str2 = mworkProductKey.substring(mworkProductKey.length() - 3);
			str2 = str2.trim();
			mworkProductKey = str2 + str1;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			mworkProductKey = new String(
					Base64.decode(mworkProductKey, Base64.DEFAULT), "UTF-8");
		} catch (Exception ex) {
			// If Base64 decoding fails, the original untouched input is returned instead.
			mworkProductKey = unmworProductKey;
		}
		return mworkProductKey;
	}

	public static String encode(String unmworProductKey) {
		// 先base64编码，再调整字符顺序
		String mworkProductKey = Base64.encodeToString(
				unmworProductKey.getBytes(),Base64.DEFAULT);
		mworkProductKey=mworkProductKey.replaceAll("\\*s|\t|\r|\n", "");
		String str1 = mworkProductKey.substring(0,3 );
		str1 = str1.trim();
		String str2 = mworkProductKey.substring(3,mworkProductKey.length());
		str2 = str2.trim();
		return str2 + str1 + "=";
	}
}
