/*
 * Callback contract for a file upload: progress as a percentage, then either success or failure.
 */
package com.cmcc.datiba.engine;

/**
 * 文件上传的监听者
 */
public interface UploadFileListener {

	void onUploadSuccess(int statusCode, String url);

	/**
	 * @param percentage 已上传的百分比
	 */
	void onUploadInProgress(int percentage);

	void onUploadFailed(int statusCode, String errorMsg, Throwable error);
}
