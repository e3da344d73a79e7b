/*
 * Plain mutable bean with only getters and setters. Every descriptive string is stored exactly as
 * given, with no parsing or checks. A case carries its parameters either as a file path
 * (caseParamPath) or inline (caseParam), plus a script path. Nothing in this class enforces which
 * of the two is set, so readers must check both.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * 用例项: the content of a case's case.json, with the paths of its parameter and script files
 * (case zips) or its inline parameter JSON (CaseJsonBean runs).
 */
public class CaseItem {

	private String baseStandardNum;

	private String childFileName;

	/**
	 * Defaults to false until a setter or a deserializer sets it.
	 */
	private boolean configflag;

	/**
	 * Kept as a String and never parsed, so its format is whatever the source gave.
	 */
	private String createtime;

	private String taskitemname;

	private String testDomain;

	private String version;

	private String casenumber;

	/**
	 * Stays null until set, as every String field here does, and the getters then return null.
	 */
	private String cid;

	/** 参数文件路径 */
	private String caseParamPath;

	/** 内联参数(JSON) */
	private String caseParam;

	/** 脚本文件路径 */
	private String caseScriptPath;

	public String getBaseStandardNum() {
		return baseStandardNum;
	}

	public void setBaseStandardNum(String baseStandardNum) {
		this.baseStandardNum = baseStandardNum;
	}

	public String getChildFileName() {
		return childFileName;
	}

	public void setChildFileName(String childFileName) {
		this.childFileName = childFileName;
	}

	public boolean isConfigflag() {
		return configflag;
	}

	public void setConfigflag(boolean configflag) {
		this.configflag = configflag;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTaskitemname() {
		return taskitemname;
	}

	public void setTaskitemname(String taskitemname) {
		this.taskitemname = taskitemname;
	}

	public String getTestDomain() {
		return testDomain;
	}

	public void setTestDomain(String testDomain) {
		this.testDomain = testDomain;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCasenumber() {
		return casenumber;
	}

	public void setCasenumber(String casenumber) {
		this.casenumber = casenumber;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCaseParamPath() {
		return caseParamPath;
	}

	public void setCaseParamPath(String caseParamPath) {
		this.caseParamPath = caseParamPath;
	}

	public String getCaseParam() {
		return caseParam;
	}

	public void setCaseParam(String caseParam) {
		this.caseParam = caseParam;
	}

	public String getCaseScriptPath() {
		return caseScriptPath;
	}

	public void setCaseScriptPath(String caseScriptPath) {
		this.caseScriptPath = caseScriptPath;
	}
}
