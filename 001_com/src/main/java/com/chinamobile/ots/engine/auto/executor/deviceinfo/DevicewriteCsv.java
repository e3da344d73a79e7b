/*
 * Assembles the device report and writes it as a GB2312 CSV file on a new thread: the
 * CapacityReportCreator summary header, then rows for resolution, total memory, memory use, CPU
 * use and battery. writeCsvFile starts that thread and keeps it in writerThread, so
 * waitForWriterThreadEnd can join it. The listener, if set, is called on the writer thread after
 * the file is written.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;

/**
 * 设备信息报告: the report header block (phone, network, user) and the device's load, written as
 * GB2312 CSV on a thread of its own.
 */
public class DevicewriteCsv {

    private Context context;
    private String reportOutputPath;
    private String language;
    /**
     * Read by the writer thread only after the write, so it is called only if it has been set by
     * then.
     */
    private DeviceInfoWriterListener listener;
    /**
     * Holds only the most recently started thread, so after two calls to writeCsvFile only the
     * second one can be joined.
     */
    private Thread writerThread;

    public interface DeviceInfoWriterListener {
        void onDeviceInfoWrite(String reportPath);
    }

    public DevicewriteCsv(Context context, String reportOutputPath, String language) {
        this.context = context;
        this.reportOutputPath = reportOutputPath;
        this.language = language;
    }

    public String getReportOutputPath() {
        return reportOutputPath;
    }

    public void setListener(DeviceInfoWriterListener listener) {
        this.listener = listener;
    }

    public void writeCsvFile() {
        writerThread = new Thread("DeviceInfoWriter") {
            @Override
            public void run() {
                CapacityReportCreator creator = new CapacityReportCreator(context, context.getPackageName());
                creator.setLanguageCode(language);
                // Only the exact code "en" picks English labels. Any other value, null included,
                // gives the Chinese ones.
                boolean en = "en".equals(language);
                DeviceBean device = EnvironmentInfo.getInstance().getDeviceInfo();
                StringBuilder content = new StringBuilder(creator.generateSummaryHeader());
                // Each row is "label,value" ended by CRLF, and the values are appended without
                // quoting.
                content.append(en ? "Resolution," : "分辨率,").append(DeviceInfoUtil.getResolution(context)).append("\r\n");
                content.append(en ? "Total Memory(KB)," : "总内存(KB),").append(DeviceInfoUtil.getTotalRAMMemory()).append("\r\n");
                content.append(en ? "Memory Usage Rate," : "内存占用,").append(device.getMemory()).append("\r\n");
                content.append(en ? "CPU Usage Rate," : "CPU占用,").append(device.getCpuPercent()).append("\r\n");
                content.append(en ? "Battery," : "电量,").append(device.getBattery()).append("\r\n");
                File file = new File(reportOutputPath);
                FileUtils.WriteFile(file.getParent(), file.getName(), content.toString(), "gb2312", false);
                if (listener != null) {
                    listener.onDeviceInfoWrite(reportOutputPath);
                }
            }
        };
        writerThread.start();
    }

    public void waitForWriterThreadEnd(long waitTime) {
        if (writerThread != null) {
            try {
                // A waitTime of 0 waits until the thread ends. An interrupt ends the wait early
                // and is ignored.
                writerThread.join(waitTime);
            } catch (InterruptedException e) {
            }
        }
    }
}
