/*
 * Stub ILicenseCallback for the manual test: identity getters return fixed probe values or null,
 * and every obtain method discards what it receives.
 */
package com.chinamobile.ots.saga.license.test;

import com.chinamobile.ots.saga.license.callback.ILicenseCallback;

final class TestLicenseCallback implements ILicenseCallback {
	TestLicenseCallback() {
	}

	/**
	 * Null here, unlike the probe getters, so callers see no app id, cookie, client id or license
	 * id.
	 */
	public final String getAppid() {
		return null;
	}

	public final String getAuthcookie() {
		return null;
	}

	public final String getCliendID() {
		return null;
	}

	public final String getImei() {
		return "000000000000000";
	}

	public final String getLicenseId() {
		return null;
	}

	public final String getProbeId() {
		return "1006";
	}

	public final String getProberev() {
		return "r1";
	}

	public final String getProbever() {
		return "2.5.3";
	}

	public final String getUid() {
		return "uid_00000000000000000000000000000000";
	}

	/**
	 * Left empty; whatever is passed in is dropped.
	 */
	public final void obtainLicpath(String licpath) {

	}

	public final void obtainOrgId(String orgid) {

	}

	public final void obtainUid(String uid) {

	}

	@Override
	public void obtainRegion(String region, String province, String city) {
		
	}
}
