/*
 * Gives UploadManager the current network type, looked up with the stored Context, and logs each
 * single-file and group upload result without acting on it.
 */
package com.chinamobile.ots.workflow.saga.upload;

import android.content.Context;

import com.chinamobile.ots.saga.upload.UploadListener;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

/**
 * 描述：上传管理初始化
 */
public class UploadInitialization implements UploadListener {
	private Context mContext;

	/**
	 * Leaves mContext null, so the network-type lookup receives a null Context.
	 */
	public UploadInitialization(){};
	
	public UploadInitialization(Context context) {
		mContext = context;
	}

	@Override
	public String getCurrentConnectedNetworkType() {
		return NetworkUtil.getCurrentInUseNetworkType(mContext);
	}

	@Override
	public void onSingleFileUpload(boolean status, String remoteIPandPort) {
    	OTSLog.e("","onSingleFileUpload-->"+ status+"--"+remoteIPandPort);
	}

	@Override
	public void onGroupFileUpload(boolean status, String zipFileName) {
    	OTSLog.e("","onGroupFileUpload-->"+ status+"--"+zipFileName);
	}


}
