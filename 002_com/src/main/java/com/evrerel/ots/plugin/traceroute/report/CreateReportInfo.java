/*
 * Builds CSV lines for traceroute reports and appends them to Constance.summaryReport and
 * detailReport, each tagged with a suffix such as "|summaryTitle" or "|detailContent". For each
 * hop, addDetailReport parses one line of raw output with pasreTraceRouteIp, which also pushes
 * that hop's delays onto the static Delaylist. addSummaryReport then writes every collected delay
 * into one summary field and clears the list, so a target's detail lines must be added before its
 * summary line. All state is static and shared across calls.
 */
package com.evrerel.ots.plugin.traceroute.report;

import com.evrerel.ots.plugin.traceroute.Constance;
import com.evrerel.ots.plugin.traceroute.utils.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class CreateReportInfo {
	private static String dot = ",";
	/**
	 * Collects one "a,b,c,d;" group per parsed hop until addSummaryReport clears it.
	 */
	private static List<String> Delaylist = new ArrayList<String>();
	/**
	 * create summary and detail report titles
	 */
	public static void createReportHeader() {
		String abstractReportTitle = LanguageManager.getInstance().getString(
				"abstractReportTitle");
		String detailReportTitle = LanguageManager.getInstance().getString(
				"detailReportTitle");
		// Both report lists must already be assigned, or this throws NullPointerException.
		Constance.detailReport.add(detailReportTitle + "|detailTitle");
		Constance.summaryReport.add(abstractReportTitle + "|summaryTitle");
	}
	
	public static void reset() {
		Constance.detailReport.clear();
		Constance.summaryReport.clear();
	}

	/**
	 * 添加简略报告内容
	 */
	public static void addSummaryReport(ReportInfo reportInfo, String bp,
			String tp) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(reportInfo.getTime()).append(dot);
			// The address is quoted so that commas inside it do not split the CSV field.
			sb.append("\"" + reportInfo.getAddress() + "\"").append(dot);
			sb.append(reportInfo.getTarget_ip()).append(dot);
			sb.append(reportInfo.getJumpTimes()).append(dot);
			// List toString gives "[a, b]"; swapping the brackets for quotes turns it into the
			// single field "a, b" in quotes.
			sb.append(
					reportInfo.getTarget_ips().toString().replace("[", "\"")
							.replace("]", "\"")).append(dot);
			sb.append(reportInfo.getDuration()).append(dot);
			sb.append(reportInfo.getTimeOut()).append(dot);
			sb.append(reportInfo.isSuccess() ? "成功" : "失败").append(dot);
			sb.append(bp).append(dot);
			sb.append(tp).append(dot);
			// With groups "1,2,3,4;" and "*,*,*,*;", toString gives "[1,2,3,4;, *,*,*,*;]", and
			// the replacements give "1,2,3,4; *,*,*,*;" wrapped in quotes.
			sb.append(Delaylist.toString().replace("[", "\"")
					.replace("]", "\"").replace(";,", ";"));
			if (null != Constance.summaryReport) {
				Constance.summaryReport.add(sb.toString() + "|summaryContent");
			}
			// Reached only when the line was built; if an exception is thrown earlier, the
			// collected delays stay for the next summary.
			Delaylist.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * create traceroute detail report line
	 */
	public static void addDetailReport(String time, String adrress,
			String dnsIpAddress, String bu, String te) {
		StringBuilder sb = new StringBuilder();
		try {
			// Also appends a group to Delaylist.
			TraceRouteInfo TraceRoute = pasreTraceRouteIp(
					dnsIpAddress, bu, te);
			sb.append(time).append(dot);
			sb.append(adrress).append(dot);
			// A null result from parsing throws here, and the catch drops the line.
			sb.append(TraceRoute.getTraceRouteIp()).append(dot);
			sb.append(TraceRoute.getMinDelay()).append(dot);
			sb.append(TraceRoute.getAverDelay()).append(dot);
			sb.append(TraceRoute.getMaxDelay()).append(dot);
			sb.append(TraceRoute.getAverDeviate());
			Constance.detailReport.add(sb.toString() + "|detailContent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null input returns an all-empty entry and adds nothing to Delaylist.
	 */
	public static TraceRouteInfo pasreTraceRouteIp(String runTraceIpAddress,
			String bu, String te) {
		TraceRouteInfo runTraceInfo = null;
		if (runTraceIpAddress == null || runTraceIpAddress.length() < 0) {
			runTraceInfo = new TraceRouteInfo("", "", "", "", "");
		} else {
			// Any '*' or an empty string gives the placeholder entry plus a "*,*,*,*;" group.
			if (runTraceIpAddress.contains("*")
					|| "".equals(runTraceIpAddress)) {
				runTraceInfo = new TraceRouteInfo("* * * *", "--", "--", "--",
						"--");
				Delaylist.add("*,*,*,*;");
				return runTraceInfo;
			}

			String[] runTraceIps = runTraceIpAddress.split("\\s");
			List<String> runTraceInfoList = new ArrayList<String>();
			for (String str : runTraceIps) {
				str = str.trim();
				if (!"".equals(str)) {
					runTraceInfoList.add(str);
				}
			}

			// A '/' in any token selects this branch, but token 2 must exist or get throws
			// IndexOutOfBoundsException.
			if (runTraceInfoList.toString().contains("/")) {
				// third token holds the delays separated by '/'
				String[] delays = runTraceInfoList.get(2).split("/");
				// Fewer than four '/'-separated values leaves the result null and adds no group.
				if (delays.length >= 4) {
					runTraceInfo = new TraceRouteInfo(runTraceInfoList.get(1),
							delays[0], delays[1], delays[2], delays[3]);
					Delaylist.add(delays[0] + "," + delays[1] + "," + delays[2]
							+ "," + delays[3] + ";");
					try {
						Double.parseDouble(delays[0]);
						Double.parseDouble(delays[1]);
						Double.parseDouble(delays[2]);
						Double.parseDouble(delays[3]);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Fewer than two tokens returns null, and addDetailReport then drops the line when
				// it reads the result.
				if (runTraceInfoList.size() >= 2) {
					runTraceInfo = new TraceRouteInfo(runTraceInfoList.get(1)
							.trim(), "--", "--", "--", "--");
					Delaylist.add("*,*,*,*;");
				}
			}
		}
		return runTraceInfo;
	}

}
