/*
 * Holds process-wide engine settings in mutable static fields, plus a traffic counter and a
 * log-file writer shared by the other engine classes. showRateOfProgress and timeout are read
 * through Integer.parseInt, so they must hold integer strings.
 */
package com.chinamobile.ots.cdn.engine.utils;

import android.net.TrafficStats;
import android.os.Environment;

import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class EngineSetting {
	/**
	 * The external storage root plus "cdn/", with a slash added only when the root lacks one.
	 */
	public static String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath().endsWith("/") ? Environment.getExternalStorageDirectory().getAbsolutePath() + "cdn/" : Environment.getExternalStorageDirectory().getAbsolutePath() + "/cdn/" ;
	public static String logname;
	public static String urllisttype;
	public static String maxurlnumber;
	public static String showRateOfProgress = "90";
	public static String webviewtype = "4";
	public static String timeout = "30";
	public static String testType;
	public static List<TestJsonBean> mTestJsonBeans = null;
	public static DecimalFormat df = new DecimalFormat("0.00");
	public static boolean isDemo = false;
	public static String url;
	
	/**
	 * Bytes received and sent by the device since boot, in KiB; callers subtract two readings to
	 * get a test's traffic.
	 */
	public static long getTotalBytes(){
		return (TrafficStats.getTotalRxBytes()+ TrafficStats.getTotalTxBytes()) / 1024L;
	}
	
	/**
	 * Writes a timestamp, ">>>===" and the content to filePath/logname+fileName, creating the
	 * directories and file first. isAppend chooses between appending and overwriting. A null
	 * logname becomes the prefix "null" through string concatenation.
	 */
	public static void WriteFile(String filePath , String fileName , String contentStr , boolean isAppend) {
		String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS").format(System.currentTimeMillis());
		try {
			File path = new File(filePath);
			File file = new File(filePath + (filePath.endsWith("/") ? "" : "/") + logname + fileName);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			OutputStream os = new FileOutputStream(filePath + (filePath.endsWith("/") ? "" : "/") + logname + fileName , isAppend);
			try {
				OutputStreamWriter osw = new OutputStreamWriter(os);
				osw.write(t + ">>>===" + contentStr);
				osw.close();
			} finally {
				os.close();
			}
		} catch (Exception e) {
			// the engine log itself cannot be written: do not retry endlessly
			if (!(EngineSetting.sdcard.equals(filePath) && ".cdnengine.log".equals(fileName))) {
				// Reports any other write failure to the engine log, together with the current
				// url.
				WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==WriteFile==" + e.getMessage() + "\r\n" + url, true);
			}
			e.printStackTrace();
		}
	}
	
}
