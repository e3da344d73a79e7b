/*
 * Holds the fields of the licence apply request that LicenseManager.applyLicense fills from probe
 * identity and register data; toString turns them into the JSON body that is sent.
 */
package com.chinamobile.ots.saga.license;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseRequest {
	private String dept = "";
	private String probeid = "";
	private String uid = "";
	private String description = "";
	private String code = "";
	private String districtInfo = "";
	private String orgName = "";
	private String imei = "";

	private String probever = "";
	private String proberev = "";

	public String getCode() {
		return code;
	}

	public String getDept() {
		return dept;
	}

	public String getDesctiption() {
		return description;
	}

	public String getDistrictInfo() {
		return districtInfo;
	}

	public String getImei() {
		return imei;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getProbeid() {
		return probeid;
	}

	public String getProberev() {
		return proberev;
	}

	public String getProbever() {
		return probever;
	}

	public String getUid() {
		return uid;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public void setDesctiption(String desctiption) {
		this.description = desctiption;
	}

	public void setDistrictInfo(String distinctinfo) {
		this.districtInfo = distinctinfo;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setOrgName(String orgname) {
		this.orgName = orgname;
	}

	public void setProbeid(String probeid) {
		this.probeid = probeid;
	}

	public void setProberev(String proberev) {
		this.proberev = proberev;
	}

	public void setProbever(String probever) {
		this.probever = probever;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * code, dist and atrb fall back to "" when null. probeid, probever, proberev and uid are put
	 * unchanged, and org.json leaves out a key whose value is null.
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("code", code != null ? code : "");
			object.put("dist", districtInfo != null ? districtInfo : "");
			object.put("atrb", dept != null ? dept : "");
			// With description "d", orgName "o" and code "c", this gives "d||o||c"; a null part
			// appears as "null".
			object.put("descrip", description + "||" + orgName + "||" + code);
			object.put("probeid", probeid);
			object.put("probever", getProbever());
			object.put("proberev", getProberev());
			object.put("uid", uid);
			// Reads through getImei, so an IMEI of "123" yields "phone_imei_123" and a null one
			// yields "phone_imei_null".
			object.put("unikey", "phone_imei_" + getImei());
		} catch (JSONException e) {
			// The object is still returned, holding the keys put before the exception.
			e.printStackTrace();
		}
		return object.toString();
	}
}
