/*
 * Shared static defaults and state for the traceroute plugin: default test parameters, report file
 * paths under external storage, database table and column names, and the two lists that collect
 * report lines. The lists are not initialised here and stay null until other code assigns them;
 * CreateReportInfo appends to them.
 */
package com.evrerel.ots.plugin.traceroute;

import android.os.Environment;

import java.util.concurrent.CopyOnWriteArrayList;

public class Constance {
	/**
	 * CopyOnWriteArrayList lets report lines be appended while another thread iterates over the
	 * list.
	 */
	public static CopyOnWriteArrayList<String> summaryReport;
	public static CopyOnWriteArrayList<String> detailReport;
	public static final int defalutInterval = 1;
	// default repeat
	public static final int defaultRepeat = 1;
	// default language
	public static final String defaultLanguage = "zh";
	//url
	public static final String defalutUrl = "www.baidu.com";
	// timeout
	public static final int defaluTimeOut = 1;
	// temp dir
	public static String tempDir ="/mnt/sdcard/ots";
    // task Item id
	public static final String taskitemid = "04004";
	// task Item name
	public static String taskitemname = "DNS";
	/**
	 * Resolved once, when the class loads, from the external storage root.
	 */
	public static String defaultAbstractReportDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/traceroute/summary.csv";
	public static String defaultDetailReportDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/traceroute/detail.csv";
	public static final String TABLE_REPORT_SUMMARY_TRACE_ROUTE = "tb_trace_route";
	 public static final String column_time = "time";
	 public static final String column_address = "address";
	 public static final String defaultMaxHop = "30";
	 public static final String column_timeout = "timeOUt";
	 public static final String column_network = "network";
	 public static final String column_succ_ = "succ_rate";
	    
	 /**
	  * Evaluates to "_1".
	  */
	 public static final String logVersion = "_" +1;
}
