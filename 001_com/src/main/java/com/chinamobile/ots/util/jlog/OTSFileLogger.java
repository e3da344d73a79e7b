/*
 * Appends timestamped tag/message lines to numbered log files in one directory, moving to the next
 * file once the current one reaches IOTSLoggerConf.Expired_Size megabytes. setup must run first.
 * It creates the directory, starts a background thread that deletes logs older than Expired_Date
 * days, and builds the path prefix from the current time with index 1. Each write then opens,
 * writes, flushes and closes its own writer.
 */
package com.chinamobile.ots.util.jlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OTSFileLogger implements IOTSLogger {
	
	private String otsLogFileDir = "";
	private String otsLogFilePath ="";
	private String otsLogFilePath_prfix ="";
	private File fileDirTmp;
	private int otsLogFilePath_index=1;
	private String otsLogFileName = "ots-log";
	private SimpleDateFormat formater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private BufferedWriter otsWriter = null;
	
	private final String TIME_TYPE = "yyyy_MM_dd_HH_mm_ss";

	public OTSFileLogger(String fileDir) {
		if (fileDir != null && !fileDir.equals("")) {
			otsLogFileDir = fileDir;
		}
	}

	@Override
	public void logPringln(String tag, String msg) {
		String time = formater.format(System.currentTimeMillis());
		String logMsg = time + " [V] + : " + tag + ": " + msg + "\n";

		write2Logfile(logMsg);
	}

	@Override
	public void setup() {
		fileDirTmp = new File(otsLogFileDir);
		if(fileDirTmp.exists() || fileDirTmp.mkdirs()){
			deleteExpiredLog();
			otsLogFilePath_index=1;
			// The prefix is dir/ots-log-<timestamp>, and files become prefix-1, prefix-2 and so
			// on, so splitting a file name on "-" puts the timestamp at index 2.
			otsLogFilePath_prfix = otsLogFileDir + File.separator + otsLogFileName+"-" + 
									 new SimpleDateFormat(TIME_TYPE).format(System.currentTimeMillis());
			otsLogFilePath = otsLogFilePath_prfix+"-"+otsLogFilePath_index;
		}
	}

	@Override
	public void teardown() {
		try {
			if (otsWriter != null) {
				otsWriter.flush();
				otsWriter.close();
				otsWriter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void write2Logfile(String msg) {
		
		fileDirTmp = new File(otsLogFileDir);
		if(!fileDirTmp.exists() && !fileDirTmp.mkdirs()){
			return;
		}
		
		// roll over to the next numbered file once the current one is too large
		if(parseLogSize(otsLogFilePath)){
			this.otsLogFilePath = otsLogFilePath_prfix+"-"+ (++otsLogFilePath_index);
		}
		
		try {
			// The file is opened in append mode for each message, and the finally block closes it,
			// so no handle stays open between calls.
			otsWriter = new BufferedWriter(new FileWriter(otsLogFilePath,
					true), 3 * 1024);
			otsWriter.write(msg);
			otsWriter.flush();
		} catch (Exception e) {
			OTSLog.e("","111--write2Logfile-->"+e.getMessage());
		} finally {
			if (otsWriter != null) {
					try{
						otsWriter.flush();
						otsWriter.close();
				}catch (Exception e){
				}
			}
			otsWriter = null;
		}
	}


	private void deleteExpiredLog() {
		
		new Thread() {
			public void run() {
				File logFolder = new File(otsLogFileDir);
				File[] files = logFolder.listFiles();
				for (File f : files) {
					if (f.getName().startsWith(otsLogFileName)) {
						// Index 2 depends on the ots-log-<timestamp>-<n> naming built in setup.
						String timeStamp = f.getName().split("-")[2];
						if (parseTime(timeStamp)) {
							f.delete();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Returns true when the file-name timestamp is older than the limit; an unparsable stamp
	 * returns false, so the file is kept.
	 */
	private boolean parseTime(String time) {
		Date date = null;
		try {
			date = new SimpleDateFormat(TIME_TYPE).parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (date == null) {
			return false;
		}

		long timeDelta = System.currentTimeMillis() - date.getTime();
		// With Expired_Date 3 the limit is 1000*60*60*24*3 = 259,200,000 ms.
		return timeDelta > 1000*60*60*24* IOTSLoggerConf.Expired_Date;
	}

	private boolean parseLogSize(String path) {
		File log_file = new File(otsLogFilePath);
		long size = log_file.length();
		// Integer division: with Expired_Size 10, a file of 10,485,760 bytes gives 10 and rolls
		// over, while 10,485,759 bytes gives 9 and does not.
		return (size/1024)/1024 >= IOTSLoggerConf.Expired_Size;
	}
}
