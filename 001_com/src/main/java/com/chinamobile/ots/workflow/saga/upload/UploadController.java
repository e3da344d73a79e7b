/*
 * Wraps the shared UploadManager in a lazily created singleton. init builds a full UploadConfig
 * from DataCenter, device info and OTSEngineConf flags and registers an UploadInitialization
 * listener. startUpload pushes the current uid and report URLs and starts the upload thread only
 * once; stopUpload and close shut things down. The upload methods pass paths, app IDs and project
 * codes on to UploadManager, adding DataCenter's region code. Call init before startUpload,
 * because in MOS SDK mode the WAV uploader uses the Context saved by init.
 */
package com.chinamobile.ots.workflow.saga.upload;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.UploadManager;
import com.chinamobile.ots.upload.wav.UploadWavManager;
import com.chinamobile.ots.workflow.saga.DataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：上传管理类，该方法能构自动更新配置信息
 */
public class UploadController {
	private Context mContext;

	/**
	 * close resets this to null, so the next getInstance makes a new controller that needs init
	 * again.
	 */
	private static UploadController instance;

	/**
	 * Lets repeated startUpload calls refresh the config without starting another upload thread;
	 * init and stopUpload clear it.
	 */
	private boolean isUploadStart = false;

	private UploadController() {
	}

	public static UploadController getInstance() {
		if (instance == null) {
			synchronized (UploadController.class) {
				if (instance == null) {
					instance = new UploadController();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call builds a new config and calls UploadManager.init again; it clears isUploadStart
	 * but does not stop threads that are already running.
	 */
	public UploadController init(final Context context) {
		mContext = context;
		isUploadStart = false;
		// 获取参数
		UploadConfig cfg = new UploadConfig(true);
		// CTP debug type is 5 under CTP 3.1 and 4 otherwise.
		if(OTSEngineConf.isCTP_3_1){
			cfg.setDebugCTPType(5);
		}else{
			cfg.setDebugCTPType(4);
		}
		// 定义发送时间
		cfg.setInterval(OTSEngineConf.uploadcsv_interval);
		cfg.setUploadCodeURL(DataCenter.getInstance().getReportupload());
		cfg.setUploadHBURL(DataCenter.getInstance().getHBReportupload());
		cfg.setAppUID(DataCenter.getInstance().getUid());
		cfg.setProbeID(DataCenter.getInstance().getProbeid());
		cfg.setDefaultAppid(DataCenter.getInstance().getAppid());
		// 获取参数
		cfg.setDevImei(EnvironmentInfo.getInstance().getDeviceInfo().getImei());
		cfg.setDevMAC(EnvironmentInfo.getInstance().getDeviceInfo().getMac());
		cfg.setDevModel(EnvironmentInfo.getInstance().getDeviceInfo().getModel());
		cfg.setDevType("Mobile");
		cfg.setUploadDir(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR));
		// Either flag turns off the XML wrapping of upload parameters; otherwise the config keeps
		// its default.
		if(OTSEngineConf.isMiGuSDK || OTSEngineConf.isCTP_3_1){
			cfg.setUploadParamIsXML(false);// 不需要xml包装
		}
		
		cfg.setMosSDK(OTSEngineConf.isMosSDK);
		
		UploadManager.getInstance().init(cfg, new UploadInitialization(context));
		return instance;
	}

	public void startUpload() {
		// The no-argument config carries only uid and the two report URLs, so values changed in
		// DataCenter since init are pushed on every call, even while the thread is running.
		UploadConfig config = new UploadConfig();
		config.setAppUID(DataCenter.getInstance().getUid());
		config.setUploadCodeURL(DataCenter.getInstance().getReportupload());
		config.setUploadHBURL(DataCenter.getInstance().getHBReportupload());
		UploadManager.getInstance().updateUploadConfig(config, false);
		if (!isUploadStart) {
			UploadManager.getInstance().startUploadThread();
			isUploadStart = true;
			
			if(OTSEngineConf.isMosSDK){
				// In MOS SDK mode only, WAV report upload starts with the Context saved by init.
				UploadWavManager.getInstance().init(mContext).startTestReportUploadWavThread();
			}
		}
	}

	public void stopUpload() {
		UploadManager.getInstance().stopUploadThreads();
		// Cleared so a later startUpload starts the threads again.
		isUploadStart = false;
		
		if(OTSEngineConf.isMosSDK){
			UploadWavManager.getInstance().stopTestReportUploadThread();
		}
	}

	/**
	 * Threads stop before UploadManager is released, and the singleton is cleared last.
	 */
	public void close() {
		stopUpload();
		UploadManager.getInstance().release();
		mContext = null;
		instance = null;
	}
	
	/**
	 * 符合系统结果路径格式的文件上传方法
	 * @param appid 测试工程APPID
	 * @param caseReportOutputPath 结果文件输出目录
	 * @param caseReportZipPath 结果文件压缩文件输出目录
	 * @param isUploadInNewThread 是否在新的线程中上传
	 * @param isDeleteSrcFile 是否删除源文件
	 * @param projectCode 
	 */
	public void uploadResultFolder(
			String appid,
			String caseReportOutputPath,
			String caseReportZipPath,
			boolean isUploadInNewThread,
			boolean isDeleteSrcFile,
			String projectCode){
		// The region code is read from DataCenter on each call, not stored at init.
		UploadManager.getInstance().putDirFiles2UploadDir(
				caseReportOutputPath,
				caseReportZipPath,
				isUploadInNewThread,
				isDeleteSrcFile,
				null,
				appid, 
				projectCode, DataCenter.getInstance().getRegionCode()); // 将文件放入列队进行上传
	}
	
	/**
	 * 普通文件上传方法
	 * @param appid 测试工程APPID
	 * @param caseReportOutputPath 源文件输出目录
	 * @param caseReportZipPath zip文件输出目录
	 * @param isUploadInNewThread
	 * @param isUploadAnyNW
	 * @param isDeleteScrFile
	 */
	public void uploadResultFile(
			String appid,
			String caseReportOutputPath,
			String caseReportZipPath,
			boolean isUploadInNewThread,
			boolean isUploadAnyNW,
			boolean isDeleteScrFile,
			String projectCode) {
		// The single path goes into a one-element list so that both overloads use
		// putFile2UploadDir.
		ArrayList<String> lists = new ArrayList<String>();
		lists.add(caseReportOutputPath);
		UploadManager.getInstance().putFile2UploadDir(
				lists,
				caseReportZipPath,
				isUploadInNewThread,
				isDeleteScrFile,
				null,
				appid,
				projectCode, DataCenter.getInstance().getRegionCode(), false);
	}
	
	/**
	 * 普通文件上传方法
	 * @param appid 测试工程APPID
	 * @param caseReportOutputPath 源文件输出目录
	 * @param caseReportZipPath zip文件输出目录
	 * @param isUploadInNewThread
	 * @param isUploadAnyNW
	 * @param isDeleteScrFile
	 */
	public void uploadResultFile(
			String appid,
			List<String> caseReportOutputPath,
			String caseReportZipPath,
			boolean isUploadInNewThread,
			boolean isUploadAnyNW,
			boolean isDeleteScrFile,
			String projectCode) {
		UploadManager.getInstance().putFile2UploadDir(
				caseReportOutputPath,
				caseReportZipPath,
				isUploadInNewThread,
				isDeleteScrFile,
				null,
				appid,
				projectCode, DataCenter.getInstance().getRegionCode(), false);
	}

	/**
	 * Uploads the listed files at once instead of queuing them, reports through the given
	 * callback, and sends the fixed true flag and OTS_VERSION_CODE with every request.
	 */
	public void uploadResultImmediately(
			String appid, 
			String projectCode,
			ArrayList<String> fileFullpathList, 
			boolean isDeleteAfterSucc,
			UploadImmediateCallBack listener) {
		UploadManager.getInstance().uploadFileImmediate(
				fileFullpathList, 
				appid,
				listener, 
				isDeleteAfterSucc, 
				true, 
				OTSDirManager.OTS_VERSION_CODE,
				projectCode,
				DataCenter.getInstance().getRegionCode());
	}
	/**
	 * The same immediate upload for plan info, but without the project code or region code.
	 */
	public void uploadResultImmediately_planinfo(
			String appid, 
			ArrayList<String> fileFullpathList, 
			boolean isDeleteAfterSucc,
			UploadImmediateCallBack listener) {
		UploadManager.getInstance().uploadFileImmediate_planinfo(
				fileFullpathList, 
				appid,
				listener, 
				isDeleteAfterSucc, 
				true, 
				OTSDirManager.OTS_VERSION_CODE
				);
	}
}
