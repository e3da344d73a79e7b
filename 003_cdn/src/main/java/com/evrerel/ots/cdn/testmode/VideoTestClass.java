/*
 * Runs one CDN video test for a single address and files the results with CDNSReport. When the
 * direct-service setting is "0", a CDNEngineDoor first loads the page and reports second-level
 * URLs back through the callbacks in this class. Otherwise the address itself is the only URL.
 * Each URL is then driven through CDNVideoDoor and, when a target URL comes back, through a
 * DnsLibcurl run. The engines report only through callbacks that set volatile flags or fill
 * SumEntity, while startVideoTests polls those flags with one-second sleeps and so blocks the
 * calling thread for the whole run. Progress is shared through static counters in CDNMainActivity
 * and TestSettings.
 */
package com.evrerel.ots.cdn.testmode;

import android.content.Context;
import android.os.Bundle;

import com.chinamobile.cdn.browse.WebCdnDoor;
import com.chinamobile.ots.cdn.engine.CDNEngineCapacityDataInterface;
import com.chinamobile.ots.cdn.engine.CDNEngineDoor;
import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.chinamobile.ots.cdn.engine.view.CDNEngine;
import com.chinamobile.ots.nativemethod.LibcurlNativeMethod;
import com.fenvodex.ots.cdn.video.CDNVideoCapacityDataInterface;
import com.fenvodex.ots.cdn.video.CDNVideoDoor;
import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;
import com.evrerel.ots.cdn.CDNMainActivity;
import com.evrerel.ots.cdn.dns.DNSUtil;
import com.evrerel.ots.cdn.dnslibcurl.BreakSumInfoInter;
import com.evrerel.ots.cdn.dnslibcurl.DnsLibcurl;
import com.evrerel.ots.cdn.enity.SectionKPIEnity;
import com.evrerel.ots.cdn.enity.TestSettings;
import com.evrerel.ots.cdn.report.CDNSReport;
import com.evrerel.ots.cdn.report.ResourceReportEntity;
import com.evrerel.ots.cdn.report.SumReportEntity;
import com.evrerel.ots.cdn.util.LanguageManager;
import com.evrerel.ots.cdn.util.NetworkUtil;
import com.evrerel.ots.cdn.util.OTSLog;
import com.evrerel.ots.cdn.util.TimerUtil;
import com.evrerel.ots.cdn.util.ToolUtil;
import com.evrerel.ots.cdn.util.UtilsMethod;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the engine, video and libcurl callback interfaces so the same instance can be handed
 * to all three as the listener.
 */
public class VideoTestClass implements CDNEngineCapacityDataInterface,
		CDNVideoCapacityDataInterface,BreakSumInfoInter {

	/**
	 * Rebuilt at the start of each startVideoTests call and set to null once the URL loop has
	 * finished.
	 */
	private SectionKPIEnity kpiEnity; // 进度KPI

	private CDNEngineDoor engineEntrance; // 引擎接口类
	private MainActivity activity;
	private TimerUtil timerUtil;

	private Context context;
	private Bundle broParams;

	/**
	 * Set by onError or onFinish(true) and polled by the engine wait loop for at most 120 seconds.
	 */
	private volatile boolean isEngineFinish = false; // 判断首页CDN引擎是否全部执行完毕
	/**
	 * Reset to false before each URL and set only through isTestFinish(true).
	 */
	private volatile boolean isVideoTest = false; // 判断视频测试是否全部执行完毕

	/**
	 * One entity per startVideoTests call, shared by every URL in url2List, so its fields are
	 * overwritten URL by URL.
	 */
	private SumReportEntity SumEntity = null;

	private ResourceReportEntity resourceEntity = null;
	private DNSUtil dnsUtil = null;
	private ToolUtil toolUtil = null;

	private CDNVideoDoor cdnVideoDoor = null;

	// 二级域名URL列表
	private List<String> url2List = new ArrayList<String>();
	private List<String> reList = new ArrayList<String>();

	/**
	 * Counts getSumInfo callbacks that carried data; nothing in this class reads it.
	 */
	private int libBackCount = 0;

	/**
	 * Only the context and the bundle are kept; the work objects are created in startVideoTests.
	 */
	public VideoTestClass(Context mcontext, Bundle param, WebCdnDoor webCdnDoors,LibcurlNativeMethod nativeMethods,long startTestTimes) {
		this.context = mcontext;
		this.broParams = param;
	}

	/**
	 * Example of the progress value: TestCount 3 with 2 address files and 5 runs each gives 3 / 10
	 * * 100, formatted with pattern "0" as "30".
	 */
	public void startVideoTests(String remoteDownloadUrl) {

		SumEntity = new SumReportEntity();
		kpiEnity = new SectionKPIEnity();
		dnsUtil = new DNSUtil();
		toolUtil = new ToolUtil();
		cdnVideoDoor = new CDNVideoDoor();
		resourceEntity = new ResourceReportEntity();
		timerUtil = new TimerUtil();
		SumEntity.setTargetURL(remoteDownloadUrl);
		SumEntity.setTestTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
				.format(System.currentTimeMillis()));
		// The network type is recorded only when a network is available, otherwise it stays unset.
		if (NetworkUtil.isNetworkAvailable(context)) {
			SumEntity
					.setWebType(UtilsMethod
							.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
		}
		// TestCount is incremented before any progress value is computed, so this run already
		// counts itself.
		CDNMainActivity.TestCount++;
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));

		// Only "0" runs the URL-discovery engine; any other value treats remoteDownloadUrl as the
		// single URL to test.
		if ("0".equals(TestSettings.getIsdirectservicetest())) {
			isEngineFinish = false;
			engineEntrance = new CDNEngineDoor();
			SumEntity.setStartTime(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS").format(System
					.currentTimeMillis()));
			// Passes this as the callback, so onResultList, onFristBrowseData, onError and
			// onFinish fill url2List and SumEntity while the loop below waits.
			boolean isSucess = engineEntrance.onSetup(context,
					remoteDownloadUrl, false,
					TestSettings.getUrlscriptpath(),
					TestSettings.getHotrestype(),
					TestSettings.getUrllisttype(),
					TestSettings.getMaxurlnumber(),
					this, TestSettings.getWebviewtype(),TestSettings.getChannelpagetimeout());
			OTSLog.i("222--", "视频测试引擎参数传递是否成功= " + isSucess,
					CDNMainActivity.uuid1);
			if (isSucess) {
				// Webview type "4" executes the engine directly and "1" builds a CDNEngine view.
				// Any other type only records "openengine" in TestSettings and then waits for
				// callbacks.
				if ("4".equals(TestSettings.getWebviewtype())) {
                    engineEntrance.onExcute();
                } else if ("1".equals(TestSettings.getWebviewtype())) {
                    CDNEngine cdnEngine = new CDNEngine();
                    cdnEngine.initView(context, null);
                } else {
                    TestSettings.setHotrestypes("openengine");
                }
			} else {
				// A failed setup marks the engine as finished so the wait loop below is skipped.
				isEngineFinish = true;
				OTSLog.i("222--", "引擎解析失败，执行首页= " + isEngineFinish,
						CDNMainActivity.uuid1);
			}
			OTSLog.i("222--", "视频引擎启动完成，进入循环= " + System.currentTimeMillis(),
					CDNMainActivity.uuid1);
			// 循环等待url引擎执行完毕
			int failCount = 0;
			// Waits about two minutes at most. If the flag is set only during the 120th sleep,
			// failCount is still 120 and the run is treated as a timeout.
			while (!isEngineFinish && failCount < 120) {
				failCount = failCount + 1;
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			SectionKPIEnity.loadUrlCount = SectionKPIEnity.loadUrlCount + 1;
			// On timeout or a global stop the engine is torn down and the method returns, with no
			// summary report and no video test.
			if(failCount >= 120 || CDNMainActivity.isFinish){
				// 1完成测试
				kpiEnity.setTestWebRate(new DecimalFormat("0")
						.format(((double) CDNMainActivity.TestCount /
								( CDNMainActivity.addrFileList.size()
								* TestSettings.getUrlruntimes()) * 100)
								));
				CDNMainActivity.obtainProgressKPI = kpiEnity
						.toStrings();
				TestSettings.setHotrestypes("isfinish");
				OTSLog.i("222--", "引擎测试超时，测试结束= " + isEngineFinish,
						CDNMainActivity.uuid1);
				engineEntrance.teardown4test();
				return;
			}
			SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
					.format(System.currentTimeMillis()));
			// 1完成测试
			kpiEnity.setCloseEngine(true);
			CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
			kpiEnity.setCloseEngine(false);
			TestSettings.setHotrestypes("isfinish");
			SumEntity.setTestType(CDNMainActivity.TestType);
			
			// Browse data exists only if onFristBrowseData delivered a non-null BrowseData;
			// without it the plain summary report is written instead.
			if(SumEntity != null && SumEntity.getBrowseData() != null){
				dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity
						.getBrowseData().getUrl());
				CDNSReport.addBrowseDataSummaryReport(SumEntity);
			}else{
				OTSLog.i("222--", "视频模块==SumEntity.getBrowseData()为空== ",
						CDNMainActivity.uuid1);
				//添加结果到总报告中
				CDNSReport.addSelfSummaryReport(SumEntity);
			}
		} else {
			// 加载真实业务二级/三级域名 网址
			url2List.add(remoteDownloadUrl);
		}

		OTSLog.i("222--", "引擎测试完成，准备进入视频能力= " + url2List.toString(),
				CDNMainActivity.uuid1);
		// An empty list here means engine mode returned no URLs, which leads to the summary-only
		// branch below.
		if (url2List.size() > 0) {
			SumEntity.setFaDamian(remoteDownloadUrl);
			for (int i = 0; i < url2List.size(); i++) {
				//判定是否超时 并终止循环
				kpiEnity.setTestWebRate(new DecimalFormat("0")
						.format(((double) CDNMainActivity.TestUrlCount /
								(CDNMainActivity.addrFileList.size()
									* TestSettings.getUrlruntimes()
									* url2List.size()) * 100
									) + CDNMainActivity.progressdoll ));
				CDNMainActivity.obtainProgressKPI = kpiEnity
						.toStrings();
				// A global stop is checked before each URL, so the URL already running is
				// completed first.
				if(CDNMainActivity.isFinish){
					break;
				}
				timerUtil.isSinglerTimeOut();
				isVideoTest = false;
				// trim() returns a string, so only blank entries are filtered out. Skipped entries
				// do not raise TestUrlCount.
				if(url2List.get(i).trim() != null && !"".equals(url2List.get(i).trim())){
					startVideoTest(url2List.get(i).trim());
					TimerUtil.isSinglerTimeOut = true;
					timerUtil.destroyTimer();
					// 1完成测试
					TestSettings.setHotrestypes("isfinish");
					kpiEnity.setCloseEngine(true);
					CDNMainActivity.TestUrlCount++;
					kpiEnity.setTestWebRate(new DecimalFormat("0")
							.format(((double) CDNMainActivity.TestUrlCount /
									(CDNMainActivity.addrFileList.size()
									* TestSettings.getUrlruntimes()	* url2List.size()) * 100)
									));
					// The loop index is appended to the KPI string, so consecutive URLs publish
					// different strings.
					CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings()+i;
					kpiEnity.setCloseEngine(false);
				}

			}

			// 1完成测试
			kpiEnity.setTestWebRate(new DecimalFormat("0")
					.format(((double) CDNMainActivity.TestCount /
							(CDNMainActivity.addrFileList.size()
								* TestSettings.getUrlruntimes()) * 100)
							));
			CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
			CDNMainActivity.TestSum++;

			// isAllFinish is set only here, after the loop, when a stop was requested.
			if(CDNMainActivity.isFinish){
				CDNMainActivity.isAllFinish = true;
			}
			reList.clear();

			url2List.clear();
			// These fields are nulled and re-created at the top of the next call, so they must not
			// be used between runs.
			kpiEnity = null;
			resourceEntity = null;

			dnsUtil.clear();
			dnsUtil = null;
			timerUtil = null;

		}else{
			// 1完成测试
			kpiEnity.setTestWebRate(new DecimalFormat("0")
					.format(((double) CDNMainActivity.TestCount /
							(CDNMainActivity.addrFileList.size()
								* TestSettings.getUrlruntimes()) * 100)
							));
			OTSLog.i("222--", "引擎匹配失败，未返回地址列表===" + kpiEnity.toStrings(),
					CDNMainActivity.uuid1);
			CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
			SumEntity.setTestType(CDNMainActivity.TestType);
			CDNSReport.addSelfSummaryReport(SumEntity);
		}

	}

	/**
	 * 开启视频测试
	 * @param trim
	 */
	private void startVideoTest(String trim) {
		// Runs one URL in three stages: the video test, a browse report, then an optional libcurl
		// run on the target URL before the video summary report. It writes into the shared
		// SumEntity throughout.
		SumEntity.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
				.format(System.currentTimeMillis()));
		// Overwrites "addr" in the shared bundle, so each URL replaces the previous one before
		// setup4test reads it.
		broParams.putString("addr", trim);
		// 设置视频测试参数
		String isSuccess = cdnVideoDoor
				.setup4test(context, broParams, this);

		// A failed setup or a pending stop returns without any report for this URL.
		if (isSuccess.equalsIgnoreCase("success")&& !CDNMainActivity.isFinish) {
			// 开始测试(阻塞模式)
			boolean isStopVideo = false;
			// For webview type "3" the configured resource type is copied into the value used by
			// the video view before execution.
			if(TestSettings.getWebviewtype().equals("3")){
				TestSettings.setHotrestypes(TestSettings.getHotrestype());
				OTSLog.i("222--", "==启动视频测试界面，传值完成="+TestSettings.getHotrestype(),
						CDNMainActivity.uuid1);
			}
			cdnVideoDoor.executeTest();

			// 阻塞测试完成
			// 循环等待视频测试执行完毕
			while (!isVideoTest) {
				// Asks the task to stop only once, on a global stop or a single-URL timeout. The
				// loop has no iteration limit and ends only after isTestFinish(true).
				if((CDNMainActivity.isFinish|| TimerUtil.isSinglerTimeOut)
						&& !isStopVideo){
					cdnVideoDoor.stopTask();
					isStopVideo = true;
				}
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// stopTask ends up called exactly once whether or not the loop requested it.
			if(!isStopVideo){
				cdnVideoDoor.stopTask();
			}

			// 销毁测试实例
			cdnVideoDoor.teardown4test();
			// 收集相关视频kpi数据并上报
			SumEntity.setIsSubdomain("1");
			SumEntity.setIsChildElements("0");
			SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
					.format(System.currentTimeMillis()));
			SumEntity.setTestType(TestSettings.getHotrestype());
			SumEntity.setFaBrose("--");
			// The browse report is written after the DNS lookup of the tested page. The lookup is
			// then repeated for the target URL before the resource stage.
			dnsUtil
					.obtainDNSinfo(context, SumEntity, SumEntity
							.getVideoSummary().getTestUrl());
			
			CDNSReport.addVideoBrowseSummaryReport(SumEntity);
			// 开始资源测试
			dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity
					.getVideoSummary().getTargetTestUrl());
			List<String> libUrl = new ArrayList<String>();
			SumEntity.setFaBrose(trim);
			SumEntity.setIsChildElements("1");
			OTSLog.i("222--", "视频能力测试完成，准备进入libcurl= "
					+ SumEntity.getVideoSummary().getTargetTestUrl()+"=="
							+"isSinglerTimeOut=="+TimerUtil.isSinglerTimeOut,
					CDNMainActivity.uuid1);
			
			// Skips libcurl when the video test reported an empty target or the "--" placeholder.
			if(!"".equals(SumEntity.getVideoSummary().getTargetTestUrl())
				 && !"--".equals(SumEntity.getVideoSummary().getTargetTestUrl()) ){
				libUrl.add(SumEntity.getVideoSummary()
						.getTargetTestUrl());
				// DnsLibcurl receives a new MainActivity instance, this object as its callback,
				// and the one-element list plus its first entry.
				activity = new MainActivity();
				DnsLibcurl dnsLibcurl = new DnsLibcurl(activity, context,
						libUrl, libUrl.get(0), true, this);
				dnsLibcurl.setinter();
				// 初始化参数
				String isSetSuccess = dnsLibcurl.setCDNLib();
				OTSLog.i("222--", "=视频=调用lib初始化方法", CDNMainActivity.uuid1);
				// When setup does not return "success", startCDNLib is skipped but the loop below
				// still waits on isCDNLibFinish.
				if (isSetSuccess.equals("success")) {
					// 开始测试
					dnsLibcurl.startCDNLib();
				}
				// This wait has no iteration limit and relies on DnsLibcurl reporting completion.
				while (!dnsLibcurl.isCDNLibFinish()) {
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				OTSLog.i("222--","=视频=lib跳出循环=", CDNMainActivity.uuid1);
				dnsLibcurl.stopTask();
				dnsLibcurl.clearCDNLib();
				libUrl.clear();
			}else{
				OTSLog.i("222--", "视频模块==libcurl=网址为空=== ",
						CDNMainActivity.uuid1);
			}

			OTSLog.i("222--", "lib执行完成，准备写报告= "
					+ System.currentTimeMillis(), CDNMainActivity.uuid1);

			// Written after libcurl so that the entity stored by getSumInfo is included.
			CDNSReport.addVideoSummaryReport(SumEntity);
			reList.clear();

		}else{
			return;
		}
	}

	/********************* 引擎加载网页接口 ******************************/

	// 页面分析出错
	public void onError(String error) {
		OTSLog.i("111--", "引擎执行出错 = " + error, CDNMainActivity.uuid1);
		// Any engine error ends the engine wait in startVideoTests.
		isEngineFinish = true;
	}

	// 结束
	public void onFinish(boolean isFinish) {
		OTSLog.i("111--", "引擎执行完成 = " + isFinish, CDNMainActivity.uuid1);

		// onFinish(false) changes nothing, so the wait continues until the timeout or a later
		// callback.
		if (isFinish) {
			isEngineFinish = true;
			if (engineEntrance != null) {
				engineEntrance.teardown4test();
			}
		}

	}

	// 返回需进行测试的二级域名列表
	public void onResultList(List<String> units) {
		if (units != null) {
			OTSLog.i("111--", "获取二级域名成功 = " + units.size(),
					CDNMainActivity.uuid1);
			// Entries are appended as delivered, duplicates included. A null list leaves url2List
			// unchanged and the status line is still added.
			url2List.addAll(units);
		} else {
			OTSLog
					.i("111--", "获取二级域名失败 = ",
							CDNMainActivity.uuid1);
		}
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_url2_success"));
	}

	// 首页信息及详细信息
	public void onFristBrowseData(BrowseData browseData) {
		// Data arriving before startVideoTests creates SumEntity is dropped.
		if (browseData != null && SumEntity != null) {
			SumEntity.setBrowseData(browseData);
		}
		OTSLog.i("111--", "获取对应的 首页报告信息完成= ", CDNMainActivity.uuid1);
	}

	/********************* 视频测试加载网页接口 ******************************/

	public void getVideoBrowseSummary(VideoBrowseSummary videoEntity) {
		// Same null rule as onFristBrowseData: the summary is kept only once SumEntity exists.
		if (videoEntity != null && SumEntity != null) {
			SumEntity.setVideoBrowseSummary(videoEntity);
		}
	}

	public void getVideoSummary(VideoSummary videoEntity) {

		if (videoEntity != null && SumEntity != null) {
			SumEntity.setVideoSummary(videoEntity);
		}
	}

	
	public void getResInfo(String resultEntity) {
	}

	/********************* libcurl加载网页接口 ******************************/
	// 视频测试是否全部执行完毕
	public boolean isTestFinish(boolean isFinish) {
		// Only true sets the flag and false never clears it. The return value is always false.
		if (isFinish) {
			isVideoTest = isFinish;
		}
		return false;
	}

	public void getSumInfo(HttpCallBackInfoEntity httpCallBackInfoEntity) {
		if (httpCallBackInfoEntity != null && SumEntity != null) {
			SumEntity.setBackInfoEntity(httpCallBackInfoEntity);
			// Counted only when the entity was actually stored.
			libBackCount = libBackCount + 1;
		}
	}

}
