package com.chinamobile.ots.conf;

import com.chinamobile.ots.saga.license.OTSRegister;

/**
 * What the app tells OTSEngine.init about itself; the registration fields are those of
 * OTSRegister, which the automatic registration sends on.
 */
public class OTSEngineInitInfo extends OTSRegister {

	private String AppID;
	private String AppName;
	private String AppVersion;
	private String ChannelID;
	private String ProbeID;

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		AppID = appID;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public String getChannelID() {
		return ChannelID;
	}

	public void setChannelID(String channelID) {
		ChannelID = channelID;
	}

	public String getProbeID() {
		return ProbeID;
	}

	public void setProbeID(String probeID) {
		ProbeID = probeID;
	}
}
