/*
 * Thin wrapper over android.util.Base64: encode writes standard Base64 on one line with no breaks,
 * and decode uses the default flags.
 */
package com.cmcc.datiba.utils.encrypt;

/**
 * 标准Base64编解码，编码结果不换行
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
