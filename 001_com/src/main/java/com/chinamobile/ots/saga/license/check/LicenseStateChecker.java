package com.chinamobile.ots.saga.license.check;

import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.license.util.LicenseMetaData;

/**
 * Checks the license state reported at login against the license file kept on the device.
 */
public class LicenseStateChecker {

	private static LicenseStateChecker instance;

	private LicenseStateChecker() {
	}

	public static LicenseStateChecker getInstance() {
		if (instance == null) {
			synchronized (LicenseStateChecker.class) {
				if (instance == null) {
					instance = new LicenseStateChecker();
				}
			}
		}
		return instance;
	}

	/**
	 * Takes the license file and key paths recorded in LicenseMetaData.
	 */
	public void init() {
		LicenseHelper.getInstance().init(LicenseMetaData.getInstance().getLicense_file_path(),
				LicenseMetaData.getInstance().getPublic_key_for_license_file_path());
	}

	public void close() {
		LicenseHelper.getInstance().init(null, null);
	}

	/**
	 * @throws Exception when no license file verifies for this uid, probe id and state
	 */
	public void check(String uid, String probeId, String code) throws Exception {
		LicenseHelper.getInstance().verify(uid, probeId, code);
	}
}
