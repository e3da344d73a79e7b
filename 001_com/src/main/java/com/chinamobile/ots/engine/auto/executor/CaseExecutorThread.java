/*
 * Runs one test case, either on its own thread or on the caller's thread, and wraps the
 * synchronous CaseExecutorImpl run in optional side jobs. The constructor sets every report file
 * path from a name prefix, so it must come before start. run() clears the case report folder and
 * starts the eventlogger, monitor, packet-capture and device-info jobs that the CaseObject asks
 * for. It then executes the case, waits for and stops those jobs, and may upload the report
 * folder. Callers poll isCaseExecuteThreadFinish to learn when the case has ended;
 * startCaseExecuteThread clears it, and the end of run() or an early stop sets it.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.callback.EngineProxy;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class CaseExecutorThread extends Thread {
	/**
	 * Held weakly, so context.get() returns null once the Context has been collected, and that
	 * null is passed on to CaseExecutorImpl and DevicewriteCsv.
	 */
	private WeakReference<Context> context = null;// 上下文
	private CaseObject caseObject = null;
	private CaseExecutorImpl caseExecutorImpl = null;
	private Looper mLooper = null;

	/**
	 * True while idle or after the end; only startCaseExecuteThread sets it to false.
	 */
	private boolean isCaseExecuteThreadFinish = true;
	// Set by a stop that comes before run() has created the executor.
	private boolean isStopRequested = false;
	private Handler reportUploadHandler;

	private AutoEngineManager manager = null;

	public CaseExecutorThread(Context context, CaseObject caseObject,
			Handler reportUploadHandler, AutoEngineManager manager) {
		// The manager and context are assigned before updateReportsExecuteTime, which reads both,
		// so the report name carries the construction time rather than the start time.
		this.context = new WeakReference<Context>(context);
		this.caseObject = caseObject;
        this.manager=manager;
		this.reportUploadHandler = reportUploadHandler;

		isCaseExecuteThreadFinish = true;
		updateReportsExecuteTime(caseObject, System.currentTimeMillis());
	}

	public CaseObject getCaseObject() {
		return caseObject;
	}

	@Override
	public void run() {

        // Looper.prepare throws if this thread already has a Looper; the exception is logged,
        // mLooper stays null and the quit at the end is skipped. On the main thread no Looper is
        // prepared.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Looper.prepare();
                mLooper = Looper.myLooper();
            }catch (Exception e){
                OTSLog.e("","111CaseExecutorThread prepare lopper---ex-->"+e.getMessage());
            }

        }

		// A stop that came before this point skips the case.
		if (isStopRequested) {
			isCaseExecuteThreadFinish = true;
			return;
		}
		caseExecutorImpl = new CaseExecutorImpl(context.get(), caseObject, manager);
		// 读取用例执行结果文件的列表并删除报告文件夹的所有文件
		File summaryFile = new File(
						caseObject.getCaseAbstractReportFilePathAbsolute());
		// Deletes every file in the folder that holds the summary file, which is the per-case
		// folder named after the prefix, so output left by an earlier run with the same prefix is
		// gone. File.delete does not remove non-empty subfolders.
		if (summaryFile.exists()) {
				File[] files = null;
				if (summaryFile.getParentFile() == null) {
					files = null;
				} else {
					files=summaryFile.getParentFile().listFiles();
				}
				if (files != null && files.length != 0) {
						for (File file : files) {
								file.delete();
						}
				}
		}
		// 注册eventlogger路径
		String eventloggerPath = null;
		if (caseObject.isEventlogger()) {
			// Every "summary" in the absolute path is replaced, e.g.
			// ".../P1_3.2.1_E9-T.summary.csv" becomes ".../P1_3.2.1_E9-T.eventlogger.csv"; the
			// same string is removed again after the run.
			eventloggerPath = caseObject.getCaseAbstractReportFilePathAbsolute()
					.replace("summary", "eventlogger");
			EngineProxy.getInstance().addEventloggerPath(eventloggerPath);
		}
		// 起一个线程执行监控用例(如果用例需要监控)
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().startMonitorThread();
		}
		// 起一个线程执行抓包用例(如果用例需要执行抓包)
		if (caseObject.isCapturePacket()) {
			caseObject.getPcapExecuteObject().startPcapThread();
		}
        //收集设备信息
        if(caseObject.isDeviceInfo()){
			caseObject.getDeviceInfoWriter().writeCsvFile();
        }
		// 同步执行当前任务项
		caseExecutorImpl.executeCase();
		// 等待用例执行完成启动的线程
		caseExecutorImpl.waitForThreadEnd();

		//等待收集设备信息完成
        if(caseObject.isDeviceInfo()){
			// The device info writer gets a wait bound of 10 * 1000 = 10000 before the monitor and
			// capture jobs are stopped.
			caseObject.getDeviceInfoWriter().waitForWriterThreadEnd(10*1000);
        }

		// 等待用例监控性能结束(如果用例需要监控)
		if(caseObject.isMonitorCase()){
		caseObject.getMonitorCaseObject().stopMonitorThread();
		}
		// 等待用例执行抓包结束(如果用例需要执行抓包)
		if(caseObject.isCapturePacket()) {
			caseObject.getPcapExecuteObject().stopPcapThread();
		}
		// 结束eventloger
		if (caseObject.isEventlogger()) {
			EngineProxy.getInstance().removeEventloggerPath(eventloggerPath);
		}
		// 上传报告文件夹
		if (caseObject.isUploadReportAuto()) {
			// reportUploadHandler is passed on with the auto flag true, and
			// GlobalConfEngine.isDeleteSrcReportFile decides whether the source files are deleted.
			EngineProxy.getInstance().uploadResultFolder(
					caseObject.getAppID(),
					caseObject.getCaseItem().getTaskitemname(),
					caseObject.getCaseReportOutputPath(),
					caseObject.getCaseReportZipPath(), true,
					reportUploadHandler,
					GlobalConfEngine.isDeleteSrcReportFile,
					manager.getProjectCode());
		}
		/* 设置线程状态 */
		isCaseExecuteThreadFinish = true;

        if(Looper.myLooper() != Looper.getMainLooper()&& mLooper!=null) {
            mLooper.quit();
            Looper.loop();
        }
	}

	/* 启动测试项目的执行线程 */
	public void startCaseExecuteThread(boolean isInThread) {
		// With isInThread false the case runs on the caller's thread, and the call blocks until it
		// ends. The flag is cleared here, so a wait right after start() waits for the run.
		/* 设置线程状态为运行中 */
		isCaseExecuteThreadFinish = false;
		if (isInThread){
			start();
		}else{
			run();
		}
	}

	/* 停止测试项目的执行线程 */
	public void stopCaseExecuteThread() {
		// Before run() creates the executor, only the flags are set, and run() then skips the case.
		if (caseExecutorImpl != null) {
			caseExecutorImpl.stopTask();
		}else{
			isStopRequested = true;
			isCaseExecuteThreadFinish = true;
		}
	}

	/* 查询测试项目的执行线程是否已经结束 */
	public boolean isCaseExecuteThreadFinish() {
		return isCaseExecuteThreadFinish;
	}

	/* 等待执行线程结束 */
	public void waitForCaseExecuteThreadEnd() {
		// Polls every 20 ms. An interrupt is swallowed and polling goes on, so this returns only
		// once the flag is true.
		while (isCaseExecuteThreadFinish() != true) {
			try {
				sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Drops the held references; afterwards getCaseObject returns null and the case paths can no
	 * longer be reached from this object.
	 */
	public void clear() {
		if (caseExecutorImpl != null) {
			caseExecutorImpl.clear();
			caseExecutorImpl=null;
		}
		caseObject = null;
		reportUploadHandler = null;
		this.context = null;
	}

	/**
	 * Builds "plan_case_execute-time", e.g. "P1_3.2.1_E9-<format4(time)>". A manager prefix such
	 * as "P1_5.1_E9-x" gives old "5" and new "3", and "P1_3.1_E9-x" results. Only the capacity
	 * field after the first "_" changes. A prefix without "_" throws, is logged and is kept
	 * unchanged.
	 */
	private void updateReportsExecuteTime(CaseObject caseObject, long time) {
		String planID = caseObject.getPlanID();
		String executeID = caseObject.getExecuteID();
		String caseID = caseObject.getCaseItem().getBaseStandardNum();
		String report_Prefix = new StringBuilder().append(planID).append("_")
				.append(caseID).append("_").append(executeID).append("-")
				.append(DateFormater.format4(time)).toString();
		// A non-empty manager prefix replaces the built one entirely, so the time stamp and
		// execution ID then come from the manager's prefix, not from this case.
		if(!TextUtils.isEmpty(manager.getReportNamePrefix())){
			report_Prefix=manager.getReportNamePrefix();
			try {
				String capacityID_old=report_Prefix.split("-")[0].split("_")[1].split("\\.")[0];
				String capacityID_new=caseID.split("\\.")[0];
				if(!capacityID_old.equals(capacityID_new)){
					int start=report_Prefix.indexOf("_")+1;
					report_Prefix=report_Prefix.substring(0,start)+capacityID_new+report_Prefix.substring(start+capacityID_old.length());
				}
			}catch (Exception e){
				OTSLog.e("","111---CaseExecutorThread-updateReportsExecuteTime-capacityID replace ex->"+e.getMessage()+"--old capacityid->"+report_Prefix+"--currect capacityid->"+caseID);
			}
		}

		String caseAbstractReportOutputFileName = new StringBuilder()
				.append(report_Prefix).append(".summary.csv").toString();
		// The output path gains the prefix as a subfolder: "/r" becomes "/r/P1_3.2.1_E9-T", and
		// each file below lands there, e.g. "/r/P1_3.2.1_E9-T/P1_3.2.1_E9-T.summary.csv". Each
		// call appends again, which is why the constructor makes it only once.
		caseObject.setCaseReportOutputPath(new StringBuilder()
				.append(caseObject.getCaseReportOutputPath())
				.append(File.separator).append(report_Prefix).toString());

		String caseDetailReportOutputFileName = caseAbstractReportOutputFileName
				.replace(".summary.csv", ".detail.csv");
		caseObject
				.setCaseAbstractReportFilePathAbsolute(new StringBuilder()
						.append(caseObject.getCaseReportOutputPath())
						.append(File.separator)
						.append(caseAbstractReportOutputFileName).toString());
		caseObject
				.setCaseDetailReportFilePathAbsolute(new StringBuilder()
						.append(caseObject.getCaseReportOutputPath())
						.append(File.separator)
						.append(caseDetailReportOutputFileName).toString());

        //设备信息文件路径
        if(caseObject.isDeviceInfo()){
            // The device info writer is created here, not in run(), so run() can call
            // getDeviceInfoWriter() whenever isDeviceInfo() holds.
            String deviceInfoOutputFileName=new StringBuilder().append(report_Prefix).append(".deviceinfo.csv").toString();
            String deviceInfoOutputFilePath=new StringBuilder().append(caseObject.getCaseReportOutputPath()).append(File.separator).append(deviceInfoOutputFileName).toString();
            DevicewriteCsv deviceInfoWriter = new DevicewriteCsv(context.get(),deviceInfoOutputFilePath,caseObject.getLanguage());
			caseObject.setDeviceInfoWriter(deviceInfoWriter);
        }

		/* 监控信息文件路径 */
		if(caseObject.isMonitorCase()) {
			String monitorReportOutputFileName = new StringBuilder()
					.append(report_Prefix).append(".monitor.csv").toString();
			String MonitorReportFilePath = new StringBuilder()
					.append(caseObject.getCaseReportOutputPath())
					.append(File.separator)
					.append(monitorReportOutputFileName).toString();
			caseObject.getMonitorCaseObject().updateMonitorReportFilePath(
					MonitorReportFilePath);
		}
		/* 抓包信息文件路径 */
		if(caseObject.isCapturePacket()) {
			String pcapDetailReportOutputFileName = new StringBuilder().append(
					report_Prefix).append(".pcap.detail.csv").toString();
			String pcapDetailReportOutputFilePath = new StringBuilder().append(
					caseObject.getCaseReportOutputPath()).append(File.separator)
					.append(pcapDetailReportOutputFileName).toString();
			String pcapAbstractReportOutputFileName = new StringBuilder()
					.append(report_Prefix).append(".pcap.summary.csv").toString();
			String pcapAbstractReportOutputFilePath = new StringBuilder()
					.append(caseObject.getCaseReportOutputPath())
					.append(File.separator)
					.append(pcapAbstractReportOutputFileName).toString();
			caseObject.getPcapExecuteObject().updatePcapReportFilePath(
					pcapDetailReportOutputFilePath, pcapAbstractReportOutputFilePath);
		}

	}
}
