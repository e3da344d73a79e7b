package com.chinamobile.ots.util.jcommon;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numbers rounded half-up for reports, always with "." as the decimal point so the text parses
 * back with Double.parseDouble: format2 keeps two decimals, format3 three.
 */
public class DecimalFormatUtil {

	public static String format2(double value) {
		return format("0.00", value);
	}

	public static String format3(double value) {
		return format("0.000", value);
	}

	private static String format(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(java.math.RoundingMode.HALF_UP);
		return df.format(value);
	}
}
