package com.chinamobile.ots.saga.synccases.entity;

/**
 * One "testcases" entry of the sync list: "caseId,caseName,caseVersion".
 */
final class SyncCaseBean {
	private String caseId;
	private String caseName;
	private String caseVersion;

	SyncCaseBean(String caseId, String caseName, String caseVersion) {
		this.caseId = caseId;
		this.caseName = caseName;
		this.caseVersion = caseVersion;
	}

	String getCaseId() {
		return caseId;
	}
}
