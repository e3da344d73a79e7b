/*
 * Static parameters, paths and results of the weak-coverage test, kept for the life of the process
 * and shared by whichever code reads or writes them. Parameters are held as strings, as the
 * thresholds and timeout show, so a reader must parse them; the KPI strings and all lists are null
 * until assigned.
 */
package com.chinamobile.ots.weakcover.util;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 弱覆盖测试设置与结果: the settings of the running test and the report rows and events it hands
 * to the engine.
 */
public class WeakCoverSetting {

	public static boolean isfinish = false;
	public static boolean writelastresult = false;
	public static boolean Debug = true;
	public static boolean isMasulStopTask = false;

	public static String reportDir = "";
	public static String screenShotDir = "";
	public static String taskItemLogFileName = "";
	public static String detailReportDir = "";
	public static String taskItemResourceFileName = "";
	public static String OTSCloudServerIP = "";
	public static String OTSCloudServerPort = "";
	public static String OTSDetailReportDir = "";
	public static String taskItemLogPath = "";
	public static String testTitle = "";
	public static String languageCode = "zh";
	public static String testLocation = "N/A";

	/** 测试时长(ms), 0为不限 */
	public static String timeout = "0";
	/** 弱覆盖事件条件: 1小区变化, 2信号变化, 3两者 */
	public static String condition = "1";
	/** 记录周期(s), 0为不记录 */
	public static String recordinterval = "0";
	/** 弱覆盖信号门限(dBm) */
	public static String thresholdsignal2g = "-100";
	public static String thresholdsignal3g = "-100";
	public static String thresholdsignal4g = "-110";

	public static int OTSVersionName = 0;
	public static int OTSSDKVersionName = 0;

	public static String finalkpiStr;
	public static String sectionkpiStr;
	public static String progresskpiStr;

	/**
	 * The report lists are CopyOnWriteArrayList, so they can be iterated while another thread
	 * appends; the temporary lists, events and file lists below are plain ArrayList without that
	 * property.
	 */
	public static CopyOnWriteArrayList<String> detailReport;
	public static CopyOnWriteArrayList<String> summaryReport;
	public static ArrayList<String> tempDetailReport;
	public static ArrayList<String> tempSummaryReport;
	public static ArrayList<String> events;

	public static ArrayList<String> upOrDownFileList;
	public static ArrayList<String> upOrDownRealUrls;
	public static ArrayList<String> localFileList;
}
