/*
 * Holds the summary of one video test run so it can be sent as a Serializable intent extra.
 * CDNVideoDoor's receiver reads it under "videoSummary" when flag is 1 and passes it to
 * getVideoSummary. It is a plain bean whose getters and setters read and write fields directly,
 * plus a constructor that fills every field at once. Times are kept as strings and durations as
 * longs, while several counts and rates are strings rather than numbers.
 */
package com.fenvodex.ots.cdn.video.enity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class itself, and adding or
 * changing fields changes it.
 */
public class VideoSummary implements Serializable{
	
	//开始测试时间
	private String startTestTime;
	//结束测试时间
	private String endTestTime;
	//开始播放时间
	private String startPlayTime;
	//网络类型
	private String netWorkType;
	//测试类型
	private String testType;
	//测试url
	private String testUrl;
	//缓冲次数
	private int bufferCount;
	//缓冲时长
	private String bufferDelay;
	//启动缓冲次数
	private String videoBufferCount;
	//启动缓冲时长
	private String videoBufferDelay;
	//测试时间--持续时长
	private long testDuration;
	//播放时长
	private long videoPlayDuration;
	//启动卡顿时间
	private long startPlayDelay;
	//播放百分比处的百分比时长
	private String playPartDruation;
	//播放百分比流量
	private String testBytes;
	//网页title
	private String webTitle;
	//资源下载数
	private int resource_url_size;
	//测试url code
	private String test_flow_code;
	//http工作流程编码
	private String work_flow_code;
	//首包时延
	private long firstLoadPakageTime;
	
	//成功次数
    private String sucessCount;
    //失败次数
    private String faileCount;
    //成功率
    private String sucessRate;
    
    //测试链接，展示
    private String targetTestUrl;
    //测试链接，绝对链接
    private String targetTestDomain;
	//工作IP--iframe内资源
	private String workIp;
    //网页内最慢资源URL的IP
	private String workIpUrl;
	
	/**
	 * Leaves every field at its default, null for strings and 0 for the int and long fields;
	 * callers fill it through the setters.
	 */
	public VideoSummary() {
		super();
	}
	
	/**
	 * Takes all 27 fields, but not in field order: resource_url_size comes before webTitle,
	 * work_flow_code before test_flow_code, and the success count, failure count and rate come
	 * last. Many neighbouring parameters are Strings, so the compiler cannot catch two of them
	 * passed in swapped order.
	 */
	public VideoSummary(String startTestTime, String endTestTime,
			String startPlayTime, String netWorkType, String testType,
			String testUrl, int bufferCount, String bufferDelay,
			String videoBufferCount, String videoBufferDelay,
			long testDuration, long videoPlayDuration, long startPlayDelay,
			String playPartDruation, String testBytes, int resource_url_size,
			String webTitle, String work_flow_code, String test_flow_code,
			long firstLoadPakageTime, String targetTestUrl,
			String targetTestDomain, String workIp, String workIpUrl,
			String sucessCount, String faileCount, String sucessRate) {
		super();
		this.startTestTime = startTestTime;
		this.endTestTime = endTestTime;
		this.startPlayTime = startPlayTime;
		this.netWorkType = netWorkType;
		this.testType = testType;
		this.testUrl = testUrl;
		// bufferCount is an int, while videoBufferCount, assigned two lines down, is a String, so
		// readers handle the two buffer counts differently.
		this.bufferCount = bufferCount;
		this.bufferDelay = bufferDelay;
		this.videoBufferCount = videoBufferCount;
		this.videoBufferDelay = videoBufferDelay;
		this.testDuration = testDuration;
		this.videoPlayDuration = videoPlayDuration;
		this.startPlayDelay = startPlayDelay;
		this.playPartDruation = playPartDruation;
		this.testBytes = testBytes;
		this.resource_url_size = resource_url_size;
		this.webTitle = webTitle;
		this.work_flow_code = work_flow_code;
		this.test_flow_code = test_flow_code;
		this.firstLoadPakageTime = firstLoadPakageTime;
		this.targetTestUrl = targetTestUrl;
		this.targetTestDomain = targetTestDomain;
		this.workIp = workIp;
		this.workIpUrl = workIpUrl;
		this.sucessCount = sucessCount;
		this.faileCount = faileCount;
		this.sucessRate = sucessRate;
	}

	public int getResource_url_size() {
		return resource_url_size;
	}

	public void setResource_url_size(int resource_url_size) {
		this.resource_url_size = resource_url_size;
	}

	public String getWebTitle() {
		return webTitle;
	}

	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}

	/**
	 * Returns a long, unlike the start and end times, which are kept as strings.
	 */
	public long getVideoPlayDuration() {
		return videoPlayDuration;
	}
	public void setVideoPlayDuration(long videoPlayDuration) {
		this.videoPlayDuration = videoPlayDuration;
	}

	public String getStartPlayTime() {
		return startPlayTime;
	}

	public void setStartPlayTime(String startPlayTime) {
		this.startPlayTime = startPlayTime;
	}

	public String getStartTestTime() {
		return startTestTime;
	}

	public void setStartTestTime(String startTestTime) {
		this.startTestTime = startTestTime;
	}

	public String getEndTestTime() {
		return endTestTime;
	}

	public void setEndTestTime(String endTestTime) {
		this.endTestTime = endTestTime;
	}

	public String getNetWorkType() {
		return netWorkType;
	}

	public void setNetWorkType(String netWorkType) {
		this.netWorkType = netWorkType;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public String getTestUrl() {
		return testUrl;
	}

	public void setTestUrl(String testUrl) {
		this.testUrl = testUrl;
	}

	public int getBufferCount() {
		return bufferCount;
	}

	public void setBufferCount(int bufferCount) {
		this.bufferCount = bufferCount;
	}

	public String getBufferDelay() {
		return bufferDelay;
	}

	public void setBufferDelay(String bufferDelay) {
		this.bufferDelay = bufferDelay;
	}

	/**
	 * Returned as text; a caller that needs a number must parse it, and it gets null if the value
	 * was never set.
	 */
	public String getVideoBufferCount() {
		return videoBufferCount;
	}

	public void setVideoBufferCount(String videoBufferCount) {
		this.videoBufferCount = videoBufferCount;
	}

	public String getVideoBufferDelay() {
		return videoBufferDelay;
	}

	public void setVideoBufferDelay(String videoBufferDelay) {
		this.videoBufferDelay = videoBufferDelay;
	}

	public long getTestDuration() {
		return testDuration;
	}

	public void setTestDuration(long testDuration) {
		this.testDuration = testDuration;
	}

	/**
	 * @return the startPlayDelay
	 */
	public long getStartPlayDelay() {
		return startPlayDelay;
	}

	/**
	 * @param startPlayDelay the startPlayDelay to set
	 */
	public void setStartPlayDelay(long startPlayDelay) {
		this.startPlayDelay = startPlayDelay;
	}

	/**
	 * playPartDruation and testBytes are strings, even though testDuration and videoPlayDuration
	 * are longs.
	 */
	public String getPlayPartDruation() {
		return playPartDruation;
	}

	public void setPlayPartDruation(String playPartDruation) {
		this.playPartDruation = playPartDruation;
	}

	public String getTestBytes() {
		return testBytes;
	}

	public void setTestBytes(String testBytes) {
		this.testBytes = testBytes;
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

	/**
	 * firstLoadPakageTime is the only first-packet value here, and it is a long, so it is 0 when
	 * never set rather than null.
	 */
	public long getFirstLoadPakageTime() {
		return firstLoadPakageTime;
	}

	public void setFirstLoadPakageTime(long firstLoadPakageTime) {
		this.firstLoadPakageTime = firstLoadPakageTime;
	}

	public String getTargetTestUrl() {
		return targetTestUrl;
	}

	public void setTargetTestUrl(String targetTestUrl) {
		this.targetTestUrl = targetTestUrl;
	}

	public String getTargetTestDomain() {
		return targetTestDomain;
	}

	public void setTargetTestDomain(String targetTestDomain) {
		this.targetTestDomain = targetTestDomain;
	}

	public String getWorkIp() {
		return workIp;
	}

	public void setWorkIp(String workIp) {
		this.workIp = workIp;
	}

	public String getWorkIpUrl() {
		return workIpUrl;
	}

	public void setWorkIpUrl(String workIpUrl) {
		this.workIpUrl = workIpUrl;
	}

	/**
	 * sucessCount, faileCount and sucessRate are all strings, and the setters accept any text.
	 * Nothing here keeps the rate in step with the counts.
	 */
	public String getSucessCount() {
		return sucessCount;
	}

	public void setSucessCount(String sucessCount) {
		this.sucessCount = sucessCount;
	}

	public String getFaileCount() {
		return faileCount;
	}

	public void setFaileCount(String faileCount) {
		this.faileCount = faileCount;
	}

	public String getSucessRate() {
		return sucessRate;
	}

	public void setSucessRate(String sucessRate) {
		this.sucessRate = sucessRate;
	}
}
