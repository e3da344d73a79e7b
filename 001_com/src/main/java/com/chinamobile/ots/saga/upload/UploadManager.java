/*
 * Fronts the upload service for callers. init stores the config, sets up traffic counting and
 * creates the service, and the other methods delegate to that service. Queued uploads turn files
 * into an archive that the background thread sends later; immediate uploads go out at once with
 * their own callback. init must run before any method that uses the config or the service, or that
 * method throws NullPointerException; only stopUploadThreads checks for null.
 */
package com.chinamobile.ots.saga.upload;

import com.chinamobile.ots.saga.upload.business.UploadService;
import com.chinamobile.ots.saga.upload.record.TrafficRecord;
import com.chinamobile.ots.saga.upload.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传管理类(对外接口): queued uploads of report archives, and immediate uploads.
 */
public class UploadManager {

	private static UploadManager instance;

	private UploadConfig uploadConfig;
	private UploadService uploadService;

	private UploadManager() {
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			synchronized (UploadManager.class) {
				if (instance == null) {
					instance = new UploadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * @param listener may be null; then traffic is not counted
	 */
	public UploadManager init(UploadConfig config, UploadListener listener) {
		uploadConfig = config;
		// An invalid config is only logged; init still builds the service with it.
		if (!uploadConfig.isConfigValid()) {
			LogUtil.log("UploadManager-->error-->upload config is invalid: " + uploadConfig);
		}
		TrafficRecord.getInstance().init(listener);
		uploadService = new UploadService(uploadConfig, listener);
		// Returns the shared instance, so a call can be chained after getInstance().init(...).
		return instance;
	}

	/**
	 * Takes the values set on config into the current configuration.
	 *
	 * @param isRestart restart the upload thread with them
	 */
	public void updateUploadConfig(UploadConfig config, boolean isRestart) {
		// The values go into the same config object the service holds, so later queue passes read
		// them even without a restart.
		uploadConfig.upadteConfig(config);
		if (isRestart) {
			// Stopping comes first because startUploadThread starts a thread only when none is
			// recorded; stopping clears the record, so a new thread is created.
			stopUploadThreads();
			startUploadThread();
		}
	}

	public void startUploadThread() {
		uploadService.startUploadThread();
	}

	public void stopUploadThreads() {
		if (uploadService != null) {
			uploadService.stopUploadThread();
		}
	}

	public void release() {
		stopUploadThreads();
		TrafficRecord.getInstance().release();
	}

	/**
	 * Queues the files of srcDir as one archive.
	 */
	public void putDirFiles2UploadDir(String srcDir, String zipDir, boolean inNewThread, boolean deleteSrc,
			String zipName, String appid, String prjCode, String regionCode) {
		List<String> files = new ArrayList<String>();
		// listFiles gives null when srcDir is missing or not a folder; then an empty list is
		// passed on. Subfolders are added whole.
		File[] children = new File(srcDir).listFiles();
		if (children != null) {
			for (File child : children) {
				files.add(child.getAbsolutePath());
			}
		}
		// Directory uploads never force an immediate pass; they wait for the next interval unless
		// the config has none.
		putFile2UploadDir(files, zipDir, inNewThread, deleteSrc, zipName, appid, prjCode, regionCode, false);
	}

	/**
	 * Queues the files as one archive.
	 *
	 * @param isUploadNow upload the queue at once instead of at the next interval
	 */
	public void putFile2UploadDir(final List<String> files, final String zipDir, boolean inNewThread,
			final boolean deleteSrc, final String zipName, final String appid, final String prjCode,
			final String regionCode, final boolean isUploadNow) {
		if (inNewThread) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadService.putFiles(files, zipDir, deleteSrc, zipName, appid, prjCode, regionCode, isUploadNow);
				}
			}).start();
		} else {
			uploadService.putFiles(files, zipDir, deleteSrc, zipName, appid, prjCode, regionCode, isUploadNow);
		}
	}

	public void uploadFileImmediate(ArrayList<String> files, String appid, UploadImmediateCallBack callBack,
			boolean isDeleteAfterSucc, boolean isRetry, String tag, String prjCode, String regionCode) {
		uploadService.uploadFileImmediate(files, appid, callBack, isDeleteAfterSucc, isRetry, tag, prjCode);
	}

	public void uploadFileImmediate_planinfo(ArrayList<String> files, String appid, UploadImmediateCallBack callBack,
			boolean isDeleteAfterSucc, boolean isRetry, String tag) {
		uploadService.uploadFileImmediatePlaninfo(files, appid, callBack, isDeleteAfterSucc, isRetry);
	}

	public long getWifiTraffic() {
		return TrafficRecord.getInstance().getWifiTraffic();
	}

	public long getMobileTraffic() {
		return TrafficRecord.getInstance().getMobileTraffic();
	}
}
