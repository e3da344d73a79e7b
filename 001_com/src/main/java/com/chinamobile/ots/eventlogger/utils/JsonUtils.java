/*
 * Formats epoch milliseconds as year-month-day hour:minute:second.millis in the device's default
 * time zone.
 */
package com.chinamobile.ots.eventlogger.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 事件日志中的时间格式
 */
public class JsonUtils {

    public static String convertMi2String(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(millis));
    }
}
