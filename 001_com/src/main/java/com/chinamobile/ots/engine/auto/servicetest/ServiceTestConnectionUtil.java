/*
 * Writes up to three reports into reportDir, each named from reportName: a device-info CSV through
 * DevicewriteCsv, an issue CSV through IssueReportWriterCsv, and a monitor CSV through
 * SystemMonitorExecutor. Each do-method builds its path, keeps it for the matching getter, and
 * starts the writer. Each getter returns an empty string until its do-method has run. stopAll ends
 * the monitor first and then the device-info writer.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.Context;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;

import java.io.File;
import java.util.Map;

/**
 * 业务测试工具: the device-info, feedback and service-monitor reports of the SDK, in one report
 * folder, named after reportName.
 */
public class ServiceTestConnectionUtil {

    private Context context;
    private String reportDir;
    private String reportName;

    private DevicewriteCsv deviceInfoWriter;
    private String deviceInfoReportPath = "";
    private String issueReportPath = "";
    private SystemMonitorExecutor monitorExecutor;
    private String monitorReportPath = "";

    /**
     * @param extra 未使用
     */
    public ServiceTestConnectionUtil(Context context, String reportDir, String reportName, Object extra) {
        this.context = context;
        this.reportDir = reportDir;
        this.reportName = reportName;
    }

    public void doDeviceInfo(String language, DevicewriteCsv.DeviceInfoWriterListener listener) {
        // For example, reportDir "/r" and reportName "t" give "/r/t.deviceinfo.csv".
        deviceInfoReportPath = reportDir + File.separator + reportName + ".deviceinfo.csv";
        deviceInfoWriter = new DevicewriteCsv(context, deviceInfoReportPath, language);
        deviceInfoWriter.setListener(listener);
        deviceInfoWriter.writeCsvFile();
    }

    public String getDeviceInfoReportPath() {
        return deviceInfoReportPath;
    }

    public void stopDeviceInfo() {
        if (deviceInfoWriter != null) {
            // Passes a 10 000 ms limit to the writer's wait, then drops the writer so a second
            // call does nothing.
            deviceInfoWriter.waitForWriterThreadEnd(10 * 1000);
            deviceInfoWriter = null;
        }
    }

    public void doIssueReportInfo(String language, Map<String, String> info,
            IssueReportWriterCsv.IssueReportListener listener) {
        issueReportPath = reportDir + File.separator + reportName + ".issue.csv";
        // This writer is not kept, so the issue report has nothing to stop.
        new IssueReportWriterCsv(context, issueReportPath, language).writeCsvFile(info, listener);
    }

    public String getIssueReportPath() {
        return issueReportPath;
    }

    /**
     * @param code     业务编码, e.g. "09002"
     * @param interval 采样周期(s)
     */
    public void doMonitor(String language, String code, int interval) {
        // Stopping first means a repeated doMonitor never leaves an earlier sampling thread
        // running.
        stopMonitor();
        // For example, code "09002" and reportName "t" give
        // reportDir/00000000_09002.000_0-t.monitor.csv.
        monitorReportPath = reportDir + File.separator + "00000000_" + code + ".000_0-" + reportName + ".monitor.csv";
        // The interval is in seconds. Multiplying by a long turns 5 into 5000 ms without int
        // overflow.
        monitorExecutor = new SystemMonitorExecutor(context, language, interval * 1000L);
        monitorExecutor.updateMonitorReportFilePath(monitorReportPath);
        monitorExecutor.startMonitorThread();
    }

    public void stopMonitor() {
        if (monitorExecutor != null) {
            monitorExecutor.stopMonitorThread();
            monitorExecutor = null;
        }
    }

    public String getMonitorReportPath() {
        return monitorReportPath;
    }

    public void stopAll() {
        stopMonitor();
        stopDeviceInfo();
    }
}
