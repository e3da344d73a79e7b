/*
 * Loads one test capacity class and drives it entirely through reflection. The class is either one
 * of four classes linked into the app, picked by a substring of the capacity file path, or a class
 * loaded from a dex, apk or jar file through a DexClassLoader, and it is instantiated with its
 * no-argument constructor. executeCase calls setup4test with a Bundle of paths, phone numbers,
 * server address and user details, and calls executeTest only when the returned string does not
 * contain "fail". A background thread then polls isTestFinish, checkStatus2 and the report and KPI
 * getters every 800 ms, forwards only new statuses and changed KPIs to
 * AutoEngineExecutionStateNotifier, and finally calls teardown4test. The isTaskThreadFinish flag
 * is shared between that thread and callers of waitForThreadEnd.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.callback.EngineProxy;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.engine.report.EngineReportManager;
import com.chinamobile.ots.engine.support.EngineDataCenter;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;
import com.chinamobile.ots.videotest.OTS_VideoTestDoor;
import com.chinamobile.ots.weakcover.WeakCoverDoor;
import com.chinamobile.ots_live_video.LiveVideoDoor;
import com.evrerel.browse.WebActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one CaseObject, and the class and instance it drives are fixed once by the
 * constructor.
 */
public class CaseExecutorImpl {
	/**
	 * Set by LoadAPK. If loading fails it stays null, and each later reflective lookup throws
	 * inside its try block, where the exception is caught.
	 */
	private Class<?> localClass;
	private Object instance;
	@Deprecated
	private boolean isinterrupt = false;
	/**
	 * True whenever no polling thread is running. executeCaseAction sets it false before
	 * executeTest, and the polling thread sets it back to true after teardown.
	 */
	private boolean isTaskThreadFinish = true;
	private String dexpath;
	private String dexoutputpath;
	private CaseObject caseObject;
	/**
	 * get() returns null once the Context has been garbage collected, and getSettings and
	 * setupForTask pass on whatever it returns.
	 */
	private WeakReference<Context> contextWR;
	private Bundle paramBundle4Test;

	/**
	 * These are looked up again right before each invoke, so the fields hold the last lookup and
	 * are cleared by clear().
	 */
	private Method teardown = null;
	private Method setupTest = null;
	private Method stopExecute = null;
	private Method executeTest = null;
	private Method isFinishMethod = null;
	private Method checkStatus = null;

	/**
	 * These are optional getters looked up by the polling thread. When a lookup fails the field
	 * stays null, each invoke throws, and the catch keeps the previous value of the local.
	 */
	private Method obtainSummaryReportInfo = null;
	private Method obtainSubSummaryReportInfo = null;
	private Method obtainDetailReportInfo = null;
	private Method obtainSectionKPI = null;
	private Method obtainFinalKPI = null;
	private Method obtainProgressKPI = null;
	private AutoEngineManager manager = null;
	private EngineReportManager rmanager = null;
	private MyDexClassLoader localDexClassLoader;
	/**
	 * Published to EngineDataCenter under the key "cdn" by LoadAPK.
	 */
	private Map<String, DexClassLoader> dexMaps = new HashMap<String, DexClassLoader>();
	private EngineDataCenter engineDataCenter = EngineDataCenter.getInstance();
	/**
	 * These hold the last KPI strings sent, and sendKPIInfo compares against them so that an
	 * unchanged value is not notified twice.
	 */
	private String progressKPI_temp;
	private String sectionKPI_temp;
	private String finalKPI_temp;
	/**
	 * Holds the status list from the previous poll and is used by sendEventChange to compute what
	 * is new.
	 */
	private ArrayList<String> previousStatuses;

	/**
	 * Serializable so that the loader can be put into the test Bundle with putSerializable in
	 * getSettings.
	 */
	public class MyDexClassLoader extends DexClassLoader implements Serializable {
		private static final long serialVersionUID = 1L;

		public MyDexClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
			super(dexPath, optimizedDirectory, libraryPath, parent);
		}
	}

	/**
	 * The dex path comes from the app files directory when GlobalConfEngine.isUseInnerCapacity is
	 * set, and from the OTS capacity directory otherwise. The optimized output always goes to the
	 * files directory. For example, files dir "/f" and file "A.apk" give dexpath "/f/A.apk" and
	 * dexoutputpath "/f/".
	 */
	public CaseExecutorImpl(Context context, CaseObject caseObject, AutoEngineManager manager) {
		this.contextWR = new WeakReference<Context>(context);
		this.caseObject = caseObject;
		this.manager = manager;
		isinterrupt = false;
		isTaskThreadFinish = true;
		String temp = context.getFilesDir().getAbsolutePath();
		if (!GlobalConfEngine.isUseInnerCapacity) {
			temp = OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
		}
		dexpath = temp + File.separator + caseObject.getCaseCapacityFileName();
		dexoutputpath = context.getFilesDir().getAbsolutePath() + File.separator;
		rmanager = new EngineReportManager(context, manager.getLanguage());
		// Loading and instantiation happen here in the constructor, and any failure is only
		// printed.
		LoadAPK(context, dexpath, dexoutputpath);
	}

	public void executeCase() {
		executeCaseAction();
	}

	/**
	 * Runs on the caller's thread. setup4test and executeTest are called synchronously, then this
	 * returns while the polling thread continues. Any result containing "fail" in any case, or a
	 * null result, counts as failure.
	 */
	public void executeCaseAction() {
		String result = setupForTask();
		if (result != null && !result.toLowerCase().contains("fail")) {
			isinterrupt = false;
			isTaskThreadFinish = false;
			executeImp();
			checkExecuteStatus();
		} else {
			isinterrupt = true;
			isTaskThreadFinish = true;
			String errorInfo = "";
			// Only a result containing "|fail", which is case-sensitive, produces a message. For
			// example, "No SIM|fail" gives "<time>: No SIM". A plain "fail" from an exception in
			// setupForTask is not notified.
			if (result != null && result.contains("|fail")) {
				errorInfo = DateFormater.format11(System.currentTimeMillis()) + ": " + result.split("\\|")[0];
			}
			if (!"".equals(errorInfo)) {
				ArrayList<String> errorList = new ArrayList<String>();
				errorList.add(errorInfo);
				AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseProgress(manager, caseObject,
						errorList);
			}
		}
	}

	/**
	 * getDeclaredMethod requires setup4test to be declared on the capacity class itself, not
	 * inherited. setAccessible lets it be non-public. Any exception, including a null localClass,
	 * becomes "fail".
	 */
	private String setupForTask() {
		String setupRes = null;
		try {
			setupTest = localClass.getDeclaredMethod("setup4test", new Class[] { Context.class, Bundle.class });
			setupTest.setAccessible(true);
			paramBundle4Test = getSettings();
			setupRes = (String) setupTest.invoke(instance, new Object[] { contextWR.get(), paramBundle4Test });
		} catch (Exception e) {
			setupRes = "fail";
			e.printStackTrace();
		}
		return setupRes;
	}

	/**
	 * Meant to be called from another thread while polling runs. It only forwards the request to
	 * the capacity, and the polling loop keeps going until isTestFinish reports true.
	 */
	public void stopTask() {
		try {
			stopExecute = localClass.getDeclaredMethod("stopTask", new Class[] {});
			stopExecute.setAccessible(true);
			stopExecute.invoke(instance, new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike setup4test, teardown4test is found with getMethod, so it must be public and may be
	 * inherited.
	 */
	private void clear4Task() {
		try {
			teardown = localClass.getMethod("teardown4test", new Class[] {});
			teardown.invoke(instance, new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The keys are the strings that the capacity reads from its Bundle.
	 */
	private Bundle getSettings() {
		Bundle paramBundle4Test = new Bundle();
		paramBundle4Test.putString("taskItemChildFileName", caseObject.getCaseItem().getChildFileName());
		paramBundle4Test.putString("taskItemParamPath", caseObject.getCaseItem().getCaseParamPath());
		paramBundle4Test.putString("taskItemParam", caseObject.getCaseItem().getCaseParam());
		paramBundle4Test.putString("taskItemScriptPath", caseObject.getCaseItem().getCaseScriptPath());
		paramBundle4Test.putString("taskItemOutputPath", caseObject.getCaseAbstractReportFilePathAbsolute());
		paramBundle4Test.putString("taskItemOutputDetailReportPath", caseObject.getCaseDetailReportFilePathAbsolute());
		String downLoadFolder = "";
		if (manager != null) {
			downLoadFolder = manager.getDownloadFolder();
		}
		// The temp path uses the manager's download folder when it is set and falls back to the
		// case temp path when it is null or empty.
		if (TextUtils.isEmpty(downLoadFolder)) {
			downLoadFolder = caseObject.getCaseTempPath();
		}
		paramBundle4Test.putString("taskItemTempPath", downLoadFolder);
		paramBundle4Test.putString("taskItemDataPath", caseObject.getCaseDataPath());
		paramBundle4Test.putString("taskItemLogPath", caseObject.getCaseLogPath());
		paramBundle4Test.putString("OTSPackageName", contextWR.get().getPackageName());
		paramBundle4Test.putString("OTSSDKVersionName",
				ComponentUtil.getSelfVersionName(contextWR.get(), OTSDirManager.OTS_VERSION_CODE));
		paramBundle4Test.putString("baseStandardNum", caseObject.getCaseItem().getBaseStandardNum());
		paramBundle4Test.putString("localPhoneNum", GlobalConfEngine.selfphonenumber);
		paramBundle4Test.putString("targetPhoneNum", GlobalConfEngine.targetphonenumber);
		paramBundle4Test.putString("OTSCloudServerIP", SagaUrl.IP);
		paramBundle4Test.putString("OTSCloudServerPort", SagaUrl.PORT);
		paramBundle4Test.putString("DetailReportPath", OTSDirManager.OTS_REPORT_DIR);
		paramBundle4Test.putString("OTSLanguageCode", caseObject.getLanguage());

		EnvironmentInfo.ThirdPartUserInfo userInfo = null;
		// User info is optional. If fetching it throws, the Test* and UserRole keys are simply
		// absent, and empty values are sent as "N/A".
		try {
			userInfo = EnvironmentInfo.getInstance().getThirdPartUserInfo();
		} catch (Exception e) {
		}
		if (userInfo != null) {
			paramBundle4Test.putString("TestPhoneNumber",
					TextUtils.isEmpty(userInfo.getPhoneNum()) ? "N/A" : userInfo.getPhoneNum());
			paramBundle4Test.putString("TestProvince",
					TextUtils.isEmpty(userInfo.getProvince()) ? "N/A" : userInfo.getProvince());
			paramBundle4Test.putString("TestDistrict",
					TextUtils.isEmpty(userInfo.getDistrict()) ? "N/A" : userInfo.getDistrict());
			paramBundle4Test.putString("TestDescription",
					TextUtils.isEmpty(userInfo.getDescription()) ? "N/A" : userInfo.getDescription());
			paramBundle4Test.putString("UserRole",
					TextUtils.isEmpty(userInfo.getUserRole()) ? "N/A" : userInfo.getUserRole());
		}

		// DualStandby is left out when network info cannot be read.
		try {
			paramBundle4Test.putBoolean("DualStandby", EnvironmentInfo.getInstance().getNetworkInfo().isDualStandby());
		} catch (Exception e) {
		}
		// Own-app cases take the globally configured test description
		if (TextUtils.isEmpty(caseObject.getAppID())
				|| caseObject.getAppID().equalsIgnoreCase(contextWR.get().getPackageName())) {
			paramBundle4Test.putString("TestDescription", GlobalConfEngine.testDescription);
		}
		// This is null for the four built-in capacities, because LoadAPK creates no loader for
		// them.
		paramBundle4Test.putSerializable("DexClassLoader", localDexClassLoader);
		paramBundle4Test.putString("uid", EngineProxy.getInstance().getUid());
		paramBundle4Test.putString("probeid", EngineProxy.getInstance().getProbeid());
		paramBundle4Test.putBoolean("Debug", IOTSLoggerConf.DEBUG);
		paramBundle4Test.putString("orientation", GlobalConfEngine.orientation);
		return paramBundle4Test;
	}

	/**
	 * Exceptions from executeTest are only printed, and executeCaseAction still starts the polling
	 * thread afterwards.
	 */
	private void executeImp() {
		try {
			executeTest = localClass.getDeclaredMethod("executeTest", new Class[] {});
			executeTest.setAccessible(true);
			executeTest.invoke(instance, new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void LoadAPK(Context context, String dexpath, String dexoutputpath) {
		// Built-in capacities are linked directly; others are loaded from their dex/apk/jar file
		if (dexpath.contains("OTS_VIDEO_CAPACITY")) {
			localClass = new OTS_VideoTestDoor().getClass();
		} else if (dexpath.contains("OTS_Browse.apk")) {
			localClass = new WebActivity().getClass();
		} else if (dexpath.contains("OTS_LIVE_VIDEO_CAPACITY")) {
			localClass = new LiveVideoDoor().getClass();
		} else if (dexpath.contains("OTS_WEAKCOVER_CAPACITY")) {
			localClass = new WeakCoverDoor().getClass();
		} else {
			// The parent loader is the system class loader, except for jar files or a missing
			// file, where the app's own loader lets the class be found through parent delegation.
			ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
			// A capacity whose file is not on this device is looked up in the app itself
			if (dexpath.endsWith(".jar") || !new File(dexpath).exists()) {
				localClassLoader = context.getClassLoader();
			}
			try {
				// dexoutputpath serves as the optimized directory. If loadClass fails, localClass
				// stays null.
				localDexClassLoader = new MyDexClassLoader(dexpath, dexoutputpath, null, localClassLoader);
				localClass = localDexClassLoader.loadClass(caseObject.getCaseCapacityClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For built-in capacities localDexClassLoader is null, so the "cdn" entry holds null.
		dexMaps.put("cdn", localDexClassLoader);
		engineDataCenter.setDexMaps(dexMaps);
		try {
			// A public no-argument constructor is required. If it is missing, or localClass is
			// null, instance stays null.
			Constructor<?> localConstructor = localClass.getConstructor(new Class[] {});
			instance = localConstructor.newInstance(new Object[] {});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each call starts a new thread, which gives the capacity 800 ms after executeTest before the
	 * first poll.
	 */
	private void checkExecuteStatus() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = false;
				List<String> statues = null;
				List<String> detailinfo = null;
				List<String> summaryinfo = null;
				List<String> subSummaryinfo = null;
				String sectionKPI = null;
				String finalKPI = null;
				String progressKPI = null;

				// The report paths are set before polling so that writeReportInfo writes to this
				// case's files.
				rmanager.setSummaryReportPath(caseObject.getCaseAbstractReportFilePathAbsolute());
				rmanager.setDetailReportPath(caseObject.getCaseDetailReportFilePathAbsolute());

				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// If isTestFinish cannot be found, isFinishMethod stays null, and the first
					// invoke throws, which sets flag true so the loop makes a single pass.
					isFinishMethod = localClass.getMethod("isTestFinish", new Class[] {});
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					checkStatus = localClass.getMethod("checkStatus2", new Class[] {});
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					obtainSummaryReportInfo = localClass.getMethod("obtainSummaryReportInfo", new Class[] {});
				} catch (Exception e) {
				}

				try {
					obtainSubSummaryReportInfo = localClass.getMethod("obtainSubSummaryReportInfo", new Class[] {});
				} catch (Exception e) {
				}

				try {
					obtainDetailReportInfo = localClass.getMethod("obtainDetailReportInfo", new Class[] {});
				} catch (Exception e) {
				}

				try {
					obtainSectionKPI = localClass.getMethod("obtainSectionKPI", new Class[] {});
				} catch (Exception e) {
				}

				try {
					obtainFinalKPI = localClass.getMethod("obtainFinalKPI", new Class[] {});
				} catch (Exception e) {
				}

				try {
					obtainProgressKPI = localClass.getMethod("obtainProgressKPI", new Class[] {});
				} catch (Exception e) {
				}

				// Poll the capacity until it reports the test as finished
				while (flag == false) {
					try {
						flag = (Boolean) isFinishMethod.invoke(instance, new Object[] {});
					} catch (Exception e) {
						flag = true;
						e.printStackTrace();
					}
					try {
						// If checkStatus2 fails, statues keeps the previous poll's list.
						statues = (List<String>) checkStatus.invoke(instance, new Object[] {});
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						detailinfo = (List<String>) obtainDetailReportInfo.invoke(instance, new Object[] {});
					} catch (Exception e) {
					}

					try {
						summaryinfo = (List<String>) obtainSummaryReportInfo.invoke(instance, new Object[] {});
					} catch (Exception e) {

					}
					try {
						subSummaryinfo = (List<String>) obtainSubSummaryReportInfo.invoke(instance, new Object[] {});
					} catch (Exception e) {

					}
					try {
						sectionKPI = (String) obtainSectionKPI.invoke(instance, new Object[] {});
					} catch (Exception e) {

					}
					try {
						progressKPI = (String) obtainProgressKPI.invoke(instance, new Object[] {});
					} catch (Exception e) {

					}
					try {
						finalKPI = (String) obtainFinalKPI.invoke(instance, new Object[] {});
					} catch (Exception e) {

					}

					String taskItemName = caseObject.getCaseItem().getTaskitemname();
					// Task items whose reports are written by the engine itself
					boolean isDebugReport = false;
					if (taskItemName.equalsIgnoreCase("ftpdownload")
							|| taskItemName.equalsIgnoreCase("ftpupload")
							|| taskItemName.equalsIgnoreCase("uiautomator")
							|| taskItemName.equalsIgnoreCase("ping")
							|| taskItemName.equalsIgnoreCase("browse")
							|| taskItemName.equalsIgnoreCase("http")
							|| taskItemName.equalsIgnoreCase("httpupload")
							|| taskItemName.equalsIgnoreCase("httpdownload")
							|| taskItemName.equalsIgnoreCase("speedtest")
							|| taskItemName.equalsIgnoreCase("dial")
							|| taskItemName.equalsIgnoreCase("answer")
							|| taskItemName.equalsIgnoreCase("mms")
							|| taskItemName.equalsIgnoreCase("newanswer")
							|| taskItemName.equalsIgnoreCase("newdial")
							|| taskItemName.equalsIgnoreCase("applist")
							|| taskItemName.equalsIgnoreCase("dialmos")
							|| taskItemName.equalsIgnoreCase("answermos")
							|| taskItemName.equalsIgnoreCase("sms")
							|| taskItemName.equalsIgnoreCase("email")
							|| taskItemName.equalsIgnoreCase("video")
							|| taskItemName.equalsIgnoreCase("traceroute")
							|| taskItemName.equalsIgnoreCase("dns")
							|| taskItemName.equalsIgnoreCase("livevideo")
							|| taskItemName.equalsIgnoreCase("weakcover")
							|| taskItemName.equalsIgnoreCase("cdnsniffer")) {
						isDebugReport = true;
					}

					// Statuses are sent first, then KPIs, and then the report files are written,
					// but only for the task items listed above.
					sendEventChange(statues, isDebugReport, taskItemName);
					sendKPIInfo(progressKPI, sectionKPI, finalKPI);
					if (isDebugReport) {
						rmanager.writeReportInfo(detailinfo, summaryinfo, subSummaryinfo, caseObject);
					}
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
					}
				}
				// teardown4test runs before the flag is set, so waitForThreadEnd returns only
				// after teardown has finished.
				clear4Task();
				setTaskThreadFinish(true);
			}
		});
		t.start();
	}

	/**
	 * The accessors are synchronized so that the polling thread's write is visible to the thread
	 * waiting in waitForThreadEnd.
	 */
	public synchronized boolean isTaskThreadFinish() {
		return isTaskThreadFinish;
	}

	private synchronized void setTaskThreadFinish(boolean isTaskThreadFinish) {
		this.isTaskThreadFinish = isTaskThreadFinish;
	}

	/**
	 * If the new list contains every previous status, only the additions are sent. For example,
	 * previous [a,b] and now [a,b,c] sends [c]. Now [b,c] does not contain a, so [b,c] is sent
	 * whole. An empty difference is still notified.
	 */
	private void sendEventChange(List<String> statusList, boolean isDebugReport, String taskItemID) {
		if (statusList == null)
			return;
		// Only notify statuses not already sent in the previous poll
		List<String> statues = new ArrayList<String>(statusList);
		if (previousStatuses != null && statues.containsAll(previousStatuses)) {
			statues.removeAll(previousStatuses);
		}
		// The raw list is stored, not the reduced one, so the next poll compares against
		// everything the capacity last reported.
		previousStatuses = new ArrayList<String>(statusList);
		if (isDebugReport) {
			statues = rmanager.addShowListNetMsg(statues, caseObject.getLanguage(), taskItemID);
		}
		AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseProgress(manager, caseObject,
				(ArrayList<String>) statues);
	}

	/**
	 * Each KPI is checked on its own, and null, empty or unchanged values are skipped. For
	 * example, progress "50%" is sent once, then "50%" again is skipped, and "60%" is sent.
	 */
	private void sendKPIInfo(String progressKPI, String sectionKPI, String finalKPI) {
		if (!TextUtils.isEmpty(progressKPI) && !progressKPI.equals(progressKPI_temp)) {
			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseProgressKPI(manager, caseObject,
					progressKPI);
			progressKPI_temp = progressKPI;
		}
		if (!TextUtils.isEmpty(sectionKPI) && !sectionKPI.equals(sectionKPI_temp)) {
			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseSectionKPI(manager, caseObject,
					sectionKPI);
			sectionKPI_temp = sectionKPI;
		}

		if (!TextUtils.isEmpty(finalKPI) && !finalKPI.equals(finalKPI_temp)) {
			AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseFinalKPI(manager, caseObject, finalKPI);
			finalKPI_temp = finalKPI;
		}
	}

	/**
	 * Blocks the caller and checks the flag every 1000 ms. It returns at once when setup failed,
	 * because the flag stayed true. Interruptions are ignored.
	 */
	public void waitForThreadEnd() {
		while (!isTaskThreadFinish()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * After clear, localClass is null, so a later executeCase fails inside setupForTask and runs
	 * nothing.
	 */
	public void clear() {
		localClass = null;
		instance = null;
		paramBundle4Test = null;
		if (caseObject != null) {
			caseObject.clear();
			caseObject = null;
		}
		teardown = null;
		setupTest = null;
		stopExecute = null;
		executeTest = null;
		isFinishMethod = null;
		checkStatus = null;
	}
}
