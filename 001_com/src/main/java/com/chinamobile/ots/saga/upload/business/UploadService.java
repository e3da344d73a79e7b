/*
 * Runs two kinds of upload. putFiles zips queued files, moves the archive into the upload folder
 * and appends its name to the status file. The run loop, started by startUploadThread, reads that
 * file on each pass, uploads every listed archive with retries, records each success through
 * ReportMode, then waits on queueLock for the interval or a notify. Immediate uploads start a new
 * thread per call. queueLock guards the status file and the thread handoff; clearing queueThread
 * ends the loop.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.UploadListener;
import com.chinamobile.ots.saga.upload.domain.ReportMode;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.saga.upload.record.TrafficRecord;
import com.chinamobile.ots.saga.upload.utils.CommonUtils;
import com.chinamobile.ots.saga.upload.utils.FileUtils;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传服务: the upload queue, archives in the upload folder whose names the status file lists
 * (";"-separated, "prjCode_regionCode_time_appid.zip"), uploaded by its own thread every interval;
 * and the immediate uploads, each on one of the upload threads.
 */
public class UploadService implements Runnable {

	private static final String TAG = "UploadService";

	UploadConfig uploadConfig;
	private UploadListener listener;
	private Thread queueThread;
	/**
	 * Guards reads and writes of the status file, and is the monitor the queue thread waits on
	 * between passes.
	 */
	private final Object queueLock = new Object();

	public UploadService(UploadConfig uploadConfig, UploadListener listener) {
		this.uploadConfig = uploadConfig;
		this.listener = listener;
	}

	/**
	 * 本地生成上传码
	 */
	static String generateUploadCode(String seed) {
		try {
			return MD5Builder.getMD5(seed);
		} catch (Exception e) {
			return Integer.toHexString(seed.hashCode());
		}
	}

	/**
	 * "", "-1" and "500" mark a failed request.
	 */
	static boolean isUploadCodeError(UploadService service, String response) {
		return TextUtils.isEmpty(response) || response.equals("-1") || response.equals("500");
	}

	static void notifyUploadFailed(UploadImmediateCallBack callBack, ArrayList filePathes) {
		if (callBack != null) {
			callBack.onUploadCallback(false, filePathes);
		}
	}

	// ------------------------------------------------------------------ immediate uploads

	/**
	 * Type 5 uploads to the HB URL with a code made here; other types ask the server for a code.
	 */
	public void uploadFileImmediate(ArrayList files, String appid, UploadImmediateCallBack callBack,
			boolean isDeleteAfterSucc, boolean isRetry, String tag, String prjCode) {
		ArrayList list = new ArrayList();
		list.add(new ReportModeImmediate(files, CommonUtils.getAppid(appid), isDeleteAfterSucc));
		// Type 5 uploads from an ImmediateUploadThread; any other type starts an
		// UploadResponseThread that first obtains a code. Either way this method returns before
		// the upload runs.
		if (uploadConfig.getDebugCTPType() == 5) {
			new ImmediateUploadThread(this, list, appid, prjCode, tag, uploadConfig.isUploadParamIsXML(), isRetry,
					callBack).start();
		} else {
			new UploadResponseThread(this, list, appid, callBack, false, isRetry).start();
		}
	}

	public void uploadFileImmediatePlaninfo(ArrayList files, String appid, UploadImmediateCallBack callBack,
			boolean isDeleteAfterSucc, boolean isRetry) {
		ArrayList list = new ArrayList();
		list.add(new ReportModeImmediate(files, "planinfo", isDeleteAfterSucc));
		new UploadResponseThread(this, list, appid, callBack, false, isRetry).start();
	}

	/**
	 * Uploads the files of one immediate report.
	 *
	 * @param isFinal     a failure is reported, not retried
	 * @param isSecondary a failure may be retried once, with a new upload code
	 */
	void uploadReportImmediately(String uploadURL, boolean isFinal, boolean isSecondary,
			UploadImmediateCallBack callBack, ReportModeImmediate mode, UploadServiceHelp help, String uploadCode,
			String pkgName, boolean isXml) {
		String res = help.uploadFile(uploadURL, mode.getFilePathes(), 0, isXml);
		boolean isSuccess = !isUploadCodeError(this, res);
		OTSLog.e(TAG, "111----uploadFileImmediately--" + uploadCode + "--result-->" + res);
		if (listener != null) {
			String[] parts = uploadURL.split("/");
			listener.onSingleFileUpload(isSuccess, parts.length > 2 ? parts[2] : uploadURL);
		}
		if (isSuccess) {
			addTraffic(mode.getFiles());
			// Source files are deleted only after a success and only when the report asked for it;
			// traffic is counted first because it reads the file lengths.
			if (mode.isDeleteAfterSucc()) {
				for (Object file : mode.getFiles()) {
					((File) file).delete();
				}
			}
			if (callBack != null) {
				callBack.onUploadCallback(true, mode.getFilePathes());
			}
		} else if (!isFinal && isSecondary) {
			ArrayList retry = new ArrayList();
			retry.add(mode);
			new UploadResponseRetryThread(this, retry, pkgName, callBack, true, false).start();
		} else {
			notifyUploadFailed(callBack, mode.getFilePathes());
		}
	}

	// ------------------------------------------------------------------ the upload queue

	/**
	 * Zips the files (folders whole) into zipDir, moves the archive to the upload folder and lists
	 * it in the status file.
	 *
	 * @param zipName the archive's name; null for "prjCode_regionCode_time_appid.zip"
	 */
	public void putFiles(List files, String zipDir, boolean deleteSrc, String zipName, String appid,
			String prjCode, String regionCode, boolean isUploadNow) {
		// Default name example: prjCode "p1", regionCode "r2", time 1700 and appid "a" from
		// CommonUtils give "p1_r2_1700_a.zip", which uploadQueue splits back into four parts; a
		// null code becomes empty, as in "__1700_a.zip".
		String name = zipName;
		if (TextUtils.isEmpty(name)) {
			name = (prjCode == null ? "" : prjCode) + "_" + (regionCode == null ? "" : regionCode) + "_"
					+ System.currentTimeMillis() + "_" + CommonUtils.getAppid(appid) + ".zip";
		}
		File zip = new File(zipDir, name);
		try {
			zip.getParentFile().mkdirs();
			// An old archive of the same name is removed first, so files from an earlier run are
			// not mixed in.
			zip.delete();
			ZipFile zipFile = new ZipFile(zip);
			for (Object path : files) {
				File f = new File((String) path);
				if (f.isDirectory()) {
					zipFile.addFolder(f);
				} else if (f.isFile()) {
					zipFile.addFile(f);
				}
			}
		} catch (Exception e) {
			LogUtil.log("UploadService-->error-->zip " + name + " failed: " + e.getMessage());
			zip.delete();
			return;
		}
		if (!zip.isFile()) {
			LogUtil.log("UploadService-->warn-->nothing to upload in " + files);
			return;
		}
		File target = new File(uploadConfig.getUploadDir(), name);
		target.getParentFile().mkdirs();
		if (!zip.getAbsolutePath().equals(target.getAbsolutePath()) && !zip.renameTo(target)) {
			LogUtil.log("UploadService-->error-->cannot move " + zip + " to " + target);
			return;
		}
		synchronized (queueLock) {
			// Each name is appended with a ";" terminator under the same lock the queue pass reads
			// the file under.
			FileUtils.WriteFile(uploadConfig.getUploadDir(), uploadConfig.getUploadStateFilename(), name + ";", true);
			// Without an interval the loop waits until notified, so every new archive wakes it;
			// with an interval, only isUploadNow does.
			if (isUploadNow || !uploadConfig.isInterval()) {
				queueLock.notifyAll();
			}
		}
		if (deleteSrc) {
			for (Object path : files) {
				delete(new File((String) path));
			}
		}
	}

	public void startUploadThread() {
		if (queueThread == null) {
			queueThread = new Thread(this, TAG);
			queueThread.start();
		}
	}

	public void stopUploadThread() {
		synchronized (queueLock) {
			// Clearing the field is the stop signal; notifyAll wakes a waiting loop so it sees the
			// change at once, and a pass in progress skips its remaining archives.
			queueThread = null;
			queueLock.notifyAll();
		}
	}

	@Override
	public void run() {
		// The loop runs only while this thread is still the recorded one, so after a stop and a
		// new start the old thread exits on its own.
		while (queueThread == Thread.currentThread()) {
			uploadQueue();
			synchronized (queueLock) {
				if (queueThread != Thread.currentThread()) {
					break;
				}
				try {
					// With an interval, a value of 0 or less is raised to 1, since wait(0) means
					// waiting until notified; with no interval the thread waits only for a notify.
					queueLock.wait(uploadConfig.isInterval() ? Math.max(uploadConfig.getInterval(), 1) : 0);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * One pass over the queue: each listed archive is uploaded, with up to retryCount retries.
	 * Without isUploadAnyNetwork, archives wait for Wi-Fi.
	 */
	void uploadQueue() {
		if (!uploadConfig.isUploadAnyNetwork() && listener != null
				&& !"wifi".equalsIgnoreCase(listener.getCurrentConnectedNetworkType())) {
			return;
		}
		if (!uploadConfig.isUploadURLReady()) {
			return;
		}
		String names;
		synchronized (queueLock) {
			names = FileUtils.ReadFile(uploadConfig.getUploadDir() + File.separator
					+ uploadConfig.getUploadStateFilename(), "UTF-8");
		}
		for (String name : names.split(";")) {
			if (TextUtils.isEmpty(name.trim()) || queueThread != Thread.currentThread()) {
				continue;
			}
			ReportMode mode = new ReportMode(uploadConfig.getUploadDir(), uploadConfig.getUploadStateFilename());
			mode.addNames(name.trim(), 1);
			// Example: "p1_r2_1700_a.zip" gives p1, r2, 1700 and a, and the time part is not used;
			// the limit of 4 keeps any further "_" inside the appid. A name with fewer than four
			// parts gets a null appid.
			String[] parts = name.trim().replace(".zip", "").split("_", 4);
			if (parts.length == 4) {
				mode.setPrjCode(parts[0]);
				mode.setRegionCode(parts[1]);
				mode.setAppID(parts[3]);
			} else {
				mode.setAppID(null);
			}
			uploadReport(mode, name.trim());
		}
	}

	private void uploadReport(ReportMode mode, String name) {
		ArrayList paths = new ArrayList();
		for (Object file : mode.getFiles()) {
			paths.add(((File) file).getAbsolutePath());
		}
		if (paths.isEmpty()) {
			// the archive is gone: drop it from the status file
			synchronized (queueLock) {
				mode.synUploadInfo(true);
			}
			return;
		}
		UploadServiceHelp help = new UploadServiceHelp();
		boolean isXml = uploadConfig.isUploadParamIsXML();
		boolean isSuccess = false;
		// At most retryCount + 1 attempts are made (a negative count gives one). Each attempt asks
		// for a new upload code before uploading, and the loop stops at the first success.
		for (int i = 0; i <= Math.max(uploadConfig.getRetryCount(), 0) && !isSuccess; i++) {
			String res = help.getuploadResponse(mode.getAppID(), mode.getAppID(), uploadConfig, isXml);
			if (isUploadCodeError(this, res)) {
				continue;
			}
			String uploadCode = UploadXMLUtil.getUploadCode(res, isXml);
			String uploadURL = help.getUploadURL(mode.getAppID(), res, uploadConfig, uploadCode);
			isSuccess = !isUploadCodeError(this, help.uploadFile(uploadURL, paths, i, isXml));
		}
		OTSLog.e(TAG, "111----upload queue--" + name + "-->" + isSuccess);
		if (isSuccess) {
			addTraffic(mode.getFiles());
			synchronized (queueLock) {
				mode.synUploadInfo(true);
			}
		}
		if (listener != null) {
			listener.onGroupFileUpload(isSuccess, name);
		}
	}

	private static void addTraffic(ArrayList files) {
		long bytes = 0;
		for (Object file : files) {
			bytes += ((File) file).length();
		}
		TrafficRecord.getInstance().addTraffic(bytes);
	}

	/**
	 * Deletes the children before the folder itself, since a non-empty folder cannot be deleted.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
