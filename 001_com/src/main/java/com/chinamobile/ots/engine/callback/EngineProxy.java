/*
 * Keeps one process-wide instance that passes report uploads, event-logger path changes and
 * identity lookups on to the single IEngineCallback supplied by the host app. Every forwarding
 * method checks the callback for null first, so calls made before setCallback do nothing and the
 * identity getters return an empty string. setCallback ignores null, so a registered callback can
 * be replaced but never cleared.
 */
package com.chinamobile.ots.engine.callback;

import android.os.Handler;

/**
 * 
 * @classPath com.chinamobile.ots.engine.callback.EngineProxy
 * @className EngineProxy
 * @description The caller must implement the task result callback interface
 *              externally, otherwise the report data will be lost
 */
public class EngineProxy {
	private EngineProxy() {

	}

	private static EngineProxy instance;

	/**
	 * Creates the instance lazily; the second null check inside the class lock stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static EngineProxy getInstance() {
		if (instance == null) {
			synchronized (EngineProxy.class) {
				if (instance == null) {
					instance = new EngineProxy();
				}
			}
		}
		return instance;
	}

	public IEngineCallback callback;

	public void setCallback(IEngineCallback callback) {
		if (callback != null) {
			this.callback = callback;
		}
	}
	
	public void addEventloggerPath(String eventloggerPath){
		if (callback != null) {
			callback.addEventloggerPath(eventloggerPath);
		}
	}
	
	public void removeEventloggerPath(String eventloggerPath){
		if (callback != null) {
			callback.removeEventloggerPath(eventloggerPath);
		}
	}

	/**
	 * The callback takes projectCode as its second argument, not its last, so the arguments are
	 * reordered here rather than passed straight through.
	 */
	public void uploadResultFolder(String appid, String taskItemName, String caseReportOutputPath,
			String caseReportZipPath, boolean isUploadInNewThread, Handler receiveHandler, boolean isDeleteSrcFile,
			String projectCode) {
		if (callback != null) {
			callback.uploadResultFolder(appid, projectCode, taskItemName, caseReportOutputPath, caseReportZipPath,
					isUploadInNewThread, receiveHandler, isDeleteSrcFile);
		}
	}

	/**
	 * As in uploadResultFolder, projectCode moves from the last position to the second in the
	 * forwarded call.
	 */
	public void uploadResult(String appid, String testType, String caseReportOutputPath, String caseReportZipPath,
			boolean isUploadInNewThread, boolean isUploadAnyNW, boolean isDeleteScrFile, String projectCode) {
		if (callback != null) {
			callback.uploadResult(appid, projectCode, testType, caseReportOutputPath, caseReportZipPath,
					isUploadInNewThread, isUploadAnyNW, isDeleteScrFile);
		}
	}

	/**
	 * Yields "" instead of null when no callback is registered, so callers can concatenate the
	 * result without checking.
	 */
	public String getUid() {
		return callback == null ? "" : callback.getUid();
	}

	public String getProbeid() {
		return callback == null ? "" : callback.getProbeid();
	}

	public String getAuthcookie() {
		return callback == null ? "" : callback.getAuthcookie();
	}

}
