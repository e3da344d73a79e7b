/*
 * Callback object for the MOS login path, which LoginController picks when OTSEngineConf.isMosSDK
 * is true; it mirrors the standard callback for the shared members. Shared identifiers and server
 * values go through DataCenter, and the gated ones stop once close is called. The MOS-specific
 * members supply an app id, an IMEI, a fixed type and a null description. They also accept six
 * more server values without storing them.
 */
package com.chinamobile.ots.workflow.saga.login;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.login.callback.ILoginCallbackMos;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.license.LicenseController;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

public class LoginInitializationMos implements ILoginCallbackMos {
	/**
	 * Set only by close and never cleared; gated methods then return an empty string or do
	 * nothing.
	 */
	private boolean isClose = false;

	@Override
	public void close() {
		isClose = true;
	}

	@Override
	public String getUid() {
		if (isClose) {
			return "";
		}
		return DataCenter.getInstance().getUid();
	}

	@Override
	public String getProbeId() {
		if (isClose) {
			return "";
		}
		return DataCenter.getInstance().getProbeid();
	}

	@Override
	public String getOrgId() {
		if (isClose) {
			return "";
		}
		return DataCenter.getInstance().getOrgid();
	}

	@Override
	public String getLicenseId() {
		// Always empty, open or closed.
		return "";
	}

	@Override
	public String getChannel() {
		if (isClose) {
			return "";
		}
		return DataCenter.getInstance().getChannel();
	}

	@Override
	public String getHav() {
		// Unlike getUid and the other identifier getters, this is not gated, and neither are
		// getAppid and getImei below.
		return DataCenter.getInstance().getAppVersion();
	}

	@Override
	public void applyLicense() {
		if (!isClose) {
			OTSRegister otsRegister = new OTSRegister();
			otsRegister.setProjectCode("android");
			// The request carries only the project code, with force true, an empty condition and
			// no listener, so no result comes back to this callback.
			LicenseController.getInstance().registerCTP(otsRegister, true, "", null);
		}
	}

	@Override
	public void startHeartbeat() {
		if (!isClose) {
			HeartbeatController.getInstance().startHeartbeat();
		}
	}

	@Override
	public void stopHeartbeat() {
		if (!isClose) {
			HeartbeatController.getInstance().stopHeartbeat();
		}
	}

	@Override
	public void startUploadModel() {
		if (!isClose) {
			OTSLog.e("", "111----start Upload");
			UploadController.getInstance().startUpload();
		}
	}

	@Override
	public void checkLicenseState(String licenseState) {
		if (!isClose) {
			// Exceptions are printed and swallowed so they never reach the LoginManager code that
			// called this.
			try {
				LicenseController.getInstance().checkLicenseState(licenseState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ObtainAuthcookie(String authcookie) {
		if (!isClose) {
			DataCenter.getInstance().setAuthcookie(authcookie);
		}
	}

	@Deprecated
	public void ObtainLoginstatus(String loginstatus) {
		if (!isClose) {
			DataCenter.getInstance().setLoginstatus(loginstatus);
		}
	}

	@Override
	public void ObtainPubIP(String pubIP) {
		if (!isClose) {
			DataCenter.getInstance().setPubIP(pubIP);
		}
	}

	@Override
	public void ObtainSync_adrs(String sync_adrs) {
		if (!isClose) {
			DataCenter.getInstance().setSync_adrs(sync_adrs);
		}
	}

	@Override
	public void ObtainReportupload(String reportupload) {
		if (!isClose) {
			DataCenter.getInstance().setReportupload(reportupload);
		}
	}

	@Override
	public void ObtainOrgidstate(String orgidstate) {
		if (!isClose) {
			DataCenter.getInstance().setOrgidstate(orgidstate);
		}
	}

	@Override
	public void ObtainLicstate(String licstate) {
		if (!isClose) {
			DataCenter.getInstance().setLicstate(licstate);
		}
	}

	@Override
	public void ObtainUidstate(String uidstate) {
		if (!isClose) {
			DataCenter.getInstance().setUidstate(uidstate);
		}
	}

	@Override
	public void ObtainHBReportupload(String HBReportupload) {
		if (!isClose) {
			DataCenter.getInstance().setHBReportupload(HBReportupload);
		}
	}

	/**
	 * This and the five Obtain methods after it take the value and discard it; nothing in
	 * DataCenter changes, whether open or closed.
	 */
	@Override
	public void ObtainClientid(String clientid) {

	}

	@Override
	public void ObtainInterval(String interval) {

	}

	@Override
	public void ObtainPrivilege(String privilege) {

	}

	@Override
	public void ObtainServer(String server) {

	}

	@Override
	public void ObtainSync(String sync) {

	}

	@Override
	public void ObtainUpload(String upload) {

	}


	@Override
	public String getAppid() {
		return DataCenter.getInstance().getAppid();
	}

	@Override
	public String getDescription() {
		// Returns null, not an empty string, unlike the closed-state getters above.
		return null;
	}

	@Override
	public String getImei() {
		return DataCenter.getInstance().getImei();
	}

	@Override
	public String getType() {
		// A fixed device type, returned whether or not the callback is closed.
		return "MOBILE_ANDROID";
	}
}
