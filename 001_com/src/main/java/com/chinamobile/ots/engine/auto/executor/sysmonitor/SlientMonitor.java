/*
 * Starts one SystemMonitorExecutor per configured SystemMonitorItem, each sampling every 30
 * seconds into its own CSV under the monitor report folder, and later stops them all together.
 * startSlientMonitor and stopSlientMonitor are synchronized on the instance, so a start and a stop
 * never interleave.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.jcommon.DateFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 静默监控: monitors the phone and the configured apps in the background, one monitor CSV per app
 * in the monitor report folder, until stopped.
 */
public class SlientMonitor {

    /**
     * Sampling period for every executor created here: 30 000 ms.
     */
    private static final long INTERVAL = 30 * 1000;

    private Context context;
    private List<SystemMonitorItem> monitorConfig = new ArrayList<SystemMonitorItem>();
    private List<SystemMonitorExecutor> executors = new ArrayList<SystemMonitorExecutor>();

    public SlientMonitor(Context context) {
        this.context = context;
    }

    public void setMonitorConfig(List<SystemMonitorItem> monitorConfig) {
        this.monitorConfig = monitorConfig;
    }

    public synchronized void startSlientMonitor(String language) {
        // One timestamp for the whole batch, so every CSV from one start call carries the same
        // time suffix after its package name.
        String time = DateFormater.format4(System.currentTimeMillis());
        for (SystemMonitorItem item : monitorConfig) {
            SystemMonitorExecutor executor = new SystemMonitorExecutor(context, language, INTERVAL);
            executor.updateMonitorReportFilePath(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT)
                    + File.separator + item.getMonitorConsumePackageName() + "-" + time + ".monitor.csv");
            executor.startMonitorThread();
            // A second start without a stop adds a second set of executors to this list, and stop
            // then ends all of them.
            executors.add(executor);
        }
    }

    public synchronized void stopSlientMonitor() {
        for (SystemMonitorExecutor executor : executors) {
            executor.stopMonitorThread();
        }
        // Clearing lets a later start begin from an empty list.
        executors.clear();
    }
}
