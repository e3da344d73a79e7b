/*
 * Request body for the licence apply call made by applyLicenseForMos. It extends LicenseRequest
 * but keeps its own description, IMEI and code in description2, imei2 and code2, because the
 * parent's fields are private. getCode, setCode, getImei and setImei are overridden to use these
 * copies. The final toString ignores every parent field, nests device and OS data under
 * "attribute", and writes "" for any null value.
 */
package com.chinamobile.ots.saga.license;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseRequestMos extends LicenseRequest {
	/**
	 * Used by getDescription and setDescription; the inherited getDesctiption and setDesctiption
	 * still use the parent's separate field.
	 */
	private String description2 = "";

	private String model = "";
	private String memorytotal = "";
	private String mfr = "";
	/**
	 * Backs the overridden getImei and setImei, so the parent's imei field keeps its empty
	 * default.
	 */
	private String imei2 = "";
	private String cpu = "";
	private String appid = "";
	private String resolution = "";
	private String imsi = "";
	private String type = "";
	private String phoneno = "";

	private String toolsversion = "";
	private String revision = "";
	private String release = "";

	private String driver = "";
	/**
	 * Backs the overridden getCode and setCode, so the parent's code field keeps its empty
	 * default.
	 */
	private String code2 = "";
	private String licenseid = "";
	private String org = "";
	private String district = "";
	private String belonglocation = "";

	public String getAppid() {
		return appid;
	}

	public String getBelonglocation() {
		return belonglocation;
	}

	@Override
	public String getCode() {
		return code2;
	}

	public String getCpu() {
		return cpu;
	}

	public String getDescription() {
		return description2;
	}

	public String getDistrict() {
		return district;
	}

	public String getDriver() {
		return driver;
	}

	@Override
	public String getImei() {
		return imei2;
	}

	public String getImsi() {
		return imsi;
	}

	public String getLicenseid() {
		return licenseid;
	}

	public String getMemorytotal() {
		return memorytotal;
	}

	public String getMfr() {
		return mfr;
	}

	public String getModel() {
		return model;
	}

	public String getOrg() {
		return org;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public String getRelease() {
		return release;
	}

	public String getResolution() {
		return resolution;
	}

	public String getRevision() {
		return revision;
	}

	public String getToolsversion() {
		return toolsversion;
	}

	public String getType() {
		return type;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setBelonglocation(String belonglocation) {
		this.belonglocation = belonglocation;
	}

	@Override
	public void setCode(String code) {
		this.code2 = code;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setDescription(String description) {
		this.description2 = description;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	@Override
	public void setImei(String imei) {
		this.imei2 = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setLicenseid(String licenseid) {
		this.licenseid = licenseid;
	}

	public void setMemorytotal(String memorytotal) {
		this.memorytotal = memorytotal;
	}

	public void setMfr(String mfr) {
		this.mfr = mfr;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setToolsversion(String toolsversion) {
		this.toolsversion = toolsversion;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds three objects from the inside out: "device" holds the ten hardware and SIM values,
	 * "OS" holds toolsversion, revision and release, and both sit under "attribute" in an outer
	 * object that also carries description, driver, code, licenseid, org, district and
	 * belonglocation.
	 */
	@Override
	public final String toString() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("model", model != null ? model : "");
			jobj.put("memorytotal", memorytotal != null ? memorytotal : "");
			jobj.put("mfr", mfr != null ? mfr : "");
			jobj.put("imei", imei2 != null ? imei2 : "");
			jobj.put("cpu", cpu != null ? cpu : "");
			jobj.put("appid", appid != null ? appid : "");
			jobj.put("resolution", resolution != null ? resolution : "");
			jobj.put("imsi", imsi != null ? imsi : "");
			jobj.put("type", type != null ? type : "");
			jobj.put("phoneno", phoneno != null ? phoneno : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Exceptions in this block and the two after it are caught and ignored, so whatever was
		// put before a failure is still returned.
		JSONObject jobjos = new JSONObject();
		try {
			jobjos.put("toolsversion", toolsversion != null ? toolsversion
					: "");
			jobjos.put("revision", revision != null ? revision : "");
			jobjos.put("release", release != null ? release : "");
		} catch (Exception e) {

		}

		JSONObject jobjattr = new JSONObject();
		try {
			jobjattr.put("device", jobj);
			jobjattr.put("OS", jobjos);
		} catch (Exception e) {

		}
		// The nested objects are attached as JSON objects, not as strings, so they appear unquoted
		// in the output.
		JSONObject jobjout = new JSONObject();
		try {
			jobjout.put("description", description2 != null ? description2
					: "");
			jobjout.put("attribute", jobjattr);
			jobjout.put("driver", driver != null ? driver : "");
			jobjout.put("code", code2 != null ? code2 : "");
			jobjout.put("licenseid", licenseid != null ? licenseid : "");
			jobjout.put("org", org != null ? org : "");
			jobjout.put("district", district != null ? district : "");
			jobjout.put("belonglocation", belonglocation != null ? belonglocation
					: "");

		} catch (Exception e) {

		}
		return jobjout.toString();
	}
}
