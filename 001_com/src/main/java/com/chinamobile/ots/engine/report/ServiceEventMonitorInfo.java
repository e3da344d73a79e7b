/*
 * Produces one comma-separated row of business-event monitoring data per accept() call. Each row
 * carries a timestamp, cell and WiFi network details, the traffic moved per network type since the
 * previous sample, battery, memory and CPU, GPS, this process's memory and CPU, the app's own
 * traffic, and the local and external IP. begin must run first: it stores the Context, creates the
 * network obtainer and the process-memory helper, and without it accept returns "". updateTraffic
 * keeps the previous counter readings in the pre* fields and turns each new reading into a
 * kilobyte delta. clear drops those baselines so that the next sample reports zero.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;

import com.chinamobile.ots.jcommon.support.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.ConsumptionProcessMemoryUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.videotest.util.TrafficStatsUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.DecimalFormatUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.HashMap;
import java.util.Locale;

/**
 * 业务事件监控
 */
public class ServiceEventMonitorInfo {

    /**
     * Formatted per-sample traffic deltas in KB, shown as up/down pairs in the row; they read "--"
     * until updateTraffic first runs.
     */
    private String
            g2TrafficUp = "--",
            g2TrafficDown = "--",
            g3TrafficUp = "--",
            g3TrafficDown = "--",
            g4TrafficUp = "--",
            g4TrafficDown = "--",
            wifiTrafficUp = "--",
            wifiTrafficDown = "--",
            appTrafficUp = "--",
            appTrafficDown = "--",
            exterIP = "N/A";

    /**
     * Set only by begin; accept uses it as the test that begin has been called.
     */
    private Context ctx;
    private NetworkInfoObtainer reportNetworkUtil;

    private ConsumptionProcessMemoryUtil processMemoryUtil;

    /**
     * Counter readings from the previous sample; 0 means there is no baseline yet, and the next
     * delta is reported as 0.
     */
    private long preTraffic_2g_up = 0;
    private long preTraffic_2g_down = 0;
    private long preTraffic_3g_up = 0;
    private long preTraffic_3g_down = 0;
    private long preTraffic_4g_up = 0;
    private long preTraffic_4g_down = 0;
    private long preTraffic_wifi_up = 0;
    private long preTraffic_wifi_down = 0;
    private long preAPPTraffic_up = 0;
    private long preAPPTraffic_down = 0;

    /**
     * Latest counter readings. Only the currently connected type is re-read on each sample, so the
     * others keep their old values and their deltas become 0 once the baseline catches up.
     */
    long currentTraffic_2g_up = 0;
    long currentTraffic_2g_down = 0;
    long currentTraffic_3g_up = 0;
    long currentTraffic_3g_down = 0;
    long currentTraffic_4g_up = 0;
    long currentTraffic_4g_down = 0;
    long currentTraffic_wifi_up = 0;
    long currentTraffic_wifi_down = 0;
    long appCurrentTraffic_up = 0;
    long appCurrentTraffic_Down = 0;



    /**
     * Refreshes the obtainer only here; accept does not refresh it, so the cell, signal and GPS
     * columns reflect the obtainer's state as of its last refresh.
     */
    public void begin(Context cxt){
        this.ctx = cxt;
        reportNetworkUtil = new NetworkInfoObtainer(cxt);
        reportNetworkUtil.refreshNetWorkMsg(false);
        processMemoryUtil = new ConsumptionProcessMemoryUtil();
    }

    /**
     * 获取最新的业务事件数值
     */
    public String accept() {
        String s;
        if (ctx == null) {
            s = "";
            OTSLog.e("", "111---ServiceEventMonitorInfo--->please call begin first");
        } else {

            if(processMemoryUtil!=null){
                // Re-initialises the helper before each per-process read.
                processMemoryUtil.initPMUtil();
            }

            // The map supplies the "memory" and "cpu" entries used in the row below.
            HashMap<String, String> info = processMemoryUtil.getMemInfoByPid(android.os.Process.myPid());

            // Traffic is sampled before the row is built, so the traffic columns cover the
            // interval since the previous accept call.
            updateTraffic(ctx);
            exterIP = EnvironmentInfo.getInstance().getIpInfo().getIp();
            StringBuffer sb = new StringBuffer();
            // Columns follow a fixed order, each followed by a comma, and the row ends with
            // ",\r\n".
            sb.append(DateFormater.format7(System.currentTimeMillis()) + ",");
            sb.append(reportNetworkUtil.getNet1Cell() + ",");
            sb.append(reportNetworkUtil.getNet2Cell() + ",");
            sb.append(reportNetworkUtil.getNet1Type() + ",");
            sb.append(reportNetworkUtil.getNet2Type() + ",");
            sb.append(reportNetworkUtil.getNet1Signal() + ",");
            sb.append(reportNetworkUtil.getNet2Signal() + ",");
            sb.append(reportNetworkUtil.getNet1Sinr() + ",");
            sb.append(reportNetworkUtil.getNet2Sinr() + ",");
            sb.append(EnvironmentInfo.getInstance().getNetworkInfo().wifiNetworkInfo.ssid + ",");
            sb.append(reportNetworkUtil.getWifiSignal() + ",");
            sb.append(NetworkUtil.getCurrentNetwork(ctx) + ",");
            sb.append(g2TrafficUp + "/" + g2TrafficDown + ",");
            sb.append(g3TrafficUp + "/" + g3TrafficDown + ",");
            sb.append(g4TrafficUp + "/" + g4TrafficDown + ",");
            sb.append(wifiTrafficUp + "/" + wifiTrafficDown + ",");
            sb.append(EnvironmentInfo.getInstance().getDeviceInfo().getBattery() + ",");
            sb.append(EnvironmentInfo.getInstance().getDeviceInfo().getMemory() + ",");
            // The CPU text goes through addQuotes because it is placed inside a comma-separated
            // row.
            sb.append(EngineReportStringUtil.addQuotes(EnvironmentInfo.getInstance().getDeviceInfo().getCpu()) + ",");
            sb.append(reportNetworkUtil.getGps() + ",");
            sb.append(reportNetworkUtil.getGpsSpeed() + ",");
            // The process memory is converted from KB to MB by getMemoryOfMB.
            sb.append(getMemoryOfMB(info.get("memory")) + ",");
            sb.append(info.get("cpu") + ",");
            sb.append(appTrafficUp + "/" + appTrafficDown + ",");
            sb.append(NetworkUtil.getLocalIP() + ",");
            sb.append(exterIP + ",\r\n");
            s = sb.toString();
        }
        return s;
    }



    /**
     * 定时更新流量数据
     */
    public void updateTraffic(Context mContext) {
        // Recognised types are "2G", "3G", "LTE" and "WIFI"; for any other type no network counter
        // is read, but the per-app counters below still are.
        String currentNet = NetworkUtil.getCurrentConnectedNetworkType(mContext);
        if (currentNet.equals("2G")) {
            currentTraffic_2g_up = TrafficStatsUtil.getMobileUpFlux();
            currentTraffic_2g_down = TrafficStatsUtil.getMobileDownFlux();
        } else if (currentNet.equals("3G")) {
            currentTraffic_3g_up = TrafficStatsUtil.getMobileUpFlux();
            currentTraffic_3g_down = TrafficStatsUtil.getMobileDownFlux();
            // The mobile counter is shared, so start from its latest reading under any mobile type.
            if (preTraffic_3g_up != 0) {
                preTraffic_3g_up = Math.max(preTraffic_3g_up, Math.max(currentTraffic_2g_up, currentTraffic_4g_up));
            }
            if (preTraffic_3g_down != 0) {
                preTraffic_3g_down = Math.max(preTraffic_3g_down, Math.max(currentTraffic_2g_down, currentTraffic_4g_down));
            }
        } else if (currentNet.equals("LTE")) {
            currentTraffic_4g_up = TrafficStatsUtil.getMobileUpFlux();
            currentTraffic_4g_down = TrafficStatsUtil.getMobileDownFlux();
        } else if (currentNet.equals("WIFI")) {
            currentTraffic_wifi_up = TrafficStatsUtil.getWifiUpFlux();
            currentTraffic_wifi_down = TrafficStatsUtil.getWifiDownFlux();
        }
        // The app's own traffic is read by the UID of this package on every sample, whatever the
        // network type.
        appCurrentTraffic_up = TrafficStatsUtil.getUpFluxByUid(ComponentUtil.getUidByPackageName(mContext, mContext.getPackageName()));
        appCurrentTraffic_Down = TrafficStatsUtil.getDownlFluxByUid(ComponentUtil.getUidByPackageName(mContext, mContext.getPackageName()));

        // 首次采样没有基准值，差值记为0；结果以KB为单位
        g2TrafficUp = DecimalFormatUtil.format3((preTraffic_2g_up == 0 ? 0 : currentTraffic_2g_up - preTraffic_2g_up) / 1024) + "";
        // Each subtraction is a long, so dividing by 1024 truncates to whole KB before format3: a
        // baseline of 2048000 and a reading of 2150400 give 102400 / 1024 = 100, while a 1500-byte
        // delta gives 1.
        g2TrafficDown = DecimalFormatUtil.format3((preTraffic_2g_down == 0 ? 0 : currentTraffic_2g_down - preTraffic_2g_down) / 1024) + "";
        g3TrafficUp = DecimalFormatUtil.format3((preTraffic_3g_up == 0 ? 0 : currentTraffic_3g_up - preTraffic_3g_up) / 1024) + "";
        g3TrafficDown = DecimalFormatUtil.format3((preTraffic_3g_down == 0 ? 0 : currentTraffic_3g_down - preTraffic_3g_down) / 1024) + "";
        g4TrafficUp = DecimalFormatUtil.format3((preTraffic_4g_up == 0 ? 0 : currentTraffic_4g_up - preTraffic_4g_up) / 1024) + "";
        g4TrafficDown = DecimalFormatUtil.format3((preTraffic_4g_down == 0 ? 0 : currentTraffic_4g_down - preTraffic_4g_down) / 1024) + "";
        wifiTrafficUp = DecimalFormatUtil.format3((preTraffic_wifi_up == 0 ? 0 : currentTraffic_wifi_up - preTraffic_wifi_up) / 1024) + "";
        wifiTrafficDown = DecimalFormatUtil.format3((preTraffic_wifi_down == 0 ? 0 : currentTraffic_wifi_down - preTraffic_wifi_down) / 1024) + "";
        appTrafficUp = DecimalFormatUtil.format3((preAPPTraffic_up == 0 ? 0 : appCurrentTraffic_up - preAPPTraffic_up) / 1024) + "";
        appTrafficDown = DecimalFormatUtil.format3((preAPPTraffic_down == 0 ? 0 : appCurrentTraffic_Down - preAPPTraffic_down) / 1024) + "";
        // Baselines move to the readings just taken, so every call reports only the traffic since
        // the previous call.
        preTraffic_2g_up = currentTraffic_2g_up;
        preTraffic_2g_down = currentTraffic_2g_down;
        preTraffic_3g_up = currentTraffic_3g_up;
        preTraffic_3g_down = currentTraffic_3g_down;
        preTraffic_4g_up = currentTraffic_4g_up;
        preTraffic_4g_down = currentTraffic_4g_down;
        preTraffic_wifi_up = currentTraffic_wifi_up;
        preTraffic_wifi_down = currentTraffic_wifi_down;
        preAPPTraffic_up = appCurrentTraffic_up;
        preAPPTraffic_down = appCurrentTraffic_Down;
    }


    /**
     * Contributes no closing text; it always returns "".
     */
    public String end() {
        return "";
    }

    /**
     * Resets only the baselines. The formatted strings and current readings stay, so the next
     * updateTraffic reports 0 for every counter and starts a fresh interval.
     */
    public void clear() {
        preTraffic_2g_up = 0;
        preTraffic_2g_down = 0;
        preTraffic_3g_up = 0;
        preTraffic_3g_down = 0;
        preTraffic_4g_up = 0;
        preTraffic_4g_down = 0;
        preTraffic_wifi_up = 0;
        preTraffic_wifi_down = 0;
        preAPPTraffic_up = 0;
        preAPPTraffic_down = 0;
    }


    /**
     * 将内存大小(KB)转换成MB，格式化失败时返回0
     */
    private double getMemoryOfMB(String memory) {
        double size_mb = 0;
        String size;
        // The lowercased copy is used only to detect and strip a trailing "k"; for example,
        // "20480K" becomes "20480", which is 20 MB.
        String temp = memory.toLowerCase(Locale.getDefault());
        if(temp.endsWith("k")) {
            size = temp.substring(0, temp.indexOf("k"));
        } else {
            // A value without a trailing "k" is parsed as given: "2048" becomes 2 MB, while
            // something like "50kB" does not end in "k" and fails to parse, which yields 0.
            size = memory;
        }
        try {
            size_mb = Double.parseDouble(size) * 1.0 / 1024.0;
            // Passing the value through format3 and back limits the returned double to the digits
            // format3 keeps.
            size_mb = Double.parseDouble(DecimalFormatUtil.format3(size_mb));
        } catch (Exception e) {
            OTSLog.e("", "111---ServiceEventMonitorInfo getMemoryOfMB--format exception: size is " + size + "--" + e.getMessage());
            size_mb = 0;
        }
        return size_mb;
    }
}
