/*
 * Serves the event logger's callbacks. The constructor starts an OTSMonitorRecoder that reads
 * upload traffic from UploadManager. Reports are uploaded through UploadController using a temp
 * folder on external storage. Monitor, summary and device reports are written through the inner
 * ServiceEventMonitor thread. initMonitorReport must run first, because it creates the thread that
 * the summary, device and stop calls use; calling them earlier dereferences a null field. The
 * thread writes a monitor row every 10 seconds and ends the monitor report after 5 minutes or on
 * stop.
 */
package com.chinamobile.ots.workflow.eventlogger;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.ifunction.ServiceEventReportListener;
import com.chinamobile.ots.eventlogger.ifunction.WriteReportCallBack;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.monitorrecorder.OTSMonitorRecoder;
import com.chinamobile.ots.monitorrecorder.callback.IMonitorRecorderCallback;
import com.chinamobile.ots.saga.upload.UploadManager;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class EventloggerInitialization implements EventlogListener,
		ServiceEventReportListener {

	/**
	 * Traffic source for the recorder: the Wi-Fi and mobile byte counts used by report uploads,
	 * read from the UploadManager singleton.
	 */
	IMonitorRecorderCallback monitorRecorderCallback = new IMonitorRecorderCallback() {

		@Override
		public long getUploadReportWifiTraffic() {
			return UploadManager.getInstance().getWifiTraffic();
		}

		@Override
		public long getUploadReportMobileTraffic() {
			return UploadManager.getInstance().getMobileTraffic();
		}
	};

	private Context mContext;
	private OTSMonitorRecoder monitorRecoder;
	private ServiceEventMonitor serviceEventMonitor;

	public EventloggerInitialization(Context mContext) {
		this.mContext = mContext;
		monitorRecoder = new OTSMonitorRecoder(mContext, monitorRecorderCallback);
		// Recording starts here, so measurement covers the time from construction onward.
		monitorRecoder.recordAtBeging();
	}

	/*
	 * 停止流量统计获取器
	 */
	public void close() {
		if (monitorRecoder != null) {
			monitorRecoder.clear();
		}
	}

	@Override
	public Map<String, String> getMonitorMap() {
		return monitorRecoder.getMonitorMap();
	}

	@Override
	public Map<String, String> recordAtEnding() {
		return monitorRecoder.recordAtEnding();
	}

	@Override
	public void uploadReportFile(String fileAbsPath, String appid) {
		// Both uploads use a temp path made from the external storage root,
		// OTS_MONITOR_EXECUTE_DIR_LOCAL and a trailing separator.
		String report_upload_temp_path = Environment
				.getExternalStorageDirectory()
				+ OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL
				+ File.separator;
		UploadController.getInstance().uploadResultFile(appid, fileAbsPath,
				report_upload_temp_path, true, true,
				OTSEngineConf.isDeleteSrcReportFile, "");
	}

	@Override
	public void uploadReportFolder(String folderAbsPath, String appid) {
		String report_upload_temp_path = Environment
				.getExternalStorageDirectory()
				+ OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL
				+ File.separator;
		UploadController.getInstance().uploadResultFolder(appid,
				folderAbsPath, report_upload_temp_path, true,
				OTSEngineConf.isDeleteSrcReportFile, "");
	}

	@Override
	public void initMonitorReport(String reportPath, String languageCode) {
		// The app ID comes from DataCenter, not from the caller. A second call replaces the field
		// with a new thread while the old thread keeps running.
		serviceEventMonitor = new ServiceEventMonitor(reportPath, mContext, DataCenter.getInstance().getAppid());
		serviceEventMonitor.start();
	}

	@Override
	public void stopMonitorReport(String reportPath, String languageCode, WriteReportCallBack callback) {
		serviceEventMonitor.stopMonitor();
		// Success is reported after the thread has finished. The thread sees the stop flag only
		// after its current 10 s sleep.
		try {
			serviceEventMonitor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// finishWrite(true) is sent even if the join was interrupted.
		callback.finishWrite(true);
	}

	@Override
	public void initSummaryReport(String reportPath, String languageCode) {
		// initSummaryReport here creates summaryCreator, which stopSummaryReport then uses.
		serviceEventMonitor.initSummaryReport(reportPath);
	}

	@Override
	public void stopSummaryReport(String reportPath, String languageCode, String summaryContent, WriteReportCallBack callback) {
		serviceEventMonitor.stopSummaryReport(summaryContent);
		// Success is reported as soon as the content line has been added.
		callback.finishWrite(true);
	}

	@Override
	public void initDeviceReport(String reportPath, String languageCode, final WriteReportCallBack callback) {
		// Completion is reported only when the device writer's listener fires, not when this
		// method returns.
		serviceEventMonitor.recordDeviceInfo(reportPath, languageCode, new DevicewriteCsv.DeviceInfoWriterListener() {

			@Override
			public void onDeviceInfoWrite(String reportPath) {
				callback.finishWrite(true);
			}
		});
	}

	public class ServiceEventMonitor extends Thread {

		/**
		 * volatile so the run loop sees a flag set by stopMonitor on another thread.
		 */
		private volatile boolean isStop = false;
		/**
		 * Written only by the run thread. It records whether the stop branch already ended the
		 * report, so the end is not normally written twice.
		 */
		private boolean hasEnd;
		/**
		 * Set at construction, not at start(), so the 5-minute window counts from when
		 * initMonitorReport created the thread.
		 */
		private long start_time = System.currentTimeMillis();
		private CapacityReportCreator creator;
		private CapacityReportCreator summaryCreator;

		public ServiceEventMonitor(String monitorPath, Context context, String appid) {
			creator = new CapacityReportCreator(context, appid);
			creator.createMonitorReport(monitorPath);
		}

		public void initSummaryReport(String reportPath) {
			// Thirteen comma-separated column titles with units. The line is added with a
			// "|summarytitle" suffix; content lines later get "|summarycontent".
			String summaryTitle = "测试时间"
					+ "," + "网络类型"
					+ "," + "事件标识"
					+ "," + "事件名称"
					+ "," + "平均时长" + "(ms)"
					+ "," + "平均时延" + "(ms)"
					+ "," + "平均上行速率" + "(Mbps)"
					+ "," + "平均下行速率" + "(Mbps)"
					+ "," + "上行流量" + "(MB)"
					+ "," + "下行流量" + "(MB)"
					+ "," + "成功次数"
					+ "," + "失败次数"
					+ "," + "成功率";
			ArrayList<String> summaryLi = new ArrayList<String>();
			summaryLi.add(summaryTitle + "|summarytitle");
			// A creator of its own, so the run loop keeps writing the monitor report.
			summaryCreator = new CapacityReportCreator(mContext, DataCenter
					.getInstance().getAppid());
			// Order matters: create the file, write the header, then add the title row.
			summaryCreator.createSummaryReport(reportPath);
			summaryCreator.addSummaryHeader();
			summaryCreator.addSummaryReportInfo(summaryLi, null, null);
		}

		public void stopSummaryReport(String summaryContent) {
			ArrayList<String> summaryLi = new ArrayList<String>();
			summaryLi.add(summaryContent + "|summarycontent");
			summaryCreator.addSummaryReportInfo(summaryLi, null, null);
		}

		public void recordDeviceInfo(String reportPath, String languageCode,
				DevicewriteCsv.DeviceInfoWriterListener listener) {
			DevicewriteCsv deviceInfoWriter = new DevicewriteCsv(
					mContext, reportPath, languageCode);
			deviceInfoWriter.setListener(listener);
			deviceInfoWriter.writeCsvFile();
		}

		@Override
		public void run() {
			while (true) {
				long current_time = System.currentTimeMillis();
				long different_time = current_time - start_time;
				// 5 * 60 * 1000 = 300000 ms. Because the time check comes before each row, rows
				// are written at about 0, 10, …, 290 s, which gives about 30 rows. The loop then
				// breaks with hasEnd false, so the end is written after the loop.
				if (different_time >= 5 * 60 * 1000) {
					break;
				}
				creator.addMonitorReportInfo();
				// SystemClock.sleep does not stop for interrupts, so a stop can take up to 10 s to
				// be seen.
				SystemClock.sleep(10 * 1000);
				if(isStop) {
					// If addMonitorEnd returns false here, the check after the loop calls it once
					// more.
					hasEnd = creator.addMonitorEnd();
					break;
				}
			}
			if(!hasEnd) {
				creator.addMonitorEnd();
			}
		}

		public void stopMonitor() {
			isStop = true;
		}

	}
}
