package com.chinamobile.ots.util.jcommon;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits of the UTF-8 bytes.
 */
public class MD5Builder {

	public static String getMD5(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes;
		try {
			bytes = (str == null ? "" : str).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = str.getBytes();
		}
		byte[] digest = md.digest(bytes);
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Digest of the fields joined in order with no separator; a null field counts as "".
	 */
	public static String getMD5(String[] strs) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		if (strs != null) {
			for (String s : strs) {
				if (s != null) {
					sb.append(s);
				}
			}
		}
		return getMD5(sb.toString());
	}
}
