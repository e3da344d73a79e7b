/*
 * Holds the fields of a standard login request and renders them as a JSON object through toString,
 * which LoginManager sends as the request body.
 */
package com.chinamobile.ots.saga.login.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginRequest implements Serializable {
	/**
	 * Fields start as empty strings, but the setters accept null, which buildJson replaces.
	 */
	private String uid = "";
	private String probeid = "";
	private String orgid = "";
	private String licenseId = "";
	private String hav = "";
	private String channel = "";

	private String buildJson() {
		JSONObject jSONObject = new JSONObject();
		try {
			// A null uid is sent as the literal "uid_null" and every other null field becomes an
			// empty string; licenseId goes out under the key licid.
			jSONObject.put("uid", this.getUid() == null ? "uid_null" : this.getUid());
			jSONObject.put("probeid", this.getProbeid() == null ? "" : this.getProbeid());
			jSONObject.put("orgid", this.getOrgid() == null ? "" : this.getOrgid());
			jSONObject.put("licid", this.getLicenseId() == null ? "" : this.getLicenseId());
			jSONObject.put("hav", this.getHav() == null ? "" : this.getHav());
			jSONObject.put("channel", this.getChannel() == null ? "" : this.getChannel());
		} catch (Exception ex) {

		}
		// An exception skips the remaining keys, but the keys already added are still returned.
		return jSONObject.toString();
	}

	public String getChannel() {
		return channel;
	}

	public String getHav() {
		return hav;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public String getOrgid() {
		return orgid;
	}

	public String getProbeid() {
		return probeid;
	}

	public String getUid() {
		return uid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setHav(String hav) {
		this.hav = hav;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setProbeid(String probeid) {
		this.probeid = probeid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return buildJson();
	}
}
