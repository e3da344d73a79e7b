/*
 * Uploads a list of files one at a time through the task engine and reports progress and a final
 * result to a listener. The head of the path list is uploaded together with the matching mix name,
 * if there is one. Each success or failure callback removes that head, keeps failed entries aside
 * and starts the next upload. When the list is empty, the outcome is reported. Set the listener
 * before startUpload, or progress and the finish go unreported.
 */
package com.cmcc.datiba.utils;

import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.UploadFileListener;
import com.cmcc.framework.log.LogTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UploadFileQueue {
	public static final int UPLOAD_FILE_SUCCESS = 1200;
	public static final int UPLOAD_FILE_FAILED = 1201;

	private static final String TAG = UploadFileQueue.class.getSimpleName();
	private UploadFileQueueListener mUploadFileQueueListener;
	private UploadFileListener mUploadFileListener = new UploadListener();
	/**
	 * Holds the caller's own list, not a copy, so the caller sees it emptied as uploads finish;
	 * the mix names, by contrast, are copied.
	 */
	private List<String> mUploadFilePathList;
	private List<String> mFailedUploadFilePathList = new ArrayList<String>();
	private List<String> mUploadFileMixNameList;
	private List<String> mFailedUploadFileMixNameList = new ArrayList<String>();
	/**
	 * Fixed at construction and used to number the file in progress messages.
	 */
	private int mTotalFileCount;

	public UploadFileQueue(List<String> uploadFilePath, List<String> uploadFileMixName) {
		if (null == uploadFilePath) {
			throw new IllegalArgumentException("UploadFileQueue has got null uploadFilePath");
		}
		mUploadFilePathList = uploadFilePath;
		// Names pair with paths by position. A null or empty list leaves the names null, and every
		// upload then gets an empty name.
		if (uploadFileMixName != null && uploadFileMixName.size() > 0) {
			mUploadFileMixNameList = new ArrayList<String>();
			mUploadFileMixNameList.addAll(uploadFileMixName);
		}
		mTotalFileCount = mUploadFilePathList.size();
	}

	public void setUploadFileListener(UploadFileQueueListener uploadFileQueueListener) {
		mUploadFileQueueListener = uploadFileQueueListener;
	}

	public void startUpload() {
		if (null != mUploadFilePathList && mUploadFilePathList.size() > 0) {
			String filePath = mUploadFilePathList.get(0);
			String fileName = "";
			Pattern p = Pattern.compile("@");
			filePath = p.matcher(filePath).replaceAll("/");
			LogTracer.printLogLevelDebug(TAG, "uploadPicture, path = " + filePath);
			if (mUploadFileMixNameList != null && mUploadFileMixNameList.size() > 0) {
				fileName = mUploadFileMixNameList.get(0);
			}
			LogTracer.printLogLevelDebug(TAG, "startUpload, mixName = " + fileName);
			DTBTaskEngine.getInstance().doUploadPictureTask(mUploadFileListener, filePath, fileName);
		} else {
			LogTracer.printLogLevelDebug(TAG, "startUpload, no file under upload!");
			// An empty queue ends here, including one emptied by the last callback, and reports
			// either success or the number of failures.
			processUploadResult();
		}
	}

	// 文件都上传完毕，处理上传结果
	private void processUploadResult() {
		if (mFailedUploadFilePathList.isEmpty()) {
			notifyUploadFinish(UPLOAD_FILE_SUCCESS, "");
		} else {
			// With two failed files, the message says that 2 files failed to upload.
			String failedUploadMsg = "有" + mFailedUploadFilePathList.size() + "个文件上传失败";
			notifyUploadFinish(UPLOAD_FILE_FAILED, failedUploadMsg);
		}
	}

	private void notifyUploadInProgress(String msg) {
		if (mUploadFileQueueListener != null) {
			mUploadFileQueueListener.onUploadInProgress(msg);
		}
	}

	private void notifyUploadFinish(int resultCode, String resultMsg) {
		if (mUploadFileQueueListener != null) {
			mUploadFileQueueListener.onUploadFinish(resultCode, resultMsg);
		}
	}

	private void removeUploadFile() {
		mUploadFilePathList.remove(0);
		if (mUploadFileMixNameList != null && mUploadFileMixNameList.size() > 0) {
			mUploadFileMixNameList.remove(0);
		}
	}

	private void saveUploadFailedFile() {
		String filePath = mUploadFilePathList.get(0);
		mFailedUploadFilePathList.add(filePath);
		mUploadFilePathList.remove(0);
		if (mUploadFileMixNameList != null && mUploadFileMixNameList.size() > 0) {
			String fileName = mUploadFileMixNameList.get(0);
			LogTracer.printLogLevelDebug(TAG, "saveUploadFailedFile, mixName = " + fileName);
			mFailedUploadFileMixNameList.add(fileName);
			mUploadFileMixNameList.remove(0);
		}
	}

	private class UploadListener implements UploadFileListener {
		@Override
		public void onUploadSuccess(int statusCode, String url) {
			LogTracer.printLogLevelDebug(TAG, "MyUploadImageListener onUploadSuccess!");
			LogTracer.printLogLevelDebug(TAG, "statusCode = " + statusCode);
			LogTracer.printLogLevelDebug(TAG, "url = " + url);

			removeUploadFile();
			startUpload();
		}

		@Override
		public void onUploadInProgress(int percentage) {
			// With 5 files in total and 3 still listed, the current file is the 3rd and 2 remain
			// after it.
			final int curUploadCount = mTotalFileCount - mUploadFilePathList.size() + 1;
			final int remainCount = mUploadFilePathList.size() - 1;
			notifyUploadInProgress("正在上传第" + curUploadCount + "个文件，还剩" + remainCount + "个，请稍候…");
		}

		/**
		 * Failed files are only moved to their own lists; this class does not retry them.
		 */
		@Override
		public void onUploadFailed(int statusCode, String errorMsg, Throwable error) {
			LogTracer.printLogLevelDebug(TAG, "MyUploadImageListener onUploadFailed!");
			LogTracer.printLogLevelDebug(TAG, "statusCode = " + statusCode);
			LogTracer.printLogLevelDebug(TAG, "errorMsg = " + errorMsg);
			LogTracer.printLogLevelDebug(TAG, "error = " + error);

			// 上传失败，记下失败的文件后继续上传下一个
			saveUploadFailedFile();
			startUpload();
		}
	}

	public interface UploadFileQueueListener {
		void onUploadInProgress(String msg);
		void onUploadFinish(int resultCode, String resultMsg);
	}
}
