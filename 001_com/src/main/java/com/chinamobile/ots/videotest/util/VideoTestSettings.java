/*
 * Static state shared by the video test: language and version numbers, log and report paths, the
 * task parameters, run flags, and the address lists and KPI strings a run produces. Nothing here
 * is reset automatically, so each value keeps what its last writer stored for the life of the
 * process. The one method asks the package manager for this app's uid.
 */
package com.chinamobile.ots.videotest.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频测试的设置与结果：静态字段，由OTS_VideoTestDoor写入，WebVideoView与测试界面读取
 */
public class VideoTestSettings {

	public static boolean Debug = false;
	public static String OTSLanguageCode = "zh";
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;

	/**
	 * 路径：日志目录、日志文件名(汇总报告名去掉.summary.csv)、汇总报告、视频列表文件、本地备用地址文件、
	 * 资源文件、汇总报告目录和截图名(以"/"开头)
	 */
	public static String taskItemLogPath = "", taskItemLogFileName = "", taskItemOutputPath = "",
			taskItemScriptPath = "", taskItemLocalPath = "", taskItemResourceFileName, summaryPath,
			screenShotDir;

	// 测试参数(taskitempara)
	public static String linkname;
	public static String addrtype = "0";
	public static int runTime;
	public static int testTime;// 单个地址的播放时长(秒)
	public static int timeout;// statustimeout(秒)
	public static int waitSecondsBeforeStart;
	public static boolean isShowResult = true;
	public static String webviewtype = "4";// 1静默 2、4测试界面
	public static long maxflu = 0;// 流量上限(MB)，0不限
	public static String outputurltype = "2";// 0不输出 1只输出最后一个IP 其他全部输出
	public static int minvideolen = 0;// 最短视频时长(秒)
	public static String isdirectservicetest = "0";// 1直接测试地址，其他先按脚本规则从页面提取
	public static String maxurlnumber = "1";// 提取地址的最大数量，0为全部
	public static String channelpagetimeout = "30";// 页面加载超时(秒)
	public static String urllisttype = "2";// 1取第一个 2随机取一个 其他全部

	// 运行状态
	public static boolean isTestFinish = false;
	public static boolean isParamJsonOver = false;
	public static boolean isMuasulStop = false;

	// 测试地址与结果
	public static List<String> upOrDownFileList;
	public static List<String> realStatusList;
	/**
	 * CopyOnWriteArrayList lets a reader iterate a snapshot while another thread appends report
	 * rows; the plain lists above have no such property, and all of them stay null until assigned.
	 */
	public static CopyOnWriteArrayList<String> detailReport, summaryReport;
	public static String progressKpis, sectionKpisStr, finalKpisStr;

	/**
	 * 本应用的uid，用于按uid统计流量；查不到时为0
	 */
	public static int getAppUID(Context context) {
		int uid = 0;
		try {
			PackageManager pm = context.getPackageManager();
			// Looking up the context's own package name makes the uid this app's; a missing
			// package or any other error goes to the catch and leaves the default.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}
}
