/*
 * Holds the measurements for one resource request, with "--" as the default for unset values, and
 * derives related fields inside several setters. setHeaderInfo keeps the last response's headers
 * and sorts lines into HIT/MISS/CDN/cache buckets. setResSize computes the rate from the start and
 * finish times. setRequestTypeCode appends one redirect-chain entry per call to a caller-supplied
 * list. setIsSuccess copies values into a DownProcessJsonEnity. The location, operator and CDN
 * setters bump static counters on SectionKPIEnity. Call order therefore matters: set times before
 * size, set URL, delays and IP before each status code, and set the remaining values before
 * setIsSuccess.
 */
package com.evrerel.ots.cdnlibcurl.report;

import com.evrerel.ots.cdn.entity.SectionKPIEnity;
import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.enity.DownProcessJsonEnity;
import com.evrerel.ots.cdnlibcurl.enity.RedirectInfoEnity;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;

import java.text.DecimalFormat;
import java.util.List;

public class ResourceReportEntity {
    /**是否清空缓存 缺省为1:是*/
    private String isClearCache = "1";
    /**是否启用二级域名*/
    private String isSubdomain = "0";
    /**是否为子元素测试*/
    private String isChildElements = "--";
    /**测试时间*/
    private String testTime = "--";
    /**网站类型*/
    private String webType = "--";
    /**请求开始时间*/
    private long StartTime = 0;
    /**请求结束时间*/
    private long finishiTime = 0;
    /**资源url*/
    private String resUrl = "--";
    /**资源大小*/
    private String resSize = "--";
    /**资源下载速率  Kbps*/
    private String resRate = "--";
    /**下载时间*/
    private String resLoadTime = "--";
    /**请求类型*/
    private String requestType = "GET";
    /**资源类型*/
    private String resType = "--";

    /**HTTP请求的返回码*/
    private String requestTypeCode = "--";
    /**重定向URL*/
    private String redirect_url = "--";
    /**是否跳转*/
    private String isJump = "--";
    /**是否成功*/
    private String isSuccess = "--";
    /**失败原因*/
    private String failedCause = "--";
    /**最终URL*/
    private String faDamian = "--";
    /**跳转后地址*/
    private String faBrose = "--";
    /**DNS解析结果*/
    private String DnsRes = "--";
    /**DNS解析IP地址*/
    private String DnsResIP = "--";
    /**DNS时延*/
    private String DNSdelay = "--";
    /**负责DNS解析的DNS服务器*/
    private String DNSserver = "--";
    /**别名*/
    private String Alias = "--";
    /**NS*/
    private String NS = "--";
    /**下载过程*/
    private String downProcess = "--";
    /**首包时延*/
    private String firstPacketDelay = "--";
    /**链接时延*/
    private String LinkDelay = "--";
    /**连接的IP（作为测试IP）*/
    private String primary_ip = "--";
    /**header信息*/
    private String headerInfo = "--";
    /**HIT、MISS、CDN、cache信息*/
    private String headerInfoHIT = "";
    /**
     * These buckets start empty rather than "--" so containsInfo can append to them; their getters
     * turn an empty bucket into "--".
     */
    private String headerInfoMISS = "";
    private String headerInfoCDN = "";
    private String headerInfoCache = "";
    /**测试IP*/
    private String Business_Test_IP = "--";
    /**测试网址(发生重定向最后一次执行的url)*/
    private String Business_Test_URl = "--";
    /**所属省份*/
    private String ResProvince = "--";
    /**所属城市*/
    private String ResCity = "--";
    /**所属运营商*/
    private String ResOperator = "--";
    /**所属网站*/
    private String SiteType = "--";
    /**是否属于CDN*/
    private String isCDN = "--";

    private String caseID = "--";

    /**
     * Number of redirect status codes (301, 302, 303, 307) recorded so far. It indexes
     * redirect_info and is reported by getIsJump.
     */
    private int jumpcount = 0;

    private RedirectInfoEnity info;
    /**
     * Redirect chain shared with the caller through the two-argument constructor.
     * setRequestTypeCode adds to it, so that constructor must be used before any status code is
     * set.
     */
    private List<RedirectInfoEnity> redirect_info;
    private DownProcessJsonEnity downProcessJsonEnity;


    public ResourceReportEntity(){

    }
    /**
     * Both references are stored as given, so entries added by setRequestTypeCode appear in the
     * caller's list.
     */
    public ResourceReportEntity(List<RedirectInfoEnity> redirect_info,DownProcessJsonEnity downProcessJsonEnity){
        this.redirect_info = redirect_info;
        this.downProcessJsonEnity = downProcessJsonEnity;
    }


    public String getCaseID() {
        return caseID;
    }

    public void setCaseID(String caseID) {
        this.caseID = caseID;
    }


    public String getHeaderInfoHIT() {
        return addDefault(headerInfoHIT);
    }

    public void setHeaderInfoHIT(String headerInfoHIT) {
        this.headerInfoHIT = headerInfoHIT;
    }

    public String getHeaderInfoMISS() {
        return addDefault(headerInfoMISS);
    }

    public void setHeaderInfoMISS(String headerInfoMISS) {
        this.headerInfoMISS = headerInfoMISS;
    }

    public String getHeaderInfoCDN() {
        return addDefault(headerInfoCDN);
    }

    public void setHeaderInfoCDN(String headerInfoCDN) {
        this.headerInfoCDN = headerInfoCDN;
    }

    public String getHeaderInfoCache() {
        return addDefault(headerInfoCache);
    }

    public void setHeaderInfoCache(String headerInfoCache) {
        this.headerInfoCache = headerInfoCache;
    }

    public String getFailedCause() {
        return failedCause;
    }

    public void setFailedCause(String failedCause) {
        this.failedCause = failedCause;
    }

    public String getBusiness_Test_IP() {
        return Business_Test_IP;
    }

    public void setBusiness_Test_IP(String business_Test_IP) {
        this.Business_Test_IP = business_Test_IP;
    }

    public String getBusiness_Test_URl() {
        return Business_Test_URl;
    }

    public void setBusiness_Test_URl(String business_Test_URl) {
        this.Business_Test_URl = business_Test_URl;
    }

    public String getHeaderInfo() {
        return addDefault(headerInfo);
    }

    /**
     * Only the last HTTP response block is kept. For example, "HTTP/1.1 302 Found\r\nLocation:
     * x\r\n\r\nHTTP/1.1 200 OK\r\nX-Cache: HIT" becomes "HTTP/1.1 200 OK;X-Cache: HIT;", and the
     * HIT bucket gets "X-Cache: HIT;". The buckets are never reset, so a second call appends to
     * them again.
     */
    public void setHeaderInfo(String headerInfo) {
        String header = "";
        if(!"".equals(headerInfo)){
            // 只保留最后一个HTTP响应的头部
            String[] headerInfoes = headerInfo.split("(?m)^HTTP(?=/)");
            // "HTTP" is put back because the split consumed it. Lines are split on CRLF only.
            String[] headerInfos = ("HTTP"+headerInfoes[headerInfoes.length-1]).trim().split("\r\n");
            for(int i=0;i< headerInfos.length; i++ ){
                if(!"".equals(headerInfos[i])){
                    containsInfo(headerInfos[i]);
                    header += headerInfos[i] + ";";
                }
            }
        }else{
            header = "--";
        }
        this.headerInfo = header;
    }

    /**
     * Matching is a case-insensitive substring test, so one line can land in several buckets. For
     * example, "X-Cache: MISS" goes to both MISS and cache.
     */
    private void containsInfo(String string){
        if(string.toLowerCase().contains("hit")){
            headerInfoHIT +=string+";";
        }
        if(string.toLowerCase().contains("miss")){
            headerInfoMISS +=string+";";
        }
        if(string.toLowerCase().contains("cdn")){
            headerInfoCDN +=string+";";
        }
        if(string.toLowerCase().contains("cache")){
            headerInfoCache +=string+";";
        }
    }


    public String getPrimary_ip() {
        return primary_ip;
    }

    public void setPrimary_ip(String primary_ip) {
        this.primary_ip = primary_ip;
    }

    public String getDownProcess() {
        return downProcess;
    }

    public void setDownProcess(String downProcess) {
        this.downProcess = downProcess;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getWebType() {
        return webType;
    }

    public void setWebType(String webType) {
        this.webType = webType;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        // A zero argument is replaced by the current time, so the field is never 0 after this
        // setter runs.
        this.StartTime = (startTime==0 ? System.currentTimeMillis():startTime);
    }

    public long getFinishiTime() {
        return finishiTime;
    }

    public void setFinishiTime(long finishiTime) {
        this.finishiTime = (finishiTime==0 ? System.currentTimeMillis():finishiTime);
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl.trim();
    }

    public String getResSize() {
        return resSize;
    }

    /**
     * Rate in Kbps is bytes × 8 / 1024 per second, so start and finish must be set first. For
     * example, "102400" bytes over 2000 ms gives 102400 / 2 × 8 / 1024 = "400.00". A non-numeric
     * size or an equal start and finish gives "0". This also replaces any rate set earlier.
     */
    public void setResSize(String resSize) {
        try{
            if(finishiTime-StartTime!=0){
                resRate = new DecimalFormat("0.00").format(Float.parseFloat(resSize)/((finishiTime-StartTime)/1000f)*8/1024);
            }else{
                resRate = "0";
            }
        }catch (Exception e){
            resRate = "0";
        }
        this.resSize = resSize;
    }

    public String getResRate() {
        return resRate;
    }

    public void setResRate(String rate) {
        this.resRate = rate;
    }

    public String getResLoadTime() {
        return resLoadTime;
    }

    public void setResLoadTime(String resLoadTime) {
        this.resLoadTime = resLoadTime;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getRequestTypeCode() {
        return requestTypeCode;
    }

    /**
     * On the first call, the entry's source is resUrl. After a redirect, the source is the
     * previous entry's redirect target, read at index jumpcount-1; that index assumes the list
     * gained exactly one entry per earlier call. A redirect code stores redirect_url as the target
     * and increments jumpcount. Any other code stores "--" and records the final URL in
     * Business_Test_URl. Example: a 302 then a 200 gives entries "1" and "2", and the test URL
     * becomes entry 1's redirect target.
     */
    public void setRequestTypeCode(String requestTypeCode) {
        if(jumpcount==0&&(requestTypeCode.equals("302")||requestTypeCode.equals("301")||requestTypeCode.equals("303")||requestTypeCode.equals("307"))){
            info = new RedirectInfoEnity(jumpcount+1+"",resUrl,requestTypeCode,redirect_url,firstPacketDelay,LinkDelay,"","","","","",primary_ip);
            jumpcount++;
        }else if(jumpcount==0){
            info = new RedirectInfoEnity(jumpcount+1+"",resUrl,requestTypeCode,"--",firstPacketDelay,LinkDelay,"","","","","",primary_ip);
            Business_Test_URl = resUrl;
        }else{
            if((requestTypeCode.equals("302")||requestTypeCode.equals("301")||requestTypeCode.equals("303")||requestTypeCode.equals("307"))){
                info = new RedirectInfoEnity(jumpcount+1+"",redirect_info.get(jumpcount-1).getRedirect_url(),requestTypeCode,redirect_url,firstPacketDelay,LinkDelay,"","","","","",primary_ip);
                jumpcount++;
            }else{
                info = new RedirectInfoEnity(jumpcount+1+"",redirect_info.get(jumpcount-1).getRedirect_url(),requestTypeCode,"--",firstPacketDelay,LinkDelay,"","","","","",primary_ip);
                Business_Test_URl = redirect_info.get(jumpcount - 1).getRedirect_url();
            }
        }
        redirect_info.add(info);
        this.requestTypeCode = requestTypeCode;
    }

    /**
     * Returns the redirect count rather than a yes/no flag.
     */
    public String getIsJump() {
        OTSLog.i("222--","====跳转次数====="+jumpcount, MainActivity.uuid1);
        return jumpcount+"";
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    /**
     * Copies type, size, rate, load time, faBrose and redirect count into the download-process
     * entity, so those values must be set before this call. It also makes the connected primary_ip
     * the reported test IP.
     */
    public void setIsSuccess(String isSuccess) {
        if(downProcessJsonEnity!=null){
            downProcessJsonEnity.setRes_type(resType);
            downProcessJsonEnity.setRes_size(resSize);
            downProcessJsonEnity.setRes_dw_speed(resRate);
            downProcessJsonEnity.setRes_dw_time(resLoadTime);
            downProcessJsonEnity.setRes_entry(faBrose);
            downProcessJsonEnity.setRedirect_count(jumpcount + "");
            OTSLog.i("111--", "加载过程非集合部分赋值完成====> ", MainActivity.uuid1);
        }
        Business_Test_IP=primary_ip;
        this.isSuccess = isSuccess;
    }

    public String getResProvince() {
        return ResProvince;
    }

    /**
     * SectionKPIEnity counters are static and shared by all entities. Calling a counting setter
     * again for the same entity counts twice.
     */
    public void setResProvince(String resProvince) {
        if(!"".equals(resProvince) && TestSettings.getTestProvince().contains(resProvince)){
            SectionKPIEnity.provinceCount++;
        }
        ResProvince = resProvince;
    }

    public String getResCity() {
        return ResCity;
    }

    public void setResCity(String resCity) {
        // Both "" and "-" are normalized to "--".
        ResCity = "".equals(resCity) ? "--" : "-".equals(resCity)? "--":resCity;
    }

    public String getResOperator() {
        return ResOperator;
    }

    public void setResOperator(String resOperator) {
        // Counts operators whose name contains "移动".
        if(!"".equals(resOperator) && resOperator.contains("移动")){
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

    public String getIsCDN() {
        return isCDN;
    }

    public void setIsCDN(String isCDN) {
        // Only the exact value "1" is counted.
        if(isCDN.equals("1")){
            SectionKPIEnity.isCDNCoumt++;
        }
        this.isCDN = isCDN;
    }

    public String getDnsRes() {
        return DnsRes;
    }

    public void setDnsRes(String dnsRes) {
        DnsRes = dnsRes;
    }

    public String getDnsResIP() {
        return DnsResIP;
    }

    public void setDnsResIP(String dnsResIP) {
        DnsResIP = dnsResIP;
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

    public String getFirstPacketDelay() {
        return firstPacketDelay;
    }

    public void setFirstPacketDelay(String firstPacketDelay) {
        this.firstPacketDelay = firstPacketDelay;
    }

    public String getLinkDelay() {
        return LinkDelay;
    }

    public void setLinkDelay(String linkDelay) {
        LinkDelay = linkDelay;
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


    /**
     * Maps an empty string to "--" so report columns are never blank.
     */
    private String addDefault(String str){
        return "".equals(str)?"--":str;
    }
}
