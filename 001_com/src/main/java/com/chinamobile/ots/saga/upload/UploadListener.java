package com.chinamobile.ots.saga.upload;

/**
 * Upload events, and the network type that traffic is counted under.
 */
public interface UploadListener {

	/**
	 * @return "2g", "3g", "lte" or "wifi"
	 */
	String getCurrentConnectedNetworkType();

	/**
	 * One immediate upload finished.
	 */
	void onSingleFileUpload(boolean status, String remoteIPandPort);

	/**
	 * One queued archive was uploaded, or failed after its retries.
	 */
	void onGroupFileUpload(boolean status, String zipFileName);
}
