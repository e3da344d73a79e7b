/*
 * Callback object LoginManager uses during the standard login. Its getters supply identifiers from
 * DataCenter, and its Obtain methods store values sent by the server into DataCenter. The
 * remaining methods start the license request, heartbeat, upload or license-state check. After
 * close, each gated method returns an empty string or does nothing, so a closed callback still
 * held by LoginManager no longer touches shared state.
 */
package com.chinamobile.ots.workflow.saga.login;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.license.LicenseController;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

public class LoginInitialization implements ILoginCallback {
	/**
	 * A one-way switch: only close sets it, and nothing sets it back, so a closed instance stays
	 * closed.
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
		// Not gated by isClose, so the app version is still returned after close.
		return DataCenter.getInstance().getAppVersion();
	}

	@Override
	public void applyLicense() {
		if (!isClose) {
			// Only the project code is set, and the call passes force true, an empty condition and
			// no listener, so the outcome of the request is not reported back here.
			OTSRegister otsRegister = new OTSRegister();
			otsRegister.setProjectCode("android");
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
			// Exceptions from the license-state check are printed and swallowed so they do not
			// propagate back into LoginManager's call.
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

}
