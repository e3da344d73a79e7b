/*
 * Shared mutable settings and report buffers held in static fields and read across the browse
 * package. WebBrowers1 checks webviewtype, WebViewPopActivity reads orientation and sets isfinish,
 * and DetailReportInfo appends rows to the report lists and reads timeout and showRateOfProgress.
 * Nothing here is synchronized except the two CopyOnWriteArrayList report lists.
 */
package com.evrerel.browse.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description 浏览tag标签初始参数
 */
public class BrowseTestSettings {
	public static int runTime = 1;// 测试次数
	public static String taskItemResourceFileName;// 访问资源文件名称
	public static String protocolPath = "";// 资源文件路径
	public static String reportDir = "/mnt/sdcard/ots/xxx.csv";// 简要报告路径
	public static String screenShotDir = "xxx.png";
	public static String detailReportDir = "/mnt/sdcard/ots/xxx.csv";// 详细报告路径
	public static String taskItemLogFileName;// 数据日志文件名称
	public static String taskItemLogPath;// 数据日志文件路径
	public static int addrtype = 0;// 资源文件类型
	public static String OTSCloudServerIP = "203.0.113.10";// 云端地址ip
	public static String OTSCloudServerPort;// 云端地址端口号

	public static String linkName = "browsefile.txt";// 资源文件名称

	private static int waitSecondsBeforeStart = 0;// 相对测试组间间隔
	public static boolean isMbps = true;
	public static boolean isfinish = false;// 同时退出，true为退出，false为不退出
	public static String timeout = "120000";// 超时时间
	public static String logVersion = "_1";// 日志版本_+设置中的版本号
	public static String testTitle = "";// 测试标题
	public static String languageCode;

	public static String finalkpiStr;
	public static String progresskpiStr;
	public static String sectionkpiStr;

	/**
	 * Fills the {0} placeholder in the percent report headers; with "90" that placeholder becomes
	 * "90".
	 */
	public static String showRateOfProgress = "90";
	public static boolean Debug = true;

	/**
	 * WebBrowers1 hooks up the close callback only when this is exactly "4".
	 */
	public static String webviewtype = "4";

	public static String OTSDetailReportDir;// 详细报告路径
	/**
	 * DetailReportInfo appends header and content rows here, each tagged with a suffix such as
	 * "|detailTitle" or "|detailContent".
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	/**
	 * Receives summary headers and rows with "|summary..." suffixes, plus the untagged scenario
	 * block from addBuildParamInfo.
	 */
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();
	public static List<String> tempDetailReport = new ArrayList<String>();
	public static List<String> tempSummaryReport = new ArrayList<String>();
	public static List<String> events = new ArrayList<String>();
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;
	/**
	 * Its toString form is quoted and written as the test URL line of the scenario block.
	 */
	public static List<String> upOrDownFileList = new ArrayList<String>();
	public static List<String> upOrDownRealUrls = new ArrayList<String>();
	public static List<String> localFileList = new ArrayList<String>();
	/**
	 * 当前经纬度信息
	 */
	public static String testLocation = "--";
	/**
	 * 通道后获取到文件资源的真实地址 the real url after through remote url server
	 */
	public static String loadRealUrl = "http://www.baidu.com";
	public static String remoteRealUrl = "";
	public static boolean writelastresult = false;
	public static boolean isMasulStopTask = false;
	/**
	 * Formats with exactly two decimals; for example, 3.14159 becomes "3.14".
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Read by WebViewPopActivity, which recognises only "horizontal" and "vertical".
	 */
	public static String orientation = "vertical";
	public static String outputurltype = "2";
	public static boolean isParamJsonOver = false;

	/**
	 * 格式化生成Json字符串,双引号转义为两个双引号并整体用双引号包裹
	 */
	public static String formatJsonStr(String jsonStr) {
		// A null argument throws NullPointerException at the contains call below.
		String temp = jsonStr;
		// Input with no quote characters is only wrapped. For example, a"b becomes "a""b" after
		// doubling, and then "a""b" with the outer quotes.
		if (jsonStr.contains("\"")) {
			jsonStr = temp.replaceAll("\"", "\"\"");
		}
		temp = "\"" + jsonStr + "\"";
		return temp;
	}

}
