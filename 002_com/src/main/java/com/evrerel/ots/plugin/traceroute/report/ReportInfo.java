/*
 * Holds one target's summary values, which addSummaryReport reads in CSV column order. String
 * fields default to "--" and numbers to zero, so unset values still print. target_ips has no
 * default and is null until set; addSummaryReport calls toString on it, so a null list makes its
 * catch drop the whole summary line. businessProcess and testProcess are not read there, because
 * that method takes those two columns as parameters.
 */
package com.evrerel.ots.plugin.traceroute.report;

import java.util.List;

public class ReportInfo {

	private String time = "--";
	private String address = "--";
	private String target_ip = "--";
    private List<String> target_ips;
    private long duration = 0;
    private int jumpTimes = 0;
    /**
     * Stored as an int here, while RouteConfiguration keeps its timeout as a string.
     */
    private int timeOut = 0;
    private boolean isSuccess = false;
    private String businessProcess = "--";
    private String testProcess = "--";
    
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getBusinessProcess() {
		return businessProcess;
	}
	public void setBusinessProcess(String businessProcess) {
		this.businessProcess = businessProcess;
	}
	public String getTestProcess() {
		return testProcess;
	}
	public void setTestProcess(String testProcess) {
		this.testProcess = testProcess;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTarget_ip() {
		return target_ip;
	}
	public void setTarget_ip(String target_ip) {
		this.target_ip = target_ip;
	}
	public List<String> getTarget_ips() {
		return target_ips;
	}
	public void setTarget_ips(List<String> target_ips) {
		this.target_ips = target_ips;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getJumpTimes() {
		return jumpTimes;
	}
	public void setJumpTimes(int jumpTimes) {
		this.jumpTimes = jumpTimes;
	}
}
