/*
 * Builds the monitoring columns of a comma-separated report: a header row in Chinese or English
 * and matching value rows. getReportContentAprend refreshes the supplied NetworkInfoObtainer and
 * reads CPU, memory, GPS, two cellular networks, WiFi signal and the WiFi scan list. It writes
 * them in the same fourteen-column order that getCommonTitle uses for the labels. setMosPhoneTest
 * sets the flag passed to that refresh. The last values read are kept in the *_v fields, and the
 * last header built is kept in commonTitle.
 */
package com.chinamobile.ots.engine.report;

import android.net.wifi.ScanResult;

import com.chinamobile.ots.jcommon.support.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.DecimalFormatUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;

import java.util.List;

/**
 * 生成不同的业务的标题及表头
 */
public class ReportTitleAprend {
    private static final String COMMA = ",";
    /**
     * Holds the most recent header built by getCommonTitle; it is "--" until that method first
     * runs, and "" after a call with an unrecognised language.
     */
    private String commonTitle = "--";
    private String cpuSystemOccupation = "CPU消耗(%)";
    private String memorySystemOccupation = "内存消耗(%)";
    private String gpsLocation = "GPS位置";
    private String gpsSpeed = "GPS速度";
    private String cellInfo1 = "网络(1)小区信息";
    private String cellInfo2 = "网络(2)小区信息";
    private String cellType1 = "网络(1)网络制式";
    private String signal1 = "网络(1)信号强度(dBm)";
    private String sinr1 = "网络(1)SINR(dB)";
    private String cellType2 = "网络(2)网络制式";
    private String signal2 = "网络(2)信号强度(dBm)";
    private String sinr2 = "网络(2)SINR(dB)";
    private String wifiPower = "WIFI信号强度(dBm)";
    private String wifiHotspot = "WIFI热点列表";
    private String cpuSystemOccupation_en = "CPU Usage Rate(%)";
    private String memorySystemOccupation_en = "Memory Usage Rate(%)";
    private String gpsLocation_en = "GPS";
    private String gpsSpeed_en = "GPS Speed";
    private String cellInfo1_en = "Network(1) Cell";
    private String cellInfo2_en = "Network(2) Cell";
    private String cellType1_en = "Network(1) Type";
    private String signal1_en = "Network(1) Signal Strenth(dBm)";
    private String sinr1_en = "Network(1) SINR(dB)";
    private String cellType2_en = "Network(2) Type";
    private String signal2_en = "Network (2) Signal Strength(dBm)";
    private String sinr2_en = "Network(2) SINR(dB)";
    private String wifiPower_en = "WIFI Signal Strength(dBm)";
    private String wifiHotspot_en = "WIFI Hotspot";
    /**
     * Last values written by getReportContentAprend, one per column; they stay "" until the first
     * content row is built.
     */
    private String cpuSystemOccupation_v = "";
    private String memorySystemOccupation_v = "";
    private String gpsLocation_v = "";
    private String gpsSpeed_v = "";
    private String cellInfo1_v = "";
    private String cellInfo2_v = "";
    private String cellType1_v = "";
    private String signal1_v = "";
    private String sinr1_v = "";
    private String cellType2_v = "";
    private String signal2_v = "";
    private String sinr2_v = "";
    private String wifiPower_v = "";
    private String wifiHotspot_v = "";
    /**
     * Passed to refreshNetWorkMsg at the start of every content row, so a change through
     * setMosPhoneTest takes effect on the next row.
     */
    private boolean isMosPhoneTestDetail = false;

    /**
     * 获取监控信息的内容
     */
    public String getReportContentAprend(NetworkInfoObtainer reportNetworkUtil, String cpuSystemOccupation, String memorySystemOccupation) {
        // Refreshes before any getter is read, so all network and GPS columns of this row come
        // from the same refresh.
        reportNetworkUtil.refreshNetWorkMsg(isMosPhoneTestDetail);
        // A caller-supplied CPU value wins; only a null or empty one falls back to the device
        // info.
        if(TextUtils.isEmpty(cpuSystemOccupation)) {
            float cpu_float_pre = 0;
            try {
                // The "%" is stripped before parsing; any failure, such as a missing or
                // non-numeric reading, leaves the value at 0.
                cpu_float_pre = Float.parseFloat(EnvironmentInfo.getInstance().getDeviceInfo().getCpuPercent().replace("%", ""));
            } catch (Exception e) {
            }
            cpuSystemOccupation = DecimalFormatUtil.format2(cpu_float_pre);
        }
        if(TextUtils.isEmpty(memorySystemOccupation)) {
            // The float cast on the total makes this a float division, so a fraction is kept: 1536
            // used of 4096 total gives 153600 / 4096.0 = 37.5.
            float memory_float_pre = DeviceInfoUtil.getOccupyRAMMemory(reportNetworkUtil.getContext()) * 100L / (float)DeviceInfoUtil.getTotalRAMMemory();
            memorySystemOccupation = DecimalFormatUtil.format2(memory_float_pre);
        }
        cpuSystemOccupation_v = cpuSystemOccupation;
        memorySystemOccupation_v = memorySystemOccupation;
        gpsLocation_v = reportNetworkUtil.getGps();
        gpsSpeed_v = reportNetworkUtil.getGpsSpeed();
        cellInfo1_v = reportNetworkUtil.getNet1Cell();
        cellInfo2_v = reportNetworkUtil.getNet2Cell();
        cellType1_v = reportNetworkUtil.getNet1Type();
        signal1_v = reportNetworkUtil.getNet1Signal();
        sinr1_v = reportNetworkUtil.getNet1Sinr();
        cellType2_v = reportNetworkUtil.getNet2Type();
        signal2_v = reportNetworkUtil.getNet2Signal();
        sinr2_v = reportNetworkUtil.getNet2Sinr();
        wifiPower_v = reportNetworkUtil.getWifiSignal();
        wifiHotspot_v = getWifiHotspot(reportNetworkUtil.getWifiHotspot());
        StringBuffer sb = new StringBuffer();
        // The row starts with a comma, as the header does, so each of the fourteen values sits
        // under its label from getCommonTitle.
        sb.append(COMMA).append(cpuSystemOccupation_v).append(COMMA).append(memorySystemOccupation_v)
                .append(COMMA).append(gpsLocation_v).append(COMMA).append(gpsSpeed_v)
                .append(COMMA).append(cellInfo1_v).append(COMMA).append(cellInfo2_v)
                .append(COMMA).append(cellType1_v).append(COMMA).append(signal1_v)
                .append(COMMA).append(sinr1_v).append(COMMA).append(cellType2_v)
                .append(COMMA).append(signal2_v).append(COMMA).append(sinr2_v)
                .append(COMMA).append(wifiPower_v).append(COMMA).append(wifiHotspot_v)
                .append("\r\n");
        return sb.toString();
    }

    /**
     * 获取监控信息的头部内容
     */
    public String getCommonTitle(String textOption) {
        StringBuffer sb = new StringBuffer();
        // An empty option also selects Chinese, and any other value, including null, matches
        // neither branch and produces an empty header.
        if ("zh".equals(textOption)|| "".equals(textOption)) {
            sb.append(COMMA).append(cpuSystemOccupation).append(COMMA).append(memorySystemOccupation).append(COMMA).append(gpsLocation)
                    .append(COMMA).append(gpsSpeed).append(COMMA).append(cellInfo1).append(COMMA).append(cellInfo2)
                    .append(COMMA).append(cellType1).append(COMMA).append(signal1).append(COMMA).append(sinr1)
                    .append(COMMA).append(cellType2).append(COMMA).append(signal2).append(COMMA).append(sinr2)
                    .append(COMMA).append(wifiPower).append(COMMA).append(wifiHotspot)
                    .append("\r\n");
        } else if ("en".equals(textOption)) {
            sb.append(COMMA).append(cpuSystemOccupation_en).append(COMMA).append(memorySystemOccupation_en).append(COMMA).append(gpsLocation_en)
                    .append(COMMA).append(gpsSpeed_en).append(COMMA).append(cellInfo1_en).append(COMMA).append(cellInfo2_en)
                    .append(COMMA).append(cellType1_en).append(COMMA).append(signal1_en).append(COMMA).append(sinr1_en)
                    .append(COMMA).append(cellType2_en).append(COMMA).append(signal2_en).append(COMMA).append(sinr2_en)
                    .append(COMMA).append(wifiPower_en).append(COMMA).append(wifiHotspot_en)
                    .append("\r\n");
        }
        // The result is also stored in commonTitle, so an unrecognised option overwrites any
        // earlier header with "".
        commonTitle = sb.toString();
        return commonTitle;
    }

    public void setMosPhoneTest(boolean isMosPhoneTestDetail) {
        this.isMosPhoneTestDetail = isMosPhoneTestDetail;
    }

    /**
     * Formats the scan list as one cell, with "--" when it is null or empty.
     */
    private String getWifiHotspot(List<ScanResult> scanRes) {
        String res = "";
        if(scanRes == null || scanRes.isEmpty()) {
            res = "--";
        } else {
            ScanResult sr;
            for(int i = 0; i < scanRes.size(); i++) {
                sr = scanRes.get(i);
                // Each access point becomes "[SSID,BSSID,level,channel,frequency]", and the
                // channel is derived from the frequency by NetworkUtil.getChannel.
                res = res + "[" + sr.SSID + "," + sr.BSSID + "," + sr.level + "," + NetworkUtil.getChannel(sr.frequency) + ","  + sr.frequency + "]";
                // The separator is added only between entries, so two results give "[...],[...]"
                // with no trailing comma.
                if(i != scanRes.size() - 1) {
                    res = res + ",";
                }
            }
            // The joined list contains commas of its own, so it goes through addQuotes before it
            // is placed in the comma-separated row.
            res = EngineReportStringUtil.addQuotes(res);
        }
        return res;
    }
}
