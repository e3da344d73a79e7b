package com.chinamobile.ots.saga.login.listener;

/**
 * Receives the outcome of one login request from LoginWrapper.
 */
public interface LoginResultListener {

	/**
	 * @param reqCode  HTTP status of the reply
	 * @param response decoded reply text
	 */
	void onSuccess(int reqCode, String response);

	void onFailure(String errMessage);
}
