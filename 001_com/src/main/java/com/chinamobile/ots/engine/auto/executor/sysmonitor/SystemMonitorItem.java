/*
 * Holds a display name and a package name for one app to monitor. SlientMonitor puts the package
 * name into that app's monitor CSV file name.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * 静默监控的对象应用
 */
public class SystemMonitorItem {

    private String monitorConsumeName;
    private String monitorConsumePackageName;

    public String getMonitorConsumeName() {
        return monitorConsumeName;
    }

    public void setMonitorConsumeName(String monitorConsumeName) {
        this.monitorConsumeName = monitorConsumeName;
    }

    public String getMonitorConsumePackageName() {
        return monitorConsumePackageName;
    }

    public void setMonitorConsumePackageName(String monitorConsumePackageName) {
        this.monitorConsumePackageName = monitorConsumePackageName;
    }
}
