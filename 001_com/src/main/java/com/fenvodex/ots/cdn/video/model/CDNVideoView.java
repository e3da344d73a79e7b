/*
 * Runs one video test in a WebView. It loads the configured page, injects JavaScript to find,
 * watch and start its first video element, measures page load, buffering and traffic, and reports
 * a VideoSummary and a VideoBrowseSummary through the supplied interface. WebView callbacks,
 * timers and worker threads post messages to one main-looper Handler, so WebView calls and
 * reporting run on the UI thread, while background threads poll shared flags such as doPlaying,
 * isThreadExit and isAllLoadFinish. initView must be called first: it resets state, loads the page
 * and starts the traffic, page-timeout and play-timeout timers. Each stop path ends in stopVideo,
 * which acts only once, blanks the WebView and starts IPThread; IPThread posts TEST_FINISH, which
 * cancels the timers and builds the reports.
 */
package com.fenvodex.ots.cdn.video.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;
import com.fenvodex.ots.cdn.video.utils.BufferStack;
import com.fenvodex.ots.cdn.video.utils.CDNVideoTestSetting;
import com.fenvodex.ots.cdn.video.utils.FileUtil;
import com.fenvodex.ots.cdn.video.utils.LogUtils;
import com.fenvodex.ots.cdn.video.utils.TrafficStatsUtil;
import com.fenvodex.ots.cdn.video.utils.UtilsMethod;
import com.fenvodex.ots.cdn.video.view.CDNVideoTestFragment;
import com.fenvodex.ots.cdn.video.viewInterface.CDNVideoTestInterface;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDNVideoView {
	
	private String videoCurrentUrl ;//当前视频URL
	/**
	 * Each video source URL maps to its own list of buffer durations in ms: getVideoSate starts a
	 * new list when a new source appears, and videoPlaying stores that list under videoCurrentUrl.
	 */
	private Map<String ,List<String>> videoBufferMap ;//某个视频URL的缓冲数据
	private List<String> videoBufferList;//临时某个视频URL的缓冲列表
	private List<Long> videoTimeAllList;//所有的视频时长列表
	private List<String> tempLoadStartUrls; //临时LoadStart的URL列表
	private List<String>videoSrcSets; // webview真实视频播放URL

	private List<String> resourceUrlList =null;
	private Context mContext;//上下文
	private CDNVideoTestInterface cdnVideoTestInterface;//接口
	/**
	 * True while the page phase is open; the first of load finish, load error, page timeout or
	 * manual stop sets it false, so page duration, speed and status are written only once.
	 */
	private boolean isTestFinish = true;
	private String pptvSrc;//PPTV视频链接
	private boolean isBuffer;//是否缓冲
	/**
	 * Starts true and turns false when the page's video fires its play event; the polling threads
	 * loop only while it is true, and page finish and page timeout act only while it is true.
	 */
	private boolean doPlaying = true;//是否开始播放
	private boolean isFirstFrame = true;//是否开始第一次播放
	/**
	 * Guard that lets stopVideo run its body only once per test.
	 */
	private boolean stopVideoTest = true;
	/**
	 * Last readyState reported by the page; browseLoadProgress injects the event listeners only
	 * once this is above 0.
	 */
	private int videoReadyState = 0;
	private WebView cdn_video_webview;
	private long startTestTime = 0; //开始测试时间
	private long endTestTime = 1;//结束测试时间
	private long startPlayTime = 0;//开始播放时间
	private long videoStartPlayTime = 0;//开始视频播放时间
	private long startBufferd =0;//开始缓冲
	private long endBufferd = 0;//结束缓冲
	private int video_buffer_count =0;//缓冲次数
	/**
	 * Count of timeupdate events from the page; MyTimerTask compares it with last second's sample
	 * to tell playing from stalled.
	 */
	private int currentCount = 0;
	private boolean videoPlayFrist = true;
	private String tempCurrentUrl ="";//参数当前url
	private String work_flow_code ="200";//视频工作流
	private String test_flow_code="200";
	private String test_all_bytes ="--";//流量
	private long firstLoadPakageTime = 0;//首包时长
	private long pageFirstLoadPakageTime = 0;//页面首包
	private long pageEndTime;// 页面结束时间
	private long pageLoadDuration = 0;//页面时长
	private String pageLoadSpeed = "--";//页面速度
	private int pageLoadFailed = 1;//页面成功状态
	private String page_work_flow_code ="200";//页面工作流
	private String page_test_flow_code="200";//页面测试标识
	private Timer playTimeOutTimer;//视频测试超时
	private Timer pageTimeOutTimer;//页面测试超时
	private Timer realByteTimer;//实时流量
	private TimerTask playTimeOutTimerTask;
	private TimerTask pageTimeOutTimerTask;
	private TimerTask realByteTimerTask;
	private boolean isFirstSrc = true;
	private IPThread ipThread;//IP解析线程
	/**
	 * Holds the joined buffer list once getAbstractString has run; a minus sign in it makes
	 * playEndAndGenerateReport take a screenshot.
	 */
	private String delayStr="-330";//缓冲延迟
	private long pageStartTime;//页面开始时间
	private long pagePrecentEndTime = 0;//加载进度达到阈值的时间
	private long pageStartTestBytes;//开测流量
	private long pagePrecentTestBytes = 0;//加载进度达到阈值的流量
	private int pageTimeOutCount = 0;
	private long pagePrecentDuring = 0;
	private String pageWorkIpUrl = "--";//页面工作url，用于解析ip
	private String pageWorkIp = "--";//页面工作ip
	/**
	 * Single dispatcher for every browse callback, timer and worker thread, so WebView access,
	 * stopVideo and report building all run on the main looper's thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_RESOURCE:
				browseLoadResrouce((String)msg.obj);
				break;
			case CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_START:
				browseLoadStart((String)msg.obj);
				break;
			case CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_FINISH:
				browseLoadFinish();
				break;
			case CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_ERROR:
				browseLoadError((String)msg.obj);
				break;
			case CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_PROGRESS:
				browseLoadProgress((Integer) msg.obj);
				break;
			case CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_TITLE:
				browseLoadtTile((String)msg.obj);
				break;
			case CDNVideoTestSetting.CDN_VIDE_TO_PLAY:
				executeJavaScriptCodeToPlay(true);
				break;
			case CDNVideoTestSetting.CDN_VIDE_PLAY_TIME_OUT:
				// msg.obj names the caller that asked to stop, so the log shows which path ended
				// the test.
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "shipinbofangchaoshi"+(String)msg.obj+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
				stopVideo();
				break;
			case CDNVideoTestSetting.VIDEO_BUFFER_TIME_OUT:
				videoBufferTimeOut();
				break;
			case CDNVideoTestSetting.TEST_FINISH:
				testFinish();
				break;
			case CDNVideoTestSetting.VIDEO_REAL_TIME_TYPE_INFO:
				getTestBytes();
				break;
			case CDNVideoTestSetting.VIDEO_PAGE_LOAD_TIME_OUT:
				pageTimeOutToStop();
				break;
			case CDNVideoTestSetting.VIDEO_PAGE_LOAD_TIME_OUT_FINISH:
				pageLoadErrorFinish();
				break;
			case CDNVideoTestSetting.VIDEO_PAGE_LOAD_FINISH:
				startReadyPlay();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts VIDEO_PAGE_LOAD_FINISH every 5 s until isAllLoadFinish is set; interrupted by
	 * closeTimer.
	 */
	private PageFinishThread pageFinishThread;//页面加载完成后的播放检测线程
	private boolean isThreadExit;
	private boolean isPause;//是否暂停
	/**
	 * Set by each timeupdate and cleared at the end of every MyTimerTask tick, so "playing" needs
	 * at least one event within the last second.
	 */
	private boolean isDirty;
	/**
	 * Holds the currentCount sample from the previous tick; each MyTimerTask run pops one value
	 * and pushes one back.
	 */
	private BufferStack bufferStack;
	private Timer playTimer;
	private boolean videoTag;
	/**
	 * Recorded by masulToStop and read only for the log line in getAbstractString.
	 */
	private boolean isMasulToStop =false ;
	private boolean isYouKuVipVideo = false;
	private boolean isYouKuVip = false;
	/**
	 * Y coordinate for simulated taps: 100, or 200 when the test URL contains the keyword checked
	 * in initData; it grows by 50 after each tap attempt.
	 */
	private float viewTop;
	private String webTitle = "--";
	private String workIpUrl  = "--";
	private String workIp = "--";
	private String tempURL = "";
	private String screenshotId;
	/**
	 * False from the moment a new source is seen until its first positive duration is stored, so
	 * each source adds at most one entry to videoTimeAllList.
	 */
	private boolean realVideoUrl = true;
	/**
	 * Per-UID byte baseline taken in realTimeBytes; getTestBytes subtracts it from endRealByte to
	 * get the traffic used by the test.
	 */
	private long startRealByte;
	private long endRealByte;
	private int appUID;
	/**
	 * True while progress is below showRateOfProgress, so pagePrecentEndTime is taken at the first
	 * crossing of the threshold after a dip.
	 */
	private boolean ifFristLoadPrecent = true;
	/**
	 * Set once progress reaches 100 in startReadyPlay, or when stopVideo runs; it ends
	 * PageFinishThread's loop.
	 */
	private boolean isAllLoadFinish = false;
	/**
	 * Every closed stall's duration in ms, plus negative code strings for failures; reported
	 * joined as the buffer delay, and a minus sign marks the test as failed.
	 */
	private List<String>bufferdList;//缓冲延时列表
	
	 /**
	  * The call order matters: initData must create the lists before initWebView loads the page
	  * and its callbacks start adding to them, and the timers start only after the page request is
	  * issued.
	  */
	 public void initView( Context mContext,WebView cdn_video_webview,int appUID,final CDNVideoTestInterface cdnVideoTestInterface){
		 this.mContext = mContext;
		 this.appUID = appUID;
		 this.cdnVideoTestInterface = cdnVideoTestInterface;
	     this.cdn_video_webview = cdn_video_webview;
	     
	     initData();//初始化参数
	     initWebView();//初始化WebView
	     realTimeBytes();//实时流量
	     pageTimeOut();//页面超时
	     playTimeout();//视频最大播放超时
	 }

	/**
	 * 初始化参数
	 */
	private void initData(){
		// Resets all per-test state so that a reused instance starts from the same values as a new
		// one.
		webTitle = "--";
		resourceUrlList = new ArrayList<String>();
		tempLoadStartUrls = new ArrayList<String>();
		videoSrcSets = new ArrayList<String>();
		bufferdList = new ArrayList<String>();
		videoBufferList = new ArrayList<String>();
		// The stack is seeded with one sample so that the first MyTimerTask tick has a value to
		// pop and compare.
		bufferStack = new BufferStack();
		videoTimeAllList = new ArrayList<Long>();
		videoBufferMap = new HashMap<String,List<String>>();
		if(bufferStack!=null){
			bufferStack.clear();
			bufferStack.push(currentCount);
		}
		// A new random id for each test.
		screenshotId  = UUID.randomUUID().toString(); 
		currentCount = 0;
		pagePrecentEndTime = 0;
		tempCurrentUrl = "";
		videoCurrentUrl = "" ;
		workIpUrl = "--";
		workIp = "--";
		pageWorkIpUrl = "--";
		pageWorkIp = "--";
		isTestFinish = true;//页面测试标识
		doPlaying = true;//视频循环播放
		isFirstFrame = true;
		stopVideoTest = true;//停止测试
		videoPlayFrist = true;//视频第一次播放
		isBuffer = false;//视频缓冲
		isThreadExit = false;//循环缓冲线程标识
		isAllLoadFinish = false;
		videoTag = false;//视频标签
		isPause = false;//视频暂停
		isDirty = false;//视频播放状态
		isMasulToStop = false;
		isFirstSrc = true;//首个视频地址
		realVideoUrl = true;
		ifFristLoadPrecent = true;
		isYouKuVipVideo = false;//优酷会员视频
		isYouKuVip = false;//优酷会员
		//实时流量
		startRealByte = 0;
		endRealByte = 0;
		viewTop = 100;
		if(CDNVideoTestSetting.cdnVideoUrl.contains("meipai")){
			viewTop = 200;
		}
	}
	
	/**
	 * 初始化webview
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initWebView(){
		// Sets up the WebView and loads the test URL.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "初始化initWebView========,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		cdn_video_webview.getSettings().setSupportZoom(true);
        cdn_video_webview.getSettings().setBuiltInZoomControls(true);
        cdn_video_webview.getSettings().setUseWideViewPort(true);
        // JavaScript must be on for the injected scripts, and the three bridges are registered
        // under the window names those scripts call: videoEvent, videoSate and getYouKuBtn.
        cdn_video_webview.getSettings().setJavaScriptEnabled(true);
        cdn_video_webview.getSettings().setDomStorageEnabled(true);
        cdn_video_webview.addJavascriptInterface(new VideoEventJavaScriptInterface(), "videoEvent");
        cdn_video_webview.addJavascriptInterface(new VideoSateJavaScriptInterface(), "videoSate");
        cdn_video_webview.addJavascriptInterface(new GetYouKuBtnJavaScriptInterface(), "getYouKuBtn");
        // Both clients get the shared handler; the private browse* methods below run only when the
        // handler receives their message types.
        cdn_video_webview.setWebViewClient(new CDNVideoWebViewClient(handler));
        cdn_video_webview.setWebChromeClient(new CDNVideoWebChromeClient(handler));
        FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "初始化initWebView===CDNVideoTestSetting.cdnVideoUrl====="+CDNVideoTestSetting.cdnVideoUrl+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
        if(!TextUtils.isEmpty(CDNVideoTestSetting.cdnVideoUrl)){
        	cdn_video_webview.loadUrl(CDNVideoTestSetting.cdnVideoUrl);
		    // Real touches are consumed from here on; setSimulateClick calls onTouchEvent
		    // directly, so its taps still reach the page.
		    setWebViewOnTouch();//屏蔽用户触摸webview
		    // Time and device-wide KB baselines, later used for page duration and page speed.
		    pageStartTime = System.currentTimeMillis();
			pageStartTestBytes = getTotalBytes();
		    /**
		     * 测试页面首包时长
		     */
			new Thread(new Runnable(){
				@Override
				public void run() {
					 getRequest(CDNVideoTestSetting.cdnVideoUrl, true, true);
				}
		    }).start();
        }    
	}
	
	/**
	 * page load resource
	 * 
	 * @param url
	 */
	private void browseLoadResrouce(String url){
		// Each distinct resource URL is kept once, as "timestamp,url\r\n"; containsResource strips
		// the timestamp before comparing.
		if((!TextUtils.isEmpty(url))&&(!containsResource(url))){
			resourceUrlList.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())+","+url+"\r\n");
		}
		//当为pptv时，判断url是否为真实视频url
		if(checkUrl()==3&&(url.endsWith(".mp4")||url.contains(".m3u8"))){
			videoSrcSets.add(url);
			pptvSrc = url;	
			if("0".equals(CDNVideoTestSetting.needservicetestfinish)){
				Message msg = handler.obtainMessage();
				msg.what = CDNVideoTestSetting.CDN_VIDE_PLAY_TIME_OUT;
				msg.obj = "browseLoadResrouce";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Linear scan over the stored entries; the timestamp pattern has no comma, so the first comma
	 * is always the separator before the URL.
	 */
	private boolean containsResource(String url){
		for(String entry : resourceUrlList){
			if(entry.substring(entry.indexOf(',')+1).equals(url+"\r\n")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * page load start
	 * 
	 * @param url
	 */
	private void browseLoadStart(String url){
		// Distinct page load-start URLs are collected in order, and IPThread takes the last one as
		// the page's work URL.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "=browseLoadStart==url=="+url+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		if((!TextUtils.isEmpty(url))&&(!tempLoadStartUrls.contains(url))){
			tempLoadStartUrls.add(url);
		}
	}
	
	/**
	 * page load error
	 * 
	 * @param errorInfo
	 */
	private void browseLoadError(String errorInfo){
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "=browseLoadError==errorInfo=="+errorInfo+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		// Only the first terminal page event counts; the others find isTestFinish already false.
		if (isTestFinish) {
			isTestFinish = false;
			// -1101 is added only when no buffer sample exists yet, so a recorded stall duration
			// is not hidden.
			if (bufferdList.size() <= 0) {
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=1111111=,\r\n",true,
						CDNVideoTestSetting.taskItemLogFileName);
				bufferdList.add("-1101");
			}
			page_work_flow_code = "1101";
			page_test_flow_code = "2302";
			pageLoadFailed = 1;// 页面失败状态

			pageEndTime = System.currentTimeMillis();// 页面结束时间
			pageLoadDuration = pageEndTime - pageStartTime;// 页面时长

			long singleTestBytes = getTotalBytes() - pageStartTestBytes;
			// Speed in Kbps from KB and ms: for example, 500 KB over 2000 ms gives 500 × 8 / 2000
			// × 1000 = 2000.
			pageLoadSpeed = CDNVideoTestSetting.df.format(singleTestBytes * 8.0 / pageLoadDuration * 1000);// 页面速度（Kbps）
			work_flow_code = "1101";
			test_flow_code = "2302";
			stopVideo();
		}
	}
	
	/**
	 * page load finish
	 */
	private void browseLoadFinish() {
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log",
				"=browseLoadFinish==isTestFinish==" + isTestFinish + ",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		// A finished page counts only if the video has not already started playing (doPlaying
		// still true); the thread then keeps retrying startReadyPlay until progress is 100.
		if (isTestFinish&&doPlaying) {
			isTestFinish = false;
			page_work_flow_code = "200";
			page_test_flow_code = "200";
			pageLoadFailed = 0;// 页面成功状态
			pageEndTime = System.currentTimeMillis();// 页面结束时间
			pageLoadDuration = pageEndTime - pageStartTime;// 页面时长
			long singleTestBytes = getTotalBytes() - pageStartTestBytes;
			pageLoadSpeed = CDNVideoTestSetting.df.format(singleTestBytes * 8.0 / pageLoadDuration * 1000);// 页面速度（Kbps）
			pageFinishThread = new PageFinishThread();
			pageFinishThread.start();
		}
	}
	
	/**
	 * page load title
	 */
	private void browseLoadtTile(String title) {
		// about:blank is skipped because closeVideo loads it, so the title from the tested page
		// stays.
		if (!TextUtils.isEmpty(title)&&!"about:blank".equals(title)) {
			this.webTitle = title;
		}
	}
	
	/**
	 * page load load progress
	 */
	private void browseLoadProgress(int progress) {
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "=browseLoadProgress==progress=="+progress+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		// Past 20% progress, once the page has reported a video with readyState above 0 and before
		// play starts, the listeners are attached without forcing play.
		cdnVideoTestInterface.setWebViewProgress(progress);
		if(progress>20&&videoReadyState>0&&doPlaying){
			executeJavaScriptCodeToPlay(false);
		}
		// Records when progress first reaches showRateOfProgress while the page phase is open. For
		// example, with "80", progress 85 sets pagePrecentEndTime; if progress drops below 80
		// again, the next crossing overwrites it.
		if(progress<(Integer.parseInt(CDNVideoTestSetting.showRateOfProgress))){
			ifFristLoadPrecent = true;
		}else if(progress>=(Integer.parseInt(CDNVideoTestSetting.showRateOfProgress)) &&ifFristLoadPrecent&&isTestFinish){
			ifFristLoadPrecent = false;
			pagePrecentEndTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 屏蔽用户对webview的触摸操作
	 */
	private void setWebViewOnTouch() {
		// Returning true consumes every real touch event on the WebView.
		cdn_video_webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * 开始加载播放
	 */
	private void startReadyPlay(){
		// Acts only at progress 100. Setting isAllLoadFinish ends PageFinishThread's loop, so the
		// play-polling thread below is normally started once.
		if(cdn_video_webview.getProgress()==100){
			isAllLoadFinish = true;
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "=startReadyPlay=videoTag="+videoTag+"==checkUrl()="+checkUrl()+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			// With no video element seen yet and a URL type other than 2 or 3, the test ends with
			// -1102.
			if ((!videoTag) && (checkUrl() != 2) && (checkUrl() != 3)) {
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=121212=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
				bufferdList.add("-1102");
				work_flow_code = "1102";
				test_flow_code = "330";
				stopVideo();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Asks for play once per second until play starts, the test stops, or a
						// type-3 or type-2 page yields a source.
						while (true) {
							if (!doPlaying || isThreadExit) {//当前测试完成后直接停止线程
								break;
							}
							try {
								Thread.sleep(1000);
								handler.sendEmptyMessage(CDNVideoTestSetting.CDN_VIDE_TO_PLAY);
								if (checkUrl() == 3 && (!TextUtils.isEmpty(pptvSrc))) {
									break;// PPTV已获取到视频地址
								}
								if (checkUrl() == 2 && videoSrcSets.size() > 0 ) {
									break;// 美拍已获取到视频地址
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 视频播放事件获取
	 */
	private void videoJavaScriptCode(){
		// Called every second from getTestBytes; reports the first video element's current source,
		// src, duration and readyState through the videoSate bridge.
		String js = "javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.videoSate.getVideoSate(v.currentSrc,v.src,v.duration,v.readyState);}";
        if (cdn_video_webview != null) {
            cdn_video_webview.loadUrl(js);
        }
	}
	
	/**
	 * 获取是否优酷会员视频
	 */
	private void youkuVipVideoJavaScriptCode(){
		// The bridge callback sets isYouKuVipVideo, which then stays set for the rest of the test
		// and steers the tap position in executeJavaScriptCodeToPlay.
		String js = "javascript: var v=document.getElementsByClassName('x-btn x-btn-try');if(v != 'undefined'){window.getYouKuBtn.isYouKuVipVideoBtn();}";
        if (cdn_video_webview != null) {
            cdn_video_webview.loadUrl(js);
        }
	}
	
	/**
	 * 获取是否优酷会员
	 */
	private void youkuVipJavaScriptCode(){
		// Same probe for the isYouKuVip flag; both flags are reset only by initData.
		String js = "javascript: var v=document.getElementsByClassName('x-btn');if(v != 'undefined'){window.getYouKuBtn.isYouKuVipBtn();}";
        if (cdn_video_webview != null) {
            cdn_video_webview.loadUrl(js);
        }
	}
	
	/**
	 * 实现自动播放
	 */
	private void executeJavaScriptCodeToPlay(boolean isLoadFinish) {
		// Attaches play, pause, timeupdate and ended listeners to the first video element, which
		// feed VideoEventJavaScriptInterface; it is called both from progress updates (false) and
		// from the play-polling threads (true).
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "===executeJavaScriptCodeToPlay=isLoadFinish=="+isLoadFinish+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		String js = "javascript: var v=document.getElementsByTagName('video')[0];v.addEventListener('play',function(){window.videoEvent.play();},true);v.addEventListener('pause',function(){window.videoEvent.pause();},true);v.addEventListener('timeupdate',function(){window.videoEvent.timeupdate();},true);v.addEventListener('ended',function(){window.videoEvent.ended();},true);";
		// webviewtype "1" mutes the video by setting its volume to zero.
		if(CDNVideoTestSetting.webviewtype.equals("1")){//静音
			js += "v.volume=0.0;";
		}
		// For test URLs matching the two keywords checked here, the page's localStorage is cleared
		// as part of the same script.
		if(CDNVideoTestSetting.cdnVideoUrl!=null&&(CDNVideoTestSetting.cdnVideoUrl.contains("qq")||CDNVideoTestSetting.cdnVideoUrl.contains("tudou"))){
			js += "var s=window.localStorage;"+"if(s){s.clear();}";
		}
		// Only type-1 URLs are started with v.play(); the other types are started by the simulated
		// tap further down.
		if(isLoadFinish&& checkUrl()==1){
			LogUtils.i("------------4444444444-----");
			js += "v.play();";
		}else{
			LogUtils.i("------------3333333333-----");
			js += "";
		}
		if (cdn_video_webview != null) {
			cdn_video_webview.loadUrl(js);
		}
		// The tap goes to the horizontal center, or to a quarter of the width when both member
		// flags are set; with only isYouKuVip set, no tap is made, but viewTop still moves.
		// viewTop moves 50 per call: from 100 it reaches 1000 after 18 calls, and the next call
		// taps at 1000 and then wraps to 200.
		if(isLoadFinish&&checkUrl()!=1){
			LogUtils.i("------------5555555555-----");
			if(CDNVideoTestSetting.cdnVideoUrl.contains("youku")){
				 if(isYouKuVip){
					 if(isYouKuVipVideo){
						 setSimulateClick(cdn_video_webview, cdn_video_webview.getRight()/4, viewTop);
					 }
				 }else{
					 setSimulateClick(cdn_video_webview, cdn_video_webview.getRight()/2, viewTop);
				 }
			}else{
				setSimulateClick(cdn_video_webview, cdn_video_webview.getRight()/2, viewTop);
			}
			
			viewTop +=50;
			if(viewTop>1000){
				viewTop =200;
			}
		}
	}
	
	/**
	 * 视频执行逻辑
	 */
	private void workThread(){
		// Started by the first play event; MyTimerTask runs right away and then every 1000 ms on
		// playTimer.
		if(playTimer==null){
			playTimer = new Timer();
		}
		playTimer.schedule(new MyTimerTask(playTimer), 0,1000);
	}
	
	/**
	 *视频缓冲开始
	 *
	 */
	private void videoBuffering(){
		// Only the first tick of a stall starts timing; repeated stalled ticks find isBuffer
		// already set.
		if(!isBuffer){
			isBuffer = true;
			startBufferd = System.currentTimeMillis();
			startListenerBuffer(startBufferd);
		}
	}
	
	/**
	 *视频缓冲超时
	 *
	 */
	private void startListenerBuffer(final long startBufferd){
		// The watcher thread exits when the stall ends, the test stops, or a newer stall replaces
		// the start time it captured; if the stall lasts over 60000 ms, it posts
		// VIDEO_BUFFER_TIME_OUT once.
		new Thread(new Runnable(){
			@Override
			public void run() {
				while(isBuffer&&!isThreadExit&&startBufferd==CDNVideoView.this.startBufferd){
					if((System.currentTimeMillis()-startBufferd)>(1*60*1000)){//大于1分钟超时
						Log.i("==Video==","==========3333");
						handler.sendEmptyMessage(CDNVideoTestSetting.VIDEO_BUFFER_TIME_OUT);
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
	    }).start();
	}
	
	/**
	 * 缓冲超时处理
	 */
	private void videoBufferTimeOut() {
		// A stall that never ends is recorded as -1106, and the test stops.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=131313=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		bufferdList.add("-1106");
		work_flow_code = "1106";
		test_flow_code = "200";
		Log.i("==Video==","videoBufferTimeOut");
		stopVideo();
	}
	
	/**
	 *视频继续播放
	 *
	 */
	private void videoPlaying(){
		// Closes an open stall. For example, a stall that starts at 10000 ms and ends at 10750 ms
		// adds "750" to both bufferdList and the current source's list. The first close sets
		// startPlayTime, and a change of source resets videoStartPlayTime.
		if(isBuffer){
			//第一次开播时间
			if(videoPlayFrist){
				startPlayTime = System.currentTimeMillis();
				videoPlayFrist = false;
			}
			if(!videoCurrentUrl.equals(tempCurrentUrl)){
				videoStartPlayTime = System.currentTimeMillis();
				tempCurrentUrl = videoCurrentUrl;
			}
			video_buffer_count++;
			endBufferd = System.currentTimeMillis();
			long bufferdtime_current = endBufferd-startBufferd;
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=141414=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			bufferdList.add(Long.toString(bufferdtime_current));
			videoBufferList.add(Long.toString(bufferdtime_current));
			// The same list object is put again on each stall; getVideoSate's new list for a new
			// source keeps the earlier source's entries separate.
			videoBufferMap.put(videoCurrentUrl, videoBufferList);
			isBuffer = false;
			// With needservicetestfinish "0", the first stall that closes ends the test.
			if("0".equals(CDNVideoTestSetting.needservicetestfinish)){
				Message msg = handler.obtainMessage();
				msg.what = CDNVideoTestSetting.CDN_VIDE_PLAY_TIME_OUT;
				msg.obj = "videoPlaying";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 *链接检测，用于解决特殊网站
	 *
	 */
	private int checkUrl() {
		// Keyword classification of the test URL: 0 and 2 and 3 for the keyword groups below, and
		// 1 for any other URL, including an empty one. It is computed again on every call from the
		// static setting.
		int urlType = 1;
		if (!TextUtils.isEmpty(CDNVideoTestSetting.cdnVideoUrl)) {
			if (CDNVideoTestSetting.cdnVideoUrl.contains("ifeng")
					|| CDNVideoTestSetting.cdnVideoUrl.contains("youku")
					|| CDNVideoTestSetting.cdnVideoUrl.contains("tudou")
					|| CDNVideoTestSetting.cdnVideoUrl.contains("bilibili")) {
				urlType = 0;
			} else if (CDNVideoTestSetting.cdnVideoUrl.contains("meipai")
					|| CDNVideoTestSetting.cdnVideoUrl.contains("xiaoying")) {
				urlType = 2;// meipai网站
			} else if (CDNVideoTestSetting.cdnVideoUrl.contains("pptv")) {
				urlType = 3;
			}
		}
		return urlType;
	}
	
	/**
	 *视频最大播放超时
	 *
	 */
	private void playTimeout(){
		// One-shot cap on the whole test: testTime is in seconds and must parse as an integer, so
		// "60" fires after 60000 ms and the test stops.
		playTimeOutTimer = new Timer();
		playTimeOutTimerTask = new TimerTask(){
			@Override
			public void run() {
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "===playTimeout=CDNVideoTestSetting.testTime=="+CDNVideoTestSetting.testTime+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
				Message msg = handler.obtainMessage();
				msg.what = CDNVideoTestSetting.CDN_VIDE_PLAY_TIME_OUT;
				msg.obj = "视频播放超时";
				handler.sendMessage(msg);
			}
		};
		playTimeOutTimer.schedule(playTimeOutTimerTask, Integer.parseInt(CDNVideoTestSetting.testTime)*1000);
	}

	/**
	 *停止测试：关闭webview,停止播放，并启动IP解析线程
	 *
	 */
	public void stopVideo(){
		// The WebView calls in closeVideo need the UI thread, so background paths reach this
		// through the handler. isThreadExit ends MyTimerTask's work, the polling loops and the
		// buffer watcher, and a failing closeVideo is swallowed so that IPThread still starts and
		// the report is still written.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "======stopVideo====="+"stopVideoTest=="+stopVideoTest+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		if (stopVideoTest) {
			//视频业务测试完成
			stopVideoTest = false;
			isThreadExit = true;//线程只需要停止一次
			isAllLoadFinish = true;
			try {
				closeVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ipThread = new  IPThread();
			ipThread.start();
		}
	}
	
	/**
	 *手动停止测试
	 *
	 */
	public void masulToStop(boolean isMasulStop){
		// If the page phase is still open, it is closed here: a success when progress is 100, a
		// failure otherwise. The stop then runs as usual; isMasulToStop only feeds the log.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log","------------isMasulStop-----"+isMasulStop+"====isTestFinish=="+isTestFinish+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		isMasulToStop = isMasulStop;
		if(isTestFinish){
			Log.i("==Video==","------------8888888888-----");
			isTestFinish = false;
			if(cdn_video_webview.getProgress()<100){
				pageLoadFailed = 1;
				
			}else{
				pageLoadFailed = 0;
			}
			pageEndTime = System.currentTimeMillis();//页面结束时间
			pageLoadDuration = pageEndTime- pageStartTime;//页面时长
			long singleTestBytes = getTotalBytes()-pageStartTestBytes;
			pageLoadSpeed = CDNVideoTestSetting.df.format(((singleTestBytes*8.0)/pageLoadDuration)*1000);//页面速度（Kbps）
		}
		stopVideo();
	}
	
	/**
	 * isTestFirstPagekage为true时测试首包时长，为false时返回跟随302重定向后的地址
	 * @param videoSrc
	 * @param isTestFirstPagekage
	 * @param isTestBrowseFirstPagekage
	 * @return
	 */
	private synchronized String getRequest(String videoSrc,boolean isTestFirstPagekage,boolean isTestBrowseFirstPagekage){
		// Synchronized, so the page probe, the video probe and IPThread's lookup take turns
		// writing fields. In first-packet mode, the time to a 200 status is stored (others leave
		// it at 0) and "--" is returned. In resolve mode, 302 responses are followed by hand: A →
		// 302 to B → 302 to C → 200 returns C. A relative Location is returned as-is, a repeated
		// Location or a hop ending in another status returns "--", and any exception, such as a
		// missing Location header, returns the input URL.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "=====isTestFirstPagekage===="+isTestFirstPagekage+"===isTestBrowseFirstPagekage=="+isTestBrowseFirstPagekage+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		HttpURLConnection httpURLConnection = null;
		String src = "--";
		long startFirstLoadPakageTime = System.currentTimeMillis();//首包开始时间
		try {
			URL url = new URL(videoSrc);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setInstanceFollowRedirects(false);//设置为false，设置重定向时跳转不自动处理
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.connect();
		
			if(isTestFirstPagekage){
				Log.i("==Video==","=====httpURLConnection.getResponseCode()===="+httpURLConnection.getResponseCode());
				if(httpURLConnection.getResponseCode()==200){
					if(isTestBrowseFirstPagekage){//测试页面首包
						pageFirstLoadPakageTime = System.currentTimeMillis()-startFirstLoadPakageTime;//首包时长
					}else{
						firstLoadPakageTime =System.currentTimeMillis()-startFirstLoadPakageTime;//首包时长
					}
				}
			}else{
				if(httpURLConnection.getResponseCode()==200){
					src = videoSrc;
				}
				//处理302重定向
				if(httpURLConnection.getResponseCode()==302){
					int code = httpURLConnection.getResponseCode();
					List<String> visitedLocations = new ArrayList<String>();
						while (code == 302 ){
							String str = httpURLConnection.getHeaderField("Location");
							if(str.contains("http://") || str.contains("https://")){
								if(visitedLocations.contains(str)){
									break;
								}
								visitedLocations.add(str);
								httpURLConnection.disconnect();
								URL ipUrl = new URL(str); 
								httpURLConnection = (HttpURLConnection) ipUrl.openConnection();
								httpURLConnection.setInstanceFollowRedirects(false);
								httpURLConnection.setRequestMethod("GET");
								httpURLConnection.setConnectTimeout(10000);
								httpURLConnection.setReadTimeout(10000);
								httpURLConnection.connect();
								code = httpURLConnection.getResponseCode();
							}else{
								src = str;
								break;
							}
							if(code==200){
								src = str;
								break;
							}
						}
				}else{
					src = videoSrc;
				}
			}
		} catch (Exception e) {
			src = videoSrc;
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return src;
	}
	
	/**
	 * 是否是IP，解析ip
	 * @param url
	 * @return
	 */
	public boolean isIP(String url) {
		boolean isFlag = false;
		if (url.toLowerCase().contains("http://")||url.toLowerCase().contains("https://")) {
			tempURL = url.split("/")[2];
		} else {
			if (url.startsWith("/")) {
				tempURL = url.split("/")[1];
			} else {
				tempURL = url.split("/")[0];
			}
		}
		if (tempURL.contains(":")) {
			tempURL = tempURL.split(":")[0];
		}
		if ((tempURL.length() < 7) || (tempURL.length() > 15) || ("".equals(tempURL))) {
			return false;
		}
		String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(tempURL);
		isFlag = mat.find();
		return isFlag;
	}
	
	/**
	 * 解析IP地址
	 * 
	 * @return
	 */
	private String getIptoDNS() {
		// Setting the JVM address-cache TTL to 0 makes each lookup query DNS again; if the lookup
		// fails, "--" is returned.
		String dnsIp = "--";
		if (!("--").equals(tempURL)) {
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				dnsIp = InetAddress.getByName(tempURL).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dnsIp;
	}
	
	/**
	 * 测试完成，写入测试结果
	 */
	private void testFinish(){
		// Runs on TEST_FINISH from IPThread. Timers and threads are stopped first so that no tick
		// changes the data while the report is built; failures in either step are swallowed so the
		// listener is still notified.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "=======testFinish========,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
    	try {
			closeTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		playEndAndGenerateReport();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	cdnVideoTestInterface.videoTestFinish(true);
    	//关闭界面
		if("4".equals(CDNVideoTestSetting.webviewtype)){
    		cdnVideoTestInterface.closeView();
		}
	}
	
	/**
	 * 创建报告
	 */
	private void playEndAndGenerateReport(){
		// A screenshot is taken when delayStr holds a negative code, when a type-3 page never
		// yielded a source, or when a type-2 page yielded none; delayStr is set inside
		// getAbstractString just before this check.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "准备写报告,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		try {
			getAbstractString();
			if((!("--").equals(delayStr)&& delayStr.contains("-"))||(checkUrl()==3&&TextUtils.isEmpty(pptvSrc))||(checkUrl()==2&&videoSrcSets.size() <=0)){//报错时截图
				cdnVideoTestInterface.takeScreenShot();
			}
		} catch (Exception e) {
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "写报告失败==="+e.getMessage()+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			e.printStackTrace();
		}
	}
	
	/**
	 * 文件重命名
	 */
	private void newFileName(final String oldFilePath,final String newFileName){
		// The new path is the parent directory plus newFileName with no separator between them, so
		// newFileName must start with one.
		File oldFile = new File(oldFilePath);
		if (oldFile.exists()) {
			String rootPath = oldFile.getParent();
			File newFile = new File(rootPath + newFileName);
			oldFile.renameTo(newFile);
		}
	}
	
	/**
     * 生成视频与页面测试结果并发送
     */
	private void getAbstractString(){
		// Builds and sends the video summary, then the page summary.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "开始写报告,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		endTestTime =System.currentTimeMillis();//测试结束时间
		//接收的数据包内容
		String targetTestUrl = "--";//目标服务器URL
		String videoBufferCount = "1";//指定URL的缓冲次数
		String videoBufferDelay = "0";//指定URL的缓冲延时
		// The target is the last source collected, and its first buffer entry is dropped. For
		// example, [1200, 300, 450] gives count "2" and delay "\"300, 450\""; with one entry or
		// none, the defaults "1" and "0" stay.
		if(null!= videoSrcSets&&videoSrcSets.size() >0){
			targetTestUrl =videoSrcSets.get(videoSrcSets.size()-1);
			List<String> videoBufferLists = videoBufferMap.get(targetTestUrl);//指定URL缓冲延时列表
			if(null!=videoBufferLists&&videoBufferLists.size() >0){
				Log.i("==Video==","==videoBufferLists=="+videoBufferLists.toString());
				videoBufferLists.remove(0);
				if(videoBufferLists.size() >0){
					videoBufferCount = videoBufferLists.size()+"";
					videoBufferDelay = videoBufferLists.toString().replace("[", "\"").replace("]", "\"");
				}
			}
		}
		// If playback never started, play duration and test duration become 0 instead of spanning
		// from the epoch.
		if(videoStartPlayTime ==0){
			videoStartPlayTime = endTestTime;
		}
		long videoPlayDuration = endTestTime - videoStartPlayTime;//视频播放时长
		String targetTestDomain=getUrlHost(targetTestUrl);//测试域名
		if (startTestTime ==0){
			startTestTime =endTestTime;
		}
		// The reported buffer count is at least 1.
		if(video_buffer_count ==0){
			video_buffer_count =1;
		}
		delayStr = getAllDelayStr();
		// A negative code anywhere in the delays becomes the target URL's delay. Otherwise, if
		// even the longest reported duration is below minvideolen, -1160 is appended and the work
		// code is set to match.
		if(delayStr.contains("-")){
			videoBufferDelay  = "\""+delayStr+"\"";
		}else if(videoTimeAllList.size() >0 && Collections.max(videoTimeAllList)<CDNVideoTestSetting.minvideolen){
			delayStr =delayStr+","+"-1160";
			work_flow_code = "1160";
		}
		if(TextUtils.isEmpty(work_flow_code)){
			work_flow_code = "200";
		}
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "==isMasulToStop=="+isMasulToStop+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		VideoSummary videoSummary = new VideoSummary();
		videoSummary.setStartTestTime(UtilsMethod.sdFormat.format(startTestTime)); //开始测试时间
		videoSummary.setEndTestTime(UtilsMethod.sdFormat.format(endTestTime)); //结束测试时间
		// Start-play delay is the time from the first play event to the first closed stall.
		if(startPlayTime>0){
			videoSummary.setStartPlayTime(UtilsMethod.sdFormat.format(startPlayTime)); //开始播放时间
			videoSummary.setStartPlayDelay(startPlayTime-startTestTime);//初始加载延时
		}else{
			videoSummary.setStartPlayTime("--"); //开始播放时间
			videoSummary.setStartPlayDelay(0);//初始加载延时
		}
		videoSummary.setNetWorkType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext)); //网络类型
		videoSummary.setTestType("cdn视频能力测试");
		videoSummary.setTestUrl(CDNVideoTestSetting.cdnVideoUrl);
		videoSummary.setBufferCount(video_buffer_count); //缓冲次数
		videoSummary.setBufferDelay(delayStr);//缓冲延时
		videoSummary.setVideoBufferCount(videoBufferCount);//指定URL缓冲次数
		videoSummary.setVideoBufferDelay(videoBufferDelay);//指定URL缓冲延时
		videoSummary.setTestDuration((endTestTime-startTestTime)); //测试时长
		videoSummary.setVideoPlayDuration(videoPlayDuration);
		videoSummary.setPlayPartDruation(getVideoPartDruation());//视频时长
		videoSummary.setTestBytes(test_all_bytes);//消耗流量
		videoSummary.setResource_url_size(resourceUrlList.size()); //加载的资源个数
		videoSummary.setWebTitle(webTitle);//标题
		videoSummary.setWork_flow_code(work_flow_code);//视频工作流
		videoSummary.setTest_flow_code(test_flow_code);//视频测试标识
		videoSummary.setFirstLoadPakageTime(firstLoadPakageTime);//首包时间
		videoSummary.setTargetTestUrl(targetTestUrl);//目标URl
		videoSummary.setTargetTestDomain(targetTestDomain);//测试域名
		videoSummary.setWorkIp(workIp);
		videoSummary.setWorkIpUrl(workIpUrl);
		// Types 2 and 3 report "--" counts; the others count as success only when no negative code
		// appears in delayStr.
		if((checkUrl()==2)||(checkUrl()==3)){
			videoSummary.setSucessCount("--");
			videoSummary.setFaileCount("--");
			videoSummary.setSucessRate("--");
		}else{
			if(delayStr.contains("-")){
				videoSummary.setSucessCount("0");
				videoSummary.setFaileCount("1");
				videoSummary.setSucessRate("0%");
			}else{
				videoSummary.setSucessCount("1");
				videoSummary.setFaileCount("0");
				videoSummary.setSucessRate("100%");
			}
		}
		cdnVideoTestInterface.sendVideoData(videoSummary);
		
		//page info
		VideoBrowseSummary videoBrowseSummary = new VideoBrowseSummary();
		videoBrowseSummary.setPageStartTime(UtilsMethod.sdFormat.format(pageStartTime));
		videoBrowseSummary.setPageEndTime(UtilsMethod.sdFormat.format(pageEndTime));
		videoBrowseSummary.setPageDuring(pageLoadDuration);//时长
		videoBrowseSummary.setPageLoadSpeed(pageLoadSpeed);//速度
		if(pageLoadFailed == 0){
			videoBrowseSummary.setPageSucess(1);
			videoBrowseSummary.setPageFail(0);
			videoBrowseSummary.setPageSucessRate("100%");
		}else if(pageLoadFailed == 1){
			videoBrowseSummary.setPageSucess(0);
			videoBrowseSummary.setPageFail(1);
			videoBrowseSummary.setPageSucessRate("0%");
		}
		// If the threshold was never reached (0 gives a negative value) or was reached after the
		// page ended, the full page duration is used instead.
		pagePrecentDuring = (pagePrecentEndTime-pageStartTime);
		if((pagePrecentDuring>pageLoadDuration)||pagePrecentDuring<=0){
			pagePrecentDuring = pageLoadDuration;
		}
		videoBrowseSummary.setPagePrecentDuring(pagePrecentDuring);//时长
		videoBrowseSummary.setPageLoadRerouce(resourceUrlList);//资源
		videoBrowseSummary.setPage_work_flow_code(page_work_flow_code);//工作流
		videoBrowseSummary.setPage_test_flow_code(page_test_flow_code);//测试标识
		videoBrowseSummary.setPageFirstPakageDelay(pageFirstLoadPakageTime);//页面首包
		videoBrowseSummary.setPageWorkIpUrl(pageWorkIpUrl);
		videoBrowseSummary.setPageWorkIp(pageWorkIp);
		cdnVideoTestInterface.sendVideoBrowseData(videoBrowseSummary);
	}
	
	/**
	 * 获取缓冲延时
	 * @return
	 */
	private String getAllDelayStr(){
		// With recorded samples, these are joined: ["750","300"] gives "750, 300". With none, one
		// code is chosen by the tree below and added to bufferdList, so a second call finds a
		// sample and adds no code.
		String allDelay = "-330";
		try {
			if( null!= bufferdList){
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=="+bufferdList.size()+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
				if(bufferdList.size() <=0){
					if((checkUrl()==2)||(checkUrl()==3)){//pptv和美拍测试延时设置为--
						FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=111=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
						bufferdList.add("--");
						work_flow_code = "1180";
					}else{
						FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=222=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
						if(videoTag){
							FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=333=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
							// Play fired, a stall is open, and no stall has ever closed, so the
							// video never got past its first buffering.
							if(!doPlaying&&isBuffer&&videoPlayFrist){//开始播放后一直缓冲
								FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=555=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
								bufferdList.add("-1103");
								work_flow_code = "1103";
							}else{
								FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=666=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
								if(checkUrl()==0){//特殊网站
									FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=777=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
									bufferdList.add("-1104");
									work_flow_code = "1104";
								}else{
									FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=888=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
									// pauseType is a static field of the fragment, read here to
									// pick between three codes; any other value falls back to
									// -330.
									if(CDNVideoTestFragment.pauseType==1){
										bufferdList.add("-1108");
										work_flow_code = "1108";
									}else if(CDNVideoTestFragment.pauseType==2){
										bufferdList.add("-1107");
										work_flow_code = "1107";
									}else if(CDNVideoTestFragment.pauseType==3){
										bufferdList.add("-1109");
										work_flow_code = "1109";
									}else{
										bufferdList.add("-330");
										work_flow_code = "330";
										test_flow_code = "330";
									}
								}
							}
						}else{
							FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=444=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
							bufferdList.add("-1102");
							work_flow_code = "1102";
							test_flow_code = "330";
						}
					}
				}
				allDelay = bufferdList.toString().replace("[", "").replace("]", "").trim();
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=all="+allDelay+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			}else{
				allDelay = "-330";
				work_flow_code = "330";
				test_flow_code = "330";
			}
		} catch (Exception e) {
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=error="+e.getMessage()+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			e.printStackTrace();
		}
		return allDelay;
	}
	
	/**
	 * 获取视频时长数组
	 * @return
	 */
	private String getVideoPartDruation(){
		// Durations above 14400 (4 × 60 × 60) are written as 0. For example, [120, 30] gives
		// "\"120,30\"", and an empty list gives "0".
		StringBuffer videoPartDuration = new StringBuffer();
		if (videoTimeAllList.size() > 0) {
			videoPartDuration.append("\"");
			for (int i = 0; i < videoTimeAllList.size(); i++) {
				long videoTime = videoTimeAllList.get(i);
				if(videoTime>4*60*60){//超过4小时的时长记为0
					videoTime = 0;
				}
				videoPartDuration.append(videoTime);
				if (i != videoTimeAllList.size() - 1) {
					videoPartDuration.append(",");
				}
			}
			videoPartDuration.append("\"");
		} else {
			videoPartDuration.append("0");
		}
		return videoPartDuration.toString();
	}
	
	/**
	 * 获取URL的host
	 */
	public static String getUrlHost(String curl){
		// "--" and malformed URLs both give "--".
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "===getUrlHost==curl=="+curl+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		String urlHost = "--";
		try{
			if(!"--".equals(curl)){
				URL url = new URL(curl);
				urlHost = url.getHost();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return urlHost;
	}

	/**
	 * Bridge for the two class-name probes; each method only sets its flag, which the UI thread
	 * reads on the next play attempt.
	 */
	private final class GetYouKuBtnJavaScriptInterface {
		GetYouKuBtnJavaScriptInterface() {
		}

		@JavascriptInterface
		public void isYouKuVipVideoBtn( ) {
			isYouKuVipVideo = true;
		}
		
		@JavascriptInterface
		public void isYouKuVipBtn( ) {
			isYouKuVip = true;
		}
		
	}
	
	/**
	 * 视频播放事件动态获取，包括播放、暂停、时间更新与结束
	 * 
	 */
	class VideoEventJavaScriptInterface {
		/**
		 * Bridge methods run on a WebView background thread. The first play sets startTestTime and
		 * starts the once-per-second buffer sampling; each play clears doPlaying, which ends the
		 * play-polling loops.
		 */
		@JavascriptInterface
		public void play() {
			doPlaying = false;
			isPause = false;
			if (isFirstFrame) {
				startTestTime = System.currentTimeMillis();
				isFirstFrame = false;
				workThread();
			}
		}
		
		@JavascriptInterface
		public void pause() {
			isPause = true;
		}
		
		@JavascriptInterface
		public synchronized void timeupdate() {
			currentCount++;
			isDirty = true;
		}
		
		@JavascriptInterface
		public void ended() {
			try {
				if(CDNVideoTestSetting.cdnVideoUrl.contains("sina")||checkUrl()==2){//新浪视频、美拍播放结束即停止测试
					Log.i("==Video==","==videoTime==end");
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopVideo();
						}
					});
				}else{
					cdn_video_webview.getClass().getMethod("onResume").invoke(cdn_video_webview, (Object[]) null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 视频absUrl、src、duration与readyState
	 * 
	 */
	class VideoSateJavaScriptInterface {
		/**
		 * Called about once a second by videoJavaScriptCode. Only the first new source ever seen
		 * starts a first-packet probe, and each new source gets a fresh buffer list. Its duration
		 * is stored only when a later or the same poll reports a value above 0.
		 */
		@JavascriptInterface
		public void getVideoSate( String currentSrc, final String videoSrc,long videoTime,int readyState) {
			videoTag = true;
			videoReadyState = readyState;
			if ((!TextUtils.isEmpty(currentSrc)) && (!videoSrcSets.contains(currentSrc))) {// 不相同加入
				Log.i("==Video==","==videoTime=1111="+videoTime+"==currentSrc=="+currentSrc);
				if( isFirstSrc){//发送一次获取服务器首包时长
					isFirstSrc = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							getRequest(currentSrc, true, false);
						}
					}).start();
				}
				videoBufferList = new ArrayList<String>();
				videoCurrentUrl = currentSrc ;
				videoSrcSets.add(currentSrc);
				realVideoUrl = false;//URL为true时才能写当前的时长
			}
			//记录新视频地址的时长
			if(videoTime>0 && (!realVideoUrl)){
				Log.i("==Video==","==videoTime=2222="+videoTime+"==currentSrc=="+currentSrc);
				videoTimeAllList.add(videoTime);
				realVideoUrl = true;//URL为true时才能写当前的时长
			}
			// Posted on every poll once a type-2 source exists; repeat posts are harmless because
			// stopVideo acts only once.
			if("0".equals(CDNVideoTestSetting.needservicetestfinish)){//美拍检测到视频地址后结束测试
				if(checkUrl()==2&&videoSrcSets.size() >0){
					Message msg = handler.obtainMessage();
					msg.what = CDNVideoTestSetting.CDN_VIDE_PLAY_TIME_OUT;
					msg.obj = "getVideoSate";
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * 页面加载完成后循环检测并开始播放
	 * 
	 */
	class PageFinishThread extends Thread {
		/**
		 * Sleeps 5 s before each post; an interrupt from closeTimer throws out of the sleep and
		 * ends the thread.
		 */
		@Override
		public void run() {
			try {
				LogUtils.i("=PageFinishThread==isAllLoadFinish=="+isAllLoadFinish);
				while (true) {
					if( !isAllLoadFinish){
						Thread.sleep(5 * 1000);
						handler.sendEmptyMessage(CDNVideoTestSetting.VIDEO_PAGE_LOAD_FINISH);
					}else{
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用于查询缓冲时间
	 * 
	 */
	class MyTimerTask extends TimerTask {
		/**
		 * Stall detector run each second. It pops last tick's count: an equal count means no
		 * timeupdate during the second, so a stall starts (40 then 40). A higher count with
		 * isDirty means playback is moving, so an open stall is closed (40 then 44).
		 */
		private Timer timer;

		public MyTimerTask(Timer playTimer) {
			timer = playTimer;
		}
		
		@Override
		public void run() {
			// A paused or stopped test skips the tick and leaves the old sample on the stack, so
			// after resuming the count is compared with its value before the pause.
			if (isThreadExit||isPause) {
				return;
			}
			int value = bufferStack.pop();
			if (currentCount == value) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						videoBuffering();
					}
				});
			} else if (isDirty) {
				if (currentCount > value) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							videoPlaying();
						}
					});
				}
			}
			// The current count is pushed only when this task belongs to the current playTimer,
			// compared by hashCode.
			if (bufferStack.isEmpty()&&(playTimer!=null)) {
				if(timer.hashCode()==playTimer.hashCode()){
					bufferStack.push(currentCount);
				}
			}
			isDirty = false;
		}
	}
	
	/**
	 * 检测IP线程
	 * 
	 */
	class IPThread extends Thread {
		/**
		 * The video work URL is the redirect-resolved last source; a result that is not an
		 * absolute http(s) URL (a relative Location or "--") falls back to the raw source. The
		 * page work URL is the last load-start URL.
		 */
		@Override
		public void run() {
			if (null != videoSrcSets && videoSrcSets.size() > 0) {
					workIpUrl = getRequest(videoSrcSets.get(videoSrcSets.size()-1),false,false);
					if(!workIpUrl.startsWith("http://")&&!workIpUrl.startsWith("https://")){
						workIpUrl = videoSrcSets.get(videoSrcSets.size()-1);
					}
			}
			if (null != tempLoadStartUrls && tempLoadStartUrls.size() > 0) {
				pageWorkIpUrl = tempLoadStartUrls.get(tempLoadStartUrls.size()-1);
		}
			// Each isIP call must directly precede its own getIptoDNS, because both use tempURL.
			// With no sources, "--" has length 2 and fails isIP, and the lookup of "--" returns
			// "--".
			boolean isIp = isIP(workIpUrl);//解析视频url
			if (isIp) {
				workIp = tempURL;
			} else {
				workIp = getIptoDNS();
			}
			boolean pageIsIp = isIP(pageWorkIpUrl);//解析页面url
			if (pageIsIp) {
				pageWorkIp = tempURL;
			} else {
				pageWorkIp = getIptoDNS();
			}
			// Posted last, so testFinish sees both IP fields filled.
			handler.sendEmptyMessage(CDNVideoTestSetting.TEST_FINISH);
		}
	}
	
	/**
	 * 关闭视频业务
	 * 
	 */
	private void closeVideo(){
		// Loading about:blank ends the page and its playback; cache, history, form data and every
		// cookie are cleared so the next test starts without stored state.
		FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "======closeVideo====="+"closeVideo==,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
		cdn_video_webview.loadUrl("about:blank");//加载空白页
		cdn_video_webview.clearCache(true);
		cdn_video_webview.clearHistory();
		cdn_video_webview.clearFormData();
		CookieManager.getInstance().removeAllCookie();
	}
	
	/**
	 * 实时流量
	 */
	private void realTimeBytes(){
		//实时流量
		startRealByte = TrafficStatsUtil.getUpFluxByUid(appUID)
				+ TrafficStatsUtil.getDownlFluxByUid(appUID);
		// startRealByte, taken just above, is the per-UID baseline. This 1 s timer drives
		// getTestBytes, which both updates the traffic figure and fires the three page probes.
		realByteTimer = new Timer();
		realByteTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(handler!=null){
					handler.sendEmptyMessage(CDNVideoTestSetting.VIDEO_REAL_TIME_TYPE_INFO);					
				}
			}
		};
		realByteTimer.schedule(realByteTimerTask, 0,1000);
	}
	
	/**
	 * 页面超时提示
	 */
	private void pageTimeOut(){
		// One-shot after pageTimeout seconds, which must parse as an integer. It claims the page
		// phase on the timer thread before posting, so a later load finish or error is ignored.
		pageTimeOutTimer = new Timer();
		pageTimeOutTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (handler != null&&isTestFinish) {
					FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "===pageTimeOut==isTestFinish=="+isTestFinish+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
					isTestFinish = false;
					handler.sendEmptyMessage(CDNVideoTestSetting.VIDEO_PAGE_LOAD_TIME_OUT);
				}
			}
		};
		pageTimeOutTimer.schedule(pageTimeOutTimerTask, Integer.parseInt(CDNVideoTestSetting.pageTimeout)*1000);
	}
	
	/**
	 * 获取real-time bytes
	 */
	private void getTestBytes(){
		// For example, 3145728 bytes used is 3 MB before decFormat3 formats it. The stop check
		// divides in whole MB, so 2.9 MB counts as 2, and it applies only when maxflu is not 0 and
		// at least one buffer sample exists.
		videoJavaScriptCode();
		youkuVipJavaScriptCode();
		youkuVipVideoJavaScriptCode();
		endRealByte = TrafficStatsUtil.getUpFluxByUid(appUID)+ TrafficStatsUtil.getDownlFluxByUid(appUID);
		test_all_bytes = UtilsMethod.decFormat3.format((double) (endRealByte - startRealByte)/1048576);
		if(bufferdList.size()>0&&(CDNVideoTestSetting.maxflu!=0) && ((double)((endRealByte-startRealByte)/1048576L))>CDNVideoTestSetting.maxflu){//流量超过最大流量时停止播放
			Log.i("==Video==","getTestBytes");
			stopVideo();
		}
	}
	
	/**
	 * 模拟点击屏幕
	 * 
	 * @param view
	 * @param x
	 * @param y
	 */
	private void setSimulateClick(View view, float x, float y) {
		// A down and an up event at the same time and point form a single tap; both are sent
		// straight to onTouchEvent and recycled afterwards.
		long downTime = SystemClock.uptimeMillis();
		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_DOWN, x, y, 0);
		final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_UP, x, y, 0);
		view.onTouchEvent(downEvent);
		view.onTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
	}
	
	
	/**
	 * 页面超时
	 */
	private void pageTimeOutToStop() {
		// Acts only if the page is unfinished and play has not started. The page is recorded as
		// failed with 2301; with no video element on a type 0 or 1 page, the test ends with -1102.
		if ((cdn_video_webview.getProgress()) < 100&&doPlaying) {
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "===pageTimeOutToStop===="+videoTag+"==ch="+checkUrl()+",\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			page_work_flow_code = "1101";
			page_test_flow_code = "2301";
			pageLoadFailed = 1;// 页面失败状态

			pageEndTime = System.currentTimeMillis();// 页面结束时间
			pageLoadDuration = pageEndTime - pageStartTime;// 页面时长
			long singleTestBytes = getTotalBytes() - pageStartTestBytes;
			pageLoadSpeed = CDNVideoTestSetting.df.format(singleTestBytes * 8.0
					/ pageLoadDuration * 1000);// 页面速度（Kbps）
			pageTimeOutCount =0;
			if ((!videoTag) && (checkUrl() != 2) && (checkUrl() != 3)) {
				FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath,
									".cdnvideo.log", "===pageTimeOutToStop==NO_VIDEO_ERORR_CODE==="+ videoTag + "=="+ "ch=" + checkUrl() + ",\r\n",true, CDNVideoTestSetting.taskItemLogFileName);
				bufferdList.add("-1102");
				work_flow_code = "1102";
				test_flow_code = "330";
				Log.i("==Video==","pageTimeOutToStop");
				stopVideo();
			} else {
					LogUtils.i("-----------------1111111");
					// Otherwise, it makes up to 5 play attempts 1 s apart, stopping early when
					// play starts or a type-3 or type-2 source appears; if play has still not
					// started, VIDEO_PAGE_LOAD_TIME_OUT_FINISH ends the test.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								while (doPlaying) {
									if (pageTimeOutCount < 5) {
										LogUtils.i("------------222222-----"	+ pageTimeOutCount);
										handler.sendEmptyMessage(CDNVideoTestSetting.CDN_VIDE_TO_PLAY);
										Thread.sleep(1000);
										pageTimeOutCount++;
									} else {
										break;
									}
									if (checkUrl() == 3 && (!TextUtils.isEmpty(pptvSrc))) {
										break;// PPTV已获取到视频地址
									}
									if (checkUrl() == 2&& videoSrcSets.size() > 0 ) {
										break;// 美拍已获取到视频地址
									}
								}
								if (doPlaying && handler != null) {
									LogUtils.i("------------999999--doPlaying---"+ doPlaying);
									handler.sendEmptyMessage(CDNVideoTestSetting.VIDEO_PAGE_LOAD_TIME_OUT_FINISH);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
		}
	}
	
	/**
	 * 页面加载错误
	 */
	private void pageLoadErrorFinish(){
		// -1101 is added only when no sample exists, but the work and test codes are always set to
		// the page-timeout values.
		if (bufferdList.size() <= 0) {
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath, ".cdnvideo.log", "delay=1010101=,\r\n",true,CDNVideoTestSetting.taskItemLogFileName);
			bufferdList.add("-1101");
		}
		work_flow_code = "1101";
		test_flow_code = "2301";
		Log.i("==Video==","pageLoadErrorFinish");
		stopVideo();
	}
	
	/**
	 * 获取当前下载流量(KB)
	 * @return
	 */
	private long getTotalBytes(){
		// Device-wide received plus sent bytes, in whole KB; this differs from the per-UID figures
		// used for test traffic.
		return (TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes())/1024;
	}

	/**
	 * 关闭定时器
	 */
	private void closeTimer() {
		// Cancels every timer and nulls it, interrupts the IP and page threads, and empties the
		// buffer stack; testFinish calls it before building the report.
		if (playTimer != null) {
			playTimer.purge();
			playTimer.cancel();
			playTimer = null;
		}
		if (playTimeOutTimer != null) {
			playTimeOutTimer.cancel();
			playTimeOutTimer = null;
		}
		if (pageTimeOutTimer != null) {
			pageTimeOutTimer.cancel();
			pageTimeOutTimer = null;
		}
		if (realByteTimer != null) {
			realByteTimer.cancel();
			realByteTimer = null;
		}
		if (ipThread != null) {
			ipThread.interrupt();
			 ipThread = null;
		}
		if(null!=bufferStack){
			bufferStack.clear();
		}
		if(null!=pageFinishThread){
			pageFinishThread.interrupt();
			pageFinishThread=null;
		}
	}
	
}
