/*
 * Builds rows of text for a detail report and a summary report and appends them to the static
 * detailReport and summaryReport collections on DNSConfiguration, skipping each append when that
 * collection is null. Most rows are comma-separated values followed by "|" and a marker such as
 * "detailContent" or "summaryTitle" that names the row kind; the settings block from
 * addSummaryallReport carries no marker. Labels come from LanguageManager, so its init must have
 * run before any method here is called. Titles only come before content rows if createReportTitle
 * is called first.
 */
package com.evrerel.ots.plugin.dns.report;

import com.evrerel.ots.plugin.dns.utils.LanguageManager;
import com.evrerel.ots.plugin.doman.DNSConfiguration;

import java.util.ArrayList;

/**
 * @ClassName: DnsReport
 * @Description: 生成详细报告和摘要报告内容
 */
public class DnsReport {
    /**
     * Column separator used in every row built here.
     */
    private static String dot = ",";
    public static String doll = "$";
    /**
     * Public and mutable; these two values fill the last two columns of a measured summary row,
     * and stay "--" unless some caller reassigns them.
     */
    public static String businessProcess = "--";
    public static String testProcess = "--";

    /**
     * 这里首先存在两个文件，首先两个文件里面部分信息时固定的
     */
    public static void createReportTitle(int OtsVersionNamenum, int OTSSDKVersionnum) {
        // An unknown key gives an empty title, because getString returns "" when the property is
        // missing.
        String detailReportTitle = LanguageManager.getInstance().getString("detailReportTitle");
        if (DNSConfiguration.detailReport != null) {
            DNSConfiguration.detailReport.add(detailReportTitle + "|" + "detailTitle");
        }
        String abstractReportTitle = LanguageManager.getInstance().getString("abstractReportTitle111");
        if (DNSConfiguration.summaryReport != null) {
            DNSConfiguration.summaryReport.add(abstractReportTitle + "|" + "summaryTitle");
        }
    }

    /**
     * 增加详细报告内容
     */
    public static void addDetailReport(String time, String address, ArrayList<String> dnsIpAddress) {
        StringBuffer buffer = new StringBuffer();
        // A lookup with no resolved addresses still yields one row, with the localized "nothing"
        // text in the address column.
        if (dnsIpAddress.size() <= 0) {
            buffer.append(time + dot);
            buffer.append(address + dot);
            buffer.append(LanguageManager.getInstance().getString("nothing"));
            if (DNSConfiguration.detailReport != null) {
                DNSConfiguration.detailReport.add(buffer.toString() + "|" + "detailContent");
            }
        } else {
            for (int j = 0; j < dnsIpAddress.size(); j++) {
                if (j == 0) {
                    buffer.append(time + dot);
                    buffer.append(address + dot);
                    buffer.append(dnsIpAddress.get(j));
                    if (DNSConfiguration.detailReport != null) {
                        DNSConfiguration.detailReport.add(buffer.toString() + "|" + "detailContent");
                    }
                } else {
                    StringBuffer buffer1 = new StringBuffer();
                    buffer1.append("\r\n,," + dnsIpAddress.get(j));
                    if (DNSConfiguration.detailReport != null) {
                        DNSConfiguration.detailReport.add(buffer1.toString() + "|" + "detailContent");
                    }
                }

            }
        }
    }

    /**
     * 增加摘要报告内容
     */
    public static void addSummaryReport(SummaryInfo summaryInfo, int OtsVersionNamenum, int OTSSDKVersionnum) {
        StringBuffer buffer = new StringBuffer();
        // An address of "--" or containing "N/A" produces a placeholder row. Every measured field
        // becomes "--" and the success rate becomes "0%".
        if ("--".equals(summaryInfo.getAddress().trim()) || summaryInfo.getAddress().contains("N/A")) {
            buffer.append(summaryInfo.getTime() + dot);// 时间
            buffer.append(summaryInfo.getNetType() + dot);// 网络类型
            buffer.append(summaryInfo.getAddress() + dot);// 网址
            buffer.append("--" + dot);// 解析时延
            buffer.append("--" + dot);// 服务器
            buffer.append("--" + dot);// IP
            buffer.append("--" + dot);// 别名
            buffer.append("--" + dot);// NX
            buffer.append("0%" + dot);// 解析成功率
            buffer.append("-330" + dot);
            buffer.append("200");
        } else {
            buffer.append(summaryInfo.getTime() + dot);// 时间
            buffer.append(summaryInfo.getNetType() + dot);// 网络类型
            // The address is quoted so that a comma inside it stays in one CSV field.
            buffer.append("\"" + summaryInfo.getAddress() + "\"" + dot);// 网址
            buffer.append(summaryInfo.getDelay() + dot);// 解析时延
            // The square brackets of the toString form become quotes, so a list printing as [a, b]
            // is written as the single quoted field "a, b"; the IP column below also turns any
            // "NA" text into "N/A".
            buffer.append(summaryInfo.getDnsServer().toString().replace("[", "\"").replace("]", "\"") + dot);// 服务器
            buffer.append(summaryInfo.getIP().toString().replace("[", "\"").replace("]", "\"").replace("NA", "N/A") + dot);// IP
            // Null or empty aliases and NX values are written as "--" instead of a blank column;
            // aliases are quoted, NX is not.
            if (summaryInfo.getAliases() == null || "".equals(summaryInfo.getAliases())) {
                buffer.append("--" + dot);// 别名
            } else {
                buffer.append("\"" + summaryInfo.getAliases() + "\"" + dot);// 别名
            }
            if (summaryInfo.getNX() == null || "".equals(summaryInfo.getNX())) {
                buffer.append("--" + dot);// NX
            } else {
                buffer.append(summaryInfo.getNX() + dot);// NX
            }
            buffer.append(summaryInfo.getSuccessRate() + dot);// 解析成功率
            buffer.append(businessProcess + dot);
            buffer.append(testProcess);
        }
        if (DNSConfiguration.summaryReport != null) {
            DNSConfiguration.summaryReport.add(buffer.toString() + "|" + "summaryContent");
        }
    }

    /**
     * 添加报表统计数据
     */
    public static void addSummaryallReport(DNSConfiguration dnsConfig) {
        String repeatTimes = LanguageManager.getInstance().getString("repeatTimes");
        String interval = LanguageManager.getInstance().getString("interval");
        String port = LanguageManager.getInstance().getString("port");
        String timeout = LanguageManager.getInstance().getString("timeout");
        StringBuilder settingsBuilder = new StringBuilder();
        settingsBuilder.append("\r\n--- Test Scenario ---\r\n");
        settingsBuilder.append(repeatTimes + dot + dnsConfig.getRepeat() + "\r\n");
        // Interval and timeout are written multiplied by 1000, so an interval of 5 appears as
        // 5000.
        settingsBuilder.append(interval + dot + dnsConfig.getInterval() * 1000 + "\r\n");
        settingsBuilder.append(port + dot + dnsConfig.getPort() + "\r\n");
        settingsBuilder.append(timeout + dot + dnsConfig.getTimeOut() * 1000 + "\r\n");
        // Unlike every other row, this block gets no "|" marker.
        if (DNSConfiguration.summaryReport != null) {
            DNSConfiguration.summaryReport.add(settingsBuilder.toString());
        }
    }


}
