/*
 * Rounds doubles half-up to two decimals and turns NaN and infinity into 0.
 */
package com.chinamobile.ots.eventlogger.utils;

import java.math.BigDecimal;

/**
 * 数值格式化, two decimals
 */
public class FormatUtils {

    public static String formatDouble2String(double value) {
        return String.valueOf(formatDouble2Double(value));
    }

    public static double formatDouble2Double(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        // The exact binary value is what gets rounded, so 2.675 gives 2.67.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * For example, 1536 KB gives 1.5.
     */
    public static double formatKBToMB(long kb) {
        return formatDouble2Double(kb / 1024.0);
    }
}
