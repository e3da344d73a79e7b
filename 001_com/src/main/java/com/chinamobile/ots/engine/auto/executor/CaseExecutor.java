/*
 * Runs a batch of test cases on a background thread. Each start method stores either case files or
 * JSON case beans plus a concurrency flag, then starts a thread on this Runnable. run clears the
 * temp directory, registers a phone-state receiver and walks the list; the parser turns each entry
 * into CaseExecutorThread objects, which are started one by one while start, per-case, interrupt
 * and finish events go out through AutoEngineExecutionStateNotifier. stopLocalCases shares the
 * interrupt flag and the thread list with that worker, and waitForAllCaseExecuteEnd polls the
 * finish flag from other threads.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.monitor.PhoneStateListener;
import com.chinamobile.ots.engine.auto.executor.monitor.PhoneStateReceiver;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * (Class Description)测试用例批量执行管理器
 * 
 */
public class CaseExecutor implements Runnable {
	
	/**
	 * Held weakly so the executor does not keep the Context alive; it is read only when the
	 * phone-state receiver is built.
	 */
	private WeakReference<Context> context;
	
	// fields for executing cases one by one (such as stopping all cases)
	private volatile List<CaseExecutorThread> caseExecuteManagerThreadsForStop ;
	/**
	 * Filled only in concurrent mode, with one entry per started case and its finish flag set to
	 * false; it is cleared at the start of each run.
	 */
	private List<CaseExecuteStatusObject> caseExecuteStatusList ;
	/**
	 * Written by stopLocalCases on another thread and read by the worker before each entry and
	 * before and after each case's pre-start step. It is reset only in init, which runs from the
	 * constructors.
	 */
	private volatile boolean isAllCaseExecuteInterrupt = false ;
	private boolean isExecuteConcurrently = false;

	/**
	 * Passed to the parser with every entry; the local start methods set it to 1, and the plan
	 * constructor takes it from the task.
	 */
	private int repeatTimes = 0;

	private AutoEngineManager engineManager = null ;
	
	/**
	 * Starts true so that waitForAllCaseExecuteEnd returns at once before any run; it stays false
	 * from the start of executeMoreCaseFiles until all threads have been joined.
	 */
	private volatile boolean isAllCasesFinish = true;
	private CaseExecutorConf caseExecutorConf =null;
	private CaseFileParser caseParser;
	
	private List<File> caseFiles;
	private List<CaseJsonBean> caseJsonBeans;
	
	private CaseExecutorPhoneStateListener phoneStateListener;
    private PhoneStateReceiver phoneStateObserver;
	
	
	/**
	 * Takes its flags from GlobalConfEngine. For an app ID that is not null, not empty and not the
	 * host package, reports go to a per-app third-party directory and the plan ID comes from the
	 * manager.
	 */
	public CaseExecutor(Context context, AutoEngineManager engineManager) {
		
		this.engineManager = engineManager;
		this.init(context);
		caseExecutorConf = new CaseExecutorConf();
		caseExecutorConf.setMonitorWhenTesting(GlobalConfEngine.isMonitorWhenTesting);
		caseExecutorConf.setUploadAnyNetwork(GlobalConfEngine.isUploadAnyNetwork);
		caseExecutorConf.setUploadReportAuto(engineManager.isUploadReportAuto());
		caseExecutorConf.setCapturePacketWhenTesting(GlobalConfEngine.isCapturePacketWhenTesting);
		caseExecutorConf.setRecordToDB(false);
		caseParser = new CaseFileParser(context, caseExecutorConf,engineManager);
		if(engineManager.getAppID()!=null&&!"".equals(engineManager.getAppID())&&!"com.chinamobile.ots".equals(engineManager.getAppID())){
			//需要将各个三方订阅执行的报告路径独立
			caseParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT+File.separator+engineManager.getAppID()));
			caseParser.setPlanID(engineManager.getPlanID());
		}
	}


	/**
	 * Builds an executor for one plan task: uploads on any network, no packet capture, automatic
	 * upload only when the task's result type is 0, and execute and report paths under the plan
	 * directories. The task's IDs become strings through +"", and its repeat count and file list
	 * are kept for run.
	 */
	public CaseExecutor(Context context,boolean isMonitor,List<File> caseFilesInOnePlan,TaskObject taskObject,AutoEngineManager engineManager) {
		this.engineManager=engineManager;
		this.init(context);
		caseExecutorConf = new CaseExecutorConf();
		caseExecutorConf.setMonitorWhenTesting(isMonitor);
		caseExecutorConf.setUploadAnyNetwork(true);
		caseExecutorConf.setUploadReportAuto(taskObject.getResultType()==0);
		caseExecutorConf.setCapturePacketWhenTesting(false);
		caseExecutorConf.setRecordToDB(false);
		caseParser = new CaseFileParser(context, caseExecutorConf,engineManager);
		caseParser.setExecutePath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		caseParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
		caseParser.setPlanID(taskObject.getTaskID()+"");
		caseParser.setExecuteID(taskObject.getExcuteid()+"");
		caseParser.setTaskName(taskObject.getTaskname());
		repeatTimes= taskObject.getRepeattimes();
		caseFiles = caseFilesInOnePlan;
	}

	
	@Override
	public void run() {
		// Temp files from an earlier run are deleted before anything else; the receiver is
		// unregistered only after executeMoreCaseFiles has returned from its final wait.
		FileUtils.delAllFile(Environment.getExternalStorageDirectory() + File.separator + OTSDirManager.OTS_TEMP_DIR);
		registerPhoneStateObserver();
		this.executeMoreCaseFiles();
		unregisterPhoneStateObserver();
	}
	
	/**
	 * 针对本地文件多条用例执行
	 * @param caseFiles
	 * @param isExecuteConcurrently
	 */
	public void startLocalCaseFiles(List<File> caseFiles,boolean isExecuteConcurrently) {
		this.isExecuteConcurrently = isExecuteConcurrently;
		this.caseFiles = caseFiles;
		this.repeatTimes = 1;
		new Thread(this).start();	

	}

	/**
	 * 针对本地的远程执行的模拟多条用例执行
	 * @param caseJsonObjects
	 * @param isExecuteConcurrently
	 */
	public void startLocalCaseJson(List<CaseJsonBean> caseJsonObjects,boolean isExecuteConcurrently) {
		this.isExecuteConcurrently = isExecuteConcurrently;
		// A null list becomes empty, so run still sends its start and finish notifications.
		// Non-empty caseFiles take precedence in executeMoreCaseFiles, so these beans are used
		// only when caseFiles is null or empty.
		this.caseJsonBeans = caseJsonObjects == null ? new ArrayList<CaseJsonBean>() : caseJsonObjects;
		this.repeatTimes = 1;
		new Thread(this).start();
	}
	
	/**
	 * 顺序执行远程用例
	 */
	public void startRemoteCases() {
		// Always sequential; it runs on the caseFiles stored by the plan constructor.
		this.isExecuteConcurrently = false;
		new Thread(this).start();
	}

	/**
	 * 针对本地所有用例停止执行
	 */
	public void stopLocalCases() {
		
		// The flag is set first so the worker also stops starting new cases; sequential threads
		// that already finished have left the list.
		isAllCaseExecuteInterrupt = true ;

		// Read into a local because the final wait can set the field to null from the worker
		// thread.
		List<CaseExecutorThread> threads = caseExecuteManagerThreadsForStop;
		if (threads != null) {
			for (CaseExecutorThread caseExecuteManagerThread : threads) {
				caseExecuteManagerThread.stopCaseExecuteThread();
			}
		}

	}

	//初始化CaseExecutor
	private void init(Context context) {
		this.context = new WeakReference<Context>(context);
		// Copy-on-write so that stopLocalCases and the final wait can iterate while the worker
		// adds and removes entries.
		caseExecuteManagerThreadsForStop = new CopyOnWriteArrayList<CaseExecutorThread>();
		caseExecuteStatusList = new ArrayList<CaseExecuteStatusObject>() ;			
		isAllCaseExecuteInterrupt = false ;		
	}
	
	private void executeMoreCaseFiles() {

		isAllCasesFinish = false;
		
		int repeattime = repeatTimes;
		// A non-empty file list wins; otherwise the JSON beans are used, and when they are null
		// the loop is skipped.
		List<?> list = (caseFiles != null && caseFiles.isEmpty() == false) ? caseFiles : caseJsonBeans;
		
		// Needed per run because the final wait of a previous run sets the field to null.
		if (caseExecuteManagerThreadsForStop == null) {
			caseExecuteManagerThreadsForStop = new CopyOnWriteArrayList<CaseExecutorThread>();
		} else {
			caseExecuteManagerThreadsForStop.clear();
		}
		if (caseExecuteStatusList == null) {
			caseExecuteStatusList = new ArrayList<CaseExecuteStatusObject>();
		} else {
			caseExecuteStatusList.clear();
		}
		
		
		// Counts consecutive cases with the same ID in sequential mode. For example, IDs A, A, B
		// get 1, 2, 1.
		int repeattime_case_index = 1 ;
		String caseID_last_time = "N/A" ;
		
		List<CaseExecutorThread> caseExecuteManagerThreads = null;
	
		// Receives caseFiles even for JSON runs, where it can be null or empty.
		AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseStart(engineManager, caseFiles);
		
		if(list !=null){

		// i is the entry's position and is passed to the parser with the repeat count, the
		// language and the app ID.
		for (int i = 0; i < list.size() && !isAllCaseExecuteInterrupt; i++) {
			Object obj = list.get(i);
			if (obj instanceof File) {
				caseExecuteManagerThreads = caseParser.parseCaseFile((File) obj,i,repeattime,engineManager.getLanguage(),engineManager.getAppID());
			} else if (obj instanceof CaseJsonBean) {
				caseExecuteManagerThreads = caseParser.parseCaseJsonObject((CaseJsonBean) obj,i,repeattime,engineManager.getLanguage(),engineManager.getAppID());
			}
			
			for (CaseExecutorThread caseExecuteManagerThread : caseExecuteManagerThreads) {
				if (isAllCaseExecuteInterrupt) {
					AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(engineManager);
					// This break leaves the current file's cases, and the outer loop then ends on
					// the same flag.
					break;
				}
				CaseObject caseObject = caseExecuteManagerThread.getCaseObject();
				// Set before the case starts so that incoming-call events are tagged with it; it
				// is reset to null after the pauses below.
				phoneStateListener.setCurrentCaseObject(caseObject);
				caseExecuteManagerThreadsForStop.add(caseExecuteManagerThread);
				
				CaseExecuteStatusObject executeStatusObj = new CaseExecuteStatusObject() ;
				executeStatusObj.setExecute_case_id(caseObject.getCaseItem().getBaseStandardNum());
				executeStatusObj.setExecute_case_type(caseObject.getCaseItem().getTaskitemname());
				executeStatusObj.setExecute_case_index(caseObject.getCaseIndexID());
				// The total is the number of list entries, not the number of parsed threads.
				executeStatusObj.setTotal_case_count(list.size());
				// Repeat numbering and the pre-start notification happen only in sequential mode.
				if(isExecuteConcurrently==false){	
					if(caseID_last_time.equals(caseObject.getCaseItem().getBaseStandardNum())){
						repeattime_case_index++;
					} else {
						repeattime_case_index = 1;
					}
					executeStatusObj.setExecute_case_repeattime(repeattime_case_index);
					AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCasePreStart(engineManager,executeStatusObj);
				}
				if (isAllCaseExecuteInterrupt) {
					AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(engineManager);
					break;
				}

				// In sequential mode, the finish notification below is sent with this case's
				// report paths as soon as this call returns.
				caseExecuteManagerThread.startCaseExecuteThread(isExecuteConcurrently);			

				if(isExecuteConcurrently==false){
					caseID_last_time = caseObject.getCaseItem().getBaseStandardNum() ;
					String detailreportpath = caseObject.getCaseDetailReportFilePathAbsolute();
					String abstractreportpath = caseObject.getCaseAbstractReportFilePathAbsolute();

					// Optional reports stay empty strings when the case has no device-info writer,
					// monitor object or packet-capture object.
					String deviceInfoReportPath = "";
					String monitorReportPath = "" ;
					String pcapAbstractReportPath = "";
					
					if (caseObject.getDeviceInfoWriter() != null) {
						deviceInfoReportPath = caseObject.getDeviceInfoWriter().getReportOutputPath();
					}
					if (caseObject.getMonitorCaseObject() != null) {
						monitorReportPath = caseObject.getMonitorCaseObject().getMonitorConfiguration().reportFilePath;
					}
					if (caseObject.getPcapExecuteObject() != null) {
						pcapAbstractReportPath = caseObject.getPcapExecuteObject().getPcapConfiguration().reportAbstractFilePath;
					}
					AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseFinish(engineManager,
							detailreportpath, abstractreportpath, deviceInfoReportPath, monitorReportPath,
							pcapAbstractReportPath);
				
				}else{	
					// A concurrent case is only recorded as not finished; no per-case finish is
					// sent here, and its thread stays in the stop list for the final wait.
					executeStatusObj.setExecuteFinish(false);
					caseExecuteStatusList.add(executeStatusObj);
				}
				
				// Two one-second pauses around a garbage-collection request follow every case in
				// both modes, so each case adds at least two seconds.
				try { Thread.sleep(1000); } catch (InterruptedException e) { }
				System.gc();
				try { Thread.sleep(1000); } catch (InterruptedException e) { }
				
				// Only sequential threads are removed here; once removed, neither stopLocalCases
				// nor the final wait reaches them.
				if ((isExecuteConcurrently == false) && (caseExecuteManagerThreadsForStop != null) && (caseExecuteManagerThreadsForStop.contains(caseExecuteManagerThread) == true)) {
					caseExecuteManagerThreadsForStop.remove(caseExecuteManagerThread);
					caseExecuteManagerThread.clear();
				}
				caseObject = null;
				phoneStateListener.setCurrentCaseObject(caseObject);
			}
			
		}
		}
		

		// Joins whatever is still in the stop list: the concurrent threads, plus any sequential
		// thread that was added before a break.
		waitForAllCaseExecuteManagerThreadsEnd();
		
		// Set before the final notifications, so a caller waiting in waitForAllCaseExecuteEnd can
		// resume before notifyOnCaseFinish is sent.
		isAllCasesFinish = true;
		
		// Only the last entry's parsed list is cleared here; earlier lists were replaced as the
		// loop went on.
		if (caseExecuteManagerThreads != null) {
			caseExecuteManagerThreads.clear();
		}
		if (isAllCaseExecuteInterrupt == true) {
			AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(engineManager);
		}
		AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseFinish(engineManager);
	
	}

	/**
	 *	等待所有用例执行完成 
	 */
	public void waitForAllCaseExecuteEnd() {
		// Polls every 800 ms on the caller's thread; an interrupt is printed and the loop goes on,
		// so only the flag ends the wait.
		while (isAllCasesFinish == false) {
			try {
				Thread.sleep(800);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each thread that is not finished is waited on, then cleared; the field is then set to null,
	 * and the next run builds a new list.
	 */
	private void waitForAllCaseExecuteManagerThreadsEnd() {
		if (caseExecuteManagerThreadsForStop != null) {
			for (CaseExecutorThread caseExecuteManagerThread : caseExecuteManagerThreadsForStop) {
				if (caseExecuteManagerThread.isCaseExecuteThreadFinish() == false) {
					caseExecuteManagerThread.waitForCaseExecuteThreadEnd();
				}
				caseExecuteManagerThread.clear();
			}
			caseExecuteManagerThreadsForStop = null;
		}
		
	}
	
	
	public void registerPhoneStateObserver() {
        // Both objects are created whenever the receiver is null, which is true after each
        // unregister, so each run gets a new listener. context.get() returns null once the Context
        // has been collected.
        if (phoneStateObserver == null) {
            phoneStateObserver = new PhoneStateReceiver(context.get());
            phoneStateListener = new CaseExecutorPhoneStateListener();
        }
        phoneStateObserver.setPhoneStateListener(phoneStateListener);
        phoneStateObserver.register();
    }
	
    public void unregisterPhoneStateObserver() {
        if (phoneStateObserver != null) {
            phoneStateObserver.unregister();
            phoneStateObserver = null;
        }
    }


    /**
     * Forwards the three incoming-call states to the notifier together with the case the worker
     * loop has set, which is null between cases.
     */
    private class CaseExecutorPhoneStateListener implements PhoneStateListener {
        private CaseObject currentCaseObject;
        
        public void setCurrentCaseObject(CaseObject currentCaseObject) {
			this.currentCaseObject = currentCaseObject;
		}

		@Override
        public void onIncomingCallRinging() {
        	AutoEngineExecutionStateNotifier.getInstance().notifyOnSystemEvent(engineManager,currentCaseObject,"IncomingCallRinging");
        }

        @Override
        public void onIncomingCallOffhook() {
        	AutoEngineExecutionStateNotifier.getInstance().notifyOnSystemEvent(engineManager, currentCaseObject, "IncomingCallOffhook");
        }

        @Override
        public void onIncomingCallIdle() {
        	AutoEngineExecutionStateNotifier.getInstance().notifyOnSystemEvent(engineManager, currentCaseObject, "IncomingCallIdle");
        }

    }
	
}
