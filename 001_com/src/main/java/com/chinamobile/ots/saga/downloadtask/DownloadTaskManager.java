/*
 * Downloads Saga task zip files on a background thread and checks each one by test-unzipping it.
 * downloadTask returns at once. DownloadTaskRunnable then calls downloadTaskFile for each request
 * and reports through the listener, and deleteRecursive removes the test extraction.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.saga.downloadtask.listener.IDownloadTaskListener;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;

import java.io.File;
import java.util.ArrayList;

/** 
 * Saga 测试文件下载任务管理类 
 * 
 */
public class DownloadTaskManager {

	public static void downloadTask(String uid,String probeID,String savePath,ArrayList requests, IDownloadTaskListener listener){
		new Thread(new DownloadTaskRunnable(requests, listener,uid,probeID,savePath)).start();
	}
	
	/**
	 * 下载任务文件并试解压校验，成功返回本地压缩文件路径，否则返回null
	 */
	static String downloadTaskFile(String serverUrl, String fileName, String dir) {
		String localPath = null;
		// A separator is added when missing, so "/sdcard/task" and "/sdcard/task/" both lead to
		// "/sdcard/task/" + fileName.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		// Only the status string "200" counts as downloaded. Any other result returns null and
		// leaves any file on disk untouched.
		if ("200".equals(OTSHttpClientManager.getSyncHttpClient().download(serverUrl, dir + fileName))) {
			// For example "plan.zip" unzips into dir + "plan". replace strips every ".zip" in the
			// name, not just the suffix.
			String unZipPath = dir + fileName.replace(".zip", "").trim();
			File unZipFile = new File(unZipPath);
			File zipFile = new File(dir + fileName);
			// Unzipping only proves the archive is readable. The extracted folder is deleted and
			// the zip kept, while a zip that fails to unzip is deleted and null returned.
			if (ZipUtil.unZip(new File(dir + fileName).getAbsolutePath(), unZipPath)) {
				deleteRecursive(unZipFile);// 删除解压文件夹
				localPath = dir + fileName;
			} else {
				zipFile.delete();// 删除压缩文件
			}
		}
		return localPath;
	}
	
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. The first
	 * failure stops the walk and returns false, and what was already removed stays removed.
	 */
	static boolean deleteRecursive(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	
}
