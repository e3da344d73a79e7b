package com.chinamobile.ots.saga.license.callback;

/**
 * LicenseProxy casts its callback to this type for every MOS call, so the MOS license request needs
 * the registered callback to implement this interface.
 */
public interface ILicenseCallbackMos extends ILicenseCallback {

	String getDescription();

	String getModel();

	String getMemorytotal();

	String getMfr();

	String getCpu();

	String getResolution();

	String getImsi();

	String getType();

	String getPhoneno();

	String getToolsversion();

	String getRevision();

	String getRelease();

	String getDriver();

	String getCode();

	String getLicenseid();

	String getOrg();

	String getDistrict();

	String getBelonglocation();

	void obtainMessage(String message);

	void obtainStatus(String status);

	void obtainDetailMessage(String message);

	void obtainDetailResult(String result);

	void obtainDetailSuccess(String success);
}
