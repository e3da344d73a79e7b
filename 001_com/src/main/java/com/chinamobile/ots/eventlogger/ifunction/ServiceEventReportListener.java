package com.chinamobile.ots.eventlogger.ifunction;

/**
 * 业务事件报表监听器: writes the monitor, summary and device reports of one service event.
 */
public interface ServiceEventReportListener {

    void initMonitorReport(String reportPath, String languageCode);

    void stopMonitorReport(String reportPath, String languageCode, WriteReportCallBack callback);

    void initSummaryReport(String reportPath, String languageCode);

    void stopSummaryReport(String reportPath, String languageCode, String summaryContent, WriteReportCallBack callback);

    void initDeviceReport(String reportPath, String languageCode, WriteReportCallBack callback);
}
