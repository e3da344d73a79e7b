/*
 * Builds comma-separated rows for the ping reports and appends them to the shared lists
 * TestSettings.summaryReport and TestSettings.detailReport. Each row ends in a "|tag"
 * (summaryTitle, detailTitle, detailContent or summaryContent) that marks what kind of row it is.
 * createReportTitle adds the localized title rows. The other two methods add one row per ping or
 * one row per address.
 */
package com.evrerel.ping.report;

import com.evrerel.ping.util.LanguageManager;
import com.evrerel.ping.util.TestSettings;

/**
 * 生成PING的详细报告和摘要报告内容, 每条以 "|标记" 结尾
 */
public class PingReport {
	/**
	 * Field separator used by both row builders.
	 */
	private static String dot = ",";

	public static void createReportTitle() {
		TestSettings.summaryReport.add(LanguageManager.getInstance().getString("summaryReportTitle") + "|summaryTitle");
		TestSettings.detailReport.add(LanguageManager.getInstance().getString("detailReportTitle") + "|detailTitle");
	}

	/**
	 * 一次PING的结果; ttl 与 delay 在没有应答时为 "--"
	 */
	public static void addDetailReport(String time, String address, String ip, String seq, String ttl, String delay,
			boolean isSuccess) {
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(dot);
		// The address is quoted so that one holding a comma stays a single field.
		sb.append("\"" + address + "\"").append(dot);
		sb.append(ip).append(dot);
		sb.append(seq).append(dot);
		sb.append(ttl).append(dot);
		sb.append(delay).append(dot);
		// The result column holds localized text, not true or false.
		sb.append(LanguageManager.getInstance().getString(isSuccess ? "success" : "fail"));
		TestSettings.detailReport.add(sb.toString() + "|detailContent");
	}

	/**
	 * 一个地址的统计结果
	 */
	public static void addSummaryReport(String time, String netType, String address, String ip, int sent,
			int received, String successRate, String lossRate, String minDelay, String avgDelay, String maxDelay) {
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(dot);
		sb.append(netType).append(dot);
		sb.append("\"" + address + "\"").append(dot);
		sb.append(ip).append(dot);
		// Packet size and TTL come from the current settings rather than from the call, so each
		// summary row shows the settings in force when it is added.
		sb.append(TestSettings.PingSetting.size).append(dot);
		sb.append(TestSettings.PingSetting.ttlSize).append(dot);
		sb.append(sent).append(dot);
		sb.append(received).append(dot);
		sb.append(successRate).append(dot);
		sb.append(lossRate).append(dot);
		sb.append(minDelay).append(dot);
		sb.append(avgDelay).append(dot);
		sb.append(maxDelay);
		TestSettings.summaryReport.add(sb.toString() + "|summaryContent");
	}
}
