/*
 * Prints the license apply outcome to standard output, with a distinct prefix for the success
 * content and for the failure reason.
 */
package com.chinamobile.ots.saga.license.test;

import com.chinamobile.ots.saga.license.listener.LicenseListener;

/**
 * Prints the result of the license apply request.
 */
final class LicenseApplyListener implements LicenseListener {

	@Override
	public final void onSuccess(String content) {
		System.out.println("111---applyLicense--onSuccess->" + content);
	}

	@Override
	public final void onFailure(String reason) {
		System.out.println("111---applyLicense--onFailure->" + reason);
	}
}
