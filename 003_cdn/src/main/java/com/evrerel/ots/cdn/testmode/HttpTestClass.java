/*
 * Runs one CDN test round for a single address on the caller's thread, blocking with one-second
 * polls. When direct service testing is "0", a CDNEngineDoor that has this object as its callback
 * returns second-level URLs through onResultList and first-page BrowseData through
 * onFristBrowseData, and signals completion through onError or onFinish. In the other mode the
 * address itself is the only URL. The URLs go to a DnsLibcurl, whose per-URL results arrive in
 * getSumInfo and are written as reports. Each round starts with init and ends with clear, and
 * progress is published through static fields of CDNMainActivity, TestSettings and
 * SectionKPIEnity.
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
import java.util.Collections;
import java.util.List;

/**
 * 
 * @ClassName: HttpTestClass 
 * @Description: 用于CDN4G 模拟测试的 测试类
 *
 */
public class HttpTestClass implements CDNEngineCapacityDataInterface,BreakSumInfoInter {

	private Context context ;
	private CDNEngineDoor engineEntrance;
	private SectionKPIEnity kpiEnity ;

	/**
	 * Written by the engine callbacks and read by the wait loop in startHttpTest, hence volatile.
	 * It is also set to true when engine setup fails, so the wait is skipped.
	 */
	private volatile boolean isEngineFinish = false;  //引擎返回
	private boolean isDNSLibFinish = false;  //lib返回

	private SumReportEntity SumEntity = null;
	private ResourceReportEntity resourceEntity = null;
	private DNSUtil dnsUtil = null;
	private HttpUtil httpUtil = null;
	private ToolUtil toolUtil = null;
	private MainActivity activity;
	/**
	 * Synchronized because onResultList appends from the engine callback while startHttpTest reads
	 * the list; clear empties it at the end of each round.
	 */
	private List<String> url2List = Collections.synchronizedList(new ArrayList<String>());
	private List<String> reList = new ArrayList<String>();
	private int libBackCount = 0;

	private TimerUtil timerUtil;

	public static boolean isElement = false;


	public HttpTestClass(Context mcontext, Bundle param,WebCdnDoor webCdnDoors,LibcurlNativeMethod nativeMethods,long startTestTimes) {
		this.context = mcontext;
	}

	/**
	 * @Title: startHttpTest 
	 * @Description: 只负责启动  返回一组的二级url  交由libcurl 处理
	 * @return void
	 */
	public void startHttpTest(String remoteDownloadUrl) {
		// Every round needs fresh helpers because clear nulls kpiEnity, dnsUtil and timerUtil.
		init();  // 初始化资源 

		SumEntity.setTargetURL(remoteDownloadUrl);
		SumEntity.setTestTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		if(NetworkUtil.isNetworkAvailable(context)){
			SumEntity.setWebType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
		}
		CDNMainActivity.TestCount++;
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));
		isElement = true;
 
		if("0".equals(TestSettings.getIsdirectservicetest())){
			isEngineFinish = false;
			engineEntrance = new CDNEngineDoor();

			SumEntity.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
			boolean isSucess = engineEntrance.onSetup(context, remoteDownloadUrl, false, TestSettings.getUrlscriptpath(), TestSettings.getHotrestype(), TestSettings.getUrllisttype(), TestSettings.getMaxurlnumber(),this,TestSettings.getWebviewtype(),TestSettings.getChannelpagetimeout());
			OTSLog.i("222--", "http测试引擎参数传递是否成功= "+isSucess,CDNMainActivity.uuid1);
			if(isSucess){
				// Type "4" runs the engine headless, type "1" builds a CDNEngine view, and any
				// other type only sets the hot resource type. Either way, onError or
				// onFinish(true) must still arrive, or the wait below runs out.
				if("4".equals(TestSettings.getWebviewtype())){  //无界面
					engineEntrance.onExcute();
				}else if("1".equals(TestSettings.getWebviewtype())){ //有界面
					CDNEngine  cdnEngine  = new CDNEngine();
					cdnEngine.initView(context,null);
				}else{  //执行首页
					TestSettings.setHotrestypes("openengine");
				}	
			}else{  // 引擎失败，直接 执行首页
				isEngineFinish = true;
				OTSLog.i("222--", "引擎解析失败，执行首页= "+isEngineFinish,CDNMainActivity.uuid1);
			}

			/* 等待引擎执行完成，最多等待 120 秒 */
			int timeout=0;
			// The wait is at most 120 one-second sleeps; onFinish(false) does not end it.
			while(!isEngineFinish && timeout<120 ){
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				timeout++;
			}
			SectionKPIEnity.loadUrlCount ++;
			// A timeout or a user stop ends the round here with a summary report and no downloads.
			if(timeout >= 120 || CDNMainActivity.isFinish){  //引擎 超时.或者 用户点击停止
				// Progress is tests run divided by files times runs, times 100, with no decimals.
				// For example, TestCount 2 with 3 files and 1 run gives 66.67, shown as "67".
				kpiEnity.setTestWebRate(new DecimalFormat("0").format((double)CDNMainActivity.TestCount/(CDNMainActivity.addrFileList.size()*TestSettings.getUrlruntimes())*100));
				CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
				TestSettings.setHotrestypes("isfinish");   // 结束测试的标志
				SumEntity.setTestType(CDNMainActivity.TestType);
				CDNSReport.addBrowseDataSummaryReport(SumEntity);
				OTSLog.i("222--", "引擎测试超时，测试结束= "+isEngineFinish,CDNMainActivity.uuid1);
				clear(null);
				return;
			}else{
				// The published KPI string carries the close-engine flag, then the entity is reset
				// so later snapshots do not.
				kpiEnity.setCloseEngine(true);
				CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
				kpiEnity.setCloseEngine(false);
				SumEntity.setEndTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
				SumEntity.setTestType(CDNMainActivity.TestType);
				// BrowseData exists only if the engine called onFristBrowseData. Without it, a
				// self summary report is written instead.
				if(SumEntity != null && SumEntity.getBrowseData() != null){   //判断解析 的报告信息
					dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity.getBrowseData().getUrl());
					CDNSReport.addBrowseDataSummaryReport(SumEntity);
				}else{
					OTSLog.i("222--", "http模块 ====SumEntity.getBrowseData()为空==== "+url2List.toString(),CDNMainActivity.uuid1);
					CDNSReport.addSelfSummaryReport(SumEntity);
				}
			}
			
		}else{
			url2List.add(remoteDownloadUrl);
		}
		
		// This counts URLs from either branch. If there are none, the round ends with a self
		// summary report.
		int size = url2List.size();   //获取到的url 数量
 	
		if(size > 0){
			timerUtil.isSinglerTimeOut();
			
			SumEntity.setFaDamian(remoteDownloadUrl);
			DnsLibcurl dnsLibcurl = new DnsLibcurl(activity,context,url2List,remoteDownloadUrl,true,this);
			dnsLibcurl.setinter();
			String isSuccess = dnsLibcurl.setCDNLib();
			OTSLog.i("222--", "=下载=调用lib初始化方法",CDNMainActivity.uuid1);
			// The download starts only when setCDNLib returns "success"; otherwise the loop below
			// still waits on isCDNLibFinish.
			if(isSuccess.equals("success")){
				dnsLibcurl.startCDNLib();
			}

			boolean isStopLibcurl = false;  //是否暂停下载

			// On a user stop or round timeout, stopTask is sent once, and the loop keeps waiting
			// for libcurl to report finished.
			while(!(dnsLibcurl.isCDNLibFinish())){
				if(CDNMainActivity.isFinish ||TimerUtil.isSinglerTimeOut ){   //单轮超时、非自动化取消测试，结束libcurl下载
					if(!isStopLibcurl){
						dnsLibcurl.stopTask();
						OTSLog.i("222--", "=下载=lib跳出循环=1",CDNMainActivity.uuid1);
						isStopLibcurl = true;
					}
				}
				
				try {
					Thread.sleep(1000);  //1 秒检查一次
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			OTSLog.i("222--", "=下载=lib跳出循环=",CDNMainActivity.uuid1);
			if(!isStopLibcurl){
				dnsLibcurl.stopTask();
				OTSLog.i("222--", "=下载=lib跳出循环=2",CDNMainActivity.uuid1);
			}
			
			TimerUtil.isSinglerTimeOut = true;   // 如果下载结束，则停止计时器的监听
			timerUtil.destroyTimer();
			kpiEnity.setTestWebRate(new DecimalFormat("0").format((double)CDNMainActivity.TestCount/(CDNMainActivity.addrFileList.size()*TestSettings.getUrlruntimes())*100));
			CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
			TestSettings.setHotrestypes("isfinish");
			// Only a user stop marks all tests finished; a timeout lets the next round run.
			if(CDNMainActivity.isFinish){    // 判断如果为点击停止 执行时，释放线程池
				CDNMainActivity.isAllFinish = true;
			}
			clear(dnsLibcurl);
			
		}else{   // 如果解析不到 urllist 对象 直接返回  

			kpiEnity.setTestWebRate(new DecimalFormat("0").format((double)CDNMainActivity.TestCount/(CDNMainActivity.addrFileList.size()*TestSettings.getUrlruntimes())*100));
			CDNMainActivity.obtainProgressKPI = kpiEnity.toStrings();
			TestSettings.setHotrestypes("isfinish");
			OTSLog.i("222--", "引擎测试返回地址为空，测试结束= ",CDNMainActivity.uuid1);
			SumEntity.setTestType(CDNMainActivity.TestType);
			CDNSReport.addSelfSummaryReport(SumEntity);
			return;
		}

	}

	/**
	 * Tears down the engine and the given libcurl session, then drops per-round state. Because
	 * dnsUtil is now null, getSumInfo ignores any later result.
	 */
	private void clear(DnsLibcurl dnsLibcurl ) {
		if(engineEntrance !=null){
			engineEntrance.teardown4test();
		}
		if(dnsLibcurl !=null){
			dnsLibcurl.clearCDNLib();
		}
		libBackCount = 0;
		isElement = false;
		reList.clear();
		url2List.clear();
		kpiEnity = null;
		resourceEntity = null;
		dnsUtil.clear();
		dnsUtil = null;
		url2List.clear();
		timerUtil = null;
	}

	/**
	 * @Title: init 
	 * @Description: 初始化相应的 net 工具类
	 * @return void
	 */
	private void init() {
		SumEntity = new SumReportEntity();
		kpiEnity = new  SectionKPIEnity();
		dnsUtil = new DNSUtil();
		httpUtil = new HttpUtil();
		toolUtil = new ToolUtil();
		activity = new MainActivity();
		resourceEntity = new ResourceReportEntity();
		timerUtil = new TimerUtil();
	}

	@Override
	public void onError(String error) {
		OTSLog.i("111--", "引擎执行出错 = "+error,CDNMainActivity.uuid1);
		isEngineFinish = true;
	}

	@Override
	public void onFinish(boolean arg0) {
		OTSLog.i("111--", "引擎执行完成 = "+arg0,CDNMainActivity.uuid1);
		// Only a successful finish releases the wait loop; false leaves it running until its
		// limit.
		if(arg0){
			isEngineFinish = true;
		}
	}


	@Override
	public void onResultList(List<String> listpath) {
		// A null list leaves url2List unchanged, so the round may end with no URLs.
		if(listpath != null){  
			OTSLog.i("111--", "获取二级域名成功 = "+listpath.size(),CDNMainActivity.uuid1);
			url2List.addAll(listpath);
		}else{
			OTSLog.i("111--", "获取二级域名失败 = " ,CDNMainActivity.uuid1);
		}
		
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_url2_success"));
	}
	public void onFristBrowseData(BrowseData SumInfo) {
		SumEntity.setBrowseData(SumInfo);
		OTSLog.i("111--", "获取对应的 首页报告信息完成= ",CDNMainActivity.uuid1);
	}

	@Override
	public void getResInfo(String arg0) {

	}


	/**
	 *libcurl 获得的 报告信息
	 */
	@Override
	public void getSumInfo(HttpCallBackInfoEntity arg0) {
		OTSLog.i("111--", "得到lib返回的报告信息= ",CDNMainActivity.uuid1);
		// Each result overwrites the back info on the same SumEntity and writes one DNS-lib
		// report, typed by the hot resource type.
		if(arg0 != null){
			if(SumEntity != null && dnsUtil !=null){
				SumEntity.setBackInfoEntity(arg0);   //Lib 报告信息
				dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity.getBackInfoEntity().getTargetURL());   //dns 解析参数
				SumEntity.setTestType(TestSettings.getHotrestype());
				CDNSReport.addDNSLibSummaryReport(SumEntity);
				
				OTSLog.i("111--", "得到lib返回的报告信息==写报告完成 "+arg0.getTargetURL(),CDNMainActivity.uuid1);
				libBackCount++;
			}

		}
	}

}
