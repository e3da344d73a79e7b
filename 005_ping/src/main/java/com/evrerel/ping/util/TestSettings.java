/*
 * Mutable static configuration shared across the ping test: report paths and report buffers,
 * tester metadata and, in PingSetting, ping parameters and target addresses. Values are public
 * statics read and written directly.
 */
package com.evrerel.ping.util;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestSettings {
	private static final String TAG = "TestSettings";

	public static DexClassLoader dexClassLoader = null;
	public static final String KPI_SKIP = "$";

	// ^Global Variable
	public static String abstractReportFilePath = "";
	public static String detailReportFilePath = "";
	/**
	 * Both report lists are null until assigned; PingSetting.release clears and nulls them again.
	 */
	public static CopyOnWriteArrayList<String> summaryReport;

	public static CopyOnWriteArrayList<String> detailReport;
	/**
	 * Evaluates to "_1".
	 */
	public static String logVersion = "_" + 1;

	public static String ProgressPercen = "0";
	public static String sectionPercen = "0";
	public static String OTSVersionName;
	public static String OTSCloudServerIP;
	public static String OTS_LOG_PATH = "--";

	// 电话号码
	public static String TestPhoneNumber = "--";
	// 所在省份
	public static String TestProvince = "--";
	// 所在城市
	public static String TestDistrict = "--";
	// 测试描述
	public static String TestDescription = "--";
	// 用户角色
	public static String UserRole = "--";
	// 测试地点
	public static String testLocation = "--";

	/*
	 * 4g 参数
	 */

	/**
	 * 4G Ping参数设置
	 */
	public static class PingSetting {

		public static int repeat = 4;
		public static int interval = 1;
		public static int size = 60;
		public static int ttlSize = 32;
		public static int timeout = 5;

		public static boolean isExtPing = false;

		/**
		 * Clears and nulls the targets, both report lists and ipSegment, so ip, ip0, ip_list,
		 * ipSegment and the report lists must be reassigned before another run reads them.
		 */
		public static void release() {

			ip = null;
			ip0 = null;
			if (ip_list != null)
				ip_list.clear();
			ip_list = null;

			if (summaryReport != null)
				summaryReport.clear();
			summaryReport = null;

			if (detailReport != null)
				detailReport.clear();
			detailReport = null;

			ipSegment = null;
		}

		public static int ipCount = 0;
		public static String[] ip = { "www.baidu.com" };
		// 不变的拷贝
		public static String[] ip0 = { "www.baidu.com" };
		public static String ipAddress = "";
		public static List<String> ip_list = new ArrayList<String>();


		public static boolean isTestIPSegment = false;// 是否是IP段
		// ping的IP段设置
		public static String[] ipSegment = { "192.168.1.1", "192.168.1.2", "192.168.1.3", "192.168.1.4", "192.168.1.5" };
		/**
		 * Matches the five entries of the default ipSegment, which run from startIP to endIP.
		 */
		public static int ipSegment_count = 5;
		public static String startIP = "192.168.1.1";
		public static String endIP = "192.168.1.5";

		/**
		 * ip1 to ip3 are the three leading octets of the default segment 192.168.1.
		 */
		public static String ip1 = "192";
		public static String ip2 = "168";
		public static String ip3 = "1";
		public static String startIP1 = "192.168.1";
		public static String startIP2 = "1";
		public static String endIP1 = "192.168.1";
		public static String endIP2 = "5";
	}

	

}
