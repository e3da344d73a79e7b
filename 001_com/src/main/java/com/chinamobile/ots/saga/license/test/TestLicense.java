/*
 * Runs a manual license check: it enables debug logging, sets the license URLs from the saga.ip
 * and saga.port system properties with built-in defaults, and initialises LicenseManager with a
 * stub callback. It then applies for a license for a sample project, province and city, and
 * queries the license group.
 */
package com.chinamobile.ots.saga.license.test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

public class TestLicense {
	private static ILicenseCallback callback = new TestLicenseCallback();

	public static void main(String[] args) {

		IOTSLoggerConf.DEBUG = true;
		SagaUrl.LicenseUrl.updateUrls(System.getProperty("saga.ip", "203.0.113.10"), System.getProperty("saga.port", "81"));

		LicenseManager.getInstance().init(callback);

		OTSRegister otsRegister = new OTSRegister();
		otsRegister.setProjectCode("1128");
		otsRegister.setProvince("内蒙古");
		otsRegister.setCity("呼和浩特");

		LicenseManager.getInstance().applyLicense(otsRegister,new LicenseApplyListener());

		try {
			// The group query follows a fixed 3000 ms pause rather than waiting for the apply
			// listener.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		LicenseManager.getInstance().queryLicenseGroup(new LicenseGroupListener());
	}
}
