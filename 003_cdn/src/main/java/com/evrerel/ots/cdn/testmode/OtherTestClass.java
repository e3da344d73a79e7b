/*
 * Runs one "other" CDN test pass for a single address. In engine mode it first asks a CDN engine
 * for a list of page URLs; otherwise it tests the given URL directly. Each page is then loaded
 * through WebCdnDoor, its resource URLs are pulled from the page summary, and those resources are
 * measured through DnsLibcurl. The calling thread blocks in one-second polling loops while the
 * engine, browse and libcurl callbacks set volatile flags and fill url2List and SumEntity.
 * Progress and report data go into static state of CDNMainActivity and TestSettings, and init must
 * run before any step that clear later undoes.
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
 * Implements engine, browse and libcurl-summary callbacks, so the object is both the driver of a
 * run and the receiver of its asynchronous results.
 */
public class OtherTestClass implements CDNEngineCapacityDataInterface ,CapacityDataInterface,BreakSumInfoInter{

	private Context context;

	/**
	 * Set by onError or onFinish and read by the engine wait loop in startOtherTest; volatile so
	 * the polling thread sees the change.
	 */
	private volatile boolean isEngineFinish = false;
	
	/**
	 * Static, so it is shared by every instance: true from the start of startOtherTest until clear
	 * runs.
	 */
	public static boolean isElement = false;
	
	private CDNEngineDoor engineEntrance;

	private Bundle broParams;

	private SumReportEntity SumEntity = null;

	private SectionKPIEnity kpiEnity;

	private ResourceReportEntity resourceEntity = null;

	private DNSUtil dnsUtil = null;
	
	private HttpUtil httpUtil = null;
	
	private WebCdnDoor webCdnDoor = null;
	
	private ToolUtil toolUtil = null;
	
	/**
	 * Set by isTestFinish and polled by StartWebTest; reset to false before each page is loaded.
	 */
	private volatile boolean isBrowseFinish = false;

	/**
	 * Filled by onResultList in engine mode, or with the single input URL in direct mode; cleared
	 * by clear.
	 */
	private List<String> url2List = new ArrayList<String>();

	private List<String> reList = new ArrayList<String>();

	/**
	 * Time text parsed from the latest resource entry by parseWebElements.
	 */
	private String testTime = "--";
	
	/**
	 * URL parsed from the latest resource entry by parseWebElements, read right after the parse in
	 * the resource loop.
	 */
	private String Cdnurl = "";
	
	private MainActivity activity;
	
	private String reListString;
	
	private TimerUtil timerUtil;
	
	private DnsLibcurl dnsLibcurl;
	

	public OtherTestClass(Context mcontext, Bundle paramsBundle,
			WebCdnDoor webCdnDoors, long testTimes) {
		// The constructor only stores references; the per-run entities are created by init when
		// startOtherTest begins.
		this.context = mcontext;
		this.webCdnDoor = webCdnDoors;
		this.broParams = paramsBundle;

	}

	public void startOtherTest(String urlString) {
		
		// Must come first, because a previous run's clear left SumEntity, kpiEnity, dnsUtil and
		// timerUtil null.
		init();
		
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		SumEntity.setTestTime(sb.format(System.currentTimeMillis()));// 测试时间
		if (NetworkUtil.isNetworkAvailable(context)) {
			SumEntity.setWebType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
		}// 网络类型
		
		CDNMainActivity.TestCount++;
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("start_web_url"));		
		isElement = true;
		// "0" selects engine mode; any other value skips the engine and adds urlString itself as
		// the only page.
		if ("0".equals(TestSettings.getIsdirectservicetest())) {
			// 通过引擎获取地址列表
			isEngineFinish = false;
			engineEntrance = new CDNEngineDoor();
			SimpleDateFormat sb2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			SumEntity.setStartTime(sb2.format(System.currentTimeMillis()));// 加载开始时间
			// Passes this object as the engine callback, so onResultList, onFinish, onError and
			// onFristBrowseData feed the fields polled below.
			boolean isSucess = engineEntrance.onSetup(context, urlString, false, TestSettings.getUrlscriptpath(),TestSettings.getHotrestype(),TestSettings.getUrllisttype(),TestSettings.getMaxurlnumber(),this,TestSettings.getWebviewtype(),TestSettings.getChannelpagetimeout());
			OTSLog.i("222--", "other测试引擎参数传递是否成功= "+isSucess+"",CDNMainActivity.uuid1);
			if (isSucess) {// 参数传递成功
				
				// Webview type "4" runs the engine directly, "1" builds a CDNEngine view, and any
				// other type only sets the "openengine" flag in TestSettings.
				if ("4".equals(TestSettings.getWebviewtype())) {
					engineEntrance.onExcute();
				}else if ("1".equals(TestSettings.getWebviewtype())) {
					CDNEngine cdnEngine = new CDNEngine();
					cdnEngine.initView(context, null);
				}else {
					TestSettings.setHotrestypes("openengine");
				}
				
				
			} else {// 参数传递失败
				// Marks the engine done so the wait loop ends at once; url2List then stays empty
				// unless a callback already filled it.
				isEngineFinish = true;
				OTSLog.i("222--","引擎解析失败，执行首页= "+isEngineFinish+"",CDNMainActivity.uuid1);
			}
			// 等待 终止，timeout时间
			int time = 0;
			while (!isEngineFinish) {
				if (time < 120) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 超时退出。
					break;
				}
				time++;
			}
			
			SimpleDateFormat sb3 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			SumEntity.setEndTime(sb3.format(System.currentTimeMillis()));// 加载结束时间
			SumEntity.setTestType(CDNMainActivity.TestType);
			
			
			// On timeout or manual stop, a summary holding only the target URL is reported and the
			// method returns early. The cast to double avoids integer division: TestCount 3, 5
			// address files and 2 runs give 3/10*100, formatted as "30".
			if (time >= 120 || CDNMainActivity.isFinish) {// 超时时。直接结束退出
				DecimalFormat df = new DecimalFormat("0");
				String k = df.format((double) CDNMainActivity.TestCount
						/ (CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()) * 100 );
				kpiEnity.setTestWebRate(k);
				OTSLog.i("222--", "引擎测试超时，测试结束= "+isEngineFinish+"",CDNMainActivity.uuid1);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();//测试进度	
				TestSettings.setHotrestypes("isfinish");
				SumEntity.setTargetURL(urlString);
				CDNSReport.addSelfSummaryReport(SumEntity);// 失败添加解析失败的结果,直接发送汇报一条异常记录
				clear(dnsLibcurl);
				return;
			} else {
				// closeEngine is true only for the toStrings snapshot taken next, then reset for
				// later snapshots.
				kpiEnity.setCloseEngine(true);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();//测试进度	
				kpiEnity.setCloseEngine(false);
				TestSettings.setHotrestypes("isfinish");//控制手动关闭webview界面
				
				// BrowseData comes from onFristBrowseData; without it the pass is reported as a
				// plain self summary for urlString.
				if (SumEntity!=null&&SumEntity.getBrowseData()!=null) {
					dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity.getBrowseData().getUrl());
					CDNSReport.addBrowseDataSummaryReport(SumEntity);				
				}else {
					OTSLog.i("222--","CDN other==SumEntity.getBrowseData()为空=",CDNMainActivity.uuid1);
					SumEntity.setTargetURL(urlString);
					DecimalFormat df= new DecimalFormat("0");
					String k = df.format((double) CDNMainActivity.TestCount
							/ (CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()) * 100 );
					kpiEnity.setTestWebRate(k);
					CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();//测试进度	
					CDNSReport.addSelfSummaryReport(SumEntity);// 中途弹窗Url为空的
				}
			}

			// 父元素完成，进入子元素测试
		} else {// 直接测试当前地址
			
			url2List.add(urlString);		
			
		}
		OTSLog.i("222--","引擎返回地址列表====== "+url2List.toString(),CDNMainActivity.uuid1);
		
		if (url2List.size() > 0) {
			SumEntity.setFaBrose(urlString);// 存储父元素的URL地址
			for (int j = 0; j < url2List.size(); j++) {
				DecimalFormat df = new DecimalFormat("0");
				// The page-level rate adds the progressdoll offset: TestUrlCount 4, 5 files, 2
				// runs and 4 pages give 4/40*100 = 10, plus progressdoll.
				String k = df.format((double) CDNMainActivity.TestUrlCount
						/ (CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes() * url2List.size()) * 100 + CDNMainActivity.progressdoll );
				kpiEnity.setTestWebRate(k);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();//测试进度
				
				if (CDNMainActivity.isFinish) break;//手动停止轮循
				// The static TimerUtil.isSinglerTimeOut flag is what the wait loops in
				// StartWebTest and the libcurl block check to cut a page short.
				timerUtil.isSinglerTimeOut();//判断是否单条超时
				isBrowseFinish = false;
				// Kept for an identity check: reList is taken only if getWebBrowseSummary stored a
				// new Sunmmary for this page, so a summary left over from the previous page is not
				// reused.
				Sunmmary lastSum = SumEntity.getSunmmary();
				StartWebTest(url2List.get(j));//加载网页
				
				resourceEntity.setFaBrose(url2List.get(j));
				
				Sunmmary pageSum = SumEntity.getSunmmary();
				reList = (pageSum != null && pageSum != lastSum) ? pageSum.getResouceUrls() : new ArrayList<String>();
				
				OTSLog.i("222--","返回的子元素列表====== "+reList.size(),CDNMainActivity.uuid1);
				
				// Resource type "2" makes the page's resources go through the libcurl CDN
				// measurement.
				if (TestSettings.getResourcetype().equals("2") ) {// cdn测试
				
					if (CDNMainActivity.isFinish) break;// 手动停止
					activity = new MainActivity();
					List<String> Elementlist = new ArrayList<String>(); // 新建CDN测试url存储list
	
					for (int b = 0; b < reList.size(); b++) {
						reListString = reList.get(b);
						if(parseWebElements(reListString))
						{
							if (toolUtil.deRepeat(Cdnurl)) {//判断重复

							if (Cdnurl.toLowerCase().contains("https://")
									|| Cdnurl.toLowerCase().contains(
											"http://")) {
								
									if (CDNMainActivity.isFinish)
										break;// 手动停止
									Elementlist.add(Cdnurl);
									
									SectionKPIEnity.loadElementCount++;// 添加子元素+1									
								}
							}
						}
					}
	
					OTSLog.i("222--","待测试的子元素数量 ======== "+Elementlist.size(),CDNMainActivity.uuid1);
					// The libcurl run is skipped if the page already timed out or produced no
					// usable resources.
					if (!TimerUtil.isSinglerTimeOut) {
						if (Elementlist.size() > 0) {
	
							DnsLibcurl dnsLibcurl = new DnsLibcurl(activity, context, Elementlist, url2List.get(j), false, this);
							dnsLibcurl.setinter();
							// Anything other than "success" skips startCDNLib, but the loop below
							// still waits for isCDNLibFinish.
							String isSuccess = dnsLibcurl.setCDNLib();
							OTSLog.i("222--","=其他=调用lib初始化方法",CDNMainActivity.uuid1);
							if (isSuccess.equals("success")) {							
								dnsLibcurl.startCDNLib();
							}
							
							// stopTask is sent at most once while polling, on stop or timeout, and
							// once more after the loop only if it was never sent.
							boolean isStopLibcurl=false;
							while (!dnsLibcurl.isCDNLibFinish()) {
								if (CDNMainActivity.isFinish||TimerUtil.isSinglerTimeOut) {// 判断当前是否停止
									if (!isStopLibcurl) {
										dnsLibcurl.stopTask();
										OTSLog.i("222--","=其他=lib跳出循环=1",CDNMainActivity.uuid1);
										isStopLibcurl=true;
									}
									
								}
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
	
							}
							OTSLog.i("222--","=other=lib跳出循环=",CDNMainActivity.uuid1);
							if (!isStopLibcurl) {
								dnsLibcurl.stopTask();
								OTSLog.i("222--","=其他=lib跳出循环=2",CDNMainActivity.uuid1);
							}
							// After each libcurl run the static timeout flag is set and the timer
							// destroyed, before the library's resources are released.
							TimerUtil.isSinglerTimeOut=true;
							timerUtil.destroyTimer();
							dnsLibcurl.clearCDNLib();//Cdn清理资源
						}
					}
				}
	
				// Counts the page as done and recomputes the rate without the progressdoll offset.
				CDNMainActivity.TestUrlCount++;
				DecimalFormat df2 = new DecimalFormat("0");
				String k2 = df2.format((double) CDNMainActivity.TestUrlCount
						/ (CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()*url2List.size()) * 100 );
				kpiEnity.setTestWebRate(k2);
				CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();//测试进度
			}
			
			// After all pages the rate goes back to the per-address scale, based on TestCount.
			DecimalFormat df2 = new DecimalFormat("0");
			String k2 = df2.format((double) CDNMainActivity.TestCount
					/ (CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()) * 100 );
			kpiEnity.setTestWebRate(k2);
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			
			// A manual stop during this pass is passed on as isAllFinish.
			if (CDNMainActivity.isFinish) {
				CDNMainActivity.isAllFinish=true;
			}
			clear(dnsLibcurl);
			
		} else {
			// An empty URL list still yields one report, with "--" as target and type "other".
			DecimalFormat df2 = new DecimalFormat("0");
			String k2 = df2.format((double) CDNMainActivity.TestCount
					/ (CDNMainActivity.addrFileList.size() * TestSettings.getUrlruntimes()) * 100);
			kpiEnity.setTestWebRate(k2);
			CDNMainActivity.obtainProgressKPI=kpiEnity.toStrings();
			OTSLog.i("222--","引擎测试返回地址为空，测试结束= ",CDNMainActivity.uuid1);
			SumEntity.setTargetURL("--");
			SumEntity.setTestType("other");
			CDNSReport.addSelfSummaryReport(SumEntity);// 中途弹窗Url为空的
			clear(dnsLibcurl);
		}

		
	}

		
	private boolean parseWebElements(String reListString) {
		
		boolean isTrue =false;
		if(!reListString.contains("params={"))
		{
			if (reListString.contains("测试时间")) {
				testTime = reListString.replace("测试时间:", "");
			} else if (reListString.contains("目标URL")) {
				Cdnurl = reListString.replace("目标URL:", "");
				isTrue=true;
			} 				
			else {
				testTime = reListString.split(",")[0];
				Cdnurl = reListString.split(",")[1];
				isTrue=true;
			}
		}
		
		return isTrue;
	}
	

	/**
	 * Nothing is reported for the page if setup4test does not return "success" (in any case) or a
	 * manual stop is already set.
	 */
	private void StartWebTest(String url) {
		OTSLog.i("999--","开始加载网页能力=other=StartWebTest==加载网址为==="+url,CDNMainActivity.uuid1);
		
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		SumEntity.setStartTime(sb.format(System.currentTimeMillis()));// 加载开始时间
		// The page address reaches the browse component through the shared broParams bundle under
		// "addr", overwriting the previous page's value.
		broParams.putString("addr", url);
		String isSuccess = webCdnDoor.setup4test(context, broParams, this);
		if (isSuccess.equalsIgnoreCase("success")) {
			if (!CDNMainActivity.isFinish) {
				// Webview type "3" copies the configured hot-resource type into the flag before
				// the browse starts.
				if (TestSettings.getWebviewtype().equals("3")) {
					TestSettings.setHotrestypes(TestSettings.getHotrestype());
					OTSLog.i("222--","==开启网页界面传递标志成功=",CDNMainActivity.uuid1);
				}
					
				webCdnDoor.executeTest();
				// 等待 终止
				
				
				boolean isStop = false;
				// Polls each second until isTestFinish sets isBrowseFinish; a stop or single-page
				// timeout sends stopTask once but keeps waiting for that callback.
				while (!isBrowseFinish) {
					if (CDNMainActivity.isFinish||TimerUtil.isSinglerTimeOut) {// 判断当前是否停止
						if (!isStop) {
							webCdnDoor.stopTask();
							isStop = true;
						}
						
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (!isStop) {
					webCdnDoor.stopTask();
				}

				SectionKPIEnity.loadUrlCount++;// 添加访问元素+1
				
				SimpleDateFormat sb2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:SSS");
				SumEntity.setEndTime(sb2.format(System.currentTimeMillis()));// 加载结束时间
				SumEntity.setTestType("other");
				SumEntity.setIsSubdomain("1");
				// The DNS lookup uses the URL from the page summary when one arrived, otherwise
				// the requested URL.
				dnsUtil.obtainDNSinfo(context, SumEntity, SumEntity.getSunmmary() != null ? SumEntity.getSunmmary().getUrl() : url);
				CDNSReport.addSummaryReport(SumEntity);

			}
		}
	}

	/**
	 * 清理资源
	 */
	private void clear(DnsLibcurl dnsLibcurl) {

		// 释放资源
		if (engineEntrance != null) {
			// The engine door exists only if engine mode ran in this or an earlier pass.
			engineEntrance.teardown4test();
		}
		isElement=false;
		reList.clear();
		url2List.clear();
		// Nulling kpiEnity makes getWebBrowseSummary ignore summaries that arrive after the run
		// ended.
		SumEntity = null;
		kpiEnity = null;
		resourceEntity = null;
		dnsUtil=null;
		timerUtil=null;
	}

	private void init() {//初始化变量
		// Fresh objects per run, so report data from one startOtherTest call does not leak into
		// the next.
		SumEntity = new SumReportEntity();
		kpiEnity = new SectionKPIEnity();
		dnsUtil = new DNSUtil();
		httpUtil = new HttpUtil();
		toolUtil = new ToolUtil();
		resourceEntity = new ResourceReportEntity();
		timerUtil = new TimerUtil();
	}
	
	/** 关于引擎回调方法 **/

	@Override
	public void onError(String msg) {
		OTSLog.i("111--", "引擎执行出错 = "+msg+"",CDNMainActivity.uuid1);
		// An engine error ends the wait just as completion does, so the pass continues with
		// whatever URLs were collected.
		isEngineFinish = true;// 解析失败，执行首页

	}

	@Override
	public void onFinish(boolean isFinsih) {
		OTSLog.i("111--", "引擎执行完成 = "+isFinsih+"",CDNMainActivity.uuid1);
		// Only a true completion ends the engine wait; false is just logged.
		if (isFinsih) {
			isEngineFinish = true;
		}
	}

	@Override
	public void onResultList(List<String> urlList) {
		// Results that arrive after a manual stop are dropped; each call appends, so repeated
		// calls add up in url2List.
		if (!CDNMainActivity.isFinish) {
			if (urlList != null) {
				OTSLog.i("111--", "获取引擎匹配url成功 = "+urlList.size()+"",CDNMainActivity.uuid1);
				url2List.addAll(urlList);
			} else {

				OTSLog.i("111--", "获取引擎匹配url失败 = ",CDNMainActivity.uuid1);
			}
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_url2_success"));
		}

	}

	@Override
	public void onFristBrowseData(BrowseData browseData) {
		// Stored so the engine branch can report browse data and look up DNS for its URL.
		SumEntity.setBrowseData(browseData);
	}

	/** 关于引擎方法结束 **/
	
	@Override
	public String getAudioPlayUrl(String url) {
		// No audio URL is supplied for this test type.
		return null;
	}

	
	/**
	 * The success rate is clamped to 100%: 7 successes over 5 tests set webLoadSucCount to 5,
	 * giving "100%", while 3 over 4 gives "75%". The summary is kept only while kpiEnity exists,
	 * between init and clear.
	 */
	@Override
	public String getWebBrowseSummary(Sunmmary sum) {
		CDNMainActivity.addstatus(LanguageManager.getInstance().getString("obtain_browse_sum"));
		if (sum != null) {

			if (kpiEnity != null) {
				OTSLog.i("111--", "====网页能力getWebBrowseSummary===回调=不为空="+"",CDNMainActivity.uuid1);
				kpiEnity.setWebLoadDelay(sum.getSeconds());// 网页加载时延
				CDNMainActivity.webLoadSucCount += sum.getSuccessCount();// 网页加载成功次数
				if (CDNMainActivity.TestCount != 0) {
					// 网页下载成功率：（成功次数/测试次数）*100
					
					if (CDNMainActivity.webLoadSucCount > CDNMainActivity.TestCount) {
						OTSLog.i("111--", "网页成功次数大于测试次数 = "+CDNMainActivity.webLoadSucCount+"测试次数="+CDNMainActivity.TestCount,CDNMainActivity.uuid1);
						CDNMainActivity.webLoadSucCount=CDNMainActivity.TestCount;
					}
					
					double webSucRate = (double) CDNMainActivity.webLoadSucCount
							/ CDNMainActivity.TestCount * 100;
					DecimalFormat df = new DecimalFormat("0");

					kpiEnity.setWebLoadSucRate(df.format(webSucRate) + "%");
				} else {
					kpiEnity.setWebLoadSucRate("0%");
				}
				
				SumEntity.setSunmmary(sum);// 保存网页总览

			}
		}
		
		
		
		return null;
	}

	/**
	 * Sets the flag polled by StartWebTest and tears down the browse door right away; the return
	 * value is always false.
	 */
	@Override
	public boolean isTestFinish(boolean isFinish) {
		OTSLog.i("111--", "网页能力isTestFinish" + isFinish+"",CDNMainActivity.uuid1);
		if (isFinish) {
			CDNMainActivity.addstatus(LanguageManager.getInstance().getString("browse_isfinish"));
			isBrowseFinish = isFinish;
			if (webCdnDoor != null) {
				OTSLog.i("111--", "网页能力webCdnDoor不为空开始清理数据",CDNMainActivity.uuid1);
				webCdnDoor.teardown4test();
				OTSLog.i("111--", "网页能力teardown4test完成 ",CDNMainActivity.uuid1);
			}

		} 
		return false;
	}

	@Override
	public void getResInfo(String resString) {
		// Raw resource result strings are added to the shared static list only when that list has
		// been created.
		if (resString != null) {

			if (TestSettings.subSummaryReport != null) {
				TestSettings.subSummaryReport.add(resString);
			}

		}
	
	}

	
	/**
	 * The libcurl summary entity passed to this callback is not used.
	 */
	@Override
	public void getSumInfo(HttpCallBackInfoEntity entity) {
	}


}
