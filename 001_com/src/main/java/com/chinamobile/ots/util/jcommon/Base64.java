package com.chinamobile.ots.util.jcommon;

/**
 * Base64 with the flags of android.util.Base64 that the SDK uses: DEFAULT (0) wraps lines at 76
 * characters with "\n" and ends with "\n"; NO_WRAP (2) gives one line. Decoding skips line breaks
 * and other whitespace.
 */
public class Base64 {

	public static final int DEFAULT = 0;
	public static final int NO_WRAP = 2;

	private static final int LINE_LENGTH = 76;

	public static String encodeToString(byte[] input, int flags) {
		String s = java.util.Base64.getEncoder().encodeToString(input);
		if ((flags & NO_WRAP) != 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length() + s.length() / LINE_LENGTH + 1);
		for (int i = 0; i < s.length(); i += LINE_LENGTH) {
			sb.append(s, i, Math.min(s.length(), i + LINE_LENGTH)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * @throws IllegalArgumentException when str holds characters outside the Base64 alphabet or
	 *             has a bad length
	 */
	public static byte[] decode(String str, int flags) {
		return java.util.Base64.getMimeDecoder().decode(str.replaceAll("\\s", ""));
	}
}
