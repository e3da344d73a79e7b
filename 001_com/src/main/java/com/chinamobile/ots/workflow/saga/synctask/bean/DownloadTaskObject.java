/*
 * Mutable holder for one plan: id, name, folder path, case list and parsed configuration, filled
 * through setters and handed to DownloadTaskListener when downloads end.
 */
package com.chinamobile.ots.workflow.saga.synctask.bean;

import java.util.List;

/**
 * 工作计划: one downloaded plan folder, its case files and its task.conf.
 */
public class DownloadTaskObject {

	private String planID;
	private String planName;
	private String planFilePath;
	/**
	 * The getter returns the stored list itself, so changes a caller makes show up in this object;
	 * it is null until set.
	 */
	private List<String> caselist;
	private DownloadTaskConf planConf;

	public String getPlanID() {
		return planID;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getPlanFilePath() {
		return planFilePath;
	}

	public void setPlanFilePath(String planFilePath) {
		this.planFilePath = planFilePath;
	}

	public List<String> getCaselist() {
		return caselist;
	}

	public void setCaselist(List<String> caselist) {
		this.caselist = caselist;
	}

	public DownloadTaskConf getPlanConf() {
		return planConf;
	}

	public void setPlanConf(DownloadTaskConf planConf) {
		this.planConf = planConf;
	}
}
