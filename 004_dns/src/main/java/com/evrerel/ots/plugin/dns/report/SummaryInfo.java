/*
 * Holds the values of one address's summary row while runTest fills them, before it is passed to
 * DnsReport.addSummaryReport. Defaults of "--" and "0%" let placeholder addresses that were never
 * queried still produce a complete row. aliases and NX stay null unless set.
 */
package com.evrerel.ots.plugin.dns.report;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SummaryInfo
 * @Description: 一个地址的摘要报告内容
 */
public class SummaryInfo {
    private String time = "--";
    private String netType = "--";
    private String address = "--";
    //平均解析时延(ms)
    private String delay = "--";
    /**
     * setDnsServer keeps the caller's list object itself, so every address's row holds the same
     * server list.
     */
    private List<String> dnsServer = new ArrayList<String>();
    /**
     * runTest always sets at least one entry here, using "NA" when nothing resolved.
     */
    private List<String> IP = new ArrayList<String>();
    /**
     * The CNAMEs joined with ", ". runTest sets an empty string when there were none.
     */
    private String aliases;
    /**
     * runTest sets "NXDOMAIN" when any query of the address was answered without addresses, even
     * if another repeat succeeded. Otherwise it stays null.
     */
    private String NX;
    /**
     * Integer percent with a "%" sign, such as "66%", set after all repeats of the address.
     */
    private String successRate = "0%";

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public List<String> getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(List<String> dnsServer) {
        this.dnsServer = dnsServer;
    }

    public List<String> getIP() {
        return IP;
    }

    public void setIP(List<String> IP) {
        this.IP = IP;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public String getNX() {
        return NX;
    }

    public void setNX(String NX) {
        this.NX = NX;
    }

    public String getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate(String successRate) {
        this.successRate = successRate;
    }
}
