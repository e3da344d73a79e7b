/*
 * Static entry point that starts and stops a testing SDK and forwards app calls to its
 * controllers. init fills in missing start-up details from the package, its manifest metadata and
 * the device, then builds the file logger and the init, saga, event-logger and auto-engine
 * controllers, and only then sets isInit. Most public methods check isInit before delegating, so
 * calls made before start-up finishes do nothing. close runs closeSDK, which stops tests and
 * monitors, and about a second later closeSDKFinally releases the controllers and clears isInit.
 * OTSEngineListener callbacks report init, crash and close, and initial wraps init in a call that
 * blocks until it reports.
 */
package com.chinamobile.ots.conf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.eventlogger.OTSUserInfo;
import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;
import com.chinamobile.ots.util.jlog.IOTSLogger;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;
import com.chinamobile.ots.util.jlog.OTSFileLogger;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.crash.CrashController;
import com.chinamobile.ots.workflow.engine.AutoEngineController;
import com.chinamobile.ots.workflow.eventlogger.EventloggerController;
import com.chinamobile.ots.workflow.init.InitController;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.SagaController;
import com.chinamobile.ots.workflow.saga.device.update.UpdateDeviceController;
import com.chinamobile.ots.workflow.saga.syncproject.SyncProjectController;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.chinamobile.ots.workflow.saga.synctask.DownloadTaskController;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OTSEngine {
	/**
	 * Set by the init pass and nulled by closeSDKFinally; every controller is built from it.
	 */
	private static Context mContext;
	/**
	 * Copied from the init info in checkInitInfo; used in upload calls, the per-app report folder
	 * and the extra-case check in init().
	 */
	private static String appID = "";
	private static String probeID = "";
	private static OTSEngineInitInfo mInitInfo;
	/**
	 * Becomes true only as the last step of init() and false only in closeSDKFinally, so gated
	 * calls see either a fully built engine or nothing.
	 */
	private static boolean isInit = false;
	/**
	 * Kept so a later init pass can unregister the previous file logger before adding a new one,
	 * instead of stacking loggers.
	 */
	private static IOTSLogger fileLogger = null;
	private static InitController initController;
	private static OTSEngineListener OTSEngineListener;
	private static SagaController sagaController;
	private static AutoEngineController autoEngineController;
	private static EventloggerController eventloggerController;
	/**
	 * Stops a second init pass from starting while one runs, and makes startEventLogger a no-op
	 * during that time.
	 */
	private static boolean isInitEventActivity = false;
	/**
	 * Set by close and cleared by closeSDKFinally; it blocks repeated close calls and
	 * stopEventLogger while shutdown is in progress.
	 */
	private static boolean isCloseEventActivity = false;
	/**
	 * Written by the listener that initial installs and polled by initial to know when init has
	 * reported.
	 */
	private static boolean isWork = false;

	public static void setOTSEngineListener(OTSEngineListener OTSEngineListener) {
		OTSEngine.OTSEngineListener = OTSEngineListener;
	}
	
	/**
	 * Hands the listener straight to DownloadTaskController, so it takes effect whether or not the
	 * engine is initialized.
	 */
	public static void setOTSRemoteTaskDownloadListener(DownloadTaskListener listener){
		DownloadTaskController.setDownloadTaskListener(listener);
	}

	/**
	 * A call made while another init pass is running returns at once and does nothing. The result
	 * comes back only through OTSEngineListener.onInit.
	 */
	public static void init(final Context context, final OTSEngineInitInfo initInfo) {
		if (isInitEventActivity == false) {
			isInitEventActivity = true;
			Thread t = new Thread() {
				public void run() {
					// give a still running instance up to 6 seconds before initializing again
					long t1 = System.currentTimeMillis();
					long t2 = System.currentTimeMillis();
					// Leaves the loop once isInit is false or 6000 ms have passed, so an engine
					// still marked as initialized is re-initialized after that delay anyway.
					while (isInit && (t2 - t1) < 6000) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
						}
						t2 = System.currentTimeMillis();
					}

					try {
						mContext = context;
						mInitInfo = checkInitInfo(initInfo);
						init();
					} finally {
						isInitEventActivity = false;
						if (OTSEngineListener != null) {
							OTSLog.e("", "111---sdk init");
							OTSEngineListener.onInit(isInit);
						}
					}
				}
			};

			// never block the main thread
			if (Looper.myLooper() == Looper.getMainLooper()) {
				t.start();
			} else {
				// Off the main thread run() executes the body on the caller, so init has finished
				// and onInit has fired by the time this method returns.
				t.run();
			}

		}

	}

	/**
	 * The type of the first element picks the engine overload: CaseJsonBean objects, or Strings
	 * passed with an empty first argument. Lists of any other type, empty lists, or a call before
	 * init do nothing. Each call builds a new AutoEngineManager with language "zh".
	 */
	public static <T> void startTestEngine(ArrayList<T> objs, boolean isUploadReport) {
		if (isInit && null != objs && !objs.isEmpty()) {
			AutoEngineManager engineController = new AutoEngineManager(mContext);
			engineController.setAppID(appID);
			engineController.setLanguage("zh");
			engineController.setUploadReportAuto(isUploadReport);
			if (objs.get(0) instanceof CaseJsonBean) {
				ArrayList<CaseJsonBean> objs_casebean = (ArrayList<CaseJsonBean>) objs;
				engineController.startTestEngine(objs_casebean, false);
			} else if (objs.get(0) instanceof String) {
				ArrayList<String> objs_string = (ArrayList<String>) objs;
				engineController.startTestEngine("", objs_string, false);
			}
		}
	}

	/**
	 * Runs shutdown only when initialized and no close is in progress, using the same main-thread
	 * rule as init.
	 */
	public static void close() {
		if (isInit && isCloseEventActivity == false) {
			isCloseEventActivity = true;

			Thread t = new Thread() {
				public void run() {
					OTSEngine.closeBeforeKillProcess();
				}
			};

			if (Looper.myLooper() == Looper.getMainLooper()) {
				t.start();
			} else {
				t.run();
			}

		}
	}

	public static void closeBeforeKillProcess() {
		closeSDK();
	}

	/**
	 * The listener hears onCrash before shutdown begins.
	 */
	public static void closeWhenCrash() {
		if (OTSEngineListener != null) {
			OTSEngineListener.onCrash();
		}
		closeBeforeKillProcess();
	}

	public static void registerCTP(OTSRegister register, boolean isForceRegister, LicenseListener licenseListener) {
		registerCTP(register, isForceRegister, null, licenseListener);
	}

	/**
	 * A forced registration uses the overload without condition, so condition is ignored in that
	 * case. After the request is issued, the register's account fields are copied into the event
	 * logger's user info.
	 */
	public static void registerCTP(OTSRegister register, boolean isForceRegister, String condition,
			LicenseListener licenseListener) {

		if (isInit && null != sagaController) {
			if (isForceRegister) {
				sagaController.registerCTP(register, licenseListener);
			} else {
				sagaController.registerCTP(register, condition, licenseListener);
			}

			OTSUserInfo usrInfo = new OTSUserInfo();
			usrInfo.setAC_3RD_QQ(register.getAC_3RD_QQ());
			usrInfo.setAC_3RD_WEBO(register.getAC_3RD_WEBO());
			usrInfo.setAC_3RD_WECHAT(register.getAC_3RD_WECHAT());
			usrInfo.setAC_EMAIL(register.getAC_EMAIL());
			usrInfo.setAC_GUEST_COOKIE(register.getAC_GUEST_COOKIE());
			usrInfo.setAC_MIGU_ID(register.getAC_MIGU_ID());
			usrInfo.setCITY_CODE(register.getCity());
			usrInfo.setIMEI(register.getIMEI());
			usrInfo.setIMSI(register.getIMSI());
			usrInfo.setPHONE_NUMBER(register.getPhoneNum());
			usrInfo.setPROVINCE_CODE(register.getProvince());
			usrInfo.setROLE(register.getUserRole());
			EventloggerController.getInstance().updateUserInfo(usrInfo);
		}
	}

	/**
	 * Like the sync methods below, does nothing before init, so the listener is not called in that
	 * case.
	 */
	public static void queryLicenseGroup(LicenseListener listener) {
		if (isInit) {
			sagaController.queryLicenseGroup(listener);
		}
	}

	public static void doSyncCases(SynccasesListener synccasesListener) {
		if (isInit) {
			sagaController.syncCases(synccasesListener);
		}
	}

	public static void doSyncProjectDesc(String projectCode, SyncProjectDescListener syncProjectDescListener) {
		if (isInit) {
			sagaController.syncProjectDesc(projectCode, syncProjectDescListener);
		}
	}

	public static void doSyncPorjectAccess(String projectCode, String regionCode,
			SyncProjectAccessListener syncProjectAccessListener) {
		if (isInit) {
			sagaController.syncPorjectAccess(projectCode, regionCode, syncProjectAccessListener);
		}
	}

	public static void doSyncProjectCase(ProjectCaseRequestBean bean, SyncProjectCaseListener syncProjectCaseListener) {
		if (isInit) {
			sagaController.syncProjectCase(bean, syncProjectCaseListener);
		}
	}

	public static void doSyncProject(String prjCode, String regionCode,
			SyncProjectController.OnSyncProjectListener syncProjectListener) {
		if (isInit) {
			sagaController.syncProject(prjCode, regionCode, syncProjectListener);
		}
	}

	/**
	 * Not gated by isInit; it needs a prior init, because sagaController is created there.
	 */
	public static List<SyncProjectObject> parseProjectFolder(String projectPath) {
		return sagaController.parseProjectFolder(projectPath);
	}

	public static void updateSyncProjects(List<SyncProjectObject> prjObjs,
			SyncProjectController.OnSyncProjectListener listener) {
		sagaController.updateSyncProjects(prjObjs, listener);
	}

	/**
	 * The report names are wrapped in a list and uploaded from the temp directory; before init
	 * nothing happens and nothing is reported.
	 */
	public static void uploadReports(String projectCode, boolean isDelSrcReportFile, String... reportArray) {
		if (isInit) {
			List<String> reports = Arrays.asList(reportArray);
			UploadController.getInstance().uploadResultFile(appID, reports, OTSDirManager
					.getFullPath(OTSDirManager.OTS_TEMP_DIR), true, true, isDelSrcReportFile, projectCode);
		}
	}

	/**
	 * Unlike uploadReports, an uninitialized engine still answers the listener, with (false,
	 * null).
	 */
	public static void uploadReportsImmediately(String projectCode, ArrayList<String> fileFullpathList,
			boolean isDelSrcFile, UploadImmediateCallBack listener) {
		if (!isInit) {
			if (null != listener) {
				listener.onUploadCallback(false, null);
			}
		} else {
			UploadController.getInstance().uploadResultImmediately(appID, projectCode, fileFullpathList, isDelSrcFile,
					listener);
		}
	}

	public static void uploadReportsImmediately_planinfo(ArrayList<String> fileFullpathList, boolean isDelSrcFile,
			UploadImmediateCallBack listener) {
		if (!isInit) {
			if (null != listener) {
				listener.onUploadCallback(false, null);
			}
		} else {
			UploadController.getInstance().uploadResultImmediately_planinfo(appID, fileFullpathList, isDelSrcFile,
					listener);
		}
	}

	public static void startHeartbeat() {
		if (isInit) {
			sagaController.startHeartbeat();
		}
	}

	public static void stopHeartbeat() {
		if (isInit) {
			sagaController.stopHeartbeat();
		}
	}

	/**
	 * Reports false before init instead of asking the saga controller.
	 */
	public static boolean isHeartbeat() {
		return isInit ? sagaController.isHeartbeat() : false;
	}

	/**
	 * Also skipped while an init pass is running.
	 */
	public static void startEventLogger() {
		if (isInit && isInitEventActivity == false) {
			eventloggerController.startEventLogger();
		}
	}

	public static void addEventLogger(Map<String, String> map) {
		if (isInit) {
			eventloggerController.addEventLogger(map);
		}
	}

	/**
	 * Skipped while close is in progress.
	 */
	public static void stopEventLogger() {
		if (isInit && isCloseEventActivity == false) {
			eventloggerController.stopEventLogger();
		}
	}

	/**
	 * Each recognized key updates the in-memory third-party user info and is stored under its own
	 * preference key. Unknown keys are ignored, and a single commit after the loop writes all
	 * changes together. For example, {"Location_City": "X"} calls setCity("X") and stores "X"
	 * under "city_ots_sdk".
	 */
	public static void updateDeviceInfo(Map<String, String> map) {
		if (isInit && map != null && !map.isEmpty()) {

			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			SharedPreferences.Editor edit = DataCenter.getInstance().getConfigSharePreference().edit();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				if (entry.getKey().equals("Location_Addr")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setAddress(entry.getValue());
					edit.putString("address_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_Province")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(entry.getValue());
					edit.putString("province_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_City")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setCity(entry.getValue());
					edit.putString("city_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_District")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(entry.getValue());
					edit.putString("district_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Phone_Number")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(entry.getValue());
					edit.putString("phonenumber_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Description")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(entry.getValue());
					edit.putString("description_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_Manual")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setLocationManual(entry.getValue());
					edit.putString("location_manual_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("ISP_Manual")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setIspManual(entry.getValue());
					edit.putString("isp_manual_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("PhoneNumber_Broadband")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNumberBroadband(entry.getValue());
					edit.putString("phonenumber_broadband_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Region_Code")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setRegionCode(entry.getValue());
					edit.putString("REGION_CODE", entry.getValue());
				} else if(entry.getKey().equals("Test_Scene")){
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setTestScene(entry.getValue());
					edit.putString("test_scene_ots_sdk", entry.getValue());
				}

			}

			edit.commit();

		}
	}

	/**
	 * Maps a public key to the same preference key used by updateDeviceInfo and reads the stored
	 * value, not the in-memory one. For example, "Region_Code" reads "REGION_CODE". Before init,
	 * or if the read throws, the result is "".
	 */
	public static String getDeviceInfo(String key) {
		String key_sp = "";
		String s = "";
		if (!isInit) {
			return "";
		} else {
			if (key.equals("Location_Addr")) {
				key_sp = "address_ots_sdk";
			} else if (key.equals("Location_Province")) {
				key_sp = "province_ots_sdk";
			} else if (key.equals("Location_City")) {
				key_sp = "city_ots_sdk";
			} else if (key.equals("Location_District")) {
				key_sp = "district_ots_sdk";
			} else if (key.equals("Phone_Number")) {
				key_sp = "phonenumber_ots_sdk";
			} else if (key.equals("Description")) {
				key_sp = "description_ots_sdk";
			} else if (key.equals("Location_Manual")) {
				key_sp = "location_manual_ots_sdk";
			} else if (key.equals("ISP_Manual")) {
				key_sp = "isp_manual_ots_sdk";
			} else if (key.equals("PhoneNumber_Broadband")) {
				key_sp = "phonenumber_broadband_ots_sdk";
			} else if (key.equals("Region_Code")) {
				key_sp = "REGION_CODE";
			} else if(key.equals("Test_Scene")){
				key_sp = "test_scene_ots_sdk";
			}
			try {
				s = DataCenter.getInstance().getConfigSharePreference().getString(key_sp, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Not gated by isInit; both overloads delegate directly to DownloadTaskController.
	 */
	public static List<DownloadTaskObject> checkDownloadedTask() {
		return DownloadTaskController.checkDownloadedTask();
	}
	public static List<DownloadTaskObject> checkDownloadedTask(String folderPath) {
		return DownloadTaskController.checkDownloadedTask(folderPath);
	}

	/**
	 * Needs a prior init, because autoEngineController is created there.
	 */
	public static AutoEngineManager getAutoEngineManager() {
		return autoEngineController.getAutoEngineManager();
	}

	/**
	 * Folders are set up first so the log directory exists before the file logger is created. The
	 * saga controller saves register info before login, and the GlobalConfEngine flags are
	 * assigned before the auto engine controller is built. It returns true whenever it completes;
	 * the caller ignores the value.
	 */
	private static boolean init() {
		checkFolder();
		IOTSLoggerConf.DEBUG = OTSEngineConf.isDebug;
		if (fileLogger != null) {
			OTSLog.removeOTSLogger(fileLogger);
		}
		fileLogger = new OTSFileLogger(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR));
		OTSLog.addOTSLogger(fileLogger);
		// Crash handling is enabled before the controllers are created.
		CrashController.enable(mContext);
		initController = new InitController(mContext, mInitInfo);
		initController.copyTestData();
		initController.setIP();

		sagaController = new SagaController(mContext, mInitInfo);
		sagaController.saveRegisterInfo();

		eventloggerController = EventloggerController.getInstance().init(mContext, mInitInfo);

		GlobalConfEngine.isCapturePacketWhenTesting = false;
		GlobalConfEngine.isUseInnerCapacity = true;
		GlobalConfEngine.isDeleteSrcReportFile = OTSEngineConf.isDeleteSrcReportFile;
		GlobalConfEngine.isMonitorWhenTesting = OTSEngineConf.isMonitorDuringTest;
		GlobalConfEngine.isUploadAnyNetwork = OTSEngineConf.isUploadReportAnyNetwork;
		GlobalConfEngine.isUploadReportAuto = OTSEngineConf.isUploadReport;
		 GlobalConfEngine.isRecordIntoDB = OTSEngineConf.isRecordDB;
		autoEngineController = new AutoEngineController(mContext, mInitInfo.getAppID());
		sagaController.login();

		// The same probe check in closeSDK stops this monitor again.
		if (mInitInfo.getProbeID().equals("1048")) {
			autoEngineController.startSlientMonitor("zh", mInitInfo.getAppName());
		}
		
		if(OTSEngineConf.isWeakCoverTest){
			autoEngineController.startWeakCoverTest();
		}

		// Paths of built-in case archives in the built-in case directory; which ones run depends
		// on the probe branch below.
		String pingCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-04002.9003.zip";
		String tracerouteCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-04003.9003.zip";
		tracerouteCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-04004.9003.zip";
		String browseCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-02001.9003.zip";
		String applistCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-06001.9003.zip";
		ArrayList<String> caseList = new ArrayList<String>();
		// Reset on every init so probes that don't override it fall back to this default project
		// code.
		GlobalConfCommon.PRJ_CODE_DEFALUT = "999999";
		// built-in basic test cases and default project code depend on the probe
		if (mInitInfo.getProbeID().equals("1048")) {
			caseList.add(applistCase);
			GlobalConfCommon.PRJ_CODE_DEFALUT = "700010";
		} else if (mInitInfo.getProbeID().equals("1054")) {
			caseList.clear();
			GlobalConfCommon.PRJ_CODE_DEFALUT = "700021";
		} else if (mInitInfo.getProbeID().equals("1012")){
			caseList.clear();
		}else{
			caseList.add(pingCase);
			caseList.add(tracerouteCase);
		}
		// This one app ID gets the browse case whatever the probe branch chose.
		if (appID.equalsIgnoreCase("zz.dela.cmcc.traffic")) {
			caseList.add(browseCase);
		}
		// For the two probes whose branch clears the list, the basic test starts with an empty
		// case list.
		autoEngineController.startBasicTest("zh", caseList);

		UpdateDeviceController.updateDeviceInfo(mContext, null);

		// Set only after every controller exists, so gated methods never see a half-built engine.
		isInit = true;
		isInitEventActivity = false;

		return isInit;
	}

	/**
	 * Replaces a null init info with a new one and fills each empty field from the package name,
	 * manifest metadata or device. A non-numeric probe ID is decoded with OTSEngineConf.defaultIP.
	 * The resulting app and probe IDs are cached in static fields for checkFolder. The project
	 * code is always overwritten with "android", even if the caller set one.
	 */
	private static OTSEngineInitInfo checkInitInfo(OTSEngineInitInfo initInfo) {
		if (null == initInfo) {
			initInfo = new OTSEngineInitInfo();
		}

		String packName;
		if (null != mContext) {
			packName = mContext.getPackageName();
		} else {
			packName = "";
		}

		if (TextUtils.isEmpty(initInfo.getAppID())) {
			initInfo.setAppID(packName);
		}

		if (TextUtils.isEmpty(initInfo.getAppVersion())) {
			initInfo.setAppVersion(ComponentUtil.getAPPVersionName(mContext, packName));
		}

		String probeId = initInfo.getProbeID();
		if (TextUtils.isEmpty(probeId)) {
			try {
				PackageManager pm = mContext.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				// With no meta-data element in the manifest, metaData is null and this line throws
				// into the catch, which only logs; probeId then keeps its earlier value.
				probeId = ai.metaData.getString("PROBE_KEY");
			} catch (Exception e) {
				OTSLog.e("", "获取PROBE_KEY失败,找不到" + mContext.getPackageName() + ",或者没有metadata元素");
			}
		}
		// a non-numeric probe key is stored encoded
		if (!TextUtils.isNumeric(probeId)) {
			probeId = OTSCTPEncryptionUtil.decode(OTSEngineConf.defaultIP, probeId);
		}
		initInfo.setProbeID(probeId);

		if (TextUtils.isEmpty(initInfo.getIMEI())) {
			initInfo.setIMEI(DeviceInfoUtil.getIMEI(mContext));
		}

		if (TextUtils.isEmpty(initInfo.getIMSI())) {
			initInfo.setIMSI(SIMUtil.getIMSI(mContext));
		}

		if (TextUtils.isEmpty(initInfo.getChannelID())) {
			try {
				PackageManager pm = mContext.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				// A failure here is only logged, and the channel ID stays empty.
				initInfo.setChannelID(ai.metaData.getString("CHANNEL_ID"));
				OTSLog.e("","111----channelid-->"+ai.metaData.getString("CHANNEL_ID"));
			} catch (Exception e) {
				OTSLog.e("", "获取CHANNEL_ID失败," + (null == mContext ? "Context为空!" : "找不到" + mContext.getPackageName()
						+ ",或者没有metadata元素"));
			}
		}

		// Cached here because checkFolder builds its paths from these statics before the
		// controllers exist.
		appID = initInfo.getAppID();
		probeID = initInfo.getProbeID();
		initInfo.setProjectCode("android");

		return initInfo;
	}

	/**
	 * Stops the basic test, the silent monitor and the weak-cover test under the same conditions
	 * that started them, then the environment monitor and method tracing. It asks the engine to
	 * stop basic and service tests with a listener that only logs. The remaining release runs on a
	 * separate thread.
	 */
	private static void closeSDK() {
		if (isInit) {
			autoEngineController.stopBasicTest();
			if (mInitInfo.getProbeID().equals("1048")) {
				autoEngineController.stopSlientMonitor();
			}
			if(OTSEngineConf.isWeakCoverTest){
				autoEngineController.stopWeakCoverTest();
			}
			EnvironmentMonitorManager.getInstance().stop();
			if (OTSEngineConf.isTrace) {
				Debug.stopMethodTracing();
			}
			autoEngineController.stopBasicAndServiceTest(new AutoEngineController.BasicAndServiceTestStopListener() {

				@Override
				public void onStop() {
					OTSLog.e("", "111----BasicAndServiceTestStopListener onStop");
				}
			});
			new Thread() {
				public void run() {
					// wait up to 1 second before releasing the remaining components
					long t1 = System.currentTimeMillis();
					long t2 = System.currentTimeMillis();
					// isInit stays true until closeSDKFinally runs, so in practice this waits the
					// full 1000 ms.
					while (isInit && (t2 - t1) < 1000) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
						}
						t2 = System.currentTimeMillis();
					}
					closeSDKFinally();
				}
			}.start();
		}

	}

	/**
	 * Closes the auto engine and saga controllers, clears the temp folder and exits the init
	 * controller. It then drops the file logger and context, clears isInit and the close flag, and
	 * reports onClose(true).
	 */
	private static void closeSDKFinally() {
		if (isInit) {
			autoEngineController.close();
			sagaController.close();
			initController.clearTempFolder();
			initController.exit();

			// Log lines written after this point no longer reach the log file.
			OTSLog.removeOTSLogger(fileLogger);

			mContext = null;
			isInit = false;
			isCloseEventActivity = false;

			if (OTSEngineListener != null && !isInit) {
				OTSEngineListener.onClose(true);
			}
			OTSLog.e("", "111---sdk close");
		}
	}

	/**
	 * Pushes the root path, version and revision from OTSEngineConf into OTSDirManager before
	 * updateDir, so the derived paths use them. It creates a report folder for the app ID and a
	 * task folder for the probe ID, then empties the local case, plan and monitor execute folders.
	 */
	private static void checkFolder() {
		OTSDirManager.SD_PATH = OTSEngineConf.ROOT_PATH;
		OTSDirManager.OTS_VERSION_CODE = OTSEngineConf.VERSION_CODE;
		OTSDirManager.OTS_REVISION_CODE = OTSEngineConf.REVISION_CODE;
		OTSDirManager.updateDir();

		OTSDirManager.initOTSRootDir();
		String appIDPath = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appID;
		String taskPath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR) + File.separator + probeID;
		OTSDirManager.checkDir(appIDPath, taskPath);

		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL));
	}

	/**
	 * Replaces any listener set through setOTSEngineListener and blocks until init reports through
	 * onInit (or a close through onClose). Always returns true.
	 */
	public static boolean initial(Context ctx, OTSLibraryInitInfo initInfo) {
		OTSEngineInitInfo info = new OTSEngineInitInfo();
		info.setAppID(initInfo.getAppID());
		info.setAppName(initInfo.getAppName());
		info.setAppVersion(initInfo.getAppVersion());
		info.setChannelID(initInfo.getChannelID());
		info.setDescription(initInfo.getDescription());
		info.setCity(initInfo.getDistrict());
		info.setIMEI(initInfo.getIMEI());
		info.setIMSI(initInfo.getIMSI());
		info.setPhoneNum(initInfo.getPhoneNum());
		info.setProbeID(initInfo.getProbeID());
		info.setProjectCode(initInfo.getProjectCode());
		info.setProvince(initInfo.getProvince());
		info.setUserRole(initInfo.getUserRole());
		setOTSEngineListener(new OTSEngineListener() {

			@Override
			public void onInit(boolean isSuccess) {
				isWork = true;
			}

			@Override
			public void onCrash() {

			}

			@Override
			public void onClose(boolean isClose) {
				isWork = true;
			}
		});
		// Reset before init so a value left by an earlier call cannot end the wait early.
		isWork = false;
		init(ctx, info);

		// When called off the main thread, init runs synchronously and this loop exits at once. On
		// the main thread it polls every 20 ms until the worker thread reports.
		while (!isWork) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}

	/**
	 * onInit receives isInit after an init pass, onCrash comes from closeWhenCrash, and
	 * onClose(true) from closeSDKFinally.
	 */
	public interface OTSEngineListener {
		void onInit(boolean isSuccess);

		void onCrash();

		void onClose(boolean isSuccess);

	}

}
