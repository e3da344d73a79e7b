/*
 * Collects the timing, DNS, address, header and redirect data of one tested resource as display
 * strings, with "--" meaning not yet set. setRequestTypeCode turns each response into a
 * RedirectInfoEnity and reads targetURL, redirect_url, firstbyte_time, connect_time and primary_ip
 * as it does so, so those setters must run for a response before it. The redirect list and the
 * DownProcessJsonEnity come only from the two-argument constructor and are written into, never
 * replaced. setStartTime and setFinishTime must come before setTotal_size, which derives avg_speed
 * from them, and setIsSuccess copies the summary into the process object.
 */
package com.evrerel.ots.cdnlibcurl.enity;

import java.text.DecimalFormat;
import java.util.List;

public class HttpCallBackInfoEntity {

	/**
	 * Each text field starts as "--", the same placeholder that addDefault returns for an empty
	 * header.
	 */
	private String testTime = "--";
	/**
	 * Millisecond timestamps, where 0 means unset. The setters replace a passed 0 with the current
	 * clock.
	 */
	private long startTime=0;
	private long finishTime=0;
	private String namelookup_time = "--";//DNS解析时间
	private String connect_time = "--";//TCP连接时间
	private String firstbyte_time = "--";//从提交到开始接收（首包）时间
	private String total_time = "--";
	private String redirect_url = "--";//跳转url
	private String primary_ip = "--";//代表的是解析出来的真实IP
	private String response_code = "--";//响应状态码
	private String requestTypeCode = "--";//请求类型（状态码）
	private String content_type = "--";//获取类型
	private String total_size = "--";//响应包大小
	private String avg_speed = "--";//下载速度
	private String headerInfo = "--";//头部信息
	private String failedCause = "--";//失败原因
	private String isSuccess = "--";//是否成功
	private String successCount = "--";//成功测试次数
	private String faileCount = "--";//失败测试次数
	private String SuccessRate = "--";//成功率
	private String faBrose = "--";//访问源地址
	private String faDamian = "--";//访问源域名
	private String targetURL = "--";//访问的目标URL
	private String isChildElements = "--";//是否是子元素
	private String isSubdomain = "--";//是否是子域
	private String DNSHost = "--";
	private String DNSIP = "--";
	private String  DNSdelay= "--";
	private String DNSserver = "--";
	private String Alias = "--";
	private String NS = "--";
	private String ResProvince = "--";//地省
	private String ResCity = "--";//市名
	private String ResOperator = "--";//运营商
	private String SiteType = "--";//场所类型
	private String isCDN = "--";
	private String webType = "--";
	private String testIP = "--";
	private String downProcess = "--";//下载过程
	/**
	 * Number of redirect responses seen so far. It also locates the last redirect entry through
	 * redirect_info.get(jumpCount-1) and gives each new entry the id jumpCount+1.
	 */
	private int jumpCount=0;
	public String getDownProcess() {
		return downProcess;
	}

	public void setDownProcess(String downProcess) {
		this.downProcess = downProcess;
	}
	

	public String getRequestTypeCode() {
		return requestTypeCode;
	}

	// 每次响应记录一条跳转信息，遇到301/302/303/307时跳转次数加一
	public void setRequestTypeCode(String requestTypeCode_tmp) {
		
		// First response, and it redirects: the entry's url is targetURL and its redirect_url is
		// the current redirect_url. For example, a 302 gives entry "1" and jumpCount becomes 1.
		if(jumpCount==0&&(requestTypeCode_tmp.equals("302")||requestTypeCode_tmp.equals("301")||requestTypeCode_tmp.equals("303")||requestTypeCode_tmp.equals("307"))){
			info=new RedirectInfoEnity(""+(jumpCount+1), targetURL, requestTypeCode_tmp, redirect_url,firstbyte_time,connect_time,
					"", "", "", "", "",primary_ip);
			
			jumpCount++;
		}else  if(jumpCount==0){
			 info=new RedirectInfoEnity(""+(jumpCount+1), targetURL, requestTypeCode_tmp, "--",
					firstbyte_time,connect_time, "", "", "", "", "",
					primary_ip);
		
		}else if(!(requestTypeCode_tmp.equals("302")||requestTypeCode_tmp.equals("301")||requestTypeCode_tmp.equals("303")||requestTypeCode_tmp.equals("307"))){
			// A non-redirect response after a redirect takes its url from the previous redirect's
			// target. For example, 302 then 200 gives entry "2", whose url is entry "1"'s
			// redirect_url.
			info=new RedirectInfoEnity(""+(jumpCount+1), redirect_info.get(jumpCount-1).getRedirect_url(), requestTypeCode_tmp, "--",
					firstbyte_time,connect_time, "", "", "", "", "",
					primary_ip);
		}
		
		else  { 
			// A redirect after a redirect takes its url from the previous target and its
			// redirect_url from the current value, and jumpCount grows. So 302, 301, 200 yields
			// entries "1", "2" and "3" with jumpCount 2.
			info=new RedirectInfoEnity(""+(jumpCount+1), redirect_info.get(jumpCount-1).getRedirect_url(), requestTypeCode_tmp, redirect_url,
				firstbyte_time,connect_time, "", "", "", "", "",
				primary_ip);
			jumpCount++;
		}
		
		// The list from the two-argument constructor must be non-null here, and each call appends
		// exactly one entry.
		redirect_info.add(info);
		this.requestTypeCode = requestTypeCode_tmp;
	}

	public String getJumpCount() {
		return String.valueOf(jumpCount);
	}
	

	public String getIsChildElements() {
		return isChildElements;
	}

	public void setIsChildElements(String isChildElements) {
		this.isChildElements = isChildElements;
	}

	/**
	 * Scratch reference to the entry last built by setRequestTypeCode.
	 */
	private RedirectInfoEnity info;

	private  List<RedirectInfoEnity> redirect_info;
	private DownProcessJsonEnity downProcessJsonEnity;
	public HttpCallBackInfoEntity(){
	}
	/**
	 * Both objects are kept by reference, so callers holding them see the entries and summary
	 * values this object writes.
	 */
	public HttpCallBackInfoEntity(List<RedirectInfoEnity> redirect_info,DownProcessJsonEnity downProcessJsonEnity){
		this.redirect_info=redirect_info;
		this.downProcessJsonEnity=downProcessJsonEnity;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		// For example, setStartTime(0) records the current time, while any other value is stored
		// as given.
		this.startTime = startTime==0? System.currentTimeMillis():startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime==0? System.currentTimeMillis():finishTime;
	}

	

	public String getTestIP() {
		return testIP;
	}

	public void setTestIP(String testIP) {
		this.testIP = testIP;
	}

	public String getWebType() {
		return webType;
	}

	public void setWebType(String webType) {
		this.webType = webType;
	}

	public String getResProvince() {
		return ResProvince;
	}

	public void setResProvince(String resProvince) {
		ResProvince = resProvince;
	}

	public String getResCity() {
		return ResCity;
	}

	public void setResCity(String resCity) {
		ResCity = resCity;
	}

	public String getResOperator() {
		return ResOperator;
	}

	public void setResOperator(String resOperator) {
		ResOperator = resOperator;
	}

	public String getSiteType() {
		return SiteType;
	}

	public void setSiteType(String siteType) {
		SiteType = siteType;
	}

	public String getIsCDN() {
		return isCDN;
	}

	public void setIsCDN(String isCDN) {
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

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}

	public String getIsSubdomain() {
		return isSubdomain;
	}

	public void setIsSubdomain(String isSubdomain) {
		this.isSubdomain = isSubdomain;
	}


	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public String getNamelookup_time() {
		return namelookup_time;
	}

	public void setNamelookup_time(String namelookup_time) {
		this.namelookup_time = namelookup_time;
	}

	public String getConnect_time() {
		return connect_time;
	}

	public void setConnect_time(String connect_time) {
		this.connect_time = connect_time;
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

	public String getRedirect_url() {
		return redirect_url;
	}

	// 跳转两次及以上时，忽略跳回目标URL的地址
	public void setRedirect_url(String redirect_url) {
		// With two or more redirects, a URL equal to targetURL after trimming is skipped and the
		// earlier value is kept. Both strings must be non-null on this path.
		if(jumpCount>=2){
			if (redirect_url.trim().equals(targetURL.trim())) {
		} else {
			this.redirect_url = redirect_url;
		}
		}else {
			this.redirect_url = redirect_url;
		}
		
	}

	public String getPrimary_ip() {
		return primary_ip;
	}

	public void setPrimary_ip(String primary_ip) {
		this.primary_ip = primary_ip;
	}

	public String getResponse_code() {
		return response_code;
	}

	public void setResponse_code(String response_code) {
		this.response_code = response_code;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getTotal_size() {
		return total_size;
	}

	// 同时按起止时间计算平均下载速度
	public void setTotal_size(String total_size) {
		try {
			// Example: total_size "102400" over 2000 ms gives 102400 / 2.0 * 8 / 1024, which is
			// "400.00". Equal or both-unset times give "0".
			if ((finishTime - startTime) != 0)
				this.avg_speed =
				new DecimalFormat("0.00")
						.format((Float.parseFloat(total_size)
								/ ((finishTime - startTime) / 1000.0f) * 8 / 1024.0f));
			else
				this.avg_speed = "0";
		} catch (Exception e) {
			// A non-numeric or null size also gives "0", and total_size is still stored below.
			this.avg_speed = "0";
		}
		this.total_size = total_size;
	}

	public String getAvg_speed() {
		return avg_speed;
	}

	public void setAvg_speed(String speed) {
		// This overrides the value setTotal_size derived, and a later setTotal_size overwrites it
		// again.
		this.avg_speed = speed;
	}

	public String getHeaderInfo() {
		return addDefault(this.headerInfo);
	}

	// 只保留最后一段响应头，各行以";"连接
	public void setHeaderInfo(String headerInfo) {
		String header = "";
		if (!"".equals(headerInfo)) {
			// Splits before each line that starts with "HTTP/", so after a redirect only the last
			// response's header block is kept.
			String[] headerInfoes = headerInfo.split("(?m)^HTTP(?=/)");
			// The split consumed "HTTP", so it is put back before splitting into CRLF lines. For
			// example, "HTTP/1.1 200 OK\r\nServer: x\r\n\r\n" becomes "HTTP/1.1 200 OK;Server:
			// x;".
			headerInfoes = ("HTTP" + headerInfoes[headerInfoes.length - 1])
					.trim().split("\r\n");
			for (int i = 0; i < headerInfoes.length; i++) {
				if (!"".equals(headerInfoes[i])) {
					header += headerInfoes[i] + ";";
				}
			}
		} else {
			header = "--";
		}
		this.headerInfo = header;
	}

	public String getFailedCause() {
		return failedCause;
	}

	public void setFailedCause(String failedCause) {
		this.failedCause = failedCause;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		// Copies the current content type, size, speed, total time, faBrose and jumpCount, so it
		// must run after those are recorded. On an object built with the no-argument constructor,
		// nothing is copied.
		if (downProcessJsonEnity!= null) {
			downProcessJsonEnity.setRes_type(this.content_type);
			downProcessJsonEnity.setRes_size(this.total_size);
			downProcessJsonEnity.setRes_dw_speed(this.avg_speed);
			downProcessJsonEnity.setRes_dw_time(this.total_time);
			downProcessJsonEnity.setRes_entry(this.faBrose);
			downProcessJsonEnity.setRedirect_count(String.valueOf(jumpCount));
			}
		this.isSuccess = isSuccess;
	}

	public String getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(String successCount) {
		this.successCount = successCount;
	}

	public String getFaileCount() {
		return faileCount;
	}

	public void setFaileCount(String faileCount) {
		this.faileCount = faileCount;
	}

	public String getSuccessRate() {
		return SuccessRate;
	}

	public void setSuccessRate(String successRate) {
		SuccessRate = successRate;
	}

	/**
	 * Maps an empty string to "--", and returns any other value unchanged.
	 */
	private String addDefault(String value) {
		return "".equals(value) ? "--" : value;
	}

}
