/*
 * Serializable value holder for one measurement record: a timestamp string, a URL, durations kept
 * as long, speed, rate and percentage figures kept as strings, success and error counters, flow
 * identifiers and a list of resource strings. Values enter either all at once through the
 * sixteen-argument constructor or one by one through setters on an instance made with the
 * no-argument constructor. They leave only through the matching getters. No method computes,
 * converts or checks anything, so keeping the fields consistent with each other is up to whoever
 * fills the object.
 */
package com.chinamobile.ots.cdn.engine.enity;

import java.io.Serializable;
import java.util.List;

public class BrowseData implements Serializable {
    /**
     * Fixed at 1L so the serialized form is identified the same way across compatible edits of the
     * class; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String time;
    private String url;
    private long duration;
    private String speed;
    private int sucessCount;
    private int errorCount;
    /**
     * Capitalised field name; the constructor and setSuccessRate assign it without "this." because
     * their parameter is named successRate with a lower-case s and so does not shadow the field.
     */
    private String SuccessRate;
    private long percentDuration;
    private String percentSpeed;
    /**
     * Plain counter stored as given; nothing in this class ties it to the size of resourceList.
     */
    private int resourceCount;
    private String workFlowCode;
    private String testFlowCode;
    private String workFlowUrl;
    private String workFlowIp;
    private long firstPakageDuration;
    private List<String> resourceList;

    /**
     * Stores every argument exactly as passed, with no null or range checks; the list is kept by
     * reference, so later changes the caller makes to it show through getResourceList.
     */
    public BrowseData(String time, String url, long duration, String speed,
                      int sucessCount, int errorCount, String successRate,
                      long percentDuration, String percentSpeed, int resourceCount,
                      String workFlowCode, String testFlowCode, String workFlowUrl,
                      String workFlowIp, long firstPakageDuration, List<String> resourceList) {
        this.time = time;
        this.url = url;
        this.duration = duration;
        this.speed = speed;
        this.sucessCount = sucessCount;
        this.errorCount = errorCount;
        SuccessRate = successRate;
        this.percentDuration = percentDuration;
        this.percentSpeed = percentSpeed;
        this.resourceCount = resourceCount;
        this.workFlowCode = workFlowCode;
        this.testFlowCode = testFlowCode;
        this.workFlowUrl = workFlowUrl;
        this.workFlowIp = workFlowIp;
        this.firstPakageDuration = firstPakageDuration;
        this.resourceList = resourceList;
    }

    /**
     * Leaves every reference field null and every number zero until the setters run; the explicit
     * super() adds nothing beyond the implicit call.
     */
    public BrowseData() {
        super();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getSucessCount() {
        return sucessCount;
    }

    public void setSucessCount(int sucessCount) {
        this.sucessCount = sucessCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getSuccessRate() {
        return SuccessRate;
    }

    public void setSuccessRate(String successRate) {
        SuccessRate = successRate;
    }

    public long getPercentDuration() {
        return percentDuration;
    }

    public void setPercentDuration(long percentDuration) {
        this.percentDuration = percentDuration;
    }

    public String getPercentSpeed() {
        return percentSpeed;
    }

    public void setPercentSpeed(String percentSpeed) {
        this.percentSpeed = percentSpeed;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public String getWorkFlowCode() {
        return workFlowCode;
    }

    public void setWorkFlowCode(String workFlowCode) {
        this.workFlowCode = workFlowCode;
    }

    public String getTestFlowCode() {
        return testFlowCode;
    }

    public void setTestFlowCode(String testFlowCode) {
        this.testFlowCode = testFlowCode;
    }

    public String getWorkFlowUrl() {
        return workFlowUrl;
    }

    public void setWorkFlowUrl(String workFlowUrl) {
        this.workFlowUrl = workFlowUrl;
    }

    public String getWorkFlowIp() {
        return workFlowIp;
    }

    public void setWorkFlowIp(String workFlowIp) {
        this.workFlowIp = workFlowIp;
    }

    public long getFirstPakageDuration() {
        return firstPakageDuration;
    }

    public void setFirstPakageDuration(long firstPakageDuration) {
        this.firstPakageDuration = firstPakageDuration;
    }

    /**
     * Returns the stored list itself rather than a copy, so callers can change this object's
     * contents through it.
     */
    public List<String> getResourceList() {
        return resourceList;
    }

    /**
     * Keeps the given reference as is; passing null makes getResourceList return null.
     */
    public void setResourceList(List<String> resourceList) {
        this.resourceList = resourceList;
    }

}
