/*
 * Holds the DNS test parameters for one task, plus the two static lists that collect summary and
 * detail report lines for the engine. OTSDnsPlug creates the static lists in setup4test, appends
 * through DnsReport while the test runs, hands out new entries in its report getters, and sets the
 * lists to null in teardown4test. The instance fields start with the defaults shown until setters
 * replace them.
 */
package com.evrerel.ots.plugin.doman;

import com.evrerel.ots.plugin.dns.utils.DNSURLInfo;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName: DNSConfiguration
 * @Description: DNS测试参数 (taskitempara), 以及报告内容列表
 */
public class DNSConfiguration {
    /**
     * 报告内容, 每条以 "|summaryTitle"、"|summaryContent"、"|detailTitle"、"|detailContent" 结尾
     */
    public static CopyOnWriteArrayList<String> summaryReport;
    /**
     * Like summaryReport, this is null before setup4test and after teardown4test, so readers check
     * for null first.
     */
    public static CopyOnWriteArrayList<String> detailReport;

    //DNS服务器端口
    private int port = 53;
    //超时时间(秒)
    private int timeOut = 60;
    //重复次数
    private int repeat = 1;
    //间隔时间(秒)
    private int interval = 1;
    private int addrtype = 0;
    //逗号分隔的域名
    private String url = "";
    //isExtDns 时的地址列表
    private ArrayList<DNSURLInfo> dnsUrlInfoList;
    /**
     * When true, runTest reads dnsUrlInfoList and ignores url. When false, only url is used.
     */
    private boolean isExtDns = false;
    private String otsVersionName;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getAddrtype() {
        return addrtype;
    }

    public void setAddrtype(int addrtype) {
        this.addrtype = addrtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<DNSURLInfo> getDnsUrlInfoList() {
        return dnsUrlInfoList;
    }

    public void setDnsUrlInfoList(ArrayList<DNSURLInfo> dnsUrlInfoList) {
        this.dnsUrlInfoList = dnsUrlInfoList;
    }

    public boolean isExtDns() {
        return isExtDns;
    }

    public void setExtDns(boolean isExtDns) {
        this.isExtDns = isExtDns;
    }

    public String getOtsVersionName() {
        return otsVersionName;
    }

    public void setOtsVersionName(String otsVersionName) {
        this.otsVersionName = otsVersionName;
    }
}
