/*
 * Builds comma-separated report headers and rows and appends them to BrowseTestSettings' shared
 * lists. Each entry is tagged with a suffix that marks its kind, such as "|summaryTitle" or
 * "|detailContent", and each step is noted in the browse log through FileUtil.WriteFile. Calling
 * addReportTitle before the content methods puts the headers ahead of the rows in each list.
 * addResourceReportDetail writes a string list straight to a file instead of to the shared lists.
 */
package com.evrerel.browse.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DetailReportInfo {
	/**
	 * Column separator used in every header and row.
	 */
	public final static String DOT = ",";
	/**
	 * CRLF line end that closes each detail header and row, each summary row and each scenario
	 * line.
	 */
	public final static String WRAP = "\r\n";

	/**
	 * 根据多语言配置添加简要报告和详细报告的表头
	 */
	public static void addReportTitle(LanguageManager alc) {

		// The 19 summary columns, in this order, match the 19 values that addSummaryContentInfo
		// appends. Header text comes from LanguageManager, so an unknown key gives an empty column
		// name.
		String summaryTile = alc.getString("time") + DOT
				+ alc.getString("networkType") + DOT
				+ alc.getString("testUrl") + DOT
				+ alc.getString("testCount") + DOT
				+ alc.getString("timeduration") + "(ms)" + DOT
				+ alc.getString("avergatime") + "(ms)" + DOT
				+ alc.getString("avergerate") + "(Kbps)" + DOT
				+ alc.getString("successCount") + DOT
				+ alc.getString("failedCount") + DOT
				+ alc.getString("successMsgRate") + DOT
				+ alc.getString("percentaveDuration", BrowseTestSettings.showRateOfProgress) + DOT
				+ alc.getString("percentAvergerate", BrowseTestSettings.showRateOfProgress) + DOT
				+ alc.getString("firstTitleTime") + DOT
				+ alc.getString("resouceCount") + DOT
				+ alc.getString("work_flow_code") + DOT
				+ alc.getString("test_flow_code") + DOT
				+ alc.getString("first_pakage_delay") + DOT
				+ alc.getString("test_ip") + DOT
				+ alc.getString("test_final_url");
		// Seven detail columns, matching the seven values appended in addDetailContentInfo.
		String detailTitle = alc.getString("time") + DOT
				+ alc.getString("testUrl") + DOT
				+ alc.getString("timeduration") + "(ms)" + DOT
				+ alc.getString("avergerate") + "(Kbps)" + DOT
				+ alc.getString("isSuccess") + DOT
				+ alc.getString("percentaveDuration", BrowseTestSettings.showRateOfProgress) + DOT
				+ alc.getString("percentAvergerate", BrowseTestSettings.showRateOfProgress) + WRAP;

		// A failure to log is caught so that the headers below are still added.
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath,
					".browse.log", "添加报告头信息" + ":" + "summaryReport===" + summaryTile
							+ WRAP + "==" + "detailReport=======" + detailTitle
							+ "," + WRAP, true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		BrowseTestSettings.summaryReport.add(summaryTile + "|summaryTitle");
		BrowseTestSettings.detailReport.add(detailTitle + "|detailTitle");
	}

	/**
	 * 详细报告内容
	 */
	public static void addDetailContentInfo(String time, String testUrl,
			long signalDuring, String percentSpeedStr, String isSuccess,
			long signalPrecentDuring, String percentSpeedAver) {
		// For example, arguments ("t", "u", 1200, "50", "true", 900, "60") give the row
		// "t,u,1200,50,true,900,60" followed by CRLF.
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(DOT).append(testUrl).append(DOT)
				.append(signalDuring).append(DOT).append(percentSpeedStr)
				.append(DOT).append(isSuccess).append(DOT)
				.append(signalPrecentDuring).append(DOT)
				.append(percentSpeedAver).append(WRAP);
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath,
					".browse.log", "detail报告写入完成" + "," + WRAP, true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row is skipped if the shared list has been set to null.
		if (BrowseTestSettings.detailReport != null)
			BrowseTestSettings.detailReport.add(sb.toString()
					+ "|detailContent");
	}

	/**
	 * 简要报告内容
	 */
	public static void addSummaryContentInfo(String testTime,
			String backNetWork, String name, String times, long signalDuring,
			String speedTimeStr, String speedStr, int successCount,
			int failedCount, String successRate, String percentSpeedAver,
			String percentSpeedStr, long titleDelay, int count,
			String dowianImgInfo, String code, long first_pakage_delay,
			String realip,String realurl) {
		// Values are joined in header order, and the row always ends with CRLF before the
		// "|summaryContent" tag.
		StringBuilder sb = new StringBuilder();
		sb.append(testTime).append(DOT).append(backNetWork).append(DOT)
				.append(name).append(DOT).append(times).append(DOT)
				.append(signalDuring).append(DOT).append(speedTimeStr)
				.append(DOT).append(speedStr).append(DOT).append(successCount)
				.append(DOT).append(failedCount).append(DOT)
				.append(successRate).append(DOT).append(percentSpeedAver)
				.append(DOT).append(percentSpeedStr).append(DOT)
				.append(titleDelay).append(DOT).append(count).append(DOT)
				.append(dowianImgInfo).append(DOT).append(code).append(DOT)
				.append(first_pakage_delay+DOT).append(realip+DOT+realurl+WRAP);
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath,
					".browse.log", "summary报告写入完成" + "," + WRAP, true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (BrowseTestSettings.summaryReport != null)
			BrowseTestSettings.summaryReport.add((sb.toString())
					+ "|summaryContent");
	}

	/**
	 * @description 添加测试场景参数信息
	 */
	public static void addBuildParamInfo(LanguageManager alc) {
		// Unlike the log writes in the other methods, this one is not inside a try, so an
		// exception from it ends the method before anything is added.
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath,
				".browse.log", "====stopTask=全部停止"
						+ "====addBuildParamInfo==" + WRAP, true,
				BrowseTestSettings.taskItemLogFileName);
		StringBuilder protocolInfo = new StringBuilder();
		protocolInfo.append(WRAP + "--- Test Scenario ---" + WRAP);
		// For example, a list holding a and b prints as "[a, b]", gets wrapped in quotes, and has
		// the wrapper removed by the substring below. What is left is [a, b], with any inner
		// quotes still doubled.
		String upOrDownFileListString = BrowseTestSettings
				.formatJsonStr(BrowseTestSettings.upOrDownFileList.toString());

		try {

			protocolInfo.append(alc.getString("testUrl") + DOT
					+ upOrDownFileListString.substring(1,
							upOrDownFileListString.length() - 1) + WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			protocolInfo.append(alc.getString("timeoutTime") + DOT
					+ BrowseTestSettings.timeout + WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The scenario block goes in without a tag suffix.
		if (BrowseTestSettings.summaryReport != null)
			BrowseTestSettings.summaryReport.add(protocolInfo.toString());

	}

	/**
	 * @description 将资源文件状态写入成功或失败的文件
	 * @param result
	 *            资源文件list集合
	 * @param destinationPath
	 *            目标文件保存地址
	 */
	public static void addResourceReportDetail(List<String> result,
			String destinationPath) {
		if (result == null || result.equals(null))
			return;
		// The file is created at destinationPath; the resulting stream may be null, which is
		// checked before closing.
		FileOutputStream detailfop = FileUtil.getFileOutputStream(FileUtil
				.createFile(destinationPath));
		int len = result.size();
		// Each string is written through gb2312Write with nothing inserted between entries, so
		// line breaks come only from the strings themselves.
		for (int i = 0; i < len; i++) {
			String temp = result.get(i);
			FileUtil.gb2312Write(temp, detailfop);
		}
		if (detailfop != null) {
			// Errors while flushing or closing are ignored.
			try {
				detailfop.flush();
				detailfop.close();
			} catch (IOException e) {

			}
		}
	}

}
