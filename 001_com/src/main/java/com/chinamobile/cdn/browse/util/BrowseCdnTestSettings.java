/*
 * Process-wide settings and results shared as public static fields by the browse test. There are
 * no instances or methods, so every class reads and writes the same values directly. The defaults
 * here hold until other code overwrites them. The two report lists are CopyOnWriteArrayList, so
 * they can be iterated while another thread adds to them. The remaining lists are plain ArrayLists
 * that have to be used from one thread at a time.
 */
package com.chinamobile.cdn.browse.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置信息
 */
public class BrowseCdnTestSettings {
	/**
	 * Log tag constant, the only final field here.
	 */
	public static final String TAG = "CDN_BROWSE";
	
	public static String taskItemResourceFileName;
	public static String taskItemLogFileName;
	public static String taskItemLogPath;
	public static String finalkpiStr;  //记录最终参数:最终加载成功，平均速率，峰值速率，最终失败、搜集最终信令到的IP
	public static String progresskpiStr;
	public static String sectionkpiStr; 
	public static String hotrestype;   //当前数据是（热点资源1 or 普通2）
	public static int runTime = 1; // 线程执行次数
	public static String reportDir = "/mnt/sdcard/ots/xxx.csv"; // 综合文件存放目录
	public static String screenShotDir = "xxx.png";
	public static String detailReportDir = "/mnt/sdcard/ots/xxx.csv"; // 详单文件名绝对路径
	public static int addrtype = 0;//网站的国内外属性
	public static String linkName = "browsefile.txt";//资源列表
	public static String OTSDetailReportDir;
	public static boolean isMbps = true;// Mbps OR Kbps
	/**
	 * WebViewPopCdnActivity.finishContainer sets this to true when the pop-up test closes.
	 */
	public static boolean isfinish = false;//退出测试标识
	public static String timeout = "120000";//超时时间
	public static String testTitle = "";//自定义标题
	private static int waitSecondsBeforeStart = 0;//测试开始前等待时间
	/**
	 * "4" is the only value WebBrowersCdn checks. When it holds, the fragment casts its host to
	 * BrowseViewCdnInterface.
	 */
	public static String webviewtype = "4";//打开方式
	public static String languageCode;//语言类型
	public static String OTSCloudServerIP = "203.0.113.179";//OTS云服务器
	public static String OTSCloudServerPort;//OTS云服务器端口
	public static int OTSVersionName = 300;//OTS版本信息
	public static int OTSSDKVersionName = 300;//OTSSDK版本信息
	public static String logVersion = "_1";
	public static String protocolPath = "";//协议测试路径
	public static String showRateOfProgress = "90";
	/**
	 * Copy-on-write means every add copies the whole array, so iterations see a fixed snapshot.
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>(); // 详单文件
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>(); // 汇总文件
	public static List<String> tempDetailReport = new ArrayList<String>();
	public static List<String> tempSummaryReport = new ArrayList<String>();
	public static List<String> events = new ArrayList<String>();//kpi列表
	public static List<String> upOrDownFileList = new ArrayList<String>();//远程URL列表 
	public static List<String> upOrDownRealUrls = new ArrayList<String>();//远程URL列表 
	public static List<String> localFileList = new ArrayList<String>();//本地文件列表
	public static String testLocation = "--";
	public static String loadRealUrl = "http://www.baidu.com"; //本地解析的URL
	public static String remoteRealUrl = "";//远程地址
	public static boolean Debug = true;
	public static boolean writelastresult = false;
	public static boolean isMasulStopTask = false;
	/**
	 * The pattern always gives exactly two decimal places, e.g. 3.14159 becomes "3.14" and 2
	 * becomes "2.00".
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
	
	/**
	 * WebViewPopCdnActivity recognises only these two exact strings.
	 */
	public static String orientation = "vertical"; //vertical/horizontal
	public static String outputurltype = "2";//回传地址是否模糊化
	
}
