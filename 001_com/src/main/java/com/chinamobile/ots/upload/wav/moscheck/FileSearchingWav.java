/*
 * A background thread that, after a six-second delay, scans the upload wav directory tree every
 * three seconds and hands each file due for upload to UploadWavFilewrapper.uploadFile. Each file's
 * state is kept in the uploadwav shared preferences, keyed by file name. A missing key or
 * NEED_UPLOAD means the file is sent, and it is marked UPLOADING before the hand-off. The listener
 * passed along removes the key on success or writes NEED_UPLOAD on failure, using the first name
 * the uploader passes back. stopThread ends the loop and any scan in progress; the thread then
 * turns UPLOADING marks back into NEED_UPLOAD.
 */
package com.chinamobile.ots.upload.wav.moscheck;

import android.content.Context;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;

/**
 * @ClassName: FileSearchingWav
 * @Description: wav音频查找
 * 
 */
public class FileSearchingWav extends Thread {

	/**
	 * 正在上传
	 */
	public static final int UPLOADING = 0;

	/**
	 * 上传成功
	 */
	public static final int UPLOAD_SUCCESS = 1;

	/**
	 * 待上传
	 */
	public static final int NEED_UPLOAD = 2;

	/**
	 * The upload wav directory plus a trailing separator; the constructor assigns the same value
	 * again.
	 */
	private String root = OTSDirManager
			.getFullPath(OTSDirManager.OTS_UPLOADWAV_DIR + System.getProperty("file.separator"));

	private UploadWavFilewrapper myHUU = null;
	/**
	 * Pause in milliseconds between scans.
	 */
	private long time = 3000;
	/**
	 * volatile so that a stopThread call made on another thread is seen by the scanning loop.
	 */
	private volatile boolean isInterval = true;
	private IUploadWavListener uploadListener = null;
	private File[] list = null;
	private File temp = null;
	private String key_temp = null;
	private boolean isNeedUpload = false;
	private String[] myFiles = null;
	private String[] myZipFiles = null;
	private OTSSharedPreferencesUtil sharedUtil;

	public FileSearchingWav(Context context, UploadWavFilewrapper myHUU) {
		this.myHUU = myHUU;

		if (context != null) {
			sharedUtil = new OTSSharedPreferencesUtil(context, "uploadwav");
		}

		root = OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOADWAV_DIR + System.getProperty("file.separator"));
	}

	public void stopThread() {
		isInterval = false;
	}

	@Override
	public void run() {
		super.run();

		try {
			// An interrupt during the six-second start delay is only printed, and scanning starts
			// early.
			Thread.sleep(6000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while (isInterval) {
			findFile();
			resumUplaodState();
			if (isInterval) {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs once more after the loop exits, when isInterval is already false, so the reset
		// always happens on the way out.
		resumUplaodState();
	}

	public void findFile() {
		findFile(root);
	}

	public void findFile(String rootDirectory) {
		
		
		// list is a field that each recursive call overwrites, so it is set back to this
		// directory's listing after every recursive call.
		File[] files = new File(rootDirectory).listFiles();
		list = files;

		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			// Checked for each entry so that a stop request cuts a long scan short.
			if (!isInterval) {
				return;
			}

			temp = list[i];
			if (temp != null) {
				if (list[i].isDirectory()) {
					try {
						// A failure inside a subdirectory is printed, and the scan goes on with
						// the next entry.
						findFile(list[i].getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
					list = files;
				} else if (list[i].isFile()) {
					key_temp = list[i].getName();
					try {
						// Only NEED_UPLOAD, also the default, triggers an upload. If the context was
						// null, sharedUtil is null, and the exception path skips every file.
						int key_temp_val = sharedUtil.getInt(key_temp, NEED_UPLOAD);
						isNeedUpload = key_temp_val == NEED_UPLOAD;
					} catch (Exception e) {
						isNeedUpload = false;
					}
					if (isNeedUpload) {
						// myFiles stays a one-slot array with a null entry; only myZipFiles
						// carries the file's path.
						myFiles = new String[1];
						myZipFiles = new String[1];
						myZipFiles[0] = list[i].getAbsolutePath();
						uploadListener = new IUploadWavListener() {

							@Override
							public void onUploadFinish(boolean flag, String[] filename) {
								if (flag) {
									// On success the key is removed, so no mark for that name
									// remains.
									sharedUtil.setInt(filename[0], UPLOAD_SUCCESS);
									sharedUtil.removeKey(filename[0]);
								} else {
									sharedUtil.setInt(filename[0], NEED_UPLOAD);
								}
							}
						};
						// Checked again right before marking, so a stop between files leaves no
						// new UPLOADING mark.
						if (!isInterval) {
							return;
						}
						// The mark is set before the hand-off, so if the thread stops mid-upload,
						// resumUplaodState finds it and resets it to NEED_UPLOAD.
						sharedUtil.setInt(new File(myZipFiles[0]).getName(), UPLOADING);
						myHUU.uploadFile(myFiles, myZipFiles, uploadListener);
					}
				}
			}
		}
	}

	/**
	 * This does nothing until stopThread has been called. It then turns UPLOADING marks in all
	 * folders under the root directory back into NEED_UPLOAD.
	 */
	private void resumUplaodState() {
		if (isInterval) {
			return;
		}
		resumUplaodState(new File(root).listFiles());
	}

	private void resumUplaodState(File[] files) {
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i] != null) {
				if (files[i].isDirectory()) {
					resumUplaodState(files[i].listFiles());
					continue;
				}
				String t = files[i].getName();
				// The default is UPLOADING here, so a file with no stored key is also written back
				// as NEED_UPLOAD.
				int state = sharedUtil.getInt(t, UPLOADING);
				boolean needResum = state == UPLOADING;
				if (needResum) {
					sharedUtil.setInt(files[i].getName(), NEED_UPLOAD);
					OTSLog.e("", "111---uploadwav--状态复位--filename->" + files[i].getName());
				}
			}
		}
	}
}
