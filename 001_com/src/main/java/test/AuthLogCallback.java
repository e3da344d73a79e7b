/*
 * Supplies a fixed login identity and prints selected server-returned settings to standard output.
 * Each Obtain method takes one string: the reportupload, sync_adrs, authcookie, pubIP, licstate,
 * orgidstate and uidstate values are printed with a label, and the rest are dropped. The getters
 * return constant strings or null, and the heartbeat, license, upload and close hooks do nothing.
 */
package test;

import com.chinamobile.ots.saga.login.callback.ILoginCallbackMos;

final class AuthLogCallback implements ILoginCallbackMos {

    @Override
    public final void ObtainClientid(String clientId) {
    }

    @Override
    public final void ObtainReportupload(String reportUpload) {
		// Each printed value gets its name and an arrow as a prefix, so interleaved console output
		// shows which setting arrived.
		System.out.println("reportupload-->" + reportUpload);
    }

    @Override
    public final void ObtainHBReportupload(String hbReportUpload) {
    }

    @Override
    public final void ObtainSync(String sync) {
    }

    @Override
    public final void ObtainSync_adrs(String sync_adrs) {
		System.out.println("sync_adrs-->" + sync_adrs);
    }

    @Override
    public final void ObtainUpload(String upload) {
    }

    @Override
    public final void ObtainServer(String server) {
    }

    @Override
    public final void ObtainInterval(String interval) {
    }

    @Override
    public final void ObtainPrivilege(String privilege) {
    }

    @Override
    public final void ObtainAuthcookie(String authcookie) {
		System.out.println("authcookie-->" + authcookie);
    }

    @Override
    public final void ObtainPubIP(String pubIP) {
		System.out.println("pubIP-->" + pubIP);
    }

    @Override
    public final void ObtainLicstate(String licstate) {
		System.out.println("licstate-->" + licstate);
    }

    @Override
    public final void ObtainOrgidstate(String orgidstate) {
		System.out.println("orgidstate-->" + orgidstate);
    }

    @Override
    public final void ObtainUidstate(String uidstate) {
		System.out.println("uidstate-->" + uidstate);
    }

	@Override
	public final void startHeartbeat() {
	}

	@Override
	public final void stopHeartbeat() {

	}

	/**
	 * Null here, and in the other unset getters below, means this implementation supplies no value
	 * for that field.
	 */
	@Override
	public final String getAppid() {
		return null;
	}

	@Override
	public final String getProbeId() {
		// Probe id, uid, channel and hav are hard-coded; unlike the server address in TestLogin,
		// they cannot be set from system properties.
		return "1006";
	}

	@Override
	public final String getUid() {
		return "uid_YOUR_UID";
	}

	@Override
	public final String getOrgId() {
		return null;
	}

	@Override
	public final String getChannel() {
		return "LM006";
	}

	@Override
	public final String getLicenseId() {
		return null;
	}

	@Override
	public final String getHav() {
		return "1.2";
	}

	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	public final String getImei() {
		return null;
	}

	@Override
	public final String getType() {
		return null;
	}

	@Override
	public final void applyLicense() {
	}

	@Override
	public final void close() {
	}

	@Override
	public final void startUploadModel() {
	}

	@Override
	public final void checkLicenseState(final String state) {
		System.out.println("licenseState-->" + state);
	}

}
