/*
 * Defines what the host app must implement and register through EngineProxy: two report-upload
 * operations, adding and removing event-logger paths, and three identity string getters that
 * EngineProxy calls only once a callback is set.
 */
package com.chinamobile.ots.engine.callback;

import android.os.Handler;

/**
 * 
 * @classPath com.chinamobile.ots.engine.callback.IEngineCallback
 * @className IEngineCallback
 */
public interface IEngineCallback {
	void uploadResultFolder(String appid, String projectCode, String taskItemName, String caseReportOutputPath,
			String caseReportZipPath, boolean isUploadInNewThread, Handler receiveHandler, boolean isDeleteFile);

	void uploadResult(String appid, String projectCode, String testType, String caseReportOutputPath,
			String caseReportZipPath, boolean isUploadInNewThread, boolean isUploadAnyNW, boolean isDeleteFile);

	void addEventloggerPath(String eventloggerPath);
	
	void removeEventloggerPath(String eventloggerPath);
	
	String getUid();

	String getProbeid();

	String getAuthcookie();
}
