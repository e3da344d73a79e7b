/*
 * Data holder for one logged entry: an app-event map, a monitor-event map and a time string, each
 * exposed through a getter and a setter.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.Map;

@SuppressWarnings("ALL")
public class JsonBean {

    private Map<String, String> appEvent;
    private Map<String, String> monitorEvent;
    private String Time;

    public Map<String, String> getAppEvent() {
        return appEvent;
    }

    public void setAppEvent(Map<String, String> appEvent) {
        this.appEvent = appEvent;
    }

    /**
     * The getEventLogger and setEventLogger pair reads and writes the monitorEvent field.
     */
    public Map<String, String> getEventLogger() {
        return monitorEvent;
    }

    public void setEventLogger(Map<String, String> monitorEvent) {
        this.monitorEvent = monitorEvent;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
