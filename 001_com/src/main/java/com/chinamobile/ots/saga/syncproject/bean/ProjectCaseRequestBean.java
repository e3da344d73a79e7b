/*
 * Public fields for a case download request: type, case names, group, project code, region and
 * save path.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class ProjectCaseRequestBean {
	public String stype;
	public String[] caseName;
	public String group;
	public String projectCode;
	public String region;
	public String savePath;

}
