package com.chinamobile.ots.saga.upload;

import java.util.ArrayList;

/**
 * Result of an immediate upload.
 */
public interface UploadImmediateCallBack {

	/**
	 * @param filePathes the files of the upload, null when nothing was sent
	 */
	void onUploadCallback(boolean isSuccess, ArrayList filePathes);
}
