/*
 * A lazily created singleton that, once init has run, wires LicenseManager to a callback and
 * forwards registration calls to a LicenseRegister it creates. The callback reads DataCenter,
 * build fields and the third-party user info each time it is asked, so values changed after init
 * are seen. Values the platform returns for licence path, organisation, uid and region are written
 * back into DataCenter, where later getters and other controllers read them. MOS result messages
 * are only logged.
 */
package com.chinamobile.ots.workflow.saga.license;

import android.content.res.Resources;
import android.os.Build;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.ILicenseCallbackMos;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

/**
 * Licence registration and queries of the SDK: LicenseRegister decides when to register,
 * LicenseManager talks to the platform, with the device's identity from DataCenter, and in MOS mode
 * the device, OS and user details of the MOS licence request (none held: "").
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

	/**
	 * init must run before registerCTP or registerCTPAuto, which use licenseRegister directly;
	 * calling init again replaces the register and calls LicenseManager's init again.
	 */
	public LicenseController init() {
		licenseRegister = new LicenseRegister();
		LicenseManager.getInstance().init(new ILicenseCallbackMos() {

			@Override
			public String getAppid() {
				return DataCenter.getInstance().getAppid();
			}

			@Override
			public String getAuthcookie() {
				return DataCenter.getInstance().getAuthcookie();
			}

			// Client id, licence ids, IMSI, driver and code are all sent as empty strings.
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

			// The uid the platform assigns replaces DataCenter's, so the heartbeat, device update
			// and sync-case callbacks send it from then on.
			@Override
			public void obtainUid(String uid) {
				DataCenter.getInstance().setUid(uid);
			}

			// Only the region code is kept; the province and city from the platform are not
			// stored.
			@Override
			public void obtainRegion(String region, String province, String city) {
				DataCenter.getInstance().setRegionCode(region);
			}

			@Override
			public String getDescription() {
				return EnvironmentInfo.getInstance().getThirdPartUserInfo().getDescription();
			}

			@Override
			public String getModel() {
				return Build.MODEL;
			}

			// Total RAM is sent as the decimal string of whatever DeviceInfoUtil returns.
			@Override
			public String getMemorytotal() {
				return String.valueOf(DeviceInfoUtil.getTotalRAMMemory());
			}

			@Override
			public String getMfr() {
				return Build.MANUFACTURER;
			}

			// Build.HARDWARE supplies the CPU field.
			@Override
			public String getCpu() {
				return Build.HARDWARE;
			}

			// Resolution is width*height in pixels from the system display metrics, for example
			// "1080*1920".
			@Override
			public String getResolution() {
				return Resources.getSystem().getDisplayMetrics().widthPixels + "*"
						+ Resources.getSystem().getDisplayMetrics().heightPixels;
			}

			@Override
			public String getImsi() {
				return "";
			}

			@Override
			public String getType() {
				return EnvironmentInfo.getInstance().getThirdPartUserInfo().getUserRole();
			}

			@Override
			public String getPhoneno() {
				return EnvironmentInfo.getInstance().getThirdPartUserInfo().getPhoneNum();
			}

			// The tools version and revision repeat the probe version and revision from
			// DataCenter.
			@Override
			public String getToolsversion() {
				return DataCenter.getInstance().getProbever();
			}

			@Override
			public String getRevision() {
				return DataCenter.getInstance().getProberev();
			}

			@Override
			public String getRelease() {
				return Build.VERSION.RELEASE;
			}

			@Override
			public String getDriver() {
				return "";
			}

			@Override
			public String getCode() {
				return "";
			}

			@Override
			public String getLicenseid() {
				return "";
			}

			@Override
			public String getOrg() {
				return DataCenter.getInstance().getOrgid();
			}

			// District carries the user's city, and the belonging location carries the province.
			@Override
			public String getDistrict() {
				return EnvironmentInfo.getInstance().getThirdPartUserInfo().getCity();
			}

			@Override
			public String getBelonglocation() {
				return EnvironmentInfo.getInstance().getThirdPartUserInfo().getProvince();
			}

			// These MOS callbacks only write to the log and change no state.
			@Override
			public void obtainMessage(String message) {
				OTSLog.e("", "111----mos license message-->" + message);
			}

			@Override
			public void obtainStatus(String status) {
				OTSLog.e("", "111----mos license status-->" + status);
			}

			@Override
			public void obtainDetailMessage(String message) {
				OTSLog.e("", "111----mos license detail message-->" + message);
			}

			@Override
			public void obtainDetailResult(String result) {
				OTSLog.e("", "111----mos license detail result-->" + result);
			}

			@Override
			public void obtainDetailSuccess(String success) {
				OTSLog.e("", "111----mos license detail success-->" + success);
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

	/**
	 * Before init there is no register, so this returns null instead of throwing.
	 */
	public OTSRegister getLastRegisterInfo() {
		return licenseRegister == null ? null : licenseRegister.getLastRegisterInfo();
	}

	public void queryLicenseGroup(LicenseListener listener) {
		LicenseManager.getInstance().queryLicenseGroup(listener);
	}

	/**
	 * Any exception from LicenseManager's check reaches the caller unchanged.
	 */
	public void checkLicenseState(String licenseState) throws Exception {
		LicenseManager.getInstance().checkLicenseState(licenseState);
	}
}
