/*
 * Starts the OTS engine for MOS voice tests, then waits for the scores of uploaded recordings and
 * passes them to the caller's listeners. initMosData must run first, because it keeps the Context
 * that later calls use; initOTSdata then sets the engine flags, starts the engine, copies the case
 * zip and phone-type file out of the assets and reads the IMEI. The caller registers a
 * mosSourceListener through startCheck, sets the start time and the list of report times, and sets
 * both public flags. getSourceId then reports the IMEI and start time and starts polling. Polling
 * runs a MosCheckManager thread, whose results go to updateScore, and a one-second Timer that
 * reports progress and stops after 120 ticks. All state is static and shared, and the methods that
 * change the flags and lists lock on the class.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.upload.wav.IMosCheckLoopListener;
import com.chinamobile.ots.upload.wav.MosCheckManager;
import com.chinamobile.ots.upload.wav.db.Mos_Database;
import com.chinamobile.ots.util.common.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MosHelper {
	 
	  public static  boolean STOPFLAG = false;
private static String reportDir = OTSDirManager.SD_PATH + OTSDirManager.OTS_REPORT_MANUAL+"/answer";
 
	private static SharedPreferences LOG_SP;

	private static Context mContext;
	 public static String APPID="com.evrerel.MosSDK";
	 public static  boolean splitCsv_tag=false;
	 public static  boolean remoteFinish_tag=false;
	
	 public static int callTime = 62000;//默认呼叫间隔时间为62s
	 private static Timer timer;
	 public static boolean remoteStop_tag = false;
	 private static ArrayList<String> looplist;//轮询的信息
	 private static ArrayList<String> sourceList;
	 private static String imei;
	 private static com.evrerel.mossdk.mostest.MosHelper.mosSdkStateListener stateListener;
	 private static String startTime;//轮询开始时间

	 // 加载原生库
	 static {
		 // The two native libraries load when the class is first initialized; if either is
		 // missing, that first use throws UnsatisfiedLinkError.
		 System.loadLibrary("LibcurlTest");
		 System.loadLibrary("OTSCapacitySDK");
	 }

	public interface mosSdkStateListener{
		void updatePro(int pro);//下载更新包进度
		void startTimeLoop();
		void OnMosSdkStop(boolean state);
	}
	public interface mosSourceListener{
		
		void getMosSource(String sourceId, ArrayList<String> states);//更新轮询进度的listener
		
		void getMosIMEIAndId(String imei, String time);//得到当前时间和IMEI和 sourceid的listener
	}
	private static mosSourceListener listener;
	
	/**
	 * Must come before any other call here: it stores the Context that startTimeLoop,
	 * stopTimeLoop, initOTSdata and checkPhoneTypeFile read.
	 */
	public static void initMosData(Context context,boolean isDebug,mosSdkStateListener le) {
		mContext=context;
		CrashReport.initCrashReport(mContext.getApplicationContext(),"YOUR_BUGLY_APP_ID",false);
		stateListener = le;
		initOTSdata(isDebug);
		
    }
		
	
	public static void setStartTime(String time) {
			startTime = time;
		}
	/**
	 * The list holds the report times whose scores are awaited; updateScore keeps only results
	 * whose mosTime equals one of these strings.
	 */
	public static void setLoopList(ArrayList<String> list) {
		
			looplist = list;
			getSourceId();
		
	}

	// 轮询分数：MosCheckManager 取回已上传录音的分数，每秒更新进度，最多120秒
	private static void startTimeLoop() {
		// 上一次的轮询若还在运行，先结束，免得它到时结束本次的轮询
		stopTimeLoop();
		// A fresh list for each polling run, so scores from an earlier run are not reported again.
		sourceList = new ArrayList<String>();
		if (stateListener != null) {
			stateListener.startTimeLoop();
		}
		// Each result list the check thread hands to onCheckFinish goes through updateScore, which
		// runs on that thread.
		MosCheckManager.getInstance(mContext.getApplicationContext()).startMosCheckThread(APPID, new IMosCheckLoopListener() {
			@Override
			public void onCheckFinish(List<com.chinamobile.ots.upload.wav.MosBean> mosList) {
				updateScore(mosList);
			}
		});
		timer = new Timer();
		// First tick after 1000 ms, then one every 1000 ms; pro counts ticks, so tick 120 (about
		// two minutes) ends polling even if no score has matched.
		timer.schedule(new TimerTask() {
			private int pro = 0;

			@Override
			public void run() {
				pro++;
				if (stateListener != null) {
					stateListener.updatePro(pro);
				}
				if (pro >= 120) {
					stopTimeLoop();
				}
			}
		}, 1000, 1000);
	}

	// 本次报告的分数写入数据库，并通知测试时间和各份报告的分数
	private static synchronized void updateScore(List<com.chinamobile.ots.upload.wav.MosBean> mosList) {
		// cleanList sets these to null, so any result that arrives after it is dropped here.
		if (looplist == null || sourceList == null) {
			return;
		}
		for (com.chinamobile.ots.upload.wav.MosBean bean : mosList) {
			// Example: with looplist ["t1"] and a bean with mosTime "t1" and score "3.5", the
			// database row for "t1" gets "3.5" and sourceList gets "t1：3.5", with a full-width
			// colon.
			if (looplist.contains(bean.getMosTime())) {
				Mossdk_Database.getInstance(mContext).updateReportdetail(bean.getMosTime(), bean.getMosScore());
				sourceList.add(bean.getMosTime() + "：" + bean.getMosScore());
			}
		}
		// Polling stops only after at least one match; a callback that matches nothing leaves the
		// timer and check thread running.
		if (sourceList.size() > 0) {
			// startTime is passed as the sourceId argument, and listener must already be set
			// through startCheck.
			listener.getMosSource(startTime, sourceList);
			stopTimeLoop();
		}
	}

	/**
	 * Clearing timer lets a later call skip the cancel. The check thread is stopped on every call,
	 * from the timer at tick 120, from updateScore and at the start of each new run.
	 */
	private static void stopTimeLoop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		MosCheckManager.getInstance(mContext.getApplicationContext()).stopMosCheckThread();
	}
		
		
	//两个标志都为true时，通知IMEI和开始时间，并重置标志
	public static synchronized void getSourceId(){  
	
		MyLog.log("remoteFinish_tag:"+remoteFinish_tag);
		MyLog.log("splitCsv_tag:"+splitCsv_tag);
		// Both flags are public and set from outside; the call made after the second one is set
		// starts the run. Resetting them first means a repeated call does nothing until both are
		// set again.
		if(remoteFinish_tag&&splitCsv_tag){
					listener.getMosIMEIAndId(imei,startTime);
					splitCsv_tag=false;
					remoteFinish_tag=false;
					startTimeLoop();
			}
				
		}

	public static synchronized void cleanList() {
			looplist=null;
			sourceList = null;

			splitCsv_tag = false;
			remoteFinish_tag = false;
		}
		
		//初始化sdk信息
		public static void initOTSdata(boolean isDebug){
			OTSEngineConf.uploadcsv_interval=5000;
			
			OTSEngineConf.isDebug=isDebug;
			OTSEngineConf.isDeleteSrcReportFile=false;
			OTSEngineConf.isCTP_3_1 = false;
			OTSEngineConf.isMosSDK=true;
			OTSEngineConf.isMonitorDuringTest=true;
			OTSEngineInitInfo initInfo =new OTSEngineInitInfo();
			initInfo.setAppID(APPID);
			initInfo.setAppName("MosSDK");
			initInfo.setAppVersion("2.2.0");
			initInfo.setDescription("MOS语音质量测试");
			initInfo.setProjectCode("38170");
			initInfo.setProbeID("1059");
			initInfo.setCity("");
			initInfo.setProvince("");
			initInfo.setPhoneNum("");
			initInfo.setUserRole("");
			OTSEngine.init(mContext.getApplicationContext(), initInfo);
			OTSEngine.setOTSEngineListener(new OTSEngine.OTSEngineListener() {

				@Override
				public void onInit(boolean isSuccess) {
						MyLog.log("onInit::" + isSuccess);
				}

				@Override
				public void onClose(boolean isSuccess) {
					MyLog.log("onClose::" + isSuccess);
					if(stateListener!=null){
						stateListener.OnMosSdkStop(isSuccess);
						stateListener = null;
					}
					
				}

				@Override
				public void onCrash() {
					MyLog.log("onCrash::");
				}
			});
			
			OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_DIAL_MOS);
			String fileName_upload = "OSQ.V1.0-05006.5000.zip";
			// The asset is copied only when no file of that name exists yet, so a file already on
			// disk is kept even if the bundled asset changes.
			getZipFile(mContext, DIAL_MOS, fileName_upload);
			
			MyLog.log("initOTSdata");
			
			
			checkPhoneTypeFile();
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission; without it the platform throws
			// SecurityException and the rest of initialization is skipped.
			imei=tm.getDeviceId();	//获取手机IMEI号
			
			
		}
		/**
		 * Only the address comes from the caller; province, city and description are always the
		 * fixed strings below.
		 */
		public static void updateInfoToSDK(String mess){
			HashMap<String, String> deviceMap = new HashMap<String, String>();
			deviceMap.put("Location_Addr",mess);
			deviceMap.put("Location_Province","省信息");
			deviceMap.put("Location_City","市信息");
			deviceMap.put("Description","描述信息");
			OTSEngine.updateDeviceInfo(deviceMap);
			MyLog.log("更新SDK地址："+mess);
		}
	 
		

		// 拨测MOS用例文件目录
				private static final String DIAL_MOS = OTSDirManager.SD_PATH + "/cmri.ots/"
						+ OTSEngineConf.VERSION_CODE + "/plan/casefile/dialmos/";
			 
				//拷贝assert中的文件
				public static void getZipFile(Context context, String desPath,
						String filename) {
					File zipFile = new File(desPath + "/" + filename);
					if (!zipFile.exists()) {
						InputStream is_cfg = null;
						try {
							is_cfg = context.getAssets()
									.open(filename);
						} catch (IOException e) {
							e.printStackTrace();
						}
						FileUtils.copyFile(is_cfg, zipFile);
					}

				}

			private static String LOCAL_JESON_FILE = OTSDirManager.SD_PATH + "/cmri.ots/"
									+ OTSEngineConf.VERSION_CODE + "/log/phonetype/phonetype.json";
				
			public static void checkPhoneTypeFile() {
				File jsFile = new File(OTSDirManager.SD_PATH + "/cmri.ots/"
						+ OTSEngineConf.VERSION_CODE + "/log/phonetype/");
				// The directory is created first so the copy below has a parent folder to write
				// phonetype.json into.
				if (!jsFile.exists()) {
					jsFile.mkdirs();
					MyLog.log("创建phonetype");
				}
				File localJsFile = new File(LOCAL_JESON_FILE);
				if (!localJsFile.exists()) {
					MyLog.log("没有找到配置文件");
					try {
						InputStream tempInputStream = mContext.getAssets()
								.open("phonetype.json");
						FileUtils.copyFile(tempInputStream, new File(
								LOCAL_JESON_FILE));
						tempInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs whether or not the copy worked, because any copy error is caught and only
				// printed.
				MosSdkUpdata.checkLocalJson(mContext);
			}
			
			/**
			 * Reads 1024-byte chunks until read returns -1, closes both streams and decodes the
			 * bytes with the platform default charset. It returns null if a read or close throws
			 * IOException.
			 */
			public static String GetStream2String(InputStream is) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int len;
				try {
					while ((len = is.read(b)) != -1) {
						baos.write(b, 0, len);
					}
					is.close();
					baos.close();
					return new String(baos.toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}
				
			/**
			 * Inserts a status row for the given time with the case file name "05006", the status
			 * "等待打分" (waiting for a score), APPID and two empty values. Of the parameters, only
			 * time is written.
			 */
			public static void startLog(String time, String caseId, String audioId, String testMode, String appid) {
				String caseFileName = "05006";
				String[] caseItemIds =new String[] {time, caseId, audioId, testMode, appid};
				Mos_Database.getInstance(mContext).insertmosstatus(time, caseFileName, "等待打分", APPID, "", "");
				
			}
			public static void stopLog(String caseName,String requestType,int what) {
				
			}
			
			public static void startCheck(mosSourceListener mosSourceListener) {
				MosHelper.listener = mosSourceListener;
			}
			
			/**
			 * Turns the two engine flags off, stops the event logger and closes the engine; the
			 * close result comes back through onClose above.
			 */
			public static void stopSdk(){
				MyLog.log("stopSdk");
				
				OTSEngineConf.isMosSDK=false;
				OTSEngineConf.isMonitorDuringTest=false;
				OTSEngine.stopEventLogger();
				OTSEngine.close();
			}
}
