/*
 * Runs one audio CDN test round in two blocking stages on the caller's thread. StartWebTest drives
 * a WebCdnDoor that has this object as its callback: getWebBrowseSummary stores the page summary
 * and load KPIs, getAudioPlayUrl collects audio URLs into url2, and isTestFinish(true) ends the
 * browse wait. StartMGAudio then hands url2 to a DnsLibcurl and waits for either the first
 * getSumInfo report or the library to finish. Afterwards it publishes progress, marks all tests
 * finished and calls clear.
 */
package com.evrerel.ots.cdn.testmode;

import android.content.Context;
import android.os.Bundle;

import com.chinamobile.cdn.browse.CapacityDataInterface;
import com.chinamobile.cdn.browse.WebCdnDoor;
import com.chinamobile.cdn.browse.enity.Sunmmary;
import com.evrerel.ots.cdn.CDNMainActivity;
import com.evrerel.ots.cdn.dns.DNSUtil;
import com.evrerel.ots.cdn.dnslibcurl.BreakSumInfoInter;
import com.evrerel.ots.cdn.dnslibcurl.DnsLibcurl;
import com.evrerel.ots.cdn.enity.SectionKPIEnity;
import com.evrerel.ots.cdn.enity.TestSettings;
import com.evrerel.ots.cdn.report.CDNSReport;
import com.evrerel.ots.cdn.report.ResourceReportEntity;
import com.evrerel.ots.cdn.report.SumReportEntity;
import com.evrerel.ots.cdn.util.HttpUtil;
import com.evrerel.ots.cdn.util.LanguageManager;
import com.evrerel.ots.cdn.util.OTSLog;
import com.evrerel.ots.cdn.util.TimerUtil;
import com.evrerel.ots.cdn.util.ToolUtil;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MGAudioTestClass implements CapacityDataInterface,BreakSumInfoInter {

	private Context mContext ;
	private TimerUtil timerUtil;
	private MainActivity activity;
	/**
	 * Set by the first report in getSumInfo; ends the download wait even if libcurl has not
	 * finished.
	 */
	private volatile boolean isDNSLibFinish = false;  //lib返回
	private SumReportEntity SumEntity = null;
	private SectionKPIEnity kpiEnity ;
	private DNSUtil dnsUtil = null;
	private HttpUtil httpUtil = null;
	private ToolUtil toolUtil = null;


	private WebCdnDoor webCdnDoor = null;
	private Bundle broParams  =null;
	private List<String> reList = new ArrayList<String>();
	private ResourceReportEntity resourceEntity = null;
	/**
	 * Set by isTestFinish(true) from the browse callback and polled by StartWebTest.
	 */
	private volatile boolean isBrowseFinish = false;
	private String testTime = "--";
	private String Cdnurl = "";
	private String reListString;
	private long startTestTime;
	/**
	 * Audio URLs gathered during browsing; this is the list DnsLibcurl downloads.
	 */
	private List<String> url2 = new ArrayList<String>();


	public MGAudioTestClass(Context mcontext, Bundle param,WebCdnDoor webCdnDoors,long startTestTimes) {
		this.mContext = mcontext;
		this.broParams = param;
		this.webCdnDoor = webCdnDoors;
		this.startTestTime = startTestTimes;
	}


	public void StartMGAudio(String remoteDownloadUrl) {

		// Helpers and both flags are rebuilt every round because clear nulls them.
		SumEntity = new SumReportEntity();
		kpiEnity = new  SectionKPIEnity();
		dnsUtil = new DNSUtil();
		httpUtil = new HttpUtil();
		toolUtil = new ToolUtil();
		activity = new MainActivity();
		resourceEntity = new ResourceReportEntity();
		timerUtil = new TimerUtil();
		isBrowseFinish = false;
		isDNSLibFinish = false;

		SumEntity.setTargetURL(remoteDownloadUrl);
		CDNMainActivity.TestCount++;
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));
		// The timer starts before browsing, so one timeout covers both stages.
		timerUtil.isSinglerTimeOut();  //启动定时器  初始化

		// This call blocks until browsing ends, and getAudioPlayUrl fills url2 meanwhile. If setup
		// fails or the test is stopped, url2 may stay empty.
		StartWebTest(remoteDownloadUrl);
		SumEntity.setFaDamian(remoteDownloadUrl);
		DnsLibcurl dnsLibcurl = new DnsLibcurl(activity,mContext,url2,remoteDownloadUrl,true,this);
		dnsLibcurl.setinter(); // 设置回调接口
		String isSuccess = dnsLibcurl.setCDNLib();
		if(isSuccess.equals("success")){
			dnsLibcurl.startCDNLib();
		}
		boolean isStopLibcurl = false;
		// Exits on the first getSumInfo report or when libcurl finishes. A stop or timeout sends
		// stopTask once, and the loop keeps waiting.
		while((!isDNSLibFinish) && (!dnsLibcurl.isCDNLibFinish()) ){
			if(CDNMainActivity.isFinish ||TimerUtil.isSinglerTimeOut ){   //单轮超时、非自动化取消测试，结束libcurl下载
				if(!isStopLibcurl){
					dnsLibcurl.stopTask();
					isStopLibcurl = true;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!isStopLibcurl){
			dnsLibcurl.stopTask();
		}
		OTSLog.i("222--", "跳出线程池等待循环 ======== ",CDNMainActivity.uuid1);
		TestSettings.setHotrestypes("isfinish");
		TimerUtil.isSinglerTimeOut = true;   // 如果下载结束，则停止计时器的监听
		timerUtil.destroyTimer();
		kpiEnity.setTestWebRate(new DecimalFormat("0").format((double)CDNMainActivity.TestCount/(CDNMainActivity.addrFileList.size()*TestSettings.getUrlruntimes())*100));
		// Elapsed time is System.currentTimeMillis() minus the start time given to the
		// constructor.
		kpiEnity.setTestTime((System.currentTimeMillis()-startTestTime));
		CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
		TestSettings.setHotrestypes("isfinish");
		// Set on every exit of this method, not only on a user stop.
		CDNMainActivity.isAllFinish = true;
		clear(dnsLibcurl);
	}



	/**
	 * Nulling SumEntity makes later getSumInfo calls do nothing.
	 */
	private void clear(DnsLibcurl dnsLibcurl ) {
		if(activity !=null){
			activity.teardown4test();
			activity=null;
		}
		reList.clear();
		SumEntity = null;
		kpiEnity = null;
		resourceEntity = null;
		dnsUtil.clear();
		dnsUtil = null;
		timerUtil = null;
	}

	private void StartWebTest(String url) {
		OTSLog.i("999--", "开始加载网页能力==StartWebTest==加载网址为==="+url , CDNMainActivity.uuid1);
		SumEntity.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		// The browse engine takes its target from the "addr" key of the shared bundle.
		broParams.putString("addr", url);
		// If setup does not return "success", or the test is stopped, no summary report is written
		// and control goes straight to the libcurl stage.
		if(webCdnDoor.setup4test(mContext,broParams , this).equalsIgnoreCase("success")){
			if(CDNMainActivity.isFinish){
				return;
			}

			if(TestSettings.getWebviewtype().equals("3")){
				TestSettings.setHotrestypes(TestSettings.getHotrestype());
				OTSLog.i("222--", "==模式4测试,复制完成=" ,CDNMainActivity.uuid1);
			}

			webCdnDoor.executeTest();
			boolean isStopBrowse = false;
			// Polls once a second until isTestFinish(true). On a stop or timeout, stopTask is sent
			// once.
			while(!isBrowseFinish){
				if(CDNMainActivity.isFinish ||TimerUtil.isSinglerTimeOut ){   //单轮超时、非自动化取消测试，结束网页测试
					if(!isStopBrowse){
						webCdnDoor.stopTask();
						isStopBrowse = true;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!isStopBrowse){
				webCdnDoor.stopTask();
			}

			SectionKPIEnity.loadUrlCount ++;
			SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
			SumEntity.setTestType(CDNMainActivity.TestType);
			// The summary URL is used when getWebBrowseSummary stored one, otherwise the browsed address.
			dnsUtil.obtainDNSinfo(mContext, SumEntity, SumEntity.getSunmmary() != null ? SumEntity.getSunmmary().getUrl() : url);
			CDNSReport.addSummaryReport(SumEntity);
		}
	}


	/**
	 * A string containing "params={" gives false. A "测试时间" line sets testTime with its label
	 * removed and gives false, and a "目标URL" line sets Cdnurl. Anything else is split on commas,
	 * so "a,b" sets testTime "a" and Cdnurl "b", and input with no comma throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean parseWebElements(String reListString) {
		boolean iswRitreports = true;
		if(!reListString.contains("params={")){
			if(reListString.contains("测试时间")){
				testTime = reListString.replace("测试时间:", "");
				iswRitreports = false;
			}else if(reListString.contains("目标URL")){
				Cdnurl = reListString.replace("目标URL:", "");
			}else{ 
				testTime = reListString.split(",")[0];
				Cdnurl = reListString.split(",")[1];
			}

		}else{
			iswRitreports = false;
		}  
		return iswRitreports;
	}


	/**
	 * 回调接口
	 */
	@Override
	public String getWebBrowseSummary(Sunmmary SumInfo) {
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_browse_sum"));
		if(SumInfo!=null){
			// The summary and KPIs are stored only while a round's kpiEnity exists.
			if(kpiEnity !=null ){   //kpi
				kpiEnity.setWebLoadDelay(SumInfo.getSeconds());  //网页加载时延
				CDNMainActivity.webLoadSucCount += SumInfo.getSuccessCount();  // 加载成功数
				// The success count is capped at TestCount before the rate is taken. For example,
				// 3 successes over 4 tests gives "75%", and with no tests the rate is "0%".
				if(CDNMainActivity.TestCount != 0){    //加载成功率
					if(CDNMainActivity.webLoadSucCount > CDNMainActivity.TestCount){
						OTSLog.i("111--", "网页成功次数大于测试次数 = "+CDNMainActivity.webLoadSucCount+"测试次数="+CDNMainActivity.TestCount,CDNMainActivity.uuid1);
						CDNMainActivity.webLoadSucCount = CDNMainActivity.TestCount ;
					}
					kpiEnity.setWebLoadSucRate(new DecimalFormat("0").format(((double)CDNMainActivity.webLoadSucCount/CDNMainActivity.TestCount)*100)+"%");
				}else{
					kpiEnity.setWebLoadSucRate("0%");
				}
				SumEntity.setSunmmary(SumInfo);
			}
		}

		return null;
	}


	@Override
	public boolean isTestFinish(boolean status) {
		OTSLog.i("111--", "网页能力isTestFinish", CDNMainActivity.uuid1);
		// Only a true status ends the browse wait and tears down the door; false is ignored.
		if(status){
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("browse_isfinish"));
			isBrowseFinish = status;
			if(webCdnDoor != null){
				OTSLog.i("111--", "网页能力webCdnDoor不为空开始清理数据", CDNMainActivity.uuid1);
				webCdnDoor.teardown4test();
				OTSLog.i("111--", "网页能力teardown4test完成 ", CDNMainActivity.uuid1);
			}
		}
		return false;
	}


	@Override
	public String getAudioPlayUrl(String audioUrl) {
		// Each audio URL is trimmed before being added for the download stage.
		url2.add(audioUrl.trim());
		return null;
	}


	@Override
	public void getSumInfo(HttpCallBackInfoEntity arg0) {

		if(arg0 != null){
			if(SumEntity != null ){
				SumEntity.setBackInfoEntity(arg0);   //Lib 报告信息
				dnsUtil.obtainDNSinfo(mContext, SumEntity, SumEntity.getBackInfoEntity().getTargetURL());   //dns 解析参数
				SumEntity.setTestType(TestSettings.getHotrestype());
				CDNSReport.addDNSLibSummaryReport(SumEntity);

				// Any single report ends the wait in StartMGAudio.
				isDNSLibFinish = true;
			}

		}
	}


	@Override
	public void getResInfo(String arg0) {

	}

}
