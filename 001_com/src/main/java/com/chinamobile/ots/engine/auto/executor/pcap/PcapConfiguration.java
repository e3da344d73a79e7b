/*
 * Carries the report file paths and manual-capture settings for a packet capture.
 * PcapExecuteObject writes the paths straight into the public fields and hands the whole object to
 * the capture thread.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

/**
 * 抓包配置: where the capture capacity writes its reports, and the settings of a manual capture.
 */
public class PcapConfiguration {

    /**
     * Public and null until updatePcapReportFilePath assigns them; there are no accessors.
     */
    public String reportDetailFilePath;
    public String reportAbstractFilePath;

    /**
     * By default the capture is automatic and every setting is an empty string. The settings are
     * all kept as text.
     */
    private boolean isManual = false;
    private String stopType = "";
    private String taskTime = "";
    private String packageSize = "";
    private String timeOut = "";

    public boolean isManual() {
        return isManual;
    }

    public void setManual(boolean isManual) {
        this.isManual = isManual;
    }

    public String getStopType() {
        return stopType;
    }

    public void setStopType(String stopType) {
        this.stopType = stopType;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
}
