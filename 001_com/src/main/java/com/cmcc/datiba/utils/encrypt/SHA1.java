/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 40-character lower-case hex form; a
 * null text throws NullPointerException at getBytes.
 */
package com.cmcc.datiba.utils.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1摘要
 */
public class SHA1 {

	/**
	 * @return 字符串UTF-8字节的SHA-1摘要，小写十六进制
	 */
	public static String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The & 0xff turns the signed byte into 0..255 so that %02x always gives two
				// digits; byte -1 becomes 255, written "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 are required on every Java platform, so both catches only turn
			// checked exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
