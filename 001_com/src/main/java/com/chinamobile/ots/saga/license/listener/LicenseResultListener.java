package com.chinamobile.ots.saga.license.listener;

/**
 * Receives the outcome of one license request from LicenseWrapper.
 */
public interface LicenseResultListener {

	/**
	 * @param statusCode HTTP status of the reply
	 * @param content    decoded reply text
	 */
	void onSuccess(int statusCode, String content);

	void onFailure(String content);
}
