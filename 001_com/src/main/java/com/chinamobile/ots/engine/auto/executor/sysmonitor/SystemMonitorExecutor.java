/*
 * Runs one background thread that creates a monitor report through CapacityReportCreator, adds a
 * sample row, then waits up to interval ms on a private lock before the next row.
 * stopMonitorThread sets the volatile flag and notifies under the same lock, so a waiting thread
 * wakes at once, writes the end row, and is joined for at most 10 s. The report path must be set
 * with updateMonitorReportFilePath before startMonitorThread, because the thread reads it once
 * when it begins.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

import com.chinamobile.ots.engine.report.CapacityReportCreator;

/**
 * 系统性能监控: while started, appends one row of the phone's state to a monitor CSV every
 * interval, and closes it with the end row.
 */
public class SystemMonitorExecutor {

    private Context context;
    private String language;
    /**
     * Default period of 10 s, used when no interval is passed.
     */
    private long interval = 10 * 1000;
    private MonitorConfiguration monitorConfiguration = new MonitorConfiguration();
    private Thread monitorThread;
    /**
     * Starts as true so an executor that was never started counts as stopped. It is volatile so
     * the sampling thread sees a stop.
     */
    private volatile boolean isStop = true;
    private final Object lock = new Object();

    public static class MonitorConfiguration {
        public String reportFilePath;
    }

    public SystemMonitorExecutor(Context context, String language) {
        this.context = context;
        this.language = language;
    }

    /**
     * @param interval 采样周期(ms)
     */
    public SystemMonitorExecutor(Context context, String language, long interval) {
        this(context, language);
        this.interval = interval;
    }

    public MonitorConfiguration getMonitorConfiguration() {
        return monitorConfiguration;
    }

    public void updateMonitorReportFilePath(String reportFilePath) {
        monitorConfiguration.reportFilePath = reportFilePath;
    }

    public synchronized void startMonitorThread() {
        // A second start while a thread exists is ignored. stopMonitorThread clears the field, so
        // the executor can be started again.
        if (monitorThread != null) {
            return;
        }
        isStop = false;
        final CapacityReportCreator creator = new CapacityReportCreator(context, context.getPackageName());
        creator.setLanguageCode(language);
        monitorThread = new Thread("SystemMonitor") {
            @Override
            public void run() {
                creator.createMonitorReport(monitorConfiguration.reportFilePath);
                while (!isStop) {
                    creator.addMonitorReportInfo();
                    synchronized (lock) {
                        // Checked again under the lock so a stop that landed after the sample is
                        // not missed. Without this check the thread could wait a full interval for
                        // a notify that already fired.
                        if (!isStop) {
                            try {
                                lock.wait(interval);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
                creator.addMonitorEnd();
            }
        };
        monitorThread.start();
    }

    /**
     * Stops sampling and waits for the end row.
     */
    public synchronized void stopMonitorThread() {
        synchronized (lock) {
            isStop = true;
            lock.notifyAll();
        }
        if (monitorThread != null) {
            try {
                // The wait is bounded at 10 s. The field is cleared either way, so a new start can
                // begin while an old thread is still writing its end row.
                monitorThread.join(10 * 1000);
            } catch (InterruptedException e) {
            }
            monitorThread = null;
        }
    }
}
