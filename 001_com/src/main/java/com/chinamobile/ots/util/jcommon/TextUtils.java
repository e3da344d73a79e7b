package com.chinamobile.ots.util.jcommon;

/**
 * String checks that need no Android classes.
 */
public class TextUtils {

	/** True for null or a zero-length text. */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** True when str is one or more ASCII digits (no sign, no point). */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
