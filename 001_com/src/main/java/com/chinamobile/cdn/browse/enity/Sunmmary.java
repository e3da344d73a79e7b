/*
 * Serializable holder for one browse test's summary values, sent as the "sunmmary" Intent extra
 * and handed by WebCdnDoor's receiver to CapacityDataInterface.getWebBrowseSummary. Fields are
 * filled either all at once through the full constructor or one by one through setters, and read
 * back through getters or the toString dump.
 */
package com.chinamobile.cdn.browse.enity;

import java.io.Serializable;
import java.util.List;

public class Sunmmary implements Serializable {
	/**
	 * Sender and receiver must agree on this value; a mismatch makes deserializing the extra fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	private String network;
	private String url;
	private String runTime;
	private long seconds;
	/**
	 * Averages, speed, rates and percentages are kept as Strings, so they arrive already
	 * formatted; counts are ints, while seconds and delays are longs.
	 */
	private String averageSeconds;
	private String speed;
	private int successCount;
	private int failedCount;
	private String successRate;
	private String percentDuration;
	private String percentSpeed;
	private long titleDelay;
	private int urlCount;
	private String work_flow_code, test_flow_code;
	private long first_pakage_delay;
	private String testIp, testFinalUrl;
	/**
	 * Serialized with the object, which works only if the list passed in is itself Serializable,
	 * such as an ArrayList; otherwise writing the object throws NotSerializableException.
	 */
	private List<String> resouceUrls;

	/**
	 * Leaves every reference field null and every number 0, so an unset count cannot be told from
	 * a real zero.
	 */
	public Sunmmary() {
		super();
	}

	/**
	 * Takes all 20 fields in declaration order; many neighbouring parameters share the type String
	 * or long, so swapped arguments still compile and must be checked by position. The list is
	 * stored as given, not copied.
	 */
	public Sunmmary(String time, String network, String url, String runTime,
			long seconds, String averageSeconds, String speed,
			int successCount, int failedCount, String successRate,
			String percentDuration, String percentSpeed, long titleDelay,
			int urlCount, String work_flow_code, String test_flow_code,
			long first_pakage_delay, String testIp, String testFinalUrl,
			List<String> resouceUrls) {
		super();
		this.time = time;
		this.network = network;
		this.url = url;
		this.runTime = runTime;
		this.seconds = seconds;
		this.averageSeconds = averageSeconds;
		this.speed = speed;
		this.successCount = successCount;
		this.failedCount = failedCount;
		this.successRate = successRate;
		this.percentDuration = percentDuration;
		this.percentSpeed = percentSpeed;
		this.titleDelay = titleDelay;
		this.urlCount = urlCount;
		this.work_flow_code = work_flow_code;
		this.test_flow_code = test_flow_code;
		this.first_pakage_delay = first_pakage_delay;
		this.testIp = testIp;
		this.testFinalUrl = testFinalUrl;
		this.resouceUrls = resouceUrls;
	}

	/**
	 * Accessors do no validation: nulls are accepted and returned unchanged.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public long getSeconds() {
		return seconds;
	}

	public void setSeconds(long seconds) {
		this.seconds = seconds;
	}

	public String getAverageSeconds() {
		return averageSeconds;
	}

	public void setAverageSeconds(String averageSeconds) {
		this.averageSeconds = averageSeconds;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getPercentDuration() {
		return percentDuration;
	}

	public void setPercentDuration(String percentDuration) {
		this.percentDuration = percentDuration;
	}

	public String getPercentSpeed() {
		return percentSpeed;
	}

	public void setPercentSpeed(String percentSpeed) {
		this.percentSpeed = percentSpeed;
	}

	public long getTitleDelay() {
		return titleDelay;
	}

	public void setTitleDelay(long titleDelay) {
		this.titleDelay = titleDelay;
	}

	public int getUrlCount() {
		return urlCount;
	}

	public void setUrlCount(int urlCount) {
		this.urlCount = urlCount;
	}

	public String getWork_flow_code() {
		return work_flow_code;
	}

	public void setWork_flow_code(String work_flow_code) {
		this.work_flow_code = work_flow_code;
	}

	public String getTest_flow_code() {
		return test_flow_code;
	}

	public void setTest_flow_code(String test_flow_code) {
		this.test_flow_code = test_flow_code;
	}

	public long getFirst_pakage_delay() {
		return first_pakage_delay;
	}

	public void setFirst_pakage_delay(long first_pakage_delay) {
		this.first_pakage_delay = first_pakage_delay;
	}

	public String getTestIp() {
		return testIp;
	}

	public void setTestIp(String testIp) {
		this.testIp = testIp;
	}

	public String getTestFinalUrl() {
		return testFinalUrl;
	}

	public void setTestFinalUrl(String testFinalUrl) {
		this.testFinalUrl = testFinalUrl;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public List<String> getResouceUrls() {
		return resouceUrls;
	}

	public void setResouceUrls(List<String> resouceUrls) {
		this.resouceUrls = resouceUrls;
	}

	@Override
	public String toString() {
		return "Sunmmary [time=" + time + ", network=" + network + ", url="
				+ url + ", runTime=" + runTime + ", seconds=" + seconds
				+ ", averageSeconds=" + averageSeconds + ", speed=" + speed
				+ ", successCount=" + successCount + ", failedCount="
				+ failedCount + ", successRate=" + successRate
				+ ", percentDuration=" + percentDuration + ", percentSpeed="
				+ percentSpeed + ", titleDelay=" + titleDelay + ", urlCount="
				+ urlCount + ", work_flow_code=" + work_flow_code
				+ ", test_flow_code=" + test_flow_code
				+ ", first_pakage_delay=" + first_pakage_delay + ", testIp="
				+ testIp + ", testFinalUrl=" + testFinalUrl + ", resouceUrls="
				+ resouceUrls + "]";
	}

}
