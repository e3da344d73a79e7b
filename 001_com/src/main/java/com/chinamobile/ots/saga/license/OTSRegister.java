/*
 * Plain holder for user registration details. Every field starts as an empty string and carries
 * DataSharingAnnotation, and the setters store whatever they get, null included.
 * LicenseManager.applyLicense reads only description, project code, org name, province, city and
 * IMEI from it, and passes the register on to its apply handlers.
 */
package com.chinamobile.ots.saga.license;

import com.chinamobile.ots.util.jdatasharing.annotation.DataSharingAnnotation;

public class OTSRegister {
	@DataSharingAnnotation
	private String description = "";
	@DataSharingAnnotation
	private String department = "";
	@DataSharingAnnotation
	private String subDepartment = "";
	@DataSharingAnnotation
	private String orgCode = "";
	@DataSharingAnnotation
	private String orgName = "";
	/**
	 * Sent as the request code, and appended after the org name in the description that
	 * applyLicense builds.
	 */
	@DataSharingAnnotation
	private String projectCode = "";
	@DataSharingAnnotation
	private String userRole = "";
	/**
	 * Province and city go into dist and atrb according to the licence apply type; see the switch
	 * in LicenseManager.applyLicense.
	 */
	@DataSharingAnnotation
	private String province = "";
	@DataSharingAnnotation
	private String city = "";
	@DataSharingAnnotation
	private String regionCode = "";
	@DataSharingAnnotation
	private String phoneNum = "";
	@DataSharingAnnotation
	private String IMSI = "";
	/**
	 * A null or empty value makes applyLicense use the device IMEI from LicenseProxy instead.
	 */
	@DataSharingAnnotation
	private String IMEI = "";
	/**
	 * The AC_ field names stay upper case. Their setters take camel-case parameter names and
	 * assign the field without this, since the names do not clash.
	 */
	@DataSharingAnnotation
	private String AC_GUEST_COOKIE = "";
	@DataSharingAnnotation
	private String AC_EMAIL = "";
	@DataSharingAnnotation
	private String AC_3RD_WECHAT = "";
	@DataSharingAnnotation
	private String AC_3RD_QQ = "";
	@DataSharingAnnotation
	private String AC_3RD_WEBO = "";
	@DataSharingAnnotation
	private String AC_MIGU_ID = "";

	public String getAC_3RD_QQ() {
		return AC_3RD_QQ;
	}

	public String getAC_3RD_WEBO() {
		return AC_3RD_WEBO;
	}

	public String getAC_3RD_WECHAT() {
		return AC_3RD_WECHAT;
	}

	public String getAC_EMAIL() {
		return AC_EMAIL;
	}

	public String getAC_GUEST_COOKIE() {
		return AC_GUEST_COOKIE;
	}

	public String getAC_MIGU_ID() {
		return AC_MIGU_ID;
	}

	public String getCity() {
		return city;
	}

	public String getDepartment() {
		return department;
	}

	public String getDescription() {
		return description;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getIMSI() {
		return IMSI;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public String getProvince() {
		return province;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public String getSubDepartment() {
		return subDepartment;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setAC_3RD_QQ(String acThirdQq) {
		AC_3RD_QQ = acThirdQq;
	}

	public void setAC_3RD_WEBO(String acThirdWebo) {
		AC_3RD_WEBO = acThirdWebo;
	}

	public void setAC_3RD_WECHAT(String acThirdWechat) {
		AC_3RD_WECHAT = acThirdWechat;
	}

	public void setAC_EMAIL(String acEmail) {
		AC_EMAIL = acEmail;
	}

	public void setAC_GUEST_COOKIE(String acGuestCookie) {
		AC_GUEST_COOKIE = acGuestCookie;
	}

	public void setAC_MIGU_ID(String acMiguId) {
		AC_MIGU_ID = acMiguId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null is accepted; applyLicense treats it like an empty string and falls back to the proxy
	 * IMEI.
	 */
	public void setIMEI(String imei) {
		IMEI = imei;
	}

	public void setIMSI(String imsi) {
		IMSI = imsi;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setSubDepartment(String subDepartment) {
		this.subDepartment = subDepartment;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
