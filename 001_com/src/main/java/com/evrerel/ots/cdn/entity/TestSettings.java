/*
 * Holds the libcurl download test's parameters as static fields, so every reader in the process
 * shares one copy, and values set for one run stay until they are overwritten. Public fields are
 * written directly. Private fields go through static setters and getters, and until set they keep
 * the defaults given here. The two report lists are copy-on-write, so worker threads can append
 * while another thread iterates them without a ConcurrentModificationException.
 */
package com.evrerel.ots.cdn.entity;

import java.util.concurrent.CopyOnWriteArrayList;

import dalvik.system.DexClassLoader;

/**
 * libcurl下载能力（cdnlibcurl）的测试参数，由MainActivity.setup4test从Bundle和用例JSON填写
 */
public class TestSettings {
	/**
	 * No initializer, so these stay null until assigned.
	 */
	public static String OTSCloudServerIP;
	public static String OTSCloudServerPort;
	public static String OTSDetailReportDir;
	public static String OTS_LOG_PATH = "";
	public static String taskItemChildFileName;
	/**
	 * "--" is the placeholder this class uses when a value is unknown, as with casenumber and
	 * faBrowse.
	 */
	public static String testLocation = "--";
	public static String userAgent;
	/**
	 * Version numbers are kept as ints and default to 300.
	 */
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;
	/**
	 * 查询资源IP信息的连接和读取超时（毫秒）
	 */
	public static int HttpTimeout = 10000;
	/**
	 * true：按地址汇总（SumElementRunnable）；false：按资源报告（ResElementRunnable）
	 */
	public static boolean isSum = false;
	/**
	 * false时资源报告行通过BreakSumInfoInter回传，true时写入summaryReport
	 */
	public static boolean isEnginStart = false;
	/**
	 * Null until assigned.
	 */
	public static DexClassLoader dexClassLoader;
	/**
	 * Each add copies the backing array, so an iterator sees a fixed snapshot; appends get slower
	 * as the list grows.
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();

	/**
	 * The default address type is the string "0", not a number.
	 */
	private static String addrtype = "0";
	private static String casenumber = "--";
	/**
	 * Unless set, the resource type is "browse".
	 */
	private static String hotrestype = "browse";
	/**
	 * Private and never assigned in this class, so getHotrestypes always returns "".
	 */
	private static String hotrestypes = "";
	private static String linkname = "";
	/**
	 * Held as the text "false" rather than a boolean, so readers compare strings.
	 */
	private static String needservicetestfinish = "false";
	/**
	 * openThreads and urlruntimes default to 1.
	 */
	private static int openThreads = 1;
	private static String reportDir = "";
	private static String resourceReportDir = "";
	private static String tempDir = "";
	private static String testProvince = "";
	private static int urlruntimes = 1;
	private static String faBrowse = "--";
	/**
	 * 单个资源下载超时（秒）
	 */
	private static String servicetesttimeout = "60";
	/**
	 * The fields from here down have no initializer and start as null. Only setters are defined
	 * for them in this class.
	 */
	private static String channelpagetimeout;
	private static String finaltimeout;
	private static String kpipercent;
	private static String maxurlnumber;
	private static String orientation;
	private static String outputurltype;
	private static String realserver;
	private static String resourcetype;
	private static String runtime;
	private static String singleurltimeout;
	private static String taskItemId;
	private static String taskItemName;
	private static String urllisttype;
	private static String urlscriptpath;
	private static String webviewtype;
	private static String writelastresult;

	public static String getAddrtype() {
		return addrtype;
	}

	public static void setAddrtype(String addrtype) {
		TestSettings.addrtype = addrtype;
	}

	public static String getCasenumber() {
		return casenumber;
	}

	public static void setCasenumber(String casenumber) {
		TestSettings.casenumber = casenumber;
	}

	public static String getHotrestype() {
		return hotrestype;
	}

	public static void setHotrestype(String hotrestype) {
		TestSettings.hotrestype = hotrestype;
	}

	public static String getHotrestypes() {
		return hotrestypes;
	}

	public static String getLinkname() {
		return linkname;
	}

	public static void setLinkname(String linkname) {
		TestSettings.linkname = linkname;
	}

	public static String getNeedservicetestfinish() {
		return needservicetestfinish;
	}

	public static void setNeedservicetestfinish(String needservicetestfinish) {
		TestSettings.needservicetestfinish = needservicetestfinish;
	}

	public static int getOpenThreads() {
		return openThreads;
	}

	/**
	 * Stored as given, with no range check; zero or a negative count is accepted.
	 */
	public static void setOpenThreads(int openThreads) {
		TestSettings.openThreads = openThreads;
	}

	public static String getReportDir() {
		return reportDir;
	}

	public static void setReportDir(String reportDir) {
		TestSettings.reportDir = reportDir;
	}

	public static String getResourceReportDir() {
		return resourceReportDir;
	}

	public static void setResourceReportDir(String resourceReportDir) {
		TestSettings.resourceReportDir = resourceReportDir;
	}

	public static String getTempDir() {
		return tempDir;
	}

	public static void setTempDir(String tempDir) {
		TestSettings.tempDir = tempDir;
	}

	public static String getTestProvince() {
		return testProvince;
	}

	public static void setTestProvince(String testProvince) {
		TestSettings.testProvince = testProvince;
	}

	public static int getUrlruntimes() {
		return urlruntimes;
	}

	/**
	 * No validation; the caller decides what a value below 1 means.
	 */
	public static void setUrlruntimes(int urlruntimes) {
		TestSettings.urlruntimes = urlruntimes;
	}

	public static String getFaBrowse() {
		return faBrowse;
	}

	public static void setFaBrowse(String faBrowse) {
		TestSettings.faBrowse = faBrowse;
	}

	public static String getServicetesttimeout() {
		return servicetesttimeout;
	}

	/**
	 * Kept as text in seconds, so the reader must parse it. The default is "60".
	 */
	public static void setServicetesttimeout(String servicetesttimeout) {
		TestSettings.servicetesttimeout = servicetesttimeout;
	}

	public static void setChannelpagetimeout(String channelpagetimeout) {
		TestSettings.channelpagetimeout = channelpagetimeout;
	}

	public static void setFinaltimeout(String finaltimeout) {
		TestSettings.finaltimeout = finaltimeout;
	}

	public static void setKpipercent(String kpipercent) {
		TestSettings.kpipercent = kpipercent;
	}

	public static void setMaxurlnumber(String maxurlnumber) {
		TestSettings.maxurlnumber = maxurlnumber;
	}

	public static void setOrientation(String orientation) {
		TestSettings.orientation = orientation;
	}

	public static void setOutputurltype(String outputurltype) {
		TestSettings.outputurltype = outputurltype;
	}

	public static void setRealserver(String realserver) {
		TestSettings.realserver = realserver;
	}

	public static void setResourcetype(String resourcetype) {
		TestSettings.resourcetype = resourcetype;
	}

	public static void setRuntime(String runtime) {
		TestSettings.runtime = runtime;
	}

	public static void setSingleurltimeout(String singleurltimeout) {
		TestSettings.singleurltimeout = singleurltimeout;
	}

	public static void setTaskItemId(String taskItemId) {
		TestSettings.taskItemId = taskItemId;
	}

	public static void setTaskItemName(String taskItemName) {
		TestSettings.taskItemName = taskItemName;
	}

	public static void setUrllisttype(String urllisttype) {
		TestSettings.urllisttype = urllisttype;
	}

	public static void setUrlscriptpath(String urlscriptpath) {
		TestSettings.urlscriptpath = urlscriptpath;
	}

	public static void setWebviewtype(String webviewtype) {
		TestSettings.webviewtype = webviewtype;
	}

	public static void setWritelastresult(String writelastresult) {
		TestSettings.writelastresult = writelastresult;
	}
}
