/*
 * Holds one web-page browse result so it can travel as a Serializable intent extra. CDNVideoDoor's
 * receiver reads it under "videoBrowseSummary" when flag is 0 and hands it to the callback's
 * getVideoBrowseSummary. It is a plain bean: each getter and setter reads or writes its field
 * directly, with no checks and no derived values.
 */
package com.fenvodex.ots.cdn.video.enity;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no constructor of its own, so numbers start at 0 and the strings and the list start as
 * null until set.
 */
public class VideoBrowseSummary implements Serializable{

	private long  pageDuring; //网页浏览总时长：网页访问各方法中性能最差的一次访问总时长。
    private String  pageStartTime;
    private String  pageEndTime;
    private long  pagePrecentDuring; //网页交互百分比时长: 指用户从点击网页链接开始到阅读网页达到此交互时长百分比停止时长
    private long pagePrecentTestBytes;//交互百分比流量
    private String  pageLoadSpeed;
    /**
     * Success and failure counts are ints, while the rate next to them is text. Nothing here works
     * the rate out from the counts or keeps them in step.
     */
    private int pageSucess;
    private int pageFail;
    private String  pageSucessRate;
    private String page_work_flow_code;
    private String  page_test_flow_code;
	/**
	 * Serializing this summary also serializes the list, which works only if the list object given
	 * is itself Serializable, as ArrayList is.
	 */
	private List<String> pageLoadRerouce; //网页访问资源URL
	private long pageFirstPakageDelay;	//网页首页面显示时延
	private String pageWorkIpUrl;//为网页内最慢资源URL的工作IP
	private String pageWorkIp;//网页内最慢资源URL的工作IP
	
	public long getPageDuring() {
		return pageDuring;
	}
	public void setPageDuring(long pageDuring) {
		this.pageDuring = pageDuring;
	}
	public String getPageStartTime() {
		return pageStartTime;
	}
	public void setPageStartTime(String pageStartTime) {
		this.pageStartTime = pageStartTime;
	}
	public String getPageEndTime() {
		return pageEndTime;
	}
	public void setPageEndTime(String pageEndTime) {
		this.pageEndTime = pageEndTime;
	}
	
	public long getPagePrecentDuring() {
		return pagePrecentDuring;
	}
	public void setPagePrecentDuring(long pagePrecentDuring) {
		this.pagePrecentDuring = pagePrecentDuring;
	}
	public long getPagePrecentTestBytes() {
		return pagePrecentTestBytes;
	}
	public void setPagePrecentTestBytes(long pagePrecentTestBytes) {
		this.pagePrecentTestBytes = pagePrecentTestBytes;
	}
	public String getPageLoadSpeed() {
		return pageLoadSpeed;
	}
	public void setPageLoadSpeed(String pageLoadSpeed) {
		this.pageLoadSpeed = pageLoadSpeed;
	}
	public int getPageSucess() {
		return pageSucess;
	}
	public void setPageSucess(int pageSucess) {
		this.pageSucess = pageSucess;
	}
	public int getPageFail() {
		return pageFail;
	}
	public void setPageFail(int pageFail) {
		this.pageFail = pageFail;
	}
	public String getPageSucessRate() {
		return pageSucessRate;
	}
	public void setPageSucessRate(String pageSucessRate) {
		this.pageSucessRate = pageSucessRate;
	}
	public String getPage_work_flow_code() {
		return page_work_flow_code;
	}
	public void setPage_work_flow_code(String page_work_flow_code) {
		this.page_work_flow_code = page_work_flow_code;
	}
	public String getPage_test_flow_code() {
		return page_test_flow_code;
	}
	public void setPage_test_flow_code(String page_test_flow_code) {
		this.page_test_flow_code = page_test_flow_code;
	}
	public List<String> getPageLoadRerouce() {
		return pageLoadRerouce;
	}
	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through this
	 * object.
	 */
	public void setPageLoadRerouce(List<String> pageLoadRerouce) {
		this.pageLoadRerouce = pageLoadRerouce;
	}
	public long getPageFirstPakageDelay() {
		return pageFirstPakageDelay;
	}
	public void setPageFirstPakageDelay(long pageFirstPakageDelay) {
		this.pageFirstPakageDelay = pageFirstPakageDelay;
	}
	public String getPageWorkIpUrl() {
		return pageWorkIpUrl;
	}
	public void setPageWorkIpUrl(String pageWorkIpUrl) {
		this.pageWorkIpUrl = pageWorkIpUrl;
	}
	public String getPageWorkIp() {
		return pageWorkIp;
	}
	public void setPageWorkIp(String pageWorkIp) {
		this.pageWorkIp = pageWorkIp;
	}
	
}
