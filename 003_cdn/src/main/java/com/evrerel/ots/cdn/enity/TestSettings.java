/*
 * Keeps the CDN sniffing plug-in's settings and report buffers as static state for the whole
 * process, so one test's values remain until they are overwritten. Most numeric settings are
 * stored as strings and passed on unchanged, as DnsLibcurl does when it builds the download case.
 * The getters and setters read and write the fields without any checks.
 */
package com.evrerel.ots.cdn.enity;

import java.util.concurrent.CopyOnWriteArrayList;

import dalvik.system.DexClassLoader;

/**
 * CDN嗅探能力插件的测试参数，由CDNMainActivity.setup4test从Bundle和用例JSON填写；
 * 报告行由各测试类写入，引擎轮询时取走
 */
public class TestSettings {
	/**
	 * Cloud server address and port, passed on as strings in the setup Bundle; both are null until
	 * assigned.
	 */
	public static String OTSCloudServerIP;
	public static String OTSCloudServerPort;
	public static String OTSDetailReportDir;
	/**
	 * Log directory; empty by default, unlike the other path fields here, which start as null.
	 */
	public static String OTS_LOG_PATH = "";
	public static String taskItemChildFileName;
	/**
	 * Defaults to the "--" placeholder, the same one casenumber uses.
	 */
	public static String testLocation = "--";
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;
	/**
	 * Class loader passed to capabilities through the setup Bundle; it is null until set.
	 */
	public static DexClassLoader dexClassLoader;
	/**
	 * Copy-on-write lists let a polling reader iterate a snapshot while test threads append report
	 * lines.
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> subSummaryReport = new CopyOnWriteArrayList<String>();

	/**
	 * Address type defaults to "0"; DnsLibcurl sends its own fixed "0" instead of this value.
	 */
	private static String addrtype = "0";
	/**
	 * Stays "--" until the case sets it; DnsLibcurl copies it to the entity package's TestSettings
	 * after setup.
	 */
	private static String casenumber = "--";
	/**
	 * 网页加载超时（秒）
	 */
	private static String channelpagetimeout = "60";
	/**
	 * Default resource type "browse", forwarded as hotrestype to the download capability.
	 */
	private static String hotrestype = "browse";
	/**
	 * 嵌入界面的显示状态：openengine 显示引擎界面，类型值 显示网页/视频界面，isfinish 关闭
	 */
	private static String hotrestypes = "";
	private static String isdirectservicetest = "1";
	private static String kpipercent = "90";
	private static String linkname = "";
	private static String maxurlnumber = "5";
	/**
	 * A string, not a boolean, because it goes into the case JSON as the text "false" or "true".
	 */
	private static String needservicetestfinish = "false";
	/**
	 * Both directories are empty until setup; DnsLibcurl derives the detail report path from
	 * resourceReportDir.
	 */
	private static String reportDir = "";
	private static String resourceReportDir = "";
	private static String resourcetype = "1";
	private static String urllisttype = "1";
	/**
	 * Run count held as an int, unlike most settings here; it defaults to 1.
	 */
	private static int urlruntimes = 1;
	private static String urlscriptpath = "";
	private static String webviewtype = "4";
	/**
	 * 整个测试的超时（秒）
	 */
	private static String finaltimeout = "600";
	/**
	 * Thread count, default 1; DnsLibcurl turns it into the string sent as maxthreadnumber.
	 */
	private static int openThreads = 1;
	private static String orientation = "";
	private static String outputurltype = "0";
	private static String realserver = "";
	private static String runtime = "1";
	/**
	 * 单个资源下载超时（秒）
	 */
	private static String servicetesttimeout = "60";
	/**
	 * 单个地址测试的超时（秒）
	 */
	private static String singleurltimeout = "60";
	private static String taskItemId = "";
	private static String taskItemName = "";
	/**
	 * Temporary directory passed on as taskItemTempPath; empty until set.
	 */
	private static String tempDir = "";
	/**
	 * Province passed on as TestProvince; empty until set.
	 */
	private static String testProvince = "";
	private static String writelastresult = "";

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

	public static String getChannelpagetimeout() {
		return channelpagetimeout;
	}

	public static void setChannelpagetimeout(String channelpagetimeout) {
		TestSettings.channelpagetimeout = channelpagetimeout;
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

	public static void setHotrestypes(String hotrestypes) {
		TestSettings.hotrestypes = hotrestypes;
	}

	public static String getIsdirectservicetest() {
		return isdirectservicetest;
	}

	public static void setIsdirectservicetest(String isdirectservicetest) {
		TestSettings.isdirectservicetest = isdirectservicetest;
	}

	public static String getKpipercent() {
		return kpipercent;
	}

	public static void setKpipercent(String kpipercent) {
		TestSettings.kpipercent = kpipercent;
	}

	public static String getLinkname() {
		return linkname;
	}

	public static void setLinkname(String linkname) {
		TestSettings.linkname = linkname;
	}

	public static String getMaxurlnumber() {
		return maxurlnumber;
	}

	public static void setMaxurlnumber(String maxurlnumber) {
		TestSettings.maxurlnumber = maxurlnumber;
	}

	public static String getNeedservicetestfinish() {
		return needservicetestfinish;
	}

	public static void setNeedservicetestfinish(String needservicetestfinish) {
		TestSettings.needservicetestfinish = needservicetestfinish;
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

	public static String getResourcetype() {
		return resourcetype;
	}

	public static void setResourcetype(String resourcetype) {
		TestSettings.resourcetype = resourcetype;
	}

	public static String getUrllisttype() {
		return urllisttype;
	}

	public static void setUrllisttype(String urllisttype) {
		TestSettings.urllisttype = urllisttype;
	}

	public static int getUrlruntimes() {
		return urlruntimes;
	}

	/**
	 * The value is stored as given, 0 included.
	 */
	public static void setUrlruntimes(int urlruntimes) {
		TestSettings.urlruntimes = urlruntimes;
	}

	public static String getUrlscriptpath() {
		return urlscriptpath;
	}

	public static void setUrlscriptpath(String urlscriptpath) {
		TestSettings.urlscriptpath = urlscriptpath;
	}

	public static String getWebviewtype() {
		return webviewtype;
	}

	public static void setWebviewtype(String webviewtype) {
		TestSettings.webviewtype = webviewtype;
	}

	public static String getFinaltimeout() {
		return finaltimeout;
	}

	public static void setFinaltimeout(String finaltimeout) {
		TestSettings.finaltimeout = finaltimeout;
	}

	public static int getOpenThreads() {
		return openThreads;
	}

	/**
	 * There is no range check: 0 or a negative count is stored and forwarded as it is.
	 */
	public static void setOpenThreads(int openThreads) {
		TestSettings.openThreads = openThreads;
	}

	/**
	 * orientation, outputurltype, realserver, runtime, taskItemId, taskItemName and
	 * writelastresult have setters but no getters in this class.
	 */
	public static void setOrientation(String orientation) {
		TestSettings.orientation = orientation;
	}

	public static void setOutputurltype(String outputurltype) {
		TestSettings.outputurltype = outputurltype;
	}

	public static void setRealserver(String realserver) {
		TestSettings.realserver = realserver;
	}

	/**
	 * runtime is held as a string here, while urlruntimes is an int.
	 */
	public static void setRuntime(String runtime) {
		TestSettings.runtime = runtime;
	}

	public static String getServicetesttimeout() {
		return servicetesttimeout;
	}

	/**
	 * Seconds as text, for example "60"; a non-numeric value is stored unchanged.
	 */
	public static void setServicetesttimeout(String servicetesttimeout) {
		TestSettings.servicetesttimeout = servicetesttimeout;
	}

	public static String getSingleurltimeout() {
		return singleurltimeout;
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

	public static void setWritelastresult(String writelastresult) {
		TestSettings.writelastresult = writelastresult;
	}
}
