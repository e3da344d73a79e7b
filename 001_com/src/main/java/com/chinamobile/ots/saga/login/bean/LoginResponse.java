/*
 * Holds the values of a standard login response and prints them for logging. It does no parsing
 * itself; callers fill it through the setters. toString writes one label-->value pair per line in
 * a fixed order.
 */
package com.chinamobile.ots.saga.login.bean;

public class LoginResponse {

	/**
	 * Fields default to null, so unset values print as null in toString.
	 */
	private String authDate;
	private String authExpires;
	private String authcookie;
	private String pubIp;
	private String syncAdrs;
	private String reportupload;
	private String hbReportupload;
	private String orgidstate;
	private String licstate;
	private String uidstate;
	private String status;
	private String message;

	/**
	 * The underscore accessors (getAuth_date, getAuth_expires, getSync_adrs and their setters)
	 * read and write the camel-case fields authDate, authExpires and syncAdrs.
	 */
	public String getAuth_date() {
		return authDate;
	}

	public String getAuth_expires() {
		return authExpires;
	}

	public String getAuthcookie() {
		return authcookie;
	}

	public String getHbReportupload() {
		return hbReportupload;
	}

	public String getLicstate() {
		return licstate;
	}

	public String getMessage() {
		return message;
	}

	public String getOrgidstate() {
		return orgidstate;
	}

	public String getPubIp() {
		return pubIp;
	}

	public String getReportupload() {
		return reportupload;
	}

	public String getStatus() {
		return status;
	}

	public String getSync_adrs() {
		return syncAdrs;
	}

	public String getUidstate() {
		return uidstate;
	}

	public void setAuth_date(String authDate) {
		this.authDate = authDate;
	}

	public void setAuth_expires(String authExpires) {
		this.authExpires = authExpires;
	}

	public void setAuthcookie(String authcookie) {
		this.authcookie = authcookie;
	}

	public void setHbReportupload(String hbReportupload) {
		this.hbReportupload = hbReportupload;
	}

	public void setLicstate(String licstate) {
		this.licstate = licstate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOrgidstate(String orgidstate) {
		this.orgidstate = orgidstate;
	}

	public void setPubIp(String pubIp) {
		this.pubIp = pubIp;
	}

	public void setReportupload(String reportupload) {
		this.reportupload = reportupload;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSync_adrs(String syncAdrs) {
		this.syncAdrs = syncAdrs;
	}

	public void setUidstate(String uidstate) {
		this.uidstate = uidstate;
	}

	/**
	 * Some labels differ from the field names: pubIp prints as pubIP, syncAdrs as sync_adrs and
	 * hbReportupload as hbupload. Every value is read through a getter, and the message line has
	 * no trailing newline. With only status set to "0", the last two lines read status-->0 and
	 * message-->null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("auth_date-->");
		builder.append(this.getAuth_date());
		builder.append("\n");
		builder.append("auth_expires-->");
		builder.append(this.getAuth_expires());
		builder.append("\n");
		builder.append("authcookie-->");
		builder.append(this.getAuthcookie());
		builder.append("\n");
		builder.append("pubIP-->");
		builder.append(this.getPubIp());
		builder.append("\n");
		builder.append("sync_adrs-->");
		builder.append(this.getSync_adrs());
		builder.append("\n");
		builder.append("reportupload-->");
		builder.append(this.getReportupload());
		builder.append("\n");
		builder.append("hbupload-->");
		builder.append(this.getHbReportupload());
		builder.append("\n");
		builder.append("orgidstate-->");
		builder.append(this.getOrgidstate());
		builder.append("\n");
		builder.append("licstate-->");
		builder.append(this.getLicstate());
		builder.append("\n");
		builder.append("uidstate-->");
		builder.append(this.getUidstate());
		builder.append("\n");
		builder.append("status-->");
		builder.append(this.getStatus());
		builder.append("\n");
		builder.append("message-->");
		builder.append(this.getMessage());
		return builder.toString();
	}
}
