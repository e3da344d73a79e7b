package com.chinamobile.ots.saga.downloadtask.listener;

import java.util.Map;

/**
 * Download progress of a list of plans; called on the download thread.
 */
public interface IDownloadTaskListener {

	void onPreDownload(int taskCount);

	/**
	 * @param taskFilePath the local zip, null when the download or its test unzip failed
	 */
	void onDownloading(String planId, int taskCountIndex, String taskFilePath, boolean isDownloadSuccess);

	/**
	 * @param downloadTaskMap DownloadTaskRequest to local zip path, for the plans that succeeded
	 */
	void onDownloadFinish(Map downloadTaskMap);
}
