/*
 * Builds the report folder for one tagged event: it derives a folder and four CSV paths from the
 * config and start time, asks a ServiceEventReportListener to produce monitor, summary and device
 * reports there, and appends event lines to its own CSV. The three result flags are set by
 * listener callbacks, or forced to true when no reports are generated. After setEndFlag supplies
 * the user data, the next generateReport call stops the reports, waits for the flags and asks the
 * EventlogListener to upload the folder.
 */
package com.chinamobile.ots.eventlogger.report;

import android.os.SystemClock;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.ifunction.ServiceEventReportListener;
import com.chinamobile.ots.eventlogger.ifunction.WriteReportCallBack;
import com.chinamobile.ots.eventlogger.utils.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ServiceEventReportModule {
	private static final String TAG = "ServiceEventReportModule";
	private String tag;
	private boolean isGenerate;
	private boolean isEnd = false; // 此监听事件是否完毕，此时需要生成报表
	private String reportPath;
	/**
	 * These three flags hold the results passed to each report's finishWrite callback;
	 * generateReport waits while any of them is false.
	 */
	private boolean monitorResult;
	private boolean summaryResult;
	private boolean deviceResult;
	
	private String eventLogPath;
	private String monitorLogPath;
	private String deviceLogPath;
	private String summaryLogPath;
	
	private EventLogConfig cfg;
	private EventlogListener listener;
	private ServiceEventReportListener sListener;
	private boolean isDisposable;
	
	/**
	 * Event fields supplied by setEndFlag and used to build the summary row.
	 */
	private HashMap<String, String> usrData;

	public ServiceEventReportModule(String tag, boolean isGenerate, boolean isDisposable,EventLogConfig cfg, long startTime,
			EventlogListener listener, ServiceEventReportListener sListener) {
		this.isGenerate = isGenerate;
		this.cfg = cfg;
		this.tag = tag;
		this.listener = listener;
		this.sListener = sListener;
		this.isDisposable = isDisposable;
		
		// The file name embeds the start time through format4, and the folder adds a date
		// formatted from the current time, giving
		// <reportPath>/00000000/serviceusage/<date>/<fileName>/<fileName>.<kind>.csv.
		String fileName = "00000000_01112.0_0-" + DateFormater.format4(startTime);
		reportPath = cfg.getEventlogReportPath() + File.separator + "00000000" + File.separator
				+ "serviceusage" + File.separator + DateFormater.format5(System.currentTimeMillis()) + File.separator
				+ fileName;
		
		eventLogPath = reportPath + File.separator + fileName + ".eventlogger.csv";
		monitorLogPath = reportPath + File.separator + fileName + ".monitor.csv";
		deviceLogPath = reportPath + File.separator + fileName + ".deviceinfo.csv";
		summaryLogPath = reportPath + File.separator + fileName + ".summary.csv";
		
		if (isGenerate && sListener != null){
			// Disposable modules have no monitor report, so that flag is set true at once.
			if(!isDisposable){
				sListener.initMonitorReport(monitorLogPath, "zh");
			}else{
				monitorResult = true;
			}
			sListener.initSummaryReport(summaryLogPath, "zh");
			sListener.initDeviceReport(deviceLogPath, "zh", new WriteReportCallBack(){
				@Override
				public void finishWrite(boolean result) {
					deviceResult = result;
				}});
		}else{
			// When no reports are generated, every flag is true, so generateReport never waits.
			monitorResult = true;
			summaryResult = true;
			deviceResult = true;
		}
	}

	public ServiceEventReportModule(String tag, boolean isGenerate, EventLogConfig cfg, long startTime,
			EventlogListener listener, ServiceEventReportListener sListener) {
		this(tag, isGenerate, false, cfg, startTime, listener, sListener);
	}

	public String getTag() {
		return tag;
	}

	public void setEndFlag(Map<String, String> map) {
		this.isEnd = true;
		// The cast requires a HashMap; any other Map type throws ClassCastException.
		this.usrData = (HashMap<String, String>) map;
	}

	public boolean getEndFlag() {
		return isEnd;
	}

	/**
	 * 将内容写入事件日志。isEnd为true时结束该事件，等待各报表写完后上传报表目录
	 */
	public String generateReport(final String content){
		FileUtils.gb2312Write(eventLogPath, content + "\r\n", true);
		
		if (isEnd) {//结束事件 集合所有数据，生成文件，上传文件
			stopService();
			
			//等待报表写完，最多等待5s
			for (int i = 5; (!summaryResult || !deviceResult || !monitorResult) && i > 0; i--) {
				SystemClock.sleep(1000);
			}

			upload();
		}
		
		// Returns the report folder, not the path of the event CSV.
		return reportPath;
	}
	
	/**
	 * 停止服务，生成monitor和summary报表
	 */
	public void stopService() {
		if(sListener != null && isGenerate){
			if(!isDisposable){
				sListener.stopMonitorReport(monitorLogPath, "zh", new WriteReportCallBack(){
					@Override
					public void finishWrite(boolean result) {
						monitorResult = result;
					}});
			}else{
				monitorResult = true;
			}
			
			// completeSummary runs now, so usrData must be set before this call or the listener
			// gets an empty summary string.
			sListener.stopSummaryReport(summaryLogPath, "zh", completeSummary(), new WriteReportCallBack(){
				@Override
				public void finishWrite(boolean result) {
					summaryResult = result;
				}});
		}else{
			monitorResult = true;
			summaryResult = true;
			deviceResult = true;
		}
	}

	/**
	 * 通知上传
	 */
	private void upload() {
		if (listener != null) {
			listener.uploadReportFolder(reportPath, cfg.getAPP_ID());
		}
	}

	/**
	 * 拼接summary数据
	 * @return summary行内容，无用户数据时为空串
	 */
	private String completeSummary() {
		String completeContent = "";
		if(usrData == null){
			OTSLog.e(TAG, "write summary failed, no usr data info");
			return completeContent;
		}
		StringBuffer sb = new StringBuffer();
		// Columns are start time, current network, tag, name, duration, delay, upload and download
		// speed, upload and download size, raw status, then the derived status columns; any
		// missing field is written as "--".
		sb.append(format(usrData.get("START_TIME")) + ",");
		sb.append(format(NetworkUtil.getCurrentNetwork(cfg.getCtx())) + ",");
		sb.append(format(usrData.get("EVENT_TAG")) + ",");
		sb.append(format(usrData.get("EVENT_NAME")) + ",");
		sb.append(format(usrData.get("EVENT_DURATION")) + ",");
		sb.append(format(usrData.get("EVENT_DELAY")) + ",");
		sb.append(format(usrData.get("EVENT_UPLOAD_SPEED")) + ",");
		sb.append(format(usrData.get("EVENT_DOWNLOAD_SPEED")) + ",");
		sb.append(format(usrData.get("EVENT_UPLOAD_SIZE")) + ",");
		sb.append(format(usrData.get("EVENT_DOWNLOAD_SIZE")) + ",");
		sb.append(format(usrData.get("EVENT_STATIC_STATUS")) + ",");
		// EVENT_STATIC_STATUS should be an integer string. A missing or non-numeric value is
		// written as "--". XOR with 1 flips it, so 1 becomes 0 and 0 becomes 1.
		Integer status = null;
		try {
			status = Integer.valueOf(usrData.get("EVENT_STATIC_STATUS"));
		} catch (NumberFormatException e) {
			OTSLog.e(TAG, "EVENT_STATIC_STATUS is not numeric");
		}
		sb.append((status == null ? "--" : String.valueOf(1 ^ status)) + ",");
		// For example, status 1 is written as "100%" and 0 as "0%".
		sb.append((status == null ? "--" : status * 100 + "%") + ",");
		completeContent = sb.toString();
		return completeContent;
	}

	private String format(String content) {
		return TextUtils.isEmpty(content) ? "--" : content;
	}
}
