/*
 * String constants for four page-event kinds: app start, app end, page resume and page pause.
 */
package com.chinamobile.ots.eventlogger.type;

/**
 * PAGE_EVENT_TYPE 的取值
 */
public class PageEvent {
    public static final String VALUE_APP_START = "APP_START";
    public static final String VALUE_APP_END = "APP_END";
    public static final String VALUE_PAGE_RESUME = "PAGE_RESUME";
    public static final String VALUE_PAGE_PAUSE = "PAGE_PAUSE";
}
