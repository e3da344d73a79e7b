/*
 * Runs a DNS resolution test as a CapacityInterface plugin. setup4test reads the parameters and
 * starts the report lists. executeTest runs runTest on a worker thread, which queries each address
 * repeat times against the device's first DNS server and fills the status list, KPI strings and
 * the static report lists in DNSConfiguration. The engine meanwhile polls isTestFinish, the
 * status, the KPIs and the report getters, then calls teardown4test. stopTask only raises a flag
 * that runTest checks between addresses and between queries.
 */
package com.evrerel.ots.plugin.dns;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.nativemethod.CapacityInterface;
import com.chinamobile.ots.nativemethod.OTSCapacityNativeMethod;
import com.chinamobile.ots.nativemethod.struct.DNSResult;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.evrerel.ots.cdnlibcurl.util.UtilsMethod;
import com.evrerel.ots.plugin.dns.report.DnsReport;
import com.evrerel.ots.plugin.dns.report.SummaryInfo;
import com.evrerel.ots.plugin.dns.utils.DNSURLInfo;
import com.evrerel.ots.plugin.dns.utils.JsonUtils;
import com.evrerel.ots.plugin.dns.utils.LanguageManager;
import com.evrerel.ots.plugin.doman.DNSConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName: OTSDnsPlug
 * @Description: DNS能力(04003)入口, 引擎从 OTS_DnsPlug.jar 加载后按方法名反射调用。每个地址按 repeat 次、
 * 间隔 taskinterval 秒向本机DNS服务器的 port 端口查询 (runD), 生成详细报告、摘要报告和KPI。
 */
public class OTSDnsPlug implements CapacityInterface {
    private static final String TAG = "OTSDnsPlug";

    private Context context;
    private DNSConfiguration dnsConfig;
    /**
     * runD performs one query and returns its addresses, CNAMEs and delay as strings.
     */
    private OTSCapacityNativeMethod nativeMethod = new OTSCapacityNativeMethod();
    /**
     * Both flags are written on one thread and read on another (the worker and the engine), hence
     * volatile.
     */
    private volatile boolean isFinish = false;
    private volatile boolean isStop = false;
    /**
     * The worker appends while the engine copies in checkStatus2. A copy-on-write list lets both
     * happen without locking.
     */
    private List<String> statusList = new CopyOnWriteArrayList<String>();
    //已交给引擎的报告条数, 每次只返回新增的内容
    private int summaryIndex = 0;
    private int detailIndex = 0;
    /**
     * These stay empty until runTest reaches its first query, address or end respectively. Each
     * update replaces the whole string.
     */
    private String progressKPI = "";
    private String sectionKPI = "";
    private String finalKPI = "";

    /**
     * Returns "success", or "DNS test param error|fail" when no configuration could be built. A
     * missing language code defaults to "zh".
     */
    @Override
    public String setup4test(Context context, Bundle data) {
        this.context = context;
        String language = data.getString("OTSLanguageCode");
        LanguageManager.getInstance().init(getClass(), language == null ? "zh" : language);
        String jsonText = data.getString("taskItemParam");
        // The parameter file path is used only when no inline parameter text was given.
        if (TextUtils.isEmpty(jsonText) && !TextUtils.isEmpty(data.getString("taskItemParamPath"))) {
            jsonText = JsonUtils.parseFile2Cfg(data.getString("taskItemParamPath"));
        }
        dnsConfig = jsonText == null ? null : JsonUtils.parseJson2Cfg(jsonText);
        if (dnsConfig == null) {
            return "DNS test param error|fail";
        }
        // New lists replace whatever an earlier run left behind before the report titles are
        // created.
        DNSConfiguration.summaryReport = new CopyOnWriteArrayList<String>();
        DNSConfiguration.detailReport = new CopyOnWriteArrayList<String>();
        DnsReport.createReportTitle(0, 0);
        return "success";
    }

    @Override
    public void executeTest() {
        // executeTest returns at once. The finally block marks the test finished even when runTest
        // throws, so an engine polling isTestFinish is not left waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 出错时也结束测试, 引擎一直轮询到 isTestFinish
                try {
                    runTest();
                } finally {
                    isFinish = true;
                }
            }
        }).start();
    }

    private void runTest() {
        long startTime = System.currentTimeMillis();
        List<DNSURLInfo> urlInfoList = new ArrayList<DNSURLInfo>();
        // In extended mode the prepared DNSURLInfo list is used as is. Otherwise the
        // comma-separated url is split and blanks are dropped, so "a.com, ,b.com" gives a.com and
        // b.com.
        if (dnsConfig.isExtDns()) {
            if (dnsConfig.getDnsUrlInfoList() != null) {
                urlInfoList.addAll(dnsConfig.getDnsUrlInfoList());
            }
        } else {
            for (String addr : dnsConfig.getUrl().split(",")) {
                if (!"".equals(addr.trim())) {
                    DNSURLInfo urlInfo = new DNSURLInfo();
                    urlInfo.setUrl0(addr.trim());
                    urlInfoList.add(urlInfo);
                }
            }
        }
        // With no server found, "--" is passed to runD as the server.
        List<String> dnsServers = getDnsServers();
        //使用第一个DNS服务器解析
        String dnsServer = dnsServers.isEmpty() ? "--" : dnsServers.get(0);
        int queryCount = 0;
        int successCount = 0;
        long delaySum = 0;
        // A stop request is honoured between addresses. The overall summary and final KPI below
        // are still produced.
        for (int i = 0; i < urlInfoList.size() && !isStop; i++) {
            String address = urlInfoList.get(i).getUrl0();
            SummaryInfo summaryInfo = new SummaryInfo();
            summaryInfo.setTime(UtilsMethod.sdFormat.format(System.currentTimeMillis()));
            summaryInfo.setNetType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
            summaryInfo.setAddress(address);
            summaryInfo.setDnsServer(dnsServers);
            // Placeholder addresses ("--" or containing "N/A") get a summary row with default
            // values and are not queried.
            if ("--".equals(address.trim()) || address.contains("N/A")) {
                DnsReport.addSummaryReport(summaryInfo, 0, 0);
                continue;
            }
            String domain = obtainDomain(address);
            List<String> ips = new ArrayList<String>();
            List<String> aliases = new ArrayList<String>();
            int success = 0;
            long addrDelaySum = 0;
            // The sleep runs only between queries, so repeat 3 with interval 1 pauses twice for 1
            // s each. Repeat 0 makes no query at all.
            for (int j = 0; j < dnsConfig.getRepeat() && !isStop; j++) {
                if (j > 0) {
                    sleep(dnsConfig.getInterval() * 1000L);
                }
                String time = UtilsMethod.sdFormat.format(System.currentTimeMillis());
                DNSResult result = nativeMethod.runD(dnsServer, dnsConfig.getPort(), dnsConfig.getTimeOut(), domain);
                // Counts every query, failed ones too. It is the denominator of the final success
                // rate.
                queryCount++;
                ArrayList<String> resultIps = new ArrayList<String>();
                String delay = "--";
                // "-1" is treated as failure and "" as an answer without addresses. Anything else
                // is a comma-separated address list.
                if (!"-1".equals(result.result) && !"".equals(result.result)) {
                    for (String ip : result.result.split(",")) {
                        resultIps.add(ip);
                        // resultIps keeps this query's answers for the detail row. ips collects
                        // distinct answers across all repeats for the summary.
                        if (!ips.contains(ip)) {
                            ips.add(ip);
                        }
                    }
                    if (!"".equals(result.cname)) {
                        for (String cname : result.cname.split(",")) {
                            if (!aliases.contains(cname)) {
                                aliases.add(cname);
                            }
                        }
                    }
                    delay = result.delay;
                    // Only successful queries add their delay. It is parsed as whole milliseconds.
                    addrDelaySum += Long.parseLong(result.delay);
                    success++;
                } else if ("".equals(result.result)) {
                    //服务器已应答, 但域名没有地址
                    summaryInfo.setNX("NXDOMAIN");
                }
                // One detail row is written per query, with an empty address list when the query
                // failed.
                DnsReport.addDetailReport(time, domain, resultIps);
                String ipText = resultIps.isEmpty() ? "--" : TextUtils.join(" ", resultIps);
                statusList.add(time + " " + domain + " " + ipText + " " + delay + "ms");
                // Fields are joined by DnsReport.doll. The last field is progress within this
                // address: repeat 4 after the second query gives 2*100/4 = 50(%).
                progressKPI = domain + DnsReport.doll + ipText + DnsReport.doll + delay + "(ms)" + DnsReport.doll
                        + (j + 1) * 100 / dnsConfig.getRepeat() + "(%)";
            }
            successCount += success;
            delaySum += addrDelaySum;
            if (success > 0) {
                // Average over successful queries only; delays 30 and 50 give "40". With no
                // success the delay stays "--".
                summaryInfo.setDelay(String.valueOf(addrDelaySum / success));
            }
            if (ips.isEmpty()) {
                // "NA" marks an address that never resolved, so the summary never gets an empty
                // address list.
                ips.add("NA");
            }
            summaryInfo.setIP(ips);
            summaryInfo.setAliases(TextUtils.join(", ", aliases));
            // Integer division: 2 successes of 3 give "66%". A repeat of 0 gives "0%" instead of
            // dividing by zero.
            String successRate = (dnsConfig.getRepeat() > 0 ? success * 100 / dnsConfig.getRepeat() : 0) + "%";
            summaryInfo.setSuccessRate(successRate);
            DnsReport.addSummaryReport(summaryInfo, 0, 0);
            // The last field is progress over addresses: the second of 4 gives 50(%).
            sectionKPI = summaryInfo.getDelay() + "(ms)" + DnsReport.doll + domain + DnsReport.doll + dnsServer
                    + DnsReport.doll + TextUtils.join(" ", ips) + DnsReport.doll + successRate + DnsReport.doll
                    + (i + 1) * 100 / urlInfoList.size() + "(%)";
        }
        DnsReport.addSummaryallReport(dnsConfig);
        // Fields: address count, elapsed ms, success over all queries, and mean delay over
        // successful queries. For example, 4 of 6 gives 66(%) and total 200 ms over 4 gives
        // 50(ms). "--" replaces a rate or delay that has no queries or successes to divide by.
        finalKPI = urlInfoList.size() + DnsReport.doll + (System.currentTimeMillis() - startTime) + "(ms)"
                + DnsReport.doll + (queryCount > 0 ? successCount * 100 / queryCount + "(%)" : "--")
                + DnsReport.doll + (successCount > 0 ? delaySum / successCount + "(ms)" : "--");
    }

    /**
     * 本机的DNS服务器: 连接WIFI时取DHCP分配的, 否则取系统属性 net.dns1、net.dns2
     */
    private List<String> getDnsServers() {
        List<String> dnsList = new ArrayList<String>();
        if (UtilsMethod.isWifiConnected(context)) {
            DhcpInfo dhcpInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.dns1 != 0) {
                dnsList.add(intToIp(dhcpInfo.dns1));
                if (dhcpInfo.dns2 != 0) {
                    dnsList.add(intToIp(dhcpInfo.dns2));
                }
            }
        }
        if (dnsList.isEmpty()) {
            for (int i = 1; i < 3; i++) {
                try {
                    Process process = Runtime.getRuntime().exec("getprop net.dns" + i);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!"".equals(line.trim())) {
                            dnsList.add(line.trim());
                        }
                    }
                    reader.close();
                    process.waitFor();
                } catch (Exception e) {
                    OTSLog.e(TAG, "getprop net.dns" + i + " failed: " + e);
                }
            }
        }
        return dnsList;
    }

    private String intToIp(int ip) {
        // DhcpInfo keeps the first octet in the lowest byte, so 0x0101A8C0 becomes 192.168.1.1.
        // Masking with 0xFF after the shift keeps a negative int from leaking sign bits.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 从URL中取出主机名(去掉协议、路径和端口)
     */
    private String obtainDomain(String addr) {
        if (addr.toLowerCase().startsWith("http://") || addr.toLowerCase().startsWith("https://")) {
            addr = addr.split("/")[2];
        } else if (addr.contains("/")) {
            addr = addr.split("/")[0];
        }
        if (addr.contains(":")) {
            addr = addr.split(":")[0];
        }
        return addr;
    }

    /**
     * An interrupt only cuts the pause short. It is swallowed, and the query loop carries on.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public List<String> checkStatus2() {
        // Returns a copy of the whole status list on every call. It is not incremental like the
        // report getters.
        return new ArrayList<String>(statusList);
    }

    @Override
    public void stopTask() {
        // A runD call already in progress is not interrupted. The flag is seen at the next check.
        isStop = true;
    }

    @Override
    public String obtainProgressKPI() {
        return progressKPI;
    }

    @Override
    public String obtainSectionKPI() {
        return sectionKPI;
    }

    @Override
    public String obtainFinalKPI() {
        return finalKPI;
    }

    @Override
    public boolean isTestFinish() {
        return isFinish;
    }

    @Override
    public List<String> obtainSummaryReportInfo() {
        // Hands out only rows added since the last call and then moves the index. With 5 rows and
        // an index of 3, rows 3 and 4 are returned and the index becomes 5. A null list gives an
        // empty result.
        List<String> list = new ArrayList<String>();
        if (DNSConfiguration.summaryReport != null) {
            List<String> all = new ArrayList<String>(DNSConfiguration.summaryReport);
            list.addAll(all.subList(summaryIndex, all.size()));
            summaryIndex = all.size();
        }
        return list;
    }

    @Override
    public List<String> obtainDetailReportInfo() {
        // Works like the summary getter, but over the detail list with its own index.
        List<String> list = new ArrayList<String>();
        if (DNSConfiguration.detailReport != null) {
            List<String> all = new ArrayList<String>(DNSConfiguration.detailReport);
            list.addAll(all.subList(detailIndex, all.size()));
            detailIndex = all.size();
        }
        return list;
    }

    @Override
    public void teardown4test() {
        // Nulling the static lists makes both report getters return empty lists from now on.
        isStop = true;
        statusList.clear();
        DNSConfiguration.summaryReport = null;
        DNSConfiguration.detailReport = null;
    }
}
