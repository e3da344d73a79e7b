package com.chinamobile.ots.engine.auto.model;

/**
 * 用例JSON: a case given without a zip, as the content of its case.json and of its parameter
 * file. CaseBaseCreator builds it, CaseFileParser.parseCaseJsonObject reads it.
 */
public class CaseJsonBean {

	/** case.json 内容 */
	private String caseJson;

	/** 参数JSON(taskitempara) */
	private String paramJson;

	public String getCaseJson() {
		return caseJson;
	}

	public void setCaseJson(String caseJson) {
		this.caseJson = caseJson;
	}

	public String getParamJson() {
		return paramJson;
	}

	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}
}
