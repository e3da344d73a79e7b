/*
 * Five boolean switches, each with a getter and setter. The defaults are monitoring off, upload on
 * any network, automatic report upload on, packet capture off and database recording off.
 * CaseFileParser uses a fresh instance, and so these defaults, when it is given null.
 */
package com.chinamobile.ots.engine.auto.conf;

/**
 * 用例执行配置: the switches CaseExecutor hands to CaseFileParser for every case it parses.
 */
public class CaseExecutorConf {

	/**
	 * When on, CaseFileParser gives each case object its own system monitor executor.
	 */
	private boolean isMonitorWhenTesting = false;

	private boolean isUploadAnyNetwork = true;

	private boolean isUploadReportAuto = true;

	/**
	 * When on, each case object also gets its own packet capture object.
	 */
	private boolean isCapturePacketWhenTesting = false;

	private boolean isRecordToDB = false;

	public boolean isMonitorWhenTesting() {
		return isMonitorWhenTesting;
	}

	public void setMonitorWhenTesting(boolean isMonitorWhenTesting) {
		this.isMonitorWhenTesting = isMonitorWhenTesting;
	}

	public boolean isUploadAnyNetwork() {
		return isUploadAnyNetwork;
	}

	public void setUploadAnyNetwork(boolean isUploadAnyNetwork) {
		this.isUploadAnyNetwork = isUploadAnyNetwork;
	}

	public boolean isUploadReportAuto() {
		return isUploadReportAuto;
	}

	public void setUploadReportAuto(boolean isUploadReportAuto) {
		this.isUploadReportAuto = isUploadReportAuto;
	}

	public boolean isCapturePacketWhenTesting() {
		return isCapturePacketWhenTesting;
	}

	public void setCapturePacketWhenTesting(boolean isCapturePacketWhenTesting) {
		this.isCapturePacketWhenTesting = isCapturePacketWhenTesting;
	}

	public boolean isRecordToDB() {
		return isRecordToDB;
	}

	public void setRecordToDB(boolean isRecordToDB) {
		this.isRecordToDB = isRecordToDB;
	}
}
