/*
 * Prints the license group query outcome to standard output, giving the success content and the
 * failure reason each its own prefix.
 */
package com.chinamobile.ots.saga.license.test;

import com.chinamobile.ots.saga.license.listener.LicenseListener;

/**
 * Prints the result of the license group query.
 */
final class LicenseGroupListener implements LicenseListener {

	@Override
	public final void onSuccess(String content) {
		System.out.println("111---queryLicenseGroup--onSuccess->" + content);
	}

	@Override
	public final void onFailure(String reason) {
		System.out.println("111---queryLicenseGroup--onFailure->" + reason);
	}
}
