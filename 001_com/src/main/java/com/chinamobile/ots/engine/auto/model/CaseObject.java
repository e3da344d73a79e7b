/*
 * Holds the per-case state that the auto engine passes around while running one test case:
 * identifiers (plan, execute, index, task, app), file-system paths for data, logs, temp files and
 * reports, the case item, and the helper objects for device info, system monitoring and packet
 * capture. Every field is set and read through plain accessors with no validation, so any
 * reference field that no setter has touched is null. The feature flags all start as true, and
 * clear() releases only the device info writer.
 */
package com.chinamobile.ots.engine.auto.model;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;

/**
 * 用例对象
 */
public class CaseObject {

	/**
	 * All path fields are plain strings stored as given; the class neither builds, normalises nor
	 * checks them, so a caller reading one before its setter has run gets null.
	 */
	private String caseAbstractReportFilePathAbsolute;

	
	private String caseCapacityClassName;

	
	private String caseCapacityFileName;

	
	private String caseDataPath;

	
	private String caseDetailReportFilePathAbsolute;

	
	/**
	 * Primitive index, so it reads 0 until setCaseIndexID is called.
	 */
	private int caseIndexID;

	
	/**
	 * May be null; the notifier's system-event log checks both this object and getCaseItem() for
	 * null before reading the case number.
	 */
	private CaseItem caseItem;

	private String caseLogPath;

	
	private String caseReportOutputPath;

	
	private String caseReportZipPath;

	
	private String caseTempPath;

	
	/**
	 * The only field that clear() resets to null.
	 */
	private DevicewriteCsv deviceInfoWriter;

	
	private String executeID;

	
	private SystemMonitorExecutor monitorCaseObject;

	
	private PcapExecuteObject pcapExecuteObject;

	
	private String planID;

	/**
	 * Each of these switches defaults to true, so a new object has report upload, packet capture,
	 * monitoring, device info and event logging enabled until a setter turns one off.
	 */
	private boolean isUploadReportAuto = true;

	private boolean isUploadReportAnyNW = true;

	private boolean isCapturePacket = true;

	private boolean isMonitorCase = true;

	private boolean isDeviceInfo = true;
	/**
	 * Its setter takes a parameter without the is prefix and assigns the field directly, unlike
	 * the other flag setters that go through this.
	 */
	private boolean isEventlogger = true;

	private String taskName;

	/**
	 * Starts as an empty string rather than null, as appID does, so callers that read it before
	 * setting get "".
	 */
	private String subCapacity = "";

	/**
	 * Defaults to "zh" until setLanguage replaces it.
	 */
	private String language = "zh";

	private String appID = "";

	public String getSubCapacity() {
		return subCapacity;
	}

	public void setSubCapacity(String subCapacity) {
		this.subCapacity = subCapacity;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public CaseItem getCaseItem() {
		return caseItem;
	}

	public void setCaseItem(CaseItem caseItem) {
		this.caseItem = caseItem;
	}

	public boolean isUploadReportAuto() {
		return isUploadReportAuto;
	}

	public void setUploadReportAuto(boolean isUploadReportAuto) {
		this.isUploadReportAuto = isUploadReportAuto;
	}

	public boolean isUploadReportAnyNW() {
		return isUploadReportAnyNW;
	}

	public void setUploadReportAnyNW(boolean isUploadReportAnyNW) {
		this.isUploadReportAnyNW = isUploadReportAnyNW;
	}

	public boolean isCapturePacket() {
		return isCapturePacket;
	}

	public void setCapturePacket(boolean isCapturePacket) {
		this.isCapturePacket = isCapturePacket;
	}

	public boolean isMonitorCase() {
		return isMonitorCase;
	}

	public void setMonitorCase(boolean isMonitorCase) {
		this.isMonitorCase = isMonitorCase;
	}

	public boolean isDeviceInfo() {
		return isDeviceInfo;
	}

	public void setDeviceInfo(boolean isDeviceInfo) {
		this.isDeviceInfo = isDeviceInfo;
	}

	public boolean isEventlogger() {
		return isEventlogger;
	}

	public void setEventlogger(boolean eventlogger) {
		isEventlogger = eventlogger;
	}

	public String getCaseAbstractReportFilePathAbsolute() {
		return caseAbstractReportFilePathAbsolute;
	}

	public String getCaseCapacityClassName() {
		return caseCapacityClassName;
	}

	public String getCaseCapacityFileName() {
		return caseCapacityFileName;
	}

	public String getCaseDataPath() {
		return caseDataPath;
	}

	public String getCaseDetailReportFilePathAbsolute() {
		return caseDetailReportFilePathAbsolute;
	}

	public int getCaseIndexID() {
		return caseIndexID;
	}

	public String getCaseLogPath() {
		return caseLogPath;
	}

	public String getCaseReportOutputPath() {
		return caseReportOutputPath;
	}

	public String getCaseReportZipPath() {
		return caseReportZipPath;
	}

	public String getCaseTempPath() {
		return caseTempPath;
	}

	public DevicewriteCsv getDeviceInfoWriter() {
		return deviceInfoWriter;
	}

	public String getExecuteID() {
		return executeID;
	}

	public SystemMonitorExecutor getMonitorCaseObject() {
		return monitorCaseObject;
	}

	public PcapExecuteObject getPcapExecuteObject() {
		return pcapExecuteObject;
	}

	public String getPlanID() {
		return planID;
	}

	public void setCaseAbstractReportFilePathAbsolute(
			String caseAbstractReportFilePathAbsolute) {
		this.caseAbstractReportFilePathAbsolute = caseAbstractReportFilePathAbsolute;
	}

	public void setCaseCapacityClassName(String caseCapacityClassName) {
		this.caseCapacityClassName = caseCapacityClassName;
	}



	public void setCaseCapacityFileName(String caseCapacityFileName) {
		this.caseCapacityFileName = caseCapacityFileName;
	}

	public void setCaseDataPath(String caseDataPath) {
		this.caseDataPath = caseDataPath;
	}

	public void setCaseDetailReportFilePathAbsolute(
			String caseDetailReportFilePathAbsolute) {
		this.caseDetailReportFilePathAbsolute = caseDetailReportFilePathAbsolute;
	}

	public void setCaseIndexID(int caseIndexID) {
		this.caseIndexID = caseIndexID;
	}

	public void setCaseLogPath(String caseLogPath) {
		this.caseLogPath = caseLogPath;
	}

	public void setCaseReportOutputPath(String caseReportOutputPath) {
		this.caseReportOutputPath = caseReportOutputPath;
	}

	public void setCaseReportZipPath(String caseReportZipPath) {
		this.caseReportZipPath = caseReportZipPath;
	}

	public void setCaseTempPath(String caseTempPath) {
		this.caseTempPath = caseTempPath;
	}

	public void setDeviceInfoWriter(DevicewriteCsv deviceInfoWriter) {
		this.deviceInfoWriter = deviceInfoWriter;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setMonitorCaseObject(SystemMonitorExecutor monitorCaseObject) {
		this.monitorCaseObject = monitorCaseObject;
	}

	public void setPcapExecuteObject(PcapExecuteObject pcapExecuteObject) {
		this.pcapExecuteObject = pcapExecuteObject;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public void updateCaseReportOutputPath(long time){

	}

	/**
	 * Drops only the reference to the device info writer; the monitor and packet capture objects,
	 * paths and flags keep their values, so the other getters still return them after this call.
	 */
	public void clear() {
		this.deviceInfoWriter = null;
	}



}
