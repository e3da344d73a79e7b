/*
 * Plain data holder for the footer of an event log, holding a time string plus app, device, test,
 * page, custom, service-usage, app and user summaries as string maps or lists of string maps. It
 * does no work of its own: each setter stores the caller's reference rather than a copy, so later
 * changes to a passed map or list show through the matching getter. Fields start null until set.
 */
package com.chinamobile.ots.eventlogger.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class EventLoggerFooter {
    private String Time;
    private Map<String, String> appInfo;
    private Map<String, String> deviceInfo;
    /**
     * Single flat summary, while the List fields below hold one map per item.
     */
    private Map<String, String> testSummary;
    /**
     * Same shape as the list that PageSummaryRecorder.getRecord returns, one map per page tag.
     */
    private List<HashMap<String,String>> pageSummary;
    /**
     * Same shape as the list that CustomSummaryRecorder.getRecord returns, one map per event tag.
     */
    private List<HashMap<String,String>> customSummary;
    /**
     * Same map type that AppSummaryRecorder.getRecord returns.
     */
    private HashMap<String, String> appSummary;
    private HashMap<String, String> userInfoSummary;

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public Map<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(Map<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Map<String, String> getTestSummary() {
        return testSummary;
    }

    public void setTestSummary(Map<String, String> testSummary) {
        this.testSummary = testSummary;
    }

    public List<HashMap<String,String>> getPageSummary() {
        return pageSummary;
    }

    public void setPageSummary(List<HashMap<String,String>> pageSummary) {
        this.pageSummary = pageSummary;
    }

    public List<HashMap<String,String>> getCustomSummary() {
        return customSummary;
    }

    public void setCustomSummary(List<HashMap<String,String>> customSummary) {
        this.customSummary = customSummary;
    }

    public HashMap<String, String> getAppSummary() {
        return appSummary;
    }

    public void setAppSummary(HashMap<String, String> appSummary) {
        this.appSummary = appSummary;
    }

    public HashMap<String, String> getUserInfoSummary() {
        return userInfoSummary;
    }

    public void setUserInfoSummary(HashMap<String, String> userInfoSummary) {
        this.userInfoSummary = userInfoSummary;
    }

    public List<HashMap<String,String>> getServiceusageSummary() {
        return serviceusageSummary;
    }

    public void setServiceusageSummary(List<HashMap<String,String>> serviceusageSummary) {
        this.serviceusageSummary = serviceusageSummary;
    }

    /**
     * Service-usage list, declared after its accessors but used the same way as the other list
     * fields.
     */
    private List<HashMap<String,String>> serviceusageSummary;
}
