package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;

/**
 * 用例抓包对象: runs the packet capture capacity (PcapExecuteThread) beside one case.
 */
public class PcapExecuteObject {

    private Context context;
    private PcapConfiguration pcapConfiguration = new PcapConfiguration();
    private PcapExecuteThread pcapExecuteThread;

    public PcapExecuteObject(Context context) {
        this.context = context;
    }

    public PcapConfiguration getPcapConfiguration() {
        return pcapConfiguration;
    }

    public void updatePcapReportFilePath(String reportDetailFilePath, String reportAbstractFilePath) {
        pcapConfiguration.reportDetailFilePath = reportDetailFilePath;
        pcapConfiguration.reportAbstractFilePath = reportAbstractFilePath;
    }

    public void startPcapThread() {
        pcapExecuteThread = new PcapExecuteThread(context, pcapConfiguration);
        pcapExecuteThread.startPcap();
    }

    /**
     * Stops the capture and waits up to 10 s for the capacity to finish its reports.
     */
    public void stopPcapThread() {
        if (pcapExecuteThread != null) {
            pcapExecuteThread.stopPcap();
            pcapExecuteThread.waitForPcapEnd(10 * 1000);
            pcapExecuteThread.clear4Pcap();
            pcapExecuteThread = null;
        }
    }
}
