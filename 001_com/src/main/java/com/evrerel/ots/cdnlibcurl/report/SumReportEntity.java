/*
 * Holds one summary report row as strings, with every field preset to "--" except isClearCache
 * ("1") and isChildElements ("0"), so a field that is never set still shows a placeholder. Most
 * members are plain getters and setters. setIsCDN, setResProvince and setResOperator also raise
 * static counters in SectionKPIEnity, and every instance shares those counters. setResCity turns
 * an empty or "-" city into "--". Because the counting happens inside those setters, each call is
 * counted, so the number of setter calls decides the totals.
 */
package com.evrerel.ots.cdnlibcurl.report;

import com.evrerel.ots.cdn.entity.SectionKPIEnity;
import com.evrerel.ots.cdn.entity.TestSettings;

public class SumReportEntity {
	//浏览器信息
	private String broseMessage="--";
	//测试时间
	private String TestTime="--";
	//开始时间
	private String startTime="--";
	//结束时间
	private String endTime="--";
	//测试类型
	private String testType="--";
	//链路测试
	private String linkdelay="--";
	//进程缓冲延时
	private String bufferdelay="--";
	//业务URL
	private String goalURL="--";
	//测试用例ID
	private String caseID="--";
	//每次测试是否都清空缓存
	private String isClearCache="1";
	//相对路径的目标URL
	private String targetURL="--";
	//DNS是否对子域名生效        1为生效
	private String isSubdomain="--";
	//DNS是否对所有子元素生效  1为生效
	private String isChildElements="0";
	//上传回结果发送的DA
	private String faDamian="--";
	//上报回结果发送的数据
	private String faBrose="--";
	/**
	 * The DNS fields through NS are plain storage; their setters store the argument as given, with
	 * no checks.
	 */
	private String DNSHost="--";
	private String DNSIP="--";
	private String DNSdelay="--";
	private String DNSserver="--";
	private String Alias="--";
	private String NS="--";

	/**
	 * Of these location fields, only the province and operator setters feed the static KPI
	 * counters; the city is normalised but not counted.
	 */
	private String ResProvince="--";
	private String ResCity="--";
	private String ResOperator="--";
	private String SiteType="--";
	private String isCDN="--";
	//判断是否成功0失败1成功
	private String isSuccess="--";
	//下载总耗时
	private String total_time="--";
	//首包时延
	private String firstbyte_time="--";
	/**
	 * The statistics are kept as strings and never parsed here, so rates, counts and speeds stay
	 * in whatever format the caller passes.
	 */
	private String avg_speed="--";
	private String successCount="--";
	private String failedCount="--";
	private String successRate="--";
	private String PercentDuration="--";
	private String ResouceUrls="--";
	private String testUrls="--";
	private String testIP="--";
	private String webType="--";
	
	public String getCaseID() {
		return caseID;
	}
	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}
	public String getWebType() {
		return webType;
	}
	public void setWebType(String webType) {
		this.webType = webType;
	}
	public String getGoalURL() {
		return goalURL;
	}
	public void setGoalURL(String goalURL) {
		this.goalURL = goalURL;
	}
	public String getTestUrls() {
		return testUrls;
	}
	public void setTestUrls(String testUrls) {
		this.testUrls = testUrls;
	}
	public String getTestIP() {
		return testIP;
	}
	public void setTestIP(String testIP) {
		this.testIP = testIP;
	}
	public String getPercentDuration() {
		return PercentDuration;
	}
	public void setPercentDuration(String percentDuration) {
		PercentDuration = percentDuration;
	}
	public String getResouceUrls() {
		return ResouceUrls;
	}
	public void setResouceUrls(String resouceUrls) {
		ResouceUrls = resouceUrls;
	}
	public String getTestTime() {
		return TestTime;
	}
	public void setTestTime(String testTime) {
		TestTime = testTime;
	}
	public String getSuccessCount() {
		return successCount;
	}
	public void setSuccessCount(String successCount) {
		this.successCount = successCount;
	}
	public String getFailedCount() {
		return failedCount;
	}
	public void setFailedCount(String failedCount) {
		this.failedCount = failedCount;
	}
	public String getSuccessRate() {
		return successRate;
	}
	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}
	public String getAvg_speed() {
		return avg_speed;
	}
	public void setAvg_speed(String avg_speed) {
		this.avg_speed = avg_speed;
	}
	public String getFirstbyte_time() {
		return firstbyte_time;
	}
	public void setFirstbyte_time(String firstbyte_time) {
		this.firstbyte_time = firstbyte_time;
	}
	public String getTotal_time() {
		return total_time;
	}
	public void setTotal_time(String total_time) {
		this.total_time = total_time;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getTestType() {
		return testType;
	}
	public void setTestType(String testType) {
		this.testType = testType;
	}
	public String getLinkdelay() {
		return linkdelay;
	}
	public void setLinkdelay(String linkdelay) {
		this.linkdelay = linkdelay;
	}
	public String getBufferdelay() {
		return bufferdelay;
	}
	public void setBufferdelay(String bufferdelay) {
		this.bufferdelay = bufferdelay;
	}
	public String getTargetURL() {
		return targetURL;
	}
	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	public String getIsCDN() {
		return isCDN;
	}
	/**
	 * Counts each call whose argument is exactly "1" into the static SectionKPIEnity.isCDNCoumt
	 * before storing it. Calling it twice with "1" on the same object adds 2, and a null argument
	 * throws NullPointerException at equals.
	 */
	public void setIsCDN(String isCDN) {
		if (isCDN.equals("1")) {
			SectionKPIEnity.isCDNCoumt++;
		}
		this.isCDN = isCDN;
	}
	public String getDNSHost() {
		return DNSHost;
	}
	public void setDNSHost(String dNSHost) {
		DNSHost = dNSHost;
	}
	public String getDNSIP() {
		return DNSIP;
	}
	public void setDNSIP(String dNSIP) {
		DNSIP = dNSIP;
	}
	public String getIsClearCache() {
		return isClearCache;
	}
	public void setIsClearCache(String isClearCache) {
		this.isClearCache = isClearCache;
	}
	public String getIsSubdomain() {
		return isSubdomain;
	}
	public void setIsSubdomain(String isSubdomain) {
		this.isSubdomain = isSubdomain;
	}
	public String getIsChildElements() {
		return isChildElements;
	}
	public void setIsChildElements(String isChildElements) {
		this.isChildElements = isChildElements;
	}
	public String getDNSdelay() {
		return DNSdelay;
	}
	public void setDNSdelay(String dNSdelay) {
		DNSdelay = dNSdelay;
	}
	public String getDNSserver() {
		return DNSserver;
	}
	public void setDNSserver(String dNSserver) {
		DNSserver = dNSserver;
	}
	public String getAlias() {
		return Alias;
	}
	public void setAlias(String alias) {
		Alias = alias;
	}
	public String getNS() {
		return NS;
	}
	public void setNS(String nS) {
		NS = nS;
	}
	public String getResProvince() {
		return ResProvince;
	}
	/**
	 * Counts the province into SectionKPIEnity.provinceCount only when it is non-empty and
	 * TestSettings.getTestProvince() contains it. An empty string is still stored, replacing the
	 * "--" default.
	 */
	public void setResProvince(String resProvince) {
		  if(!"".equals(resProvince)&&TestSettings.getTestProvince().contains(resProvince)){
			  SectionKPIEnity.provinceCount++;
		  }
		  ResProvince = resProvince;
	}
	public String getResCity() {
		return ResCity;
	}
	/**
	 * Maps "" and "-" to the "--" placeholder, so an unresolved city reads the same as one never
	 * set. Any other value, null included, is stored as is.
	 */
	public void setResCity(String resCity) {
		  ResCity = ("".equals(resCity)||"-".equals(resCity))?"--":resCity;
	}
	public String getResOperator() {
		return ResOperator;
	}
	/**
	 * Counts operators whose name contains "移动" into SectionKPIEnity.isMobileCount. A null
	 * argument passes the empty check and then throws NullPointerException at contains.
	 */
	public void setResOperator(String resOperator) {
		 if(!"".equals(resOperator)&&(resOperator.contains("移动"))){
			 SectionKPIEnity.isMobileCount++;
		  }
		ResOperator = resOperator;
	}
	public String getSiteType() {
		return SiteType;
	}
	public void setSiteType(String siteType) {
		SiteType = siteType;
	}
	public String getBroseMessage() {
		return broseMessage;
	}
	public void setBroseMessage(String broseMessage) {
		this.broseMessage = broseMessage;
	}
	public String getFaDamian() {
		return faDamian;
	}
	public void setFaDamian(String faDamian) {
		this.faDamian = faDamian;
	}
	public String getFaBrose() {
		return faBrose;
	}
	public void setFaBrose(String faBrose) {
		this.faBrose = faBrose;
	}

}
