/*
 * Writes debug messages to the Android log and appends the same lines, time-stamped, to a per-test
 * log file. Only i() does this, and only while isDebug is true. The file's folder comes from
 * TestSettings.OTS_LOG_PATH, and its name is derived from the report directory name. WriteFile
 * does the actual file append and can also be used on its own.
 */
package com.evrerel.ots.cdn.util;

import android.util.Log;

import com.evrerel.ots.cdn.enity.TestSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class OTSLog {
	/**
	 * 是否开启Debug日志
	 */
	public static boolean isDebug=false;
	/**
	 * 日志格式
	 */
	public static SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	
	/**
	 * 打印info日志，三个参数用于和输出到文件日志同步，区分不同任务
	 * @param tag Debug标签
	 * @param msg Debug详细内容
	 * @param otsLogUUID 日志唯一编号
	 */
	public static void i(String tag, String msg,String otsLogUUID) {
		//是否开启DEBUG日志
		if(isDebug){
			// The console copy is the raw message. Only the file copy gets the timestamp prefix
			// and the trailing ",\r\n".
			Log.i(tag, msg);
                //格式化msg
                msg = formater.format(System.currentTimeMillis())+"=====>"+msg;
                //保存日志文件路径
                String otsFilePath = File.separator+TestSettings.OTS_LOG_PATH;
                //保存日志文件名称
                String otsFileName = new File(TestSettings.getReportDir()).getName().replace("summary.csv", "CDNSniffer.log");
				//将日志信息写入文件
				OTSLog.WriteFile(otsFilePath,otsFileName, msg+","+"\r\n", true);
		}
	}

	/**
	 * 保存内容到文件
	 * @param filePath 保存的目录
	 * @param fileName 文件名称
	 * @param contentStr 保存内容
	 * @param isAppend 是否追加写入
	 * @return 保存目录
	 */
	public static File WriteFile(String filePath,String fileName,String contentStr,boolean isAppend) {
		// Returns the directory File, not the written file. It stays null only when building that
		// File throws, for example on a null path. All failures are printed and swallowed.
		File f = null;
		try {
			f = new File(filePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			// A "/" is inserted only when the folder does not already end with one. Both "logs"
			// and "logs/" with "a.log" give "logs/a.log".
			OutputStream os = new FileOutputStream(filePath+(filePath.endsWith("/") ? "":"/")+fileName,isAppend);
			try {
				// The writer uses the platform default charset. Closing it flushes the text before
				// the finally block closes the underlying stream.
				OutputStreamWriter osw = new OutputStreamWriter(os);
				osw.write(contentStr);
				osw.close();
			} finally {
				os.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
}
