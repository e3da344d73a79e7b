package com.chinamobile.ots.saga.upload.conf;

/**
 * Defaults taken by UploadConfig(true).
 */
public class DefaultUploadConfig {

	/**
	 * 4: the upload code is requested from the configured upload-code URL.
	 */
	public static int debugCTPType = 4;

	public static boolean isDeleteSourceFile = false;
}
