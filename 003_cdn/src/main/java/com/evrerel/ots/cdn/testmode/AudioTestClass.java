/*
 * Runs one audio CDN test for a given address and records each phase as a SumReportEntity in
 * CDNSReport. When isdirectservicetest is "0" a CDNEngineDoor is driven first to collect play-page
 * URLs into url2List; otherwise the address itself is the only entry. Each entry is then browsed
 * through WebCdnDoor, the audio URLs it reports are filtered by ToolUtil and passed to DnsLibcurl.
 * The object is its own callback target for the engine, the browse capability and the libcurl
 * summary: callbacks set volatile flags or fill lists that the test thread polls in one-second
 * sleep loops. Progress is published through static counters and obtainProgressKPI on
 * CDNMainActivity.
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
 * 描述：音乐业务类，负责实例化业务访问对象，并设置指标收集对象
 * 
 */
public class AudioTestClass implements CDNEngineCapacityDataInterface,BreakSumInfoInter,CapacityDataInterface{

	//音乐开始业务开始测试
	//测试结果或者测试过程中出现异常，结束测试
	public static boolean isElement=false;

	/**
	 * startTestTimes is accepted but not stored; the report objects are created later by init, not
	 * here.
	 */
	public AudioTestClass(Context mcontext,Bundle param,WebCdnDoor webCdnDoors,long startTestTimes){
		this.context = mcontext;
		this.webCdnDoor = webCdnDoors;
		this.broParams = param;
	}



	/**
	 * Set by the callbacks below and polled by the waiting loops; volatile so each loop sees a
	 * write made by another thread.
	 */
	private volatile boolean isEngineFinish = false;
	private volatile boolean isDNSLibFinish = false;
	private Context context;
	private CDNEngineDoor engineEntrance;
	private DnsLibcurl dnsLibcurl;
	private MainActivity activity;
	private SumReportEntity SumEntity=null;
	private SectionKPIEnity kpiEnity;
	private ResourceReportEntity resourceEntity=null;
	private DNSUtil dnsUtil=null;
	private HttpUtil httpUtil=null;
	private Bundle broParams;
	private WebCdnDoor webCdnDoor = null;
	private TimerUtil timerUtil; 
	private ToolUtil toolUtil = null;
	private volatile boolean isBrowseFinish=false;
	/**
	 * 存储从引擎返回的音乐地址集合
	 * */
	private List<String> url2List=new ArrayList<String>();
	/**
	 * 存储修正后的网页地址集合 
	 * */
	private List<String> reList=new ArrayList<String>();
	/**
	 * 修正后网页加载能力返回的集合
	 */
	private List<String> webUrl2List=new ArrayList<String>();
	
	/**
	 * 执行点播测试业务
	 * @param remoteDownloadUrl 音乐播放地址
	 * */
	public void startAudioTest(String remoteDownloadUrl){
		// Creates fresh report and helper objects; it must come before any callback, since
		// onFristBrowseData and getWebBrowseSummary write into SumEntity.
		init();
		SumEntity.setTestTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		if(NetworkUtil.isNetworkAvailable(context)){
			SumEntity.setWebType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
		}

		// TestCount rises once per call and is the numerator of the whole-run rate computed when
		// the run ends or the engine path stops early.
		CDNMainActivity.TestCount++;
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));
		// isElement is static and only clear() resets it, so the engine timeout return leaves it true.
		this.isElement=true;
		// "0" selects the engine path; any other value treats remoteDownloadUrl as the single URL
		// to browse.
		if("0".equals(TestSettings.getIsdirectservicetest()))
		{
			//采用引擎方式
			isEngineFinish = false;
			engineEntrance = new CDNEngineDoor();
			SumEntity.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
			// Passing this as the callback lets onResultList fill url2List and onFinish or onError
			// end the wait below.
			boolean isSucess = engineEntrance.onSetup(context, remoteDownloadUrl, false, TestSettings.getUrlscriptpath(), TestSettings.getHotrestype(),TestSettings.getUrllisttype(),TestSettings.getMaxurlnumber(), this,TestSettings.getWebviewtype(),TestSettings.getChannelpagetimeout());
			OTSLog.i("222--","音乐测试引擎参数传递是否成功= "+isSucess,CDNMainActivity.uuid1);
			if(isSucess){

				// Webview type "4" runs the engine at once, "1" only builds a CDNEngine view with
				// a null second argument, and any other type just sets the hot-res flag to
				// "openengine".
				if("4".equals(TestSettings.getWebviewtype()))
					engineEntrance.onExcute();
				else if("1".equals(TestSettings.getWebviewtype())){
					CDNEngine cdnEngine=new CDNEngine();
					cdnEngine.initView(context, null);
				}else{
					TestSettings.setHotrestypes("openengine");
				}



			}else{
				// A failed setup marks the engine finished so the wait loop exits on its first
				// check.
				isEngineFinish = true;
				OTSLog.i("222--","引擎解析失败，执行首页= "+isEngineFinish,CDNMainActivity.uuid1);
			}

			//引擎最长等待2分钟
			int timeout = 0;
			while(!isEngineFinish && timeout<120){
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				timeout++;
			}
			SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
			SumEntity.setTestType(CDNMainActivity.TestType);
			// On timeout or a global stop the engine run is reported and torn down and the method
			// returns without browsing url2List. Rate example: TestCount 3, 5 address files and 2
			// run times give 3/10*100 = "30".
			if(timeout>=120 || CDNMainActivity.isFinish){
				kpiEnity.setTestWebRate(new DecimalFormat("0").format(CDNMainActivity.TestCount/(double)(CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes())*100d));
				OTSLog.i("222--","引擎测试超时，测试结束= "+isEngineFinish,CDNMainActivity.uuid1);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
				TestSettings.setHotrestypes("isfinish");
				SumEntity.setTargetURL(remoteDownloadUrl);
				engineEntrance.teardown4test();

				CDNSReport.addSelfSummaryReport(SumEntity);


				return;

			}else{
				// closeEngine is true only while the KPI string is taken, so that single snapshot
				// carries the flag.
				kpiEnity.setCloseEngine(true);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
				kpiEnity.setCloseEngine(false);
				TestSettings.setHotrestypes("isfinish");
				// When onFristBrowseData delivered data, DNS info is resolved for its URL and the
				// browse-data report is used; otherwise only the self summary is added.
				if(SumEntity!=null && SumEntity.getBrowseData()!=null){
					dnsUtil.obtainDNSinfo(context, SumEntity,SumEntity.getBrowseData().getUrl());
					CDNSReport.addBrowseDataSummaryReport(SumEntity);
				}
				else
				{
					OTSLog.i("222--","CDN 音频模块=SumEntity.getBrowseData()为空==",CDNMainActivity.uuid1);
					CDNSReport.addSelfSummaryReport(SumEntity);
				}

			}

		}
		else
		{
			url2List.add(remoteDownloadUrl);
		}

		OTSLog.i("222--","引擎返回地址列表====== "+url2List.toString(),CDNMainActivity.uuid1);
		if(url2List.size()>0)
		{
			for(int i=0;i<url2List.size();i++){
				// Per-URL rate is TestUrlCount/(files*runtimes*url2List.size())*100 plus
				// progressdoll; with TestUrlCount 1, 2 files, 1 run time and 2 URLs that is 25
				// plus progressdoll.
				kpiEnity.setTestWebRate(new DecimalFormat("0").format(CDNMainActivity.TestUrlCount/(double)(CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()*url2List.size())*100d+CDNMainActivity.progressdoll));
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();

				if(CDNMainActivity.isFinish)
					break;

				timerUtil.isSinglerTimeOut();


				// Reset for every URL so a completion flag left by the previous URL cannot end
				// this URL's wait at once.
				isBrowseFinish = false;
				isDNSLibFinish = false;
				SumEntity.setFaDamian(remoteDownloadUrl);
				StartWebTest(url2List.get(i));

				OTSLog.i("222--","CDN 音频模块网页返回url====== "+webUrl2List.toString(),CDNMainActivity.uuid1);
				// A timeout or no audio URLs records an empty callback entity with type "audio"
				// and moves on; TestUrlCount is not advanced on this path.
				if(TimerUtil.isSinglerTimeOut || webUrl2List.size()<=0)
				{
					CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings()+ i ;
					TestSettings.setHotrestypes("isfinish");
					SumEntity.setBackInfoEntity(new HttpCallBackInfoEntity());
					OTSLog.i("222--","网页返回地址为空，测试结束= ",CDNMainActivity.uuid1);
					SumEntity.setTestType("audio");

					CDNSReport.addSelfSummaryReport(SumEntity);
					webUrl2List.clear();



					continue;

				}else
				{
					if(webUrl2List.size()>0)
					{
						//已修正的地址集合
						List<String> webUrl2List1=new ArrayList<String>();
						for(int j=0;j<webUrl2List.size();j++)
						{
							// Only URLs for which deRepeat returns true are handed to libcurl.
							if(toolUtil.deRepeat(webUrl2List.get(j)))
							{
								webUrl2List1.add(webUrl2List.get(j));
							}
						}

						OTSLog.i("222--","=音频=用来进行lib操作的url集合==== "+webUrl2List1.toString(),CDNMainActivity.uuid1);

						activity=new MainActivity();

						// Passing this as BreakSumInfoInter routes the libcurl summary into
						// getSumInfo.
						dnsLibcurl=new DnsLibcurl(activity, context, webUrl2List1, url2List.get(i),true,this);
						dnsLibcurl.setinter();

						String isSuccess=dnsLibcurl.setCDNLib();

						OTSLog.i("222--","=音频=调用lib初始化方法",CDNMainActivity.uuid1);
						// startCDNLib runs only when setCDNLib returns "success"; the wait below
						// still depends on isCDNLibFinish either way.
						if (isSuccess.equals("success")) {
							dnsLibcurl.startCDNLib();
						}


						// stopTask is sent at most once on stop or timeout, but the loop keeps
						// waiting until the library reports it has finished.
						boolean isStopLibcurl = false;
						while(!dnsLibcurl.isCDNLibFinish()){

							if((CDNMainActivity.isFinish || TimerUtil.isSinglerTimeOut) && !isStopLibcurl){
								dnsLibcurl.stopTask();
								isStopLibcurl = true;
								OTSLog.i("222--","=音频=lib跳出循环=1",CDNMainActivity.uuid1);
							}

							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						OTSLog.i("222--","=音频=lib跳出循环=",CDNMainActivity.uuid1);
						// Ensures stopTask is sent exactly once per run, here when it was not sent
						// inside the loop.
						if(!isStopLibcurl){
							dnsLibcurl.stopTask();
							OTSLog.i("222--","=音频=lib跳出循环=2",CDNMainActivity.uuid1);
						}		
						//停止计时器
						TimerUtil.isSinglerTimeOut=true;
						timerUtil.destroyTimer();
						//结束
						TestSettings.setHotrestypes("isfinish");
						kpiEnity.setCloseEngine(true);
						CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings() + i ;

						kpiEnity.setCloseEngine(false);
						webUrl2List.clear();
						webUrl2List1.clear();

						if(activity!=null)
						{
							activity.teardown4test();
							activity = null;
						}

						// Advanced only after a libcurl run, so URLs skipped at the empty-list
						// branch do not count toward this rate.
						CDNMainActivity.TestUrlCount++;
						kpiEnity.setTestWebRate(new DecimalFormat("0").format(CDNMainActivity.TestUrlCount/(double)(CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()*url2List.size())*100d));
						CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();

						continue;		
					}else
					{

						CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings() + i;
						TestSettings.setHotrestypes("isfinish");
						SumEntity.setBackInfoEntity(new HttpCallBackInfoEntity());
						OTSLog.i("222--","网页返回地址为空，测试结束= ",CDNMainActivity.uuid1);
						SumEntity.setTestType("audio");
						CDNSReport.addSelfSummaryReport(SumEntity);

					}
				}

			}


			//URL轮询完成，测试完成
			if(CDNMainActivity.isFinish){
				// isAllFinish is set only when a global stop ended the URL loop.
				CDNMainActivity.isAllFinish=true;
			}
			kpiEnity.setTestWebRate(new DecimalFormat("0").format(CDNMainActivity.TestCount/(double)(CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes())*100d));
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			// Resets shared state; the next startAudioTest rebuilds it through init.
			clear(dnsLibcurl);

			return;

		}
		else
		{
			// Reached when the engine produced no URLs.
			kpiEnity.setTestWebRate(new DecimalFormat("0").format(CDNMainActivity.TestCount/(double)(CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes())*100d));
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			OTSLog.i("222--","引擎测试返回地址为空，测试结束= ",CDNMainActivity.uuid1);
			SumEntity.setTestType(CDNMainActivity.TestType);
			CDNSReport.addSelfSummaryReport(SumEntity);
			clear(dnsLibcurl);
			return;

		}		
	}


	/***
	 *对url进行加载网页点击
	 */
	private void StartWebTest(String trim) {
		String callbacks;
		OTSLog.i("999--","开始加载网页能力=音频=StartWebTest==加载网址为==="+trim,CDNMainActivity.uuid1);
		SumEntity.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		// Overwrites "addr" in the shared bundle, so broParams always holds the latest browsed
		// address.
		broParams.putString("addr", trim);
		callbacks=webCdnDoor.setup4test(context,broParams,this);

		// If setup does not return "success" or a global stop is set, nothing is reported here;
		// webUrl2List then stays empty and the caller records an empty summary.
		if(callbacks.equalsIgnoreCase("success") && !CDNMainActivity.isFinish){

			// Only webview type "3" copies hotrestype into the hot-res flag before executing.
			if(TestSettings.getWebviewtype().equals("3")) {
				TestSettings.setHotrestypes(TestSettings.getHotrestype());
				OTSLog.i("222--","==开启网页界面传递标志成功=",CDNMainActivity.uuid1);
			}
			webCdnDoor.executeTest();
		}else
		{ 
			return;
		}

		//停止网页
		boolean isStopBrowse = false;
		// Released when isTestFinish(true) sets isBrowseFinish; stopTask is sent at most once on
		// stop or timeout.
		while(!isBrowseFinish){

			if((CDNMainActivity.isFinish || TimerUtil.isSinglerTimeOut) && !isStopBrowse){
				webCdnDoor.stopTask();
				isStopBrowse =  true;
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		OTSLog.i("222--","=音频=网页跳出循环=",CDNMainActivity.uuid1);


		if(!isStopBrowse){
			webCdnDoor.stopTask();
		}

		//记录成功再加
		SectionKPIEnity.loadUrlCount+=1;
		SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		SumEntity.setTestType(CDNMainActivity.TestType);
		SumEntity.setIsSubdomain("1");
		// The summary URL is used when getWebBrowseSummary stored one, otherwise the browsed address.
		dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity.getSunmmary() != null ? SumEntity.getSunmmary().getUrl() : trim);
		CDNSReport.addSummaryReport(SumEntity);

	}

	/**
	 * 描述：清理所有网页
	 * */
	private void clear(DnsLibcurl dnsLibcurl) {
		// engineEntrance is created only on the engine path, so it may be null here.
		if(engineEntrance!=null){
			engineEntrance.teardown4test();
		}


		if(activity!=null)
		{
			activity=null;
		}

		// isElement is static, so this reset is seen by every instance.
		this.isElement=false;

		reList.clear();
		url2List.clear();
		webUrl2List.clear();

		// Dropping these makes getSumInfo ignore summaries that arrive after the run ended.
		SumEntity=null;
		kpiEnity=null;
		resourceEntity=null;
		dnsUtil=null;
		timerUtil=null;
	}

	/**
	 * 描述：初始化网页操作实例
	 * */
	private void init(){
		// SumEntity and kpiEnity are rebuilt on each test, so nothing from a previous URL's report
		// carries over.
		SumEntity=new SumReportEntity();
		kpiEnity=new SectionKPIEnity();

		this.dnsUtil=new DNSUtil();
		this.httpUtil=new HttpUtil();
		toolUtil = new ToolUtil();
		resourceEntity=new ResourceReportEntity();

		timerUtil = new TimerUtil();
	}

	@Override
	public void onError(String error) {
		OTSLog.i("111--","引擎执行出错 = "+error,CDNMainActivity.uuid1);
		isEngineFinish = true;
	}

	@Override
	public void onFinish(boolean finished) {	
		// Only a true result ends the wait; false leaves the loop to time out.
		OTSLog.i("111--","引擎执行完成 = "+finished,CDNMainActivity.uuid1);
		if(finished){
			isEngineFinish = true;
		}
	}

	@Override
	public void onResultList(List<String> urlList) {
		// Appends rather than replaces; a null list adds nothing, which leads to the empty-list
		// branch, while the status message is added in both cases.
		if(urlList!=null)
		{
			OTSLog.i("111--","获取引擎匹配url成功 = "+urlList.size(),CDNMainActivity.uuid1);
			url2List.addAll(urlList);
		}
		else
		{
			OTSLog.i("111--","获取引擎匹配url失败 = ",CDNMainActivity.uuid1);
		}
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_url2_success"));
	}
	@Override
	public void onFristBrowseData(BrowseData browseData) {	
		SumEntity.setBrowseData(browseData);
	}

	/*
	 * 测试结果
	 */
	@Override
	public void getSumInfo(HttpCallBackInfoEntity entity) {

		// A null entity is replaced by an empty one so the getters below have an object to read; a
		// "--" web type is replaced by the current network type before the report is added.
		if(SumEntity!=null)
		{
			if(entity!=null)
			{
				SumEntity.setBackInfoEntity(entity);
			}else
			{
				SumEntity.setBackInfoEntity(new HttpCallBackInfoEntity());
			}
			dnsUtil.obtainDNSinfo(context, SumEntity,SumEntity.getBackInfoEntity().getTargetURL());
			SumEntity.setTestType(TestSettings.getHotrestype());
			if(SumEntity.getBackInfoEntity().getWebType().equals("--"))
				SumEntity.getBackInfoEntity().setWebType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
			CDNSReport.addDNSLibSummaryReport(SumEntity);		
			isDNSLibFinish = true;
		}

	}





	@Override
	public String getAudioPlayUrl(String url) {
		OTSLog.i("111--","网页能力getAudioPlayUrl回调===",CDNMainActivity.uuid1);
		// Each reported audio URL is trimmed and queued for the libcurl stage; the null return
		// value carries nothing.
		webUrl2List.add(url.trim());
		return null;
	}



	@Override
	public String getWebBrowseSummary(Sunmmary summary) {

		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_browse_sum"));

		// Adds this page's success count to the global webLoadSucCount and keeps the summary,
		// whose URL StartWebTest prefers for DNS lookup.
		if(summary!=null && kpiEnity!=null){
			CDNMainActivity.webLoadSucCount+=summary.getSuccessCount();
			OTSLog.i("111--","网页能力返回数据不为空 ",CDNMainActivity.uuid1);
			SumEntity.setSunmmary(summary);
		}

		return null;
	}



	@Override
	public boolean isTestFinish(boolean finished) {
		OTSLog.i("111--","网页能力isTestFinish",CDNMainActivity.uuid1);
		// Only true releases the wait in StartWebTest and tears down the web door; the method
		// returns false in every case.
		if(finished){


			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("browse_isfinish"));
			isBrowseFinish=finished;
			if(webCdnDoor!=null)
			{
				OTSLog.i("111--","网页能力webCdnDoor不为空开始清理数据",CDNMainActivity.uuid1);
				webCdnDoor.teardown4test();
				OTSLog.i("111--","网页能力teardown4test完成 ",CDNMainActivity.uuid1);
			}
			
		}
		return false;
	}


	/**
	 * Resource reports are ignored, so resourceEntity is never filled in this class.
	 */
	@Override
	public void getResInfo(String reportEntity) {
	}

}
