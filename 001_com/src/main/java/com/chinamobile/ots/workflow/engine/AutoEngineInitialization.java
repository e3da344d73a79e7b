/*
 * Serves as the engine callback by forwarding work to other singletons: result file and folder
 * uploads go to UploadController, event log paths to EventlogReportManager, and uid, probe id and
 * auth cookie come from DataCenter. No values are kept here, so each call reads the current state
 * of those singletons.
 */
package com.chinamobile.ots.workflow.engine;

import android.os.Handler;

import com.chinamobile.ots.engine.callback.IEngineCallback;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

public class AutoEngineInitialization implements IEngineCallback {

	@Override
	public void uploadResult(String appid, String projectCode, String testType, String caseReportOutputPath, String caseReportZipPath,
			boolean isUploadInNewThread, boolean isUploadAnyNW, boolean isDeleteScrFile) {
		// The project code moves from the second argument to the last, and the test type is not
		// passed on.
		UploadController.getInstance().uploadResultFile(appid,caseReportOutputPath,caseReportZipPath,isUploadInNewThread,isUploadAnyNW,isDeleteScrFile,projectCode);
	}
	
	@Override
	public void uploadResultFolder(String appid, String projectCode, String taskItemName, String caseReportOutputPath,
			String caseReportZipPath, boolean isUploadInNewThread, Handler receiveHandler, boolean isDeleteSrcFile) {
		// Unlike the file upload, no any-network flag is passed on.
		UploadController.getInstance().uploadResultFolder(appid,caseReportOutputPath,caseReportZipPath,isUploadInNewThread,isDeleteSrcFile,projectCode);
	}

	@Override
	public void addEventloggerPath(String eventloggerPath){
		// Adding and removing are keyed by the same path, so a listener set here is dropped by
		// removeEventloggerPath with that path.
		EventlogReportManager.getInstance().setSubLogListener(eventloggerPath);
	}

	@Override
	public void removeEventloggerPath(String eventloggerPath) {
		EventlogReportManager.getInstance().removeSubLogListener(eventloggerPath);
	}

	@Override
	public String getUid() {
		return DataCenter.getInstance().getUid();
	}

	@Override
	public String getProbeid() {
		return DataCenter.getInstance().getProbeid();
	}

	@Override
	public String getAuthcookie() {
		return DataCenter.getInstance().getAuthcookie();
	}
}
