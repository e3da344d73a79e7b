/*
 * Runs one web page test per call, choosing the flow from TestSettings resource type: mode 1
 * browses a page, mode 2 also fetches the page's sub-resources through DnsLibcurl, and mode 4
 * first collects extra URLs through CDNEngineDoor and then browses each one. startWebTest calls
 * init first and clear last, so the helper objects and report entities exist only while one call
 * runs. Engine callbacks set the volatile flags isBrowseFinish and isZZFinish, which the calling
 * thread polls once per second, and getWebBrowseSummary stores the page summary that StartWebTest
 * then reports. Stop requests arrive through the shared CDNMainActivity.isFinish and
 * TimerUtil.isSinglerTimeOut flags, and progress is published through
 * CDNMainActivity.obtainProgressKPI.
 */
package com.evrerel.ots.cdn.testmode;

import android.content.Context;
import android.os.Bundle;

import com.chinamobile.cdn.browse.CapacityDataInterface;
import com.chinamobile.cdn.browse.WebCdnDoor;
import com.chinamobile.cdn.browse.enity.Sunmmary;
import com.chinamobile.ots.cdn.engine.CDNEngineCapacityDataInterface;
import com.chinamobile.ots.cdn.engine.CDNEngineDoor;
import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.chinamobile.ots.cdn.engine.view.CDNEngine;
import com.chinamobile.ots.nativemethod.LibcurlNativeMethod;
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

/**
 * 
 * 抽取的网页测试类
 * 
 * 主逻辑1：测试网页能力
 * 
 * 主逻辑2：测试子元素能力
 * 
 */

public class WebTestClass implements CapacityDataInterface,CDNEngineCapacityDataInterface,BreakSumInfoInter{
	
	private Context mContext;
	private MainActivity activity;
	private Bundle  broParams;
	private ResourceReportEntity resourceEntity = null;
	private SumReportEntity SumEntity = null;
	/**
	 * Counts the pages browsed so far in the current mode 4 run. It drives the fractional progress
	 * and is reset to 0 after the loop.
	 */
	private int TestCount4 = 0;
	private String testTime = "--";
	/**
	 * Holds the element URL from the last line that parseWebElements accepted. Mode 2 reads it
	 * only right after a true result.
	 */
	private String Cdnurl = "";
	private DNSUtil dnsUtil = null;
	private HttpUtil httpUtil = null;
	private ToolUtil toolUtil = null;
	/**
	 * Holds the URLs to browse in mode 4: the start URL first, then any URLs appended by
	 * onResultList.
	 */
	private List<String> url2List = new ArrayList<String>();
	/**
	 * Holds the resource lines from the latest page summary, or an empty list when there is no
	 * summary.
	 */
	private List<String> reList = new ArrayList<String>();
	private SectionKPIEnity kpiEnity;
	
	private WebCdnDoor webCdnDoor = null;
	private CDNEngineDoor engineEntrance ;	
	/**
	 * Both flags are volatile because engine callbacks set them while the test thread polls them
	 * in its sleep loops.
	 */
	private volatile boolean isZZFinish = false;
	private volatile boolean isBrowseFinish = false;
	
	private TimerUtil timerUtil;
	private long startTestTime;
	private String reListString;
	
	/**
	 * Keeps only the context, parameter bundle, browse door and start time; the per-test helpers
	 * are created in init.
	 */
	public WebTestClass(Context context,Bundle param , WebCdnDoor webCdnDoors, LibcurlNativeMethod nativeMethods,long startTestTimes){
		broParams = param;
		mContext = context;
		webCdnDoor = webCdnDoors;
		startTestTime = startTestTimes;
	}
	
	/**
	 * 开始网页测试
	 */
	public void startWebTest(String remoteDownloadUrl){
		// Must run first, because every branch below uses SumEntity, kpiEnity, toolUtil or
		// timerUtil.
		init();
		SumEntity.setTargetURL(remoteDownloadUrl);
		
		if(TestSettings.getResourcetype().equals("1")){							// 网页测试流程
			resourceEntity = new ResourceReportEntity();
			CDNMainActivity.TestCount++;
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));
			StartWebTest(remoteDownloadUrl);
			resourceEntity.setFaBrose(remoteDownloadUrl);
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_parse_websum"));
//			重置测试状态
			TestSettings.setHotrestypes("isfinish");
			// Progress is TestCount / (address count × runs) × 100, rounded to a whole number. For
			// example, 1 / (3 × 1) × 100 = 33.3, which gives "33".
			kpiEnity.setTestWebRate(new DecimalFormat("0").format(((double)CDNMainActivity.TestCount/((double)CDNMainActivity.addrFileList.size()*(double)TestSettings.getUrlruntimes()))*100));
			kpiEnity.setTestTime(System.currentTimeMillis()-startTestTime);
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			
		}else if(TestSettings.getResourcetype().equals("2")){					// 网页及子元素测试流程
			List<String> Elementlist = new ArrayList<String>();
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));
			CDNMainActivity.TestCount++;
			timerUtil.isSinglerTimeOut();
			StartWebTest(remoteDownloadUrl);
			// A missing summary yields an empty list, so the element loop is skipped.
			reList = SumEntity.getSunmmary() != null ? SumEntity.getSunmmary().getResouceUrls() : new ArrayList<String>();
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_parse_websum"));
			
			/**网页子元素数量  **/
			for (int b = 0; b < reList.size(); b++) {
				reListString = reList.get(b);
				if(parseWebElements(reListString)){
					if (toolUtil.deRepeat(Cdnurl) && (Cdnurl.toLowerCase().contains("https://") || Cdnurl.toLowerCase().contains("http://"))) {
						if (CDNMainActivity.isFinish) {
							break;
						}else {
							Elementlist.add(Cdnurl);
							SectionKPIEnity.loadElementCount++;
						}
					}
				}
			}
			OTSLog.i("222--", "待测试的子元素数量 ======== "+Elementlist.size(), CDNMainActivity.uuid1);
			/** 加载子元素 **/
			if (!TimerUtil.isSinglerTimeOut && (Elementlist.size() > 0)){
				boolean isStopLibcurl = false;
				DnsLibcurl dnsLibcurl = new DnsLibcurl(activity, mContext, Elementlist, remoteDownloadUrl, false, WebTestClass.this);
				dnsLibcurl.setinter();
				String isSuccess = dnsLibcurl.setCDNLib();
				OTSLog.i("222--", "=网页=调用lib初始化方法", CDNMainActivity.uuid1);
				// startCDNLib runs only after a "success" setup, but the wait loop below still
				// polls isCDNLibFinish either way.
				if (isSuccess.equals("success")) {
					dnsLibcurl.startCDNLib();
				}
				// Polls once a second. isStopLibcurl ensures stopTask is sent only once when a
				// finish or timeout arrives mid-run.
				while (!dnsLibcurl.isCDNLibFinish()) {
					if ((CDNMainActivity.isFinish || TimerUtil.isSinglerTimeOut) && !isStopLibcurl) {
						dnsLibcurl.stopTask();
						OTSLog.i("222--", "=网页=lib跳出循环=1", CDNMainActivity.uuid1);
						isStopLibcurl = true;
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				OTSLog.i("222--", "=网页=lib跳出循环=", CDNMainActivity.uuid1);
				// Sends stopTask on a normal end too, so every run gets exactly one stop before
				// clearCDNLib.
				if (!isStopLibcurl) {
					dnsLibcurl.stopTask();
					OTSLog.i("222--", "=网页=lib跳出循环=2", CDNMainActivity.uuid1);
				}
				dnsLibcurl.clearCDNLib();
			}
			// Forces the timeout flag on and disposes of the timer once the element phase ends.
			TimerUtil.isSinglerTimeOut = true;
			timerUtil.destroyTimer();
			OTSLog.i("222--", "跳出线程池等待循环 ======== ", CDNMainActivity.uuid1);
			TestSettings.setHotrestypes("isfinish");
			kpiEnity.setTestWebRate((new DecimalFormat("0").format(((double)CDNMainActivity.TestCount/((double)CDNMainActivity.addrFileList.size()*(double)TestSettings.getUrlruntimes()))*100)));
			kpiEnity.setTestTime(System.currentTimeMillis()-startTestTime);
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
		}else if (TestSettings.getResourcetype().equals("3")) {
		}else if (TestSettings.getResourcetype().equals("4")) {					// 模式4测试流程
			resourceEntity = new ResourceReportEntity();
				
			/** 首先执行首页 **/
			url2List.add(remoteDownloadUrl);									// 第一个执行的URL是二级域名
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url2list"));
			engineEntrance = new CDNEngineDoor();
			boolean isSucess = engineEntrance.onSetup(mContext, remoteDownloadUrl, false, TestSettings.getUrlscriptpath(), TestSettings.getHotrestype(), TestSettings.getUrllisttype(), TestSettings.getMaxurlnumber(), WebTestClass.this, TestSettings.getWebviewtype(), TestSettings.getChannelpagetimeout());
			if (isSucess) {
				// A webview type of "4" runs the engine directly and "1" builds a CDNEngine view.
				// Any other type only switches the shared hot resource state to "openengine".
				if ("4".equals(TestSettings.getWebviewtype())) {
					engineEntrance.onExcute();
				} else if ("1".equals(TestSettings.getWebviewtype())) {
					new CDNEngine().initView(mContext, null);
				} else {
					TestSettings.setHotrestypes("openengine");						// 解析成功，执行解析步骤
				}
			}else {
				// A failed setup ends the wait at once, so only the start URL already in url2List
				// is browsed.
				isZZFinish = true;												// 引擎启动失败，执行首页
				OTSLog.i("222--", "引擎解析失败，执行首页= "+isZZFinish, CDNMainActivity.uuid1);
			}
			// 最多等待150秒获取二级域名
			int timeout = 0;
			// Waits at most 150 one-second sleeps. The wait ends earlier if onResultList or
			// onError sets isZZFinish, or if the global finish flag is set.
			while (!isZZFinish && !CDNMainActivity.isFinish) {
				if (timeout >= 150) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				timeout++;
			}
			// The close-engine flag is true only in the string published here and is reset
			// straight after.
			kpiEnity.setCloseEngine(true);
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			kpiEnity.setCloseEngine(false);
			TestSettings.setHotrestypes("isfinish");	
			OTSLog.i("222--", "==模式4测试,获取二级域名完成="+url2List.size(), CDNMainActivity.uuid1);
			for (int a = 0; (a < url2List.size())&&(!CDNMainActivity.isFinish); a++) {
				// Reset for each page, because the previous page's isTestFinish callback left the
				// flag true.
				isBrowseFinish = false;
				SumEntity.setTargetURL(url2List.get(a).trim());				// 子元素标号为0的是二级域名首页
				// Index 0 is the start page and is marked "0". Later pages are marked "1" and
				// carry the start URL as their parent domain.
				if (a == 0) {
					SumEntity.setIsSubdomain("0");
				}else {
					SumEntity.setIsSubdomain("1");
					SumEntity.setFaDamian(remoteDownloadUrl);
				}
				CDNMainActivity.TestCount++;
				TestCount4++;
				CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));
				Sunmmary lastSum = SumEntity.getSunmmary();
				StartWebTest(url2List.get(a).trim());
				Sunmmary pageSum = SumEntity.getSunmmary();
				// Compares references so that, if no new summary arrived for this page, the
				// previous page's resources are not reported again.
				reList = (pageSum != null && pageSum != lastSum) ? pageSum.getResouceUrls() : new ArrayList<String>();
				resourceEntity.setFaDamian(remoteDownloadUrl);
				resourceEntity.setFaBrose(url2List.get(a).trim());
				CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_parse_websum"));
				toolUtil.addElementReport(reList,resourceEntity);
				TestSettings.setHotrestypes("isfinish");
				// Each address gets a share of 100 / (address count × runs). Finished addresses
				// (TestSum) earn full shares plus a fraction TestCount4 / url2List.size of the
				// current share. For example, with 2 addresses and 1 run the share is 50, so
				// TestSum 1 with page 1 of 4 gives 50 + 12.5 = 62.5, shown as "62".
				kpiEnity.setTestWebRate((new DecimalFormat("0").format((100/((double)CDNMainActivity.addrFileList.size()*(double)TestSettings.getUrlruntimes()))*(double)CDNMainActivity.TestSum + ((double)TestCount4/(double)url2List.size())*(100/((double)CDNMainActivity.addrFileList.size()*(double)TestSettings.getUrlruntimes())))));
				kpiEnity.setTestTime(System.currentTimeMillis()-startTestTime);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			}
			TestCount4 = 0;
			// Marks this address as done for the progress formula above.
			CDNMainActivity.TestSum++;
		}else if (TestSettings.getResourcetype().equals("5")) {
		}
		
		// Turns a user stop seen during this test into the overall finished flag.
		if (CDNMainActivity.isFinish) {
			CDNMainActivity.isAllFinish = true;
		}
		
		// Runs after every mode, including the empty branches for modes 3 and 5.
		clear();
	}
	

	/**
	 * 初始化方法，给类中的实例赋值
	 */
	private void init() {
		// This fresh MainActivity instance is what mode 2 passes to DnsLibcurl.
		activity = new MainActivity();
		SumEntity = new SumReportEntity();
		kpiEnity = new SectionKPIEnity();
		dnsUtil = new DNSUtil();
		httpUtil = new HttpUtil();
		toolUtil = new ToolUtil();
		timerUtil = new TimerUtil();
		isZZFinish = false;
		isBrowseFinish = false;
	}
	
	/**
	 * 清除方法，释放所占资源
	 */
	private void clear(){
		// After this, callbacks that arrive late find kpiEnity null, and getWebBrowseSummary
		// returns early. dnsUtil is cleared before its reference is dropped.
		reList.clear();
		url2List.clear();
		SumEntity = null;
		kpiEnity = null;
		resourceEntity = null;
		dnsUtil.clear();
		dnsUtil = null;
		httpUtil = null;
		toolUtil = null;
		timerUtil = null;
	}
	
	
	/**
	 * 执行web测试，执行完成调用 getWebBrowseSummary() 回调方法
	 */
	private void StartWebTest(String trim) {
		// Records the start time, passes the URL to the browse engine under "addr", runs the test
		// and adds a summary report. Nothing is reported if setup does not return "success" or if
		// a global finish is already set.
		OTSLog.i("999--", "开始加载网页能力==StartWebTest==加载网址为==="+trim, CDNMainActivity.uuid1);
		SumEntity.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		broParams.putString("addr", trim);
		String isSuccess = webCdnDoor.setup4test(mContext, broParams, WebTestClass.this);
		if (isSuccess.equalsIgnoreCase("success")) {
			if (CDNMainActivity.isFinish) {
				return ;
			}
			// Webview type "3" copies the configured hot resource type into the current hot
			// resource state before browsing.
			if(TestSettings.getWebviewtype().equals("3")){						// 模式4解析二级域名成功后，直接执行复制后的URL
				TestSettings.setHotrestypes(TestSettings.getHotrestype());
				OTSLog.i("222--", "==模式4测试,复制完成=", CDNMainActivity.uuid1);
			}
			webCdnDoor.executeTest();
			boolean isStopBrowse = false;
			// The loop exits only through isTestFinish(true), even after stopTask. isStopBrowse
			// limits the stop request to one.
			while (!isBrowseFinish) {
				if ((CDNMainActivity.isFinish || TimerUtil.isSinglerTimeOut) && !isStopBrowse) {
					webCdnDoor.stopTask();
					isStopBrowse = true;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			OTSLog.i("222--", "CDN网页测试模块，网页能力执行完成= "+System.currentTimeMillis(), CDNMainActivity.uuid1);
			if (!isStopBrowse) {
				webCdnDoor.stopTask();
			}
			SectionKPIEnity.loadUrlCount++;
			SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
			SumEntity.setTestType("browse");
			// The DNS lookup uses the summary's URL when one arrived, otherwise the requested URL.
			dnsUtil.obtainDNSinfo(mContext, SumEntity, SumEntity.getSunmmary() != null ? SumEntity.getSunmmary().getUrl() : trim);
			CDNSReport.addSummaryReport(SumEntity);
		}
	}
	
	@Override
	public String getWebBrowseSummary(Sunmmary summary) {
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_browse_sum"));
		if (summary == null || kpiEnity == null) {
			return null;
		}
		OTSLog.i("111--", "====网页能力getWebBrowseSummary===回调=不为空=", CDNMainActivity.uuid1);
		kpiEnity.setWebLoadDelay(summary.getSeconds());
		CDNMainActivity.webLoadSucCount = CDNMainActivity.webLoadSucCount + summary.getSuccessCount();
		if(CDNMainActivity.TestCount != 0){
			if (CDNMainActivity.webLoadSucCount > CDNMainActivity.TestCount) {
				OTSLog.i("111--", "网页成功次数大于测试次数 = "+CDNMainActivity.webLoadSucCount+"测试次数="+CDNMainActivity.TestCount, CDNMainActivity.uuid1);
				CDNMainActivity.webLoadSucCount = CDNMainActivity.TestCount;
			}
			kpiEnity.setWebLoadSucRate(new DecimalFormat("0").format((double)CDNMainActivity.webLoadSucCount/CDNMainActivity.TestCount*100)+"%");
		}else{
			kpiEnity.setWebLoadSucRate("0%");
		}
		SumEntity.setSunmmary(summary);
		return null;
	}

	@Override
	public boolean isTestFinish(boolean isFinished) {
		OTSLog.i("111--", "网页能力isTestFinish", CDNMainActivity.uuid1);
		if (isFinished) {
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("browse_isfinish"));
			isBrowseFinish = isFinished;
			if (webCdnDoor != null) {
				OTSLog.i("111--", "网页能力webCdnDoor不为空开始清理数据", CDNMainActivity.uuid1);
				webCdnDoor.teardown4test();
				OTSLog.i("111--", "网页能力teardown4test完成 ", CDNMainActivity.uuid1);
			}
		}
		return false;
	}

	// 解析网页子元素
		private boolean parseWebElements(String reListString) {
			boolean isOK = false;
			if (!reListString.contains("params={")) {
				if (reListString.contains("测试时间")) {
					testTime = reListString.replace("测试时间:", "");
				}else if (reListString.contains("目标URL")) {
					Cdnurl = reListString.replace("目标URL:", "");
					isOK = true;
				}else {
					testTime = reListString.split(",")[0];
					Cdnurl = reListString.split(",")[1];
					isOK = true;
				}
			}
			return isOK;
		}

	@Override
	public void onError(String error) {
		OTSLog.i("222--", "=web=onError="+error, CDNMainActivity.uuid1);
		isZZFinish = true;
	}

	@Override
	public void onFinish(boolean isFinish) {
		if (isFinish) {
			if (engineEntrance != null) {
				engineEntrance.teardown4test();
			}
		}
	}

	@Override
	public void onResultList(List<String> urlList) {
		if (urlList != null) {
			OTSLog.i("111--", "获取二级域名成功 = "+urlList.size(), CDNMainActivity.uuid1);
			url2List.addAll(urlList);
		}else {
			OTSLog.i("111--", "获取二级域名失败 = ", CDNMainActivity.uuid1);
		}
		isZZFinish = true;
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_url2_success"));
	}

	@Override
	public String getAudioPlayUrl(String url) {
		OTSLog.i("222--", "=web=getAudioPlayUrl="+url, CDNMainActivity.uuid1);
		return null;
	}

	@Override
	public void onFristBrowseData(BrowseData browseData) {
	}


	@Override
	public void getSumInfo(HttpCallBackInfoEntity httpCallBackInfoEntity){}
	@Override
	public void getResInfo(String eentity){
		if (eentity != null) {
			if (TestSettings.subSummaryReport != null) {
				TestSettings.subSummaryReport.add(eentity);
			}
		}
	}
}
