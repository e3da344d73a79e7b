/*
 * Plain mutable bean of thirteen String fields about the app, the device and the user. Each field
 * has a matching getter and setter. Every field stays null until it is set, and nothing here adds
 * checks or defaults.
 */
package com.chinamobile.ots.conf;

/**
 * Init info of OTSEngine.initial, the blocking form of init.
 */
public class OTSLibraryInitInfo {

	private String appID;
	private String appName;
	private String appVersion;
	private String channelID;
	/**
	 * description, district, province, projectCode and userRole are free-form strings, with no
	 * format or length limits applied here.
	 */
	private String description;
	private String district;
	/**
	 * IMEI and IMSI keep upper-case names, so their accessors are getIMEI, setIMEI, getIMSI and
	 * setIMSI instead of camel case.
	 */
	private String IMEI;
	private String IMSI;
	private String phoneNum;
	/**
	 * probeID is stored as given; no encoding or validation happens in this class.
	 */
	private String probeID;
	private String projectCode;
	private String province;
	private String userRole;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProbeID() {
		return probeID;
	}

	public void setProbeID(String probeID) {
		this.probeID = probeID;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
