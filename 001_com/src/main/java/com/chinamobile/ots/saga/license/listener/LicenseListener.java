package com.chinamobile.ots.saga.license.listener;

/**
 * License request result (对外接口).
 */
public interface LicenseListener {

	void onSuccess(String content);

	void onFailure(String reason);
}
