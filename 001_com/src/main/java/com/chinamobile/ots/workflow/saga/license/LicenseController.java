package com.chinamobile.ots.workflow.saga.license;

import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.workflow.saga.DataCenter;

/**
 * Licence registration and queries of the SDK: LicenseRegister decides when to register,
 * LicenseManager talks to the platform, with the device's identity from DataCenter.
 */
public class LicenseController {

	private static LicenseController instance;

	private LicenseRegister licenseRegister;

	public static synchronized LicenseController getInstance() {
		if (instance == null) {
			instance = new LicenseController();
		}
		return instance;
	}

	private LicenseController() {
	}

	public LicenseController init() {
		licenseRegister = new LicenseRegister();
		LicenseManager.getInstance().init(new ILicenseCallback() {

			@Override
			public String getAppid() {
				return DataCenter.getInstance().getAppid();
			}

			@Override
			public String getAuthcookie() {
				return DataCenter.getInstance().getAuthcookie();
			}

			@Override
			public String getCliendID() {
				return "";
			}

			@Override
			public String getImei() {
				return DataCenter.getInstance().getImei();
			}

			@Override
			public String getLicenseId() {
				return "";
			}

			@Override
			public String getProbeId() {
				return DataCenter.getInstance().getProbeid();
			}

			@Override
			public String getProberev() {
				return DataCenter.getInstance().getProberev();
			}

			@Override
			public String getProbever() {
				return DataCenter.getInstance().getProbever();
			}

			@Override
			public String getUid() {
				return DataCenter.getInstance().getUid();
			}

			@Override
			public void obtainLicpath(String licpath) {
				DataCenter.getInstance().setLicpath(licpath);
			}

			@Override
			public void obtainOrgId(String orgid) {
				DataCenter.getInstance().setOrgid(orgid);
			}

			@Override
			public void obtainUid(String uid) {
				DataCenter.getInstance().setUid(uid);
			}

			@Override
			public void obtainRegion(String region, String province, String city) {
				DataCenter.getInstance().setRegionCode(region);
			}
		});
		return this;
	}

	public void registerCTP(OTSRegister register, boolean isForceRegister, String forceCondition,
			LicenseListener licenseListener) {
		licenseRegister.registerCTP(register, isForceRegister, forceCondition, licenseListener);
	}

	public void registerCTPAuto(OTSRegister register) {
		licenseRegister.registerCTPAuto(register);
	}

	public OTSRegister getLastRegisterInfo() {
		return licenseRegister == null ? null : licenseRegister.getLastRegisterInfo();
	}

	public void queryLicenseGroup(LicenseListener listener) {
		LicenseManager.getInstance().queryLicenseGroup(listener);
	}

	public void checkLicenseState(String licenseState) throws Exception {
		LicenseManager.getInstance().checkLicenseState(licenseState);
	}
}
