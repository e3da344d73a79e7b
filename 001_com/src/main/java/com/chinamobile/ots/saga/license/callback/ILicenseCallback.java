package com.chinamobile.ots.saga.license.callback;

/**
 * Callback that LicenseProxy forwards to: the identity values a license request is built from,
 * and the values taken from the license reply.
 */
public interface ILicenseCallback {

	String getAppid();

	String getAuthcookie();

	String getCliendID();

	String getImei();

	String getLicenseId();

	String getProbeId();

	String getProberev();

	String getProbever();

	String getUid();

	void obtainLicpath(String licpath);

	void obtainOrgId(String orgid);

	void obtainUid(String uid);

	void obtainRegion(String region, String province, String city);
}
