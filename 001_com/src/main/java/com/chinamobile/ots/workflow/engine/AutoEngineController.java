/*
 * Drives the automated test engine, the silent monitor and service tests for one app id, and
 * uploads their result files. The constructor sets up the global engine configuration and creates
 * the one ServiceTestConnectionUtil that device info, feedback, the service monitor and the final
 * stopAll all share. Basic and weak-cover runs each get a new AutoEngineManager. The volatile
 * flags isMonitorStop and isBasicStop record whether a monitor or basic run is active, and
 * stopBasicAndServiceTest polls them on its own thread. ExecutionObserver turns engine KPI
 * callbacks into saved extension info and event log entries, and sets isBasicStop back to true
 * when a run finishes.
 */
package com.chinamobile.ots.workflow.engine;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SlientMonitor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorItem;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.engine.report.exception.OTSCopyCapabilityFailExecption;
import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;
import com.chinamobile.ots.workflow.eventlogger.EventloggerController;
import com.chinamobile.ots.workflow.saga.device.update.UpdateDeviceController;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoEngineController {
	private Context mContext = null;
	private ServiceTestConnectionUtil serviceTestUtil = null;
	private SlientMonitor slientMonitor = null;
	private AutoEngineManager autoEngine = null;
	private AutoEngineManager weakCoverEngine = null;
	private long initTime = 0;
	private volatile boolean isMonitorStop = true;
	private volatile boolean isBasicStop = true;
	private String appID;
	private boolean isClose = false;

	public AutoEngineController(Context context, String appid) {
		this.mContext = context;
		// A null or empty appid falls back to the context's package name, or to "" when there is
		// no context either.
		if (appid == null || appid.equals("")) {
			if (mContext == null) {
				appid = "";
			} else {
				appid = mContext.getPackageName();
			}
		}
		this.appID = appid;
		try {
			GlobalConfEngine.orientation = OTSEngineConf.orientation;

			// A failed init with OTSCopyCapabilityFailExecption is only logged, and construction
			// still goes on.
			GlobalConfEngine.init(mContext, new AutoEngineInitialization());
		} catch (OTSCopyCapabilityFailExecption e) {
			OTSLog.e("", "111---AutoEngineController init-->" + e.getMessage());
		}
		// initTime is fixed once here; the service test helper and startMonitor's returned name
		// both use format4(initTime), so every monitor session of this instance shares that time
		// part.
		initTime = System.currentTimeMillis();
		String report_path = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
		if(serviceTestUtil == null){
			serviceTestUtil = new ServiceTestConnectionUtil(mContext, report_path, DateFormater.format4(initTime), null);
		}
		this.isClose = false;
	}

	/** 关闭SDK,释放资源 */
	public void close() {
		// onCaseFinish reads isClose and skips the device info update once close has run.
		isClose = true;
		if (serviceTestUtil != null) {
			serviceTestUtil.stopAll();
		}
		GlobalConfEngine.close();
	}

	/** 获取一个AutoEngineManager */
	public AutoEngineManager getAutoEngineManager(){
		// Each call returns a new manager; its observer is set with setSelfObserver, not
		// registerObserver, and onCaseFinish removes both kinds.
		AutoEngineManager manager = null;
		manager = new AutoEngineManager(mContext);
		manager = new AutoEngineManager(mContext);

		//注册监听用于KPI数据、测试结果入库
		manager.setAppID(appID);
		manager.setLanguage("zh");
		manager.setSelfObserver(new ExecutionObserver(manager));
		return manager;
	}

	/**
	 * Each call replaces slientMonitor, so stopSlientMonitor reaches only the monitor from the
	 * latest call.
	 */
	public void startSlientMonitor(String mache, String targetAppName) {
		List<SystemMonitorItem> monitorConfig = new ArrayList<SystemMonitorItem>();
		SystemMonitorItem item = new SystemMonitorItem();
		item.setMonitorConsumeName(targetAppName);
		// The watched package is this context's own package; only the display name comes from
		// targetAppName.
		item.setMonitorConsumePackageName(mContext.getPackageName());
		monitorConfig.add(item);
		slientMonitor = new SlientMonitor(mContext);
		slientMonitor.setMonitorConfig(monitorConfig);
		slientMonitor.startSlientMonitor(mache);
	}

	public void stopSlientMonitor() {
		if (slientMonitor != null) {
			slientMonitor.stopSlientMonitor();
		}
	}

	/** 启动自动化测试引擎 */
	public void startBasicTest(String mache, ArrayList<String> fileList) {
		// autoEngine is replaced on each call, so stopBasicTest stops only the most recent run.
		autoEngine = new AutoEngineManager(mContext);
		autoEngine.setLanguage(mache);

		//注册监听用于KPI数据、测试结果入库
		autoEngine.registerObserver(new ExecutionObserver(autoEngine));
		autoEngine.setAppID(appID);
		// PRJ_CODE_DEFALUT is a static field; once startWeakCoverTest has set it to "999999",
		// basic runs started afterwards use that code.
		autoEngine.setProjectCode(GlobalConfCommon.PRJ_CODE_DEFALUT);
		autoEngine.setUploadReportAuto(true);
		// Cleared before the run starts, so a run that finishes at once still sets it back; it
		// goes back to true only in ExecutionObserver.onCaseFinish.
		this.isBasicStop = false;
		autoEngine.startTestEngine("", fileList, false);
	}

	/** 停止自动化测试引擎 */
	public void stopBasicTest() {
		if (autoEngine != null) {
			autoEngine.stopTestEngine();
		}
	}

	/** 上报设备信息 */
	public void doDeviceInfo() {
		if (serviceTestUtil != null) {
			serviceTestUtil.doDeviceInfo("zh", new DevicewriteCsv.DeviceInfoWriterListener() {
				@Override
				public void onDeviceInfoWrite(String str) {
					// The upload happens in the writer callback, so the report path is read from
					// serviceTestUtil once the CSV has been written.
					String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
					UploadController.getInstance().uploadResultFile(appID,serviceTestUtil.getDeviceInfoReportPath(), monitor_report_upload_path, true, true, GlobalConfEngine.isDeleteSrcReportFile, "");
				}
			});
		}
	}

	/** 停止上报设备信息 */
	public void stopDeviceInfo() {
		if (serviceTestUtil != null) {
			serviceTestUtil.stopDeviceInfo();
		}
	}

	/** 上报用户反馈 */
	public void reportFeedback(Map<String, String> info) {
		if (serviceTestUtil != null) {
			serviceTestUtil.doIssueReportInfo("zh", info, new IssueReportWriterCsv.IssueReportListener() {

				@Override
				public void onIssueReport(String str) {
					String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
					UploadController.getInstance().uploadResultFile(appID,serviceTestUtil.getIssueReportPath(), monitor_report_upload_path, true, true, GlobalConfEngine.isDeleteSrcReportFile, "");

				}
			});
		}
	}

	/** 启动业务测试监控程序 */
	public String startMonitor() {
		// The name is built from a fixed prefix and initTime and is returned even when no monitor
		// was started.
		String filename = "00000000_09002.000_0" + "-" + DateFormater.format4(initTime);
		if (serviceTestUtil != null) {
			serviceTestUtil.doMonitor("zh", "09002", 30);
			// Only stopMonitor sets this back to true.
			isMonitorStop = false;
		}
		return filename;
	}

	/**
	 * 停止业务测试监控程序
	 *
	 * @return 停止监控程序时的系统时间戳
	 */
	public long stopMonitor() {
		// The monitor is stopped first, then its report path is read and the file uploaded.
		if (serviceTestUtil != null) {
			serviceTestUtil.stopMonitor();
			String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
			String path = serviceTestUtil.getMonitorReportPath();
			UploadController.getInstance().uploadResultFile(appID,path, monitor_report_upload_path, true, true, GlobalConfEngine.isDeleteSrcReportFile, "");
		}
		// Set even without a service test helper, so the wait in stopBasicAndServiceTest can end.
		isMonitorStop = true;
		return System.currentTimeMillis();
	}

	/** 在线程中停止业务测试监控程序 */
	public void stopMonitorInThread(final MonitorStopListener listener) {
		// Runs stopMonitor off the caller's thread; the listener is called on that new thread
		// after the upload call returns.
		new Thread() {
			@Override
			public void run() {
				stopMonitor();
				if (listener != null) {
					listener.onStop();
				}
			};
		}.start();
	}

	public interface MonitorStopListener {
		/** 监控已停止 */
		public void onStop();
	}

	/** 停止基础自动化测试和业务测试监控程序 */
	public void stopBasicAndServiceTest(final BasicAndServiceTestStopListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Polls every 80 ms with no time limit until both the monitor and the basic run
				// are marked stopped; interrupts are ignored.
				while (!isMonitorStop || !isBasicStop) {
					try {
						sleep(80);
					} catch (InterruptedException e) {
					}
				}
				if (serviceTestUtil != null) {
					// stopAll runs only after both flags are true, and the listener is then called
					// on this background thread.
					serviceTestUtil.stopAll();
				}
				if (listener != null) {
					listener.onStop();
				}
			}
		}.start();
	}

	public interface BasicAndServiceTestStopListener {
		/** 基础自动化测试和业务测试监控程序已停止 */
		public void onStop();
	}

	/** 启动弱覆盖测试用例 */
	public void startWeakCoverTest() {
		String RSFilepath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator + "OSQ.V2.0-06002.9003.zip";
		ArrayList<String> fileList = new ArrayList<String>();

		// This changes a static shared by later startBasicTest calls, not only this run.
		GlobalConfCommon.PRJ_CODE_DEFALUT = "999999";
		fileList.add(RSFilepath);
		// No observer is attached to this manager, so its runs neither reset isBasicStop nor write
		// event log entries.
		weakCoverEngine = new AutoEngineManager(mContext);
		weakCoverEngine.setAppID(appID);
		weakCoverEngine.setLanguage("zh");
		weakCoverEngine.startTestEngine("", fileList, false);
	}

	/** 停止弱覆盖测试用例 */
	public void stopWeakCoverTest() {
		if (weakCoverEngine != null) {
			weakCoverEngine.stopTestEngine();
		}
	}

	//测试任务监听
	private class ExecutionObserver implements AutoEngineExecutionObserver{

		/**
		 * The manager this observer is attached to; onCaseFinish detaches from it and
		 * onSingleCaseFinalKPI reads its project code.
		 */
		private AutoEngineManager engineController;

		public ExecutionObserver(AutoEngineManager controller){
			this.engineController = controller;
		}

		@Override
		public void onCaseStart(List<File> caseList) {

		}

		@Override
		public void onSingleCasePreStart(
				CaseExecuteStatusObject status) {

		}

		@Override
		public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> arrayList) {

		}

		@Override
		public void onSingleCaseFinish(String... paths) {

		}

		@Override
		public void onCaseProgress() {

		}

		@Override
		public void onCaseInterrupt() {

		}

		@Override
		public void onCaseFinish() {
			// Both detach calls run whichever way the observer was attached, so one observer class
			// serves both the registerObserver and the setSelfObserver paths.
			engineController.unregisterObserver();
			engineController.removeSelfObserver();
			isBasicStop = true;
			if(!isClose){
				// After close(), the device info update is skipped.
				UpdateDeviceController.updateDeviceInfo(mContext, null);
			}

		}

		@Override
		public void onSingleTaskStart(TaskObject object, int index, int totalSize) {

		}

		@Override
		public void onSingleTaskFinish(TaskObject object) {

		}

		@Override
		public void onTaskStart(int taskNum) {
		}

		@Override
		public void onTaskInterrupt() {
		}

		@Override
		public void onTaskFinish() {

		}

		@Override
		public void onSingleCaseFinalKPI(CaseObject caseObject, String finalKPIStr) {
			// Stays "" when no segment contains "url0" or the split throws, such as on a null
			// string, so an empty string is then saved.
			String finalKPIs = "";

			// 取出包含url0的KPI段作为扩展信息保存
			try {
				// Only the first matching segment is kept: "a=1$url0=x$b=2" splits into "a=1",
				// "url0=x" and "b=2", giving "url0=x".
				String[] finalKPIsss = finalKPIStr.split("\\$");
				for (String kpi : finalKPIsss) {
					if (kpi.contains("url0")) {
						finalKPIs = kpi;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			EngineExtInfoCollector.saveExtInfoStr(finalKPIs, engineController.getProjectCode());
		}

		@Override
		public void onSingleCaseProgressKPI(CaseObject caseObject, String progressKPIStr) {
		}

		@Override
		public void onSingleCaseSectionKPI(CaseObject caseObject, String sectionKPIStr) {

			// A null sectionKPIStr throws here, since this method catches nothing.
			String[] sectionKPIs = sectionKPIStr.split("\\$");

			HashMap<String,String> info = new HashMap<String, String>();
			info.put("EVENT_LOG_TYPE","TYPE_TESTRESULT");
			info.put("EVENT_NAME",caseObject.getCaseItem().getChildFileName());
			info.put("EVENT_TAG",caseObject.getCaseItem().getCasenumber());
			info.put("EVENT_TESTRESULT_PLANID",caseObject.getPlanID());
			info.put("EVENT_TESTRESULT_TYPE",caseObject.getCaseItem().getTaskitemname());
			info.put("EVENT_TESTRESULT_NETWORK",NetworkUtil.getCurrentInUseNetworkType(mContext));
			// 第一段为KPI,其余依次为参数P1、P2...
			for(int i=0;i<sectionKPIs.length;i++){
				if(i==0){
					info.put("EVENT_TESTRESULT_KPI",sectionKPIs[i]);
				}else{
					info.put("EVENT_TESTRESULT_P"+i,sectionKPIs[i]);
				}
			}
			EventloggerController.getInstance().addEventLogger(info);
		}

		@Override
		public void onSystemEventCallback(String eventCode,CaseObject caseObject) {
		}

	}
}
