/*
 * Starts downloads of scheduled task files and turns the results into DownloadTaskObject lists,
 * either from a finished download batch or by rescanning a task folder on disk. downloadTask hands
 * the requests to DownloadTaskManager with a private listener, and that listener parses the
 * finished batch and passes the objects to the one static DownloadTaskListener. Set that listener
 * before downloadTask, or the start and end events are only logged.
 */
package com.chinamobile.ots.workflow.saga.synctask;

import com.chinamobile.ots.saga.downloadtask.DownloadTaskManager;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskRequest;
import com.chinamobile.ots.saga.downloadtask.listener.IDownloadTaskListener;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：下载统一调度任务文件，并对任务文件进行解析
 */
public class DownloadTaskController {
	
	/**
	 * Shared by every download; a later setter call replaces it, and null turns the callbacks off.
	 */
	private static DownloadTaskListener downloadTaskListener;

	public static void setDownloadTaskListener(DownloadTaskListener downloadTaskListener) {
		DownloadTaskController.downloadTaskListener = downloadTaskListener;
	}

	/**
	 * 同步任务文件到本地
	 * @param uid APP标识
	 * @param probeid 加密狗ID
	 * @param tasklist 所要同步的任务列表
	 */
	public static void downloadTask(String uid, String probeid, ArrayList<DownloadTaskRequest> tasklist) {
		// 任务下载到第三方任务下载目录，下载完成后由解析器解压zip文件并删除zip文件本身
		String downloadPath = DataCenter.getInstance().getThirdPartyTaskDownloadPath();
		// Parsed results are not returned here; they reach the static listener through
		// DownloadListener.onDownloadFinish.
		DownloadTaskManager.downloadTask(uid, probeid,
				downloadPath, tasklist, new DownloadListener());
	}
	/**
	 * 默认方式，解析本地的统一接口文件
	 * @return 所有工作计划对象
	 */
	public static List<DownloadTaskObject> checkDownloadedTask() {
		// Each call builds a new parser, which scans the third-party task download path from
		// DataCenter.
		DownloadTaskParser parser = new DownloadTaskParser();
		List<DownloadTaskObject> taskObjects = parser.parseTaskFolder();
		return taskObjects;
	}
	/**
	 * 根据目录地址解析其中的工作计划
	 * @return 所有工作计划对象
	 */
	public static List<DownloadTaskObject> checkDownloadedTask(String folderPath) {
		DownloadTaskParser parser = new DownloadTaskParser();
		List<DownloadTaskObject> taskObjects = parser.parseTaskFolder(folderPath);
		return taskObjects;
	}

	private static class DownloadListener implements IDownloadTaskListener{

		/**
		 * @param taskCount:需要下载的任务数量
		 */
		@Override
		public void onPreDownload(int taskCount) {
			OTSLog.e("", "111---DownloadTaskListener--onPreDownload-->"+taskCount);
			if(downloadTaskListener != null){
				downloadTaskListener.onTaskDownloadStart(taskCount);
			}
		}

		@Override
		public void onDownloading(String taskID, int taskCountIndex, String taskFilePaths, boolean isDownloadSuccess) {
			OTSLog.e("", "111---DownloadTaskListener--onDownloading-->"+taskID);
		}

		/**
		 * @param downloadTaskMap:本次任务下载任务详情<任务请求内容，任务文件保存路径>
		 */
		@Override
		public void onDownloadFinish(Map downloadTaskMap) {
			// The map is read as request to saved zip path; the parser unzips each file, deletes
			// the zip on success and builds one object per entry before the listener is told.
			DownloadTaskParser parser = new DownloadTaskParser();
			List<DownloadTaskObject> taskObjects = parser.parseFileToTaskObject(downloadTaskMap);
			if(downloadTaskListener != null){
				downloadTaskListener.onTaskDownloadEnd(taskObjects);
			}
			OTSLog.e("", "111---DownloadTaskListener--onDownloadFinish-->"+downloadTaskMap.size());
		}

	}

}
