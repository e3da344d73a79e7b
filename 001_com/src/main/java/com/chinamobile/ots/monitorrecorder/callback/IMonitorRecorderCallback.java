package com.chinamobile.ots.monitorrecorder.callback;

/**
 * 上报报告所耗流量, taken off the app's own traffic by OTSMonitorRecoder.
 */
public interface IMonitorRecorderCallback {

    long getUploadReportWifiTraffic();

    long getUploadReportMobileTraffic();
}
