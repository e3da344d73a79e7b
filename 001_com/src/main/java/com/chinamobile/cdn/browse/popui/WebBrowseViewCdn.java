/*
 * Measures how one web page loads in a WebView and reports the result as broadcasts. initView sets
 * up the views and the WebView, and exsuceUrl posts LOAD_TEST_URL to the main-thread handler,
 * which loads the page and arms a timeout; a parallel thread times a plain GET to the same URL.
 * The WebView callbacks record the redirect chain, the loaded resources, the title times, and the
 * time and traffic at which progress crosses a configured threshold. A load ends through one of
 * several paths: progress 100 polled by PageFinishThread, a load error, the timeout, or a
 * manual-stop flag checked every 5 s; the isTestSucess guard lets only the first of them proceed.
 * That path calls getIpUrl, which takes the duration and traffic and resolves the final host on
 * IPThread; the IP_URL message then runs testFinish, which computes speeds, broadcasts a summary
 * and calls clearTest to tear down. In audio mode, taps or a JavaScript probe are used to capture
 * the media URL before the load ends.
 */
package com.chinamobile.cdn.browse.popui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cdn.browse.enity.Sunmmary;
import com.chinamobile.cdn.browse.util.BrowseCdnTestSettings;
import com.chinamobile.cdn.browse.util.FileUtil;
import com.chinamobile.cdn.browse.util.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance runs one test. Its state sits in instance fields that the main-thread handler,
 * timer threads and helper threads all read and write, so initView must be called before anything
 * else.
 */
public class WebBrowseViewCdn {

	private final String DOLLAR = "$";
	
	/**
	 * Message codes for the handler; they only need to be distinct from each other.
	 */
	private final int LOAD_TEST_URL = 2;
	private final int LOAD_TEST_URL_TIME_OUT = 5;
	private final int TEST_FINISH_ALL = 8;
	private final int IP_URL = 9;
	private final int TEST_STATE = 10;
	private final int LOAD_TEST_URL_FINISH = 11;
	private final int AUDIO_TEST_URL_TOUCH_PLAY = 12;
	private final int AUDIO_TEST_URL_FINISH = 13;
	private final int AUDIO_TEST_URL_JS_PLAY = 14;
	
	private TaskThread taskThread = null;
	private WebView browerWeb;
	private Context context;
	private Activity activity;
	private String code = null;
	private BrowseViewCdnInterface browseViewInterface;

	private TextView browerTitleTv;
	private ProgressBar browseLoadPb;
	private List<String> browseSrcList;
	private Map<String, List<String>> browseSrcMap;
	private List<String> browseSrcUrlLists;
	private List<String> errorUrls;
	/**
	 * Shared end-of-load guard: the timeout, error, stop and finish paths each act only while this
	 * is true and set it false first, so each load is ended by a single path.
	 */
	private boolean isTestSucess = true;
	boolean isSingleUrlTestFinish = false;
	boolean isPressedFinish = false;
	boolean singleUrlFinish = false;
	boolean isSuccess = true;
	/**
	 * Milliseconds from load start until progress first reached the showRateOfProgress threshold;
	 * 0 means the threshold was not reached.
	 */
	private long signalPrecentDuring = 0;
	private long singleRunSeconds = 0;
	private long signalPrecentEndTime = 0;
	private boolean isLoadprecent = false;
	/**
	 * Traffic in KB used from load start up to that threshold moment.
	 */
	private long precentSingleTestBytes = 0;
	private long singleTestBytes = 0;
	private boolean isWriteReprot = true;
	private int singleFailed = 0;
	private boolean isfirst = true;

	/**
	 * Baselines for one load (wall-clock ms and KB from getTotalBytes), taken again in initWebView
	 * right after loadUrl.
	 */
	long singleStartTestTime;
	long singleStartTestBytes;
	/**
	 * Running totals added to by each testFinish call and read by resultKpi.
	 */
	long allTestDurting;
	int urlCount = 0;
	private int picId;
	long allTestBytes;
	long allTestPrecentDurting;
	/**
	 * Default "200"; the failure paths overwrite them before the summary is built.
	 */
	private String work_flow_code, test_flow_code;
	int finishCount, sucessCount;
	/**
	 * touch_url_list holds a timestamped line per loaded resource; load_title_time holds elapsed
	 * ms per received title, and testFinish reports its last element.
	 */
	List<String> touch_url_list = null;
	List<Long> load_title_time = null;
	private Timer timer;
	private TimerTask timerTask;
	private String resourceUrl;
	long endTitleTime = 0;
	private String isSuccessForKpi = "fail";
	/**
	 * exsuceUrl sets both to 1 before loading; count is the divisor in resultKpi.
	 */
	int testCount = 1, count = 0;
	boolean firstLoadPageUrl = true;
	/**
	 * "--" is the placeholder for an unknown IP or final URL; tempURL receives the host parsed by
	 * isIP.
	 */
	private String testIp = "--";
	private String tempURL = "";
	private String fianlRedirectUrl = "--";
	/**
	 * Keeps PageFinishThread polling; getIpUrl clears it to stop the polling loop.
	 */
	private boolean isFlag = true;
	private IPThread ipThread;
	private PakageTimeThread pakageTimeThread;
	private PageFinishThread pageFinishThread = null;
	/**
	 * True until progress crosses the threshold, so that crossing is timed only once per rise.
	 */
	private boolean ifFristLoadPrecent = true;
	private TextView horizontalBrowseTitle;
	private TextView horizontalBrowseProgress;
	private ProgressBar horizontalBrowseLoadPb;
	private Timer realTimeMasulTimer = null;
	private TimerTask realTimeMasulTimerTask = null;
	/**
	 * Y coordinate of the next simulated tap in audio mode; starts at 100, grows by 100 per
	 * attempt, and audioMotionEvent stops trying at 1000.
	 */
	private float viewTop;
	/**
	 * Lets the JavaScript bridge report only the first audio source of a load.
	 */
	private boolean isFristAudioJsToplay = true;
	/**
	 * Milliseconds until PakageTimeThread got an HTTP 200; stays 0 when it failed or got another
	 * status.
	 */
	private long firstLoadPakageTime;
	/**
	 * Entry point. It stores the views, hides the widgets of the orientation not in use, and sets
	 * up the WebView with JavaScript, no cache, DOM storage and the audioEvent bridge. It swallows
	 * all real touches so the user cannot disturb the measurement, then starts the test and,
	 * unless the test already ended, the stop monitor. Any exception is logged and swallowed.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(Activity activity, Context mContext, WebView browseView, TextView browseTitle,
			ProgressBar browseLoadPb,TextView horizontalBrowseTitle,TextView horizontalBrowseProgress,ProgressBar horizontalBrowseLoadPb,BrowseViewCdnInterface browseViewInterface) {
		
		try {
			this.activity = activity;
			this.context = mContext;
			this.browerTitleTv = browseTitle;
			this.browerWeb = browseView;
			this.browseViewInterface = browseViewInterface;
			this.browseLoadPb = browseLoadPb;
			this.horizontalBrowseTitle = horizontalBrowseTitle;
			this.horizontalBrowseProgress = horizontalBrowseProgress;
			this.horizontalBrowseLoadPb = horizontalBrowseLoadPb;
			
			// If orientation is neither value, both widget sets stay visible.
			if (BrowseCdnTestSettings.orientation.equals("horizontal")) {
				if (browerTitleTv != null) {
					browerTitleTv.setVisibility(View.GONE);
				}
				if (browseLoadPb != null) {
					browseLoadPb.setVisibility(View.GONE);
				} 
			}else  if(BrowseCdnTestSettings.orientation.equals("vertical")){
				if (horizontalBrowseTitle != null) {
					horizontalBrowseTitle.setVisibility(View.GONE);
				}
				if (horizontalBrowseProgress != null) {
					horizontalBrowseProgress.setVisibility(View.GONE);
				}
				if (horizontalBrowseLoadPb != null) {
					horizontalBrowseLoadPb.setVisibility(View.GONE);
				}
			}
			
			if (horizontalBrowseProgress != null) {
				horizontalBrowseProgress.setText("0%");
			}

			if (browerWeb != null) {
				WebSettings ws = browerWeb.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
				ws.setDomStorageEnabled(true);
				browerWeb.addJavascriptInterface(new AudioEventJavaScriptInterface(),"audioEvent");
				// Returning true consumes every touch delivered through dispatch; setSimulateClick
				// calls onTouchEvent directly and so is not blocked by this.
				browerWeb.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				browerWeb.setWebViewClient(new MyWebViewClient());
				browerWeb.setWebChromeClient(new MyWebChromeClient());
			}
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "设置webview参数"+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
			exsuceUrl();
			// exsuceUrl sets isPressedFinish when there is no network or no URL; in that case the
			// test already ended and no monitor is started.
			if (!isPressedFinish) {
				monitorTestState();
			}
		} catch (Exception e) {
			try {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "设置webview参数失败=====" + e.getMessage() + ","+"\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Creates fresh collections for the run and loads the non-http URL patterns used by
	 * shouldOverrideUrlLoading. It reads them from the protocol file first and falls back to the
	 * bundled asset only when that read returns null.
	 */
	private void initData() {
		//清空数据
		resourceUrl = "";
		load_title_time = new ArrayList<Long>();
		touch_url_list = new ArrayList<String>();
		browseSrcMap = new HashMap<String, List<String>>();
		browseSrcUrlLists = new ArrayList<String>();
		isPressedFinish = false;
		testCount = 0;
		sucessCount = 0;
		signalPrecentEndTime = 0;
		errorUrls = FileUtil.ReadErrorUrlFile(new File(BrowseCdnTestSettings.protocolPath));
		if (errorUrls == null) {
			errorUrls = FileUtil.ReadErrorUrlFileFromAssets(context, "cdnBrowseProtocol.txt");
		}
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "初始化测试数据"+",\r\n",
				true, BrowseCdnTestSettings.taskItemLogFileName);
	}
	
	/**
	 * Starts the run. An exception in initData is caught so the checks below still run. With no
	 * network, an already-finished flag or an empty URL, the test ends at once: popup mode
	 * (interface present) broadcasts finish with flag 0 and closes the container, embedded mode
	 * sets the static isfinish. Otherwise the single-load state is reset and LOAD_TEST_URL is
	 * posted, so the load itself happens on the main thread.
	 */
	private void exsuceUrl() {
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!NetworkUtil.isNetworkAvailable(context) || isPressedFinish  == true || TextUtils.isEmpty(BrowseCdnTestSettings.loadRealUrl)) {
			System.out.println("======initView==333===");
			isPressedFinish = true;
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "没有网络"+isPressedFinish+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
			isSuccessForKpi = "fail";
			if (browseViewInterface != null) {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "没有网络弹出模式"+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
				Intent intent = new Intent("ots_cdn_browse");
				intent.putExtra("isTestFinish", true);
				intent.putExtra("flag", 0);
				context.sendBroadcast(intent);
				browseViewInterface.finishContainer();
			} else {
				BrowseCdnTestSettings.isfinish = true;
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "没有网络嵌入模式=="+"BrowseTestSettings.isfinish=="+BrowseCdnTestSettings.isfinish+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
			}
		}else{
			// Must run after initData, because it clears touch_url_list and load_title_time, which
			// initData creates.
			eachTimeInitData();
			testCount = 1;
			count = 1;
			if (browseSrcUrlLists != null) {
				browseSrcUrlLists.add(BrowseCdnTestSettings.loadRealUrl);
			}
			if (!TextUtils.isEmpty(BrowseCdnTestSettings.loadRealUrl)) {
				Message msg = new Message();
				msg.what = LOAD_TEST_URL;
				msg.obj = BrowseCdnTestSettings.loadRealUrl;
				if(handler	 != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * The timer thread fires immediately and then every 5000 ms, posting TEST_STATE so that
	 * isMasulstopTask runs on the main thread; teardown4test cancels it.
	 */
	private void monitorTestState() {
		realTimeMasulTimer = new Timer();
		realTimeMasulTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TEST_STATE;
				if (handler  != null) {
					handler.sendMessage(msg);
				}
			}
		};
		
		realTimeMasulTimer.schedule(realTimeMasulTimerTask, 0, 5 * 1000);
	}

	/**
	 * The static stop flag is cleared before stopTask, so one stop request ends the load only
	 * once. A request is ignored while loadRealUrl is empty.
	 */
	private void isMasulstopTask() {
		if (BrowseCdnTestSettings.isMasulStopTask	 && !TextUtils.isEmpty(BrowseCdnTestSettings.loadRealUrl)) {
			try {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "=======停止测试原因======"+"手动 停止"+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
				BrowseCdnTestSettings.isMasulStopTask = false;
				stopTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets every per-load field to its starting value, zeroes both progress bars and takes the
	 * time and traffic baselines.
	 */
	private void eachTimeInitData() {
		if (browseLoadPb != null) {
			browseLoadPb.setProgress(0);
		}
		
		if (horizontalBrowseLoadPb != null) {
			horizontalBrowseLoadPb.setProgress(0);
		}
		
		// The first simulated tap lands 100 px from the top of the WebView.
		viewTop = 100;
		
		resourceUrl = "";
		ifFristLoadPrecent = true;
		fianlRedirectUrl = "--";
		testIp = "--";
		tempURL = "";
		isFlag = true;
		isFristAudioJsToplay = true;
		code = "";
		browseSrcList = new ArrayList<String>();
		isLoadprecent = false;
		signalPrecentDuring = 0;
		singleRunSeconds = 0;
		precentSingleTestBytes = 0;
		singleTestBytes = 0;
		signalPrecentEndTime = 0;
		urlCount = 0;
		touch_url_list.clear();
		load_title_time.clear();
		firstLoadPageUrl = true;
		finishCount = 0;
		singleUrlFinish = false;
		isSuccess = true;
		isSingleUrlTestFinish = false;
		singleFailed = 0;
		isTestSucess = true;
		work_flow_code = "200";
		test_flow_code = "200";
		firstLoadPakageTime = 0;
		isfirst = true;
		
		singleStartTestTime = System.currentTimeMillis();
		singleStartTestBytes = getTotalBytes();
	}
	
	/**
	 * Creates and configures a WebView only when none was passed to initView. It starts the GET
	 * timing thread alongside the page load, takes new baselines after loadUrl, then arms the
	 * timeout.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final String url) {
		if (null == browerWeb) {
			browerWeb = new WebView(context);
			WebSettings ws = browerWeb.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			browerWeb.addJavascriptInterface(new AudioEventJavaScriptInterface(),"audioEvent");
			ws.setDomStorageEnabled(true);
			browerWeb.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			browerWeb.setWebViewClient(new MyWebViewClient());
			browerWeb.setWebChromeClient(new MyWebChromeClient());
		}
		pakageTimeThread = new PakageTimeThread(url);
		pakageTimeThread.start();
		browerWeb.loadUrl(url);
		singleStartTestTime = System.currentTimeMillis();//开始加载时间
		singleStartTestBytes = getTotalBytes();//开始流量
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "开始加载URL=="+url+",\r\n",
				true, BrowseCdnTestSettings.taskItemLogFileName);
		webviewLoadTimeOut();
	}

	
	/**
	 * 页面加载超时
	 */
	private void webviewLoadTimeOut(){
		// One-shot timer that posts LOAD_TEST_URL_TIME_OUT after BrowseCdnTestSettings.timeout
		// seconds, parsed as an int: "30" fires 30000 ms after arming. closeTimer cancels it when
		// testFinish runs.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = LOAD_TEST_URL_TIME_OUT;
				if(handler !=null) {
					handler.sendMessage(msg);
				}
			}
		};
		timer.schedule(timerTask, Integer.parseInt(BrowseCdnTestSettings.timeout)*1000);
	}
	
	/**
	 * 页面加载超时后处理的数据
	 */
	private void timeoutTaskFinish(boolean isTimeOut){
		// Runs on the main thread and acts only if no other path ended the load. It marks the load
		// failed, sets the timeout codes when asked (the handler passes true), and hands over to
		// getIpUrl.
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "页面加载超时=isTestSucess="+isTestSucess+"===webview.progress=="+browerWeb.getProgress()+",\r\n",
				true, BrowseCdnTestSettings.taskItemLogFileName);
		if (isTestSucess) {
			isTestSucess = false;
			if (isTimeOut) {
				work_flow_code = "1100";
				test_flow_code = "2301";
			}
			singleFailed = 1;
			isSuccess = false;
			// When no title arrived, the elapsed time is stored instead, because testFinish reads
			// the last element of this list.
			if (load_title_time.size() <= 0) {
				load_title_time.add(System.currentTimeMillis() - singleStartTestTime);
			}
			try {
				getIpUrl("timeoutTaskFinish");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Common step of every end path. It records the total duration and traffic, clears isFlag so
	 * PageFinishThread stops, and picks the last URL from onPageStarted as the final redirect
	 * target ("--" if none). The DNS lookup runs on IPThread, because Android forbids network
	 * calls on the main thread.
	 */
	private void getIpUrl(String reason){
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "==getIpUrl=="+reason+",\r\n",
				true, BrowseCdnTestSettings.taskItemLogFileName);
		// Example: start 10000 ms, now 13500 ms, so singleRunSeconds = 3500.
		singleRunSeconds = System.currentTimeMillis() - singleStartTestTime;//访问一个URL的总时间
		singleTestBytes = getTotalBytes() - singleStartTestBytes;//访问一个URL的总流量
		isFlag = false;
		if (browseSrcList != null && browseSrcList.size() > 0) {
			fianlRedirectUrl = browseSrcList.get(browseSrcList.size() - 1);
		}
		ipThread = new IPThread(fianlRedirectUrl);
		ipThread.start();
	}

	/**
	 * Bound to the main looper: timers and worker threads post here, so WebView calls and
	 * end-of-load steps run on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TEST_URL:
				String url = (String) msg.obj;
				initWebView(url);
				break;
			case LOAD_TEST_URL_TIME_OUT:
					timeoutTaskFinish(true);
				break;
			case LOAD_TEST_URL_FINISH:
				loadUrlFinish();
				break;
			case TEST_FINISH_ALL:
				clearTest();
				break;
			case IP_URL:
				String ipUrl = (String) msg.obj;
				testFinish(ipUrl);
				break;
			case TEST_STATE:
				isMasulstopTask();
				break;
			case AUDIO_TEST_URL_TOUCH_PLAY:
				// Taps the horizontal middle at the current row, then moves the next tap 100 px
				// lower.
				setSimulateClick(browerWeb, browerWeb.getRight()/2, viewTop);
				viewTop+=100;
				break;
			case AUDIO_TEST_URL_FINISH:
				getIpUrl("AUDIO_TEST_URL_FINISH");
				break;
			case AUDIO_TEST_URL_JS_PLAY:
				executeAudioToPlay();
				viewTop+=100;
				break;
			}
		}
	};

	
	/**
	 * Reached through IP_URL with the resolved address. It stops the timers and helper threads,
	 * counts success, normalises the durations, computes speeds, broadcasts a Sunmmary with flag
	 * 1, and then ends the run through clearTest.
	 */
	public void testFinish(final String ipUrl) {
		// An empty result keeps the previous testIp value.
		if(!TextUtils.isEmpty(ipUrl)) {
			testIp = ipUrl;
		}
		long singleTestFinishTime = System.currentTimeMillis();
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "===单次结束时间==="+singleTestFinishTime+",\r\n",
				true, BrowseCdnTestSettings.taskItemLogFileName);
		closeTimer();		
		if(isSuccess){ 
			sucessCount++;
			isSuccessForKpi = "sucess"; 
		}
		try {
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "=======testFinish======单次测试结束======"+browerWeb.getProgress()+"===业务测试URL==="+fianlRedirectUrl+"===业务测试ip==="+testIp+"===单次时长==="+singleRunSeconds+"===单次90%时长==="+signalPrecentDuring+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-positive byte delta or duration yields zero traffic.
		if (singleTestBytes <= 0 || singleRunSeconds <= 0) {
			singleTestBytes = 0;
		}
		// If the threshold was never reached, the threshold duration becomes the full duration.
		if (signalPrecentDuring <= 0) {
			signalPrecentDuring = singleRunSeconds;
		}
		// Removes 5000 ms (the PageFinishThread poll interval) only when that still leaves the
		// full duration above the threshold duration: 12000 and 4000 give 7000, while 6000 and
		// 4000 stay 6000.
		if (singleRunSeconds - 5 * 1000 > signalPrecentDuring) {
			singleRunSeconds = singleRunSeconds - 5 * 1000;
		}
		// Keeps the full duration at least as long as the threshold duration.
		if (signalPrecentDuring > singleRunSeconds) {
			singleRunSeconds = signalPrecentDuring;
		}
		// KB times 8 per ms times 1000 gives kilobits per second: 500 KB in 2000 ms gives 4000 /
		// 2000 * 1000 = 2000.
		String speed = BrowseCdnTestSettings.df.format(
				((double) (singleTestBytes * 8) / singleRunSeconds * 1000));
		// With one attempt the rate is 100 (singleFailed 0) or 0 (singleFailed 1), formatted by df
		// with "%" appended.
		String sucessRate = getSuccessRate(singleFailed, 1);
		String precentSpeed = null;
		// Without a threshold measurement, the threshold speed is computed from the full traffic.
		if (precentSingleTestBytes == 0) {
			precentSingleTestBytes = singleTestBytes;
		}
		precentSpeed = BrowseCdnTestSettings.df
				.format(((double) (precentSingleTestBytes * 8) / signalPrecentDuring * 1000));
		allTestDurting += singleRunSeconds;
		allTestBytes += singleTestBytes;
		allTestPrecentDurting += signalPrecentDuring;
		if (!sucessRate.equals("50%")) {
			Sunmmary mSunmmary = new Sunmmary(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
					NetworkUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(context),
					BrowseCdnTestSettings.loadRealUrl, String.valueOf(1), singleRunSeconds,
					singleRunSeconds + "", speed, 1 - singleFailed, singleFailed, sucessRate,
					signalPrecentDuring + "", precentSpeed,
					load_title_time.get(load_title_time.size() - 1), urlCount, work_flow_code,
					test_flow_code, firstLoadPakageTime,"\"" + testIp + "\"", "\"" + fianlRedirectUrl + "\"",
					touch_url_list);

			// Flag 1 carries the summary; flag 0 signals the end of the test and flag 2 an audio
			// resource URL.
			Intent intent = new Intent("ots_cdn_browse");
			intent.putExtra("sunmmary", mSunmmary);
			intent.putExtra("flag", 1);
			context.sendBroadcast(intent);
			// Keeps the redirect chain of this load, keyed by the test URL.
			browseSrcMap.put(BrowseCdnTestSettings.loadRealUrl, browseSrcList);
		}
		isSingleUrlTestFinish =true;
		clearTest();
	}

	/**
	 * Runs on IPThread. isIP is used only for its side effect of placing the host in tempURL. The
	 * DNS cache TTL is set to 0 so the lookup is not served from the JVM address cache. An input
	 * of "--" gives tempURL "--", so the lookup is skipped and "--" is returned, as it is for an
	 * unresolvable host.
	 */
	private String getIptoDNS(String redirectUrl){
		String dnsIp = "--";
		isIP(redirectUrl);
		if (!"--".equals(tempURL)) {
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				dnsIp = InetAddress.getByName(tempURL).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return dnsIp;
	}
	
	/**
	 * Manual end through the same guard as the other paths; it marks the load failed with its own
	 * codes and hands over to getIpUrl.
	 */
	public void stopTask() {	
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "=stopTask==webview.progress=="+browerWeb.getProgress()+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
			if (isTestSucess) {
				isTestSucess = false;
				work_flow_code = "1170";
				test_flow_code = "200";
				singleFailed = 1;
				isSuccess = false;
				if (load_title_time.size() <= 0) {
					load_title_time.add(System.currentTimeMillis() - singleStartTestTime);
				}
				try {
					getIpUrl("stopTask");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Final step. It marks the test finished, stops the monitor, and broadcasts flag 0 with
	 * isTestFinish. It then closes the container in popup mode or sets the static isfinish in
	 * embedded mode.
	 */
	private void clearTest() {
		isPressedFinish = true;
		try {
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "clearTest==========="+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		try {
			teardown4test();
		} catch (Exception e2) {
			try {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "====stopTask=全部停止====清空数据==4=="+"异常=="+e2.getMessage()+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			e2.printStackTrace();
		}
		Intent intent = new Intent("ots_cdn_browse");
		intent.putExtra("isTestFinish", true);
		intent.putExtra("flag", 0);
		context.sendBroadcast(intent);
		if (browseViewInterface != null) {
			try {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "====stopTask=全部停止===5=="+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			browseViewInterface.finishContainer();
		} else {
			BrowseCdnTestSettings.isfinish = true;
			try {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "====stopTask=全部停止===6=="+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Device-wide received plus sent bytes since boot from TrafficStats, divided by 1024 as an
	 * integer, so the deltas in KB include traffic from other apps.
	 */
	private long getTotalBytes() {
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
		
	}

	/**
	 * Computes (total - failed) * 100 / total in doubles: failed 0 and total 1 give 100.0.
	 */
	private String getSuccessRate(int failed, int total) {
		double singleSuccess = ((total * 1.0 - failed * 1.0) * 100) / (total * 1.0);
		String s = String.valueOf(BrowseCdnTestSettings.df.format(singleSuccess));
		String successString = new StringBuilder(s).append("%").toString();
		return successString;
	}
	
	/**
	 * Cancels the timeout and interrupts the helper threads. Interrupting PageFinishThread during
	 * its sleep throws InterruptedException, which its run catches, so the thread ends.
	 */
	private void closeTimer() {
		// 关闭超时定时器
		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer = null;
		}
		
		if (pakageTimeThread != null) {
			pakageTimeThread.interrupt();
			pakageTimeThread =null;
		}
		
		if (ipThread != null) {
			ipThread.interrupt();
			ipThread = null;
		}
		
		if (pageFinishThread != null) {
			pageFinishThread.interrupt();
			pageFinishThread = null;
		}
	}

	
	/**
	 * Builds
	 * "|result|testCount$rate(%)$avgDuration(ms)$avgThresholdDuration(ms)$kpiFlag$speed(Kbps)$url|kpi",
	 * with the averages divided by count; with count 1 and allTestDurting 3000 the third field is
	 * "3000(ms)".
	 */
	private String resultKpi() {
		String scanSpeed;
		if (allTestDurting == 0) {
			scanSpeed = "0(Kbps)";
		} else {
			scanSpeed = new StringBuilder(String.valueOf(BrowseCdnTestSettings.df
					.format(((double) (allTestDurting * 8) / allTestBytes * 1000)
							/ count)))
							.append("(Kbps)").toString();
		}
		StringBuilder builder = new StringBuilder();
		builder.append("|result|");
		builder.append(testCount).append(DOLLAR);
		builder.append(new StringBuilder(String.valueOf(BrowseCdnTestSettings.df
				.format((sucessCount / count) * 100))).append("(%)").toString()).append(DOLLAR);
		builder.append(new StringBuilder(String.valueOf(allTestDurting / count)).append("(ms)")
				.toString()).append(DOLLAR);
		builder.append(new StringBuilder(String.valueOf(allTestPrecentDurting / count))
				.append("(ms)").toString()).append(DOLLAR);
		builder.append(isSuccessForKpi).append(DOLLAR);
		builder.append(scanSpeed).append(DOLLAR);
		builder.append(BrowseCdnTestSettings.loadRealUrl).append("|kpi");
		return builder.toString();
	}
	

	/**
	 * Stops the stop-monitor timer and taskThread and logs; it does not touch the load timeout,
	 * which closeTimer handles.
	 */
	public void teardown4test() {
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		
		if (realTimeMasulTimer != null) {
			realTimeMasulTimer.cancel();
			realTimeMasulTimer = null;
		}
		
		try {
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "teardown4test====="+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class TaskThread extends Thread {
		@Override
		public void run() {
		}
	}

	public boolean isIP(String url) {
		if(url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://"))
		{
			tempURL = url.split("/")[2];
		}else if(url.startsWith("/")){
			tempURL = url.split("/")[1];
		}else {
			tempURL = url.split("/")[0];
		}
		
		if(tempURL.contains(":")) {
			tempURL = tempURL.split(":")[0];
		}
		boolean flag = false;
		if (tempURL.length() >= 7 && tempURL.length() <= 15 && !"".equals(tempURL)) {
			String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])"
					+ "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
			Pattern pat = Pattern.compile(rexp);
			Matcher mat = pat.matcher(tempURL);
			flag = mat.find();
		}
		return flag;
	}
	
	class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Every resource request is counted; the count goes into the summary as urlCount.
			urlCount++;
			Log.i("CDN_BROWSE", "onLoadResource="+url);
			// 记录所有url.
			touch_url_list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())
					+ "," + url + "\r\n");
			
			// In audio mode, a resource is taken as the audio stream when the test URL contains
			// one of the listed host substrings and the resource URL contains that host's media
			// marker. sendAudioUrl then sets resourceUrl, which ends the audioMotionEvent loop.
			if("audio".equals(BrowseCdnTestSettings.hotrestype) && BrowseCdnTestSettings.loadRealUrl !=null) {
				if(BrowseCdnTestSettings.loadRealUrl.contains("music.migu") && url.contains("listen")) {//咪咕音乐
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("music.baidu") && url.contains(".mp3?xcode=")) {//百度音乐
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("music.163") && url.contains(".mp3")) {//网易云
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("xiami") && url.contains(".mp3")) {//虾米音乐
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("douban.fm") && url.contains(".mp4")) {//豆瓣Fm
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("qingting.fm") && url.contains(".m4a")) {//蜻蜓FM
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("y.qq.com") && url.contains(".m4a")) {//qq音乐网
					sendAudioUrl(url);
				}else if(BrowseCdnTestSettings.loadRealUrl.contains("cmread.com") && url.contains("jsessionid=?")) {//移动阅读静听
					sendAudioUrl(url);
				}
			}
		}
		
		/**
		 * Records each distinct started URL in order, so the last one is the final redirect target
		 * used by getIpUrl. about:blank is skipped, so the blank page loaded by sendAudioUrl never
		 * becomes that target.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
				return;
			}
			if (!browseSrcList.contains(url)) {
				browseSrcList.add(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished can fire several times per load (for example on redirects); this gate
			// starts a single PageFinishThread per load.
			if (finishCount == 0) {//使finishCount只增加一次
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "onPageFinished==time="+(System.currentTimeMillis()-singleStartTestTime)+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
				finishCount++;
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "onPageFinished==finishCount="+finishCount+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
				pageFinishThread = new PageFinishThread(view);
				pageFinishThread.start();
			}
		}

		/**
		 * Ends the load as failed if no other path already did. A screenshot is saved only when
		 * the error comes within 300 ms of load start. The file name replaces ".summary.csv" with
		 * ".screenshot" and adds the picture number and error code: picture 2 with code -2 ends in
		 * "screenshot2(-2).png".
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			endTitleTime = System.currentTimeMillis();
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "页面加载失败：当前的网络状态=isTestSucess="+isTestSucess+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
			if (isTestSucess) {
				isTestSucess = false;
				//界面截图
				try {
					if (endTitleTime-singleStartTestTime<300 && activity!=null) {
						picId++;
						Bitmap bitmap = NetworkUtil.takeScreenShot(activity);
						FileUtil.saveBitmap(BrowseCdnTestSettings.taskItemLogPath, BrowseCdnTestSettings.screenShotDir.replace(".summary.csv", ".screenshot")+picId+"("+errorCode+").png", bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				singleFailed = 1;
				isSuccess = false;
				if (load_title_time.size()<=0) {
					load_title_time.add(System.currentTimeMillis()-singleStartTestTime);
				}
				work_flow_code = "1101";
				test_flow_code = "2302";
				try {
					getIpUrl("onReceivedError");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Returning true cancels the navigation. http and https always load. Other schemes are
		 * blocked when they match a loaded pattern. The three fixed app schemes are blocked only
		 * when no pattern list is loaded; with a list loaded, an unmatched scheme loads.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = false;
			if (url.startsWith("http://")
					|| url.startsWith("https://")) {
				flag = false;
			} else if (errorUrls != null && errorUrls.size() > 0) {
				for (String errorurl : errorUrls) {
					if (reflexUrl(errorurl, url)) {
						flag = true;
						break;
					}
				}
			} else if (url.startsWith("autohome://")
					|| url.startsWith("baiduboxapp://")||url.startsWith("vipshop://")) {
				flag = true;
			}
			return flag;
		}
	}
	
	public boolean reflexUrl(String reflex, String url) {
		Pattern urlpattern1 = Pattern.compile(new StringBuilder(String.valueOf(reflex))
				.append("[^\\s]*://").toString(), Pattern.DOTALL);
		Matcher mur1l = urlpattern1.matcher(url);
		boolean isReflexUrl = false;
		if (mur1l.find()) {
			isReflexUrl = true;
		}
		return isReflexUrl;
	}

	
	/**
	 * Times the first moment progress reaches the threshold, while the load is still undecided.
	 * Falling below the threshold rearms it, so a later page replaces the measurement. With
	 * threshold "90", progress 45 then 92 records at 92; 30 then 95 records again at 95.
	 */
	private void LoadShowRateOfProgress(int newProgress){
		if (newProgress < Integer.parseInt(BrowseCdnTestSettings.showRateOfProgress)) {
				ifFristLoadPrecent = true;
		} else if (newProgress >= Integer.parseInt(BrowseCdnTestSettings.showRateOfProgress) && ifFristLoadPrecent && isTestSucess) {
			ifFristLoadPrecent = false;
			signalPrecentEndTime = System.currentTimeMillis();
			signalPrecentDuring = signalPrecentEndTime - singleStartTestTime;
			precentSingleTestBytes = getTotalBytes()-singleStartTestBytes;
			Log.i("CDN_BROWSE", "加载90%时间=="+signalPrecentDuring);
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "===单次90%结束时间==="+signalPrecentEndTime+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
		}
	}
	
	/**
	 * The time and traffic fields are initialised when the client is constructed in initView or
	 * initWebView.
	 */
	class MyWebChromeClient extends WebChromeClient{
		long currentTime = System.currentTimeMillis();
		long currentbytes = getTotalBytes();
		int singleProgress = 0;
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress>0) {
				//执行音乐js网页播放操作
				if ("audio".equals(BrowseCdnTestSettings.hotrestype) && isAudioUrl()==2) {
					executeAudioToPlay();
				}
				
				Log.i("WebBrowseView", "onProgressChanged===newProgress=="+newProgress);
				if (browseLoadPb != null) {
					browseLoadPb.setProgress(newProgress);
					browseLoadPb.postInvalidate();
				}
				
				if (horizontalBrowseLoadPb != null) {
					horizontalBrowseLoadPb.setProgress(newProgress);
					horizontalBrowseLoadPb.postInvalidate();
				}
				
				if (horizontalBrowseProgress != null) {
					horizontalBrowseProgress.setText(new StringBuilder(String.valueOf(newProgress)).append("%").toString());
				}
				
				// The time and traffic since the previous callback are computed, and the baselines
				// move forward. singleProgress keeps the highest progress seen and drops back to 0
				// at 100.
				long time = System.currentTimeMillis();
				long currentbytes1 =getTotalBytes();
				long l = time-currentTime;
				long l1 = currentbytes1-currentbytes;
				
				singleProgress = newProgress>singleProgress?newProgress:singleProgress;
				if(singleProgress==100){
					singleProgress = 0;
				}
				currentTime = time; 
				currentbytes = currentbytes1;
			}
			
			// Runs for every progress value, including 0, so a drop below the threshold always
			// rearms the timing.
			LoadShowRateOfProgress(newProgress);
			singleUrlFinish = true;
		}

		/**
		 * Each title appends the time elapsed since load start: start 1000 ms and title at 1800 ms
		 * gives 800, and testFinish reports the last such value.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.i("WebBrowseView", "onReceivedTitle===title=="+title);
			endTitleTime = System.currentTimeMillis();
			load_title_time.add(endTitleTime - singleStartTestTime);
			if (browerTitleTv != null) {
				browerTitleTv.setText(title);
			}
			
			if (horizontalBrowseTitle != null) {
				horizontalBrowseTitle.setText(title);
			}
			super.onReceivedTitle(view, title);
		}
	}
	
	
	/**
	 * Started after the first onPageFinished. Every 5 s it asks the UI thread for the WebView
	 * progress and ends the load once that value is 100. Because the post runs asynchronously,
	 * each check sees the value fetched by the previous pass, or the constructor's value on the
	 * first pass.
	 */
	class PageFinishThread extends Thread {
		private WebView view;
		private int progress = 0;

		public PageFinishThread(WebView view) {
			this.view = view;
			progress = view.getProgress();
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "onPageFinished===view.progress=="+progress+isFlag+",\r\n",
					true, BrowseCdnTestSettings.taskItemLogFileName);
		}
		
		@Override
		public void run() {
			try {
				while (isFlag) {
					sleep(5000);
					view.post(new Runnable() {
						@Override
						public void run() {
							progress = view.getProgress();
						}
					});
					FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "onPageFinished=5s=hou=view.progress=="+progress+"===singleStartTestTime=="+singleStartTestTime+",\r\n",
							true, BrowseCdnTestSettings.taskItemLogFileName);
					if (progress == 100) {
						isFlag = false;
						// isFlag is cleared before the message is sent, so the loop posts
						// LOAD_TEST_URL_FINISH only once.
						handler.sendEmptyMessage(LOAD_TEST_URL_FINISH);
				}
				}
			} catch (Exception e) {
				FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "onPageFinished=exception==="+e.getMessage()+",\r\n",
						true, BrowseCdnTestSettings.taskItemLogFileName);
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Success path. For an audio test on a recognised site it starts audioMotionEvent, which later
	 * posts AUDIO_TEST_URL_FINISH and reaches getIpUrl from there; otherwise it calls getIpUrl
	 * directly.
	 */
	private void loadUrlFinish(){
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "=loadUrlFinish=isTestSucess=="+isTestSucess+"=="+"BrowseCdnTestSettings.hotrestype="+BrowseCdnTestSettings.hotrestype+"==isAudioUrl()=="+isAudioUrl()+",\r\n",
				true, BrowseCdnTestSettings.taskItemLogFileName);
		if (isTestSucess) {
			isTestSucess = false;
			singleFailed = 0;
			isSuccess = true;
			if (load_title_time.size()<=0) {
				load_title_time.add(System.currentTimeMillis()-singleStartTestTime);
			}
			try {
				if("audio".equals(BrowseCdnTestSettings.hotrestype) && BrowseCdnTestSettings.loadRealUrl!=null && (isAudioUrl()==1||isAudioUrl()==2)) {
					audioMotionEvent();
				}else {
					getIpUrl("loadUrlFinish");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Times a separate GET to the test URL from start until the response code is read, recording
	 * it only on HTTP 200; an exception resets the value to 0.
	 */
	class PakageTimeThread extends Thread {

		String webUrl;

		public PakageTimeThread(String webUrl) {
			this.webUrl = webUrl;
		}

		@Override
		public void run() {
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			long startFirstLoadPakageTime = System.currentTimeMillis();
			try {
				URL url = new URL(webUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				// Waits at most 15 s to connect and 20 s per read.
				urlConnection.setConnectTimeout(15 * 1000);
				urlConnection.setReadTimeout(20 * 1000);
				urlConnection.connect();
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					firstLoadPakageTime = System.currentTimeMillis()- startFirstLoadPakageTime;
				}
			} catch (Exception e) {
				firstLoadPakageTime = 0;
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					urlConnection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Resolves the final host off the main thread and posts IP_URL with the address, which
	 * continues in testFinish.
	 */
	class IPThread extends Thread {

		String redirectUrl = "--";

		public IPThread(String redirectUrl) {
			this.redirectUrl = redirectUrl;
		}

		@Override
		public void run() {
			String ipUrl = getIptoDNS(redirectUrl);
			Message msg = new Message();
			msg.what = IP_URL;
			msg.obj = ipUrl;
			handler.sendMessage(msg);
		}
	}
	
	//---------------------------执行音乐js start------------------------------
	private int isAudioUrl() {
		// Classifies the test URL by substring: 1 for sites played by simulated taps, 2 for sites
		// played through the JavaScript probe, 0 for any other site.
		int audioFlag = 0;
		if (BrowseCdnTestSettings.loadRealUrl.contains("music.migu")
				|| BrowseCdnTestSettings.loadRealUrl.contains("music.163")
				|| BrowseCdnTestSettings.loadRealUrl.contains("music.baidu")
				|| BrowseCdnTestSettings.loadRealUrl.contains("xiami")
				|| BrowseCdnTestSettings.loadRealUrl.contains("douban.fm")
				|| BrowseCdnTestSettings.loadRealUrl.contains("qingting.fm")) {
			audioFlag = 1;
		} else if (BrowseCdnTestSettings.loadRealUrl.contains("kugou")
				|| BrowseCdnTestSettings.loadRealUrl.contains("kuwo")
				|| BrowseCdnTestSettings.loadRealUrl.contains("y.qq.com")
				|| BrowseCdnTestSettings.loadRealUrl.contains("cmread.com")) {
			audioFlag = 2;
		}
		return audioFlag;
	}
	
	/**
	 * A background loop posts a tap (category 1) or a JS probe (category 2) once per second until
	 * an audio URL is captured or viewTop reaches 1000. Starting from 100 with +100 per handled
	 * message, that is about nine attempts. It then posts AUDIO_TEST_URL_FINISH either way.
	 */
	private void audioMotionEvent(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (viewTop < 1000 && TextUtils.isEmpty(resourceUrl)) {
                	Log.i("CDN_BROWSE", "viewTop="+viewTop+"==getBottom="+browerWeb.getBottom()+"==resourceUrl="+resourceUrl);
                	try {
                    	if (isAudioUrl()==1) {
                        	if (handler  != null) {
    							handler.sendEmptyMessage(AUDIO_TEST_URL_TOUCH_PLAY);
    						}
                    	}else{
                    		if (isAudioUrl()==2) {
                    			if (handler  != null) {
                    				handler.sendEmptyMessage(AUDIO_TEST_URL_JS_PLAY);
    							}
							}
                    	}
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                handler.sendEmptyMessage(AUDIO_TEST_URL_FINISH);
            }
        }).start();
    }
	
	//强制的发送点击事件(播放音乐进行的动作)
    private void setSimulateClick(View view, float x, float y) {
        // Calls onTouchEvent directly, bypassing the OnTouchListener that swallows real touches,
        // which runs from dispatchTouchEvent. The events are recycled once the WebView has handled
        // them.
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(downEvent);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }
    
    
    private synchronized void executeAudioToPlay(){
    	// The "javascript:" URL runs in the current page: it takes the first audio element and
    	// passes its sources to the audioEvent bridge.
    	String js = "javascript: var v=document.getElementsByTagName('audio')[0];"
        		+ "if(v != 'undefined'){window.audioEvent.getAudioEvent(v.currentSrc,v.src);}";
    	if(browerWeb !=null) {
    		browerWeb.loadUrl(js);
    	}
    	Log.i("CDN_BROWSE", "executeAudioToPlay="); 
    }
    
    
    /**
     * Setting resourceUrl stops the audioMotionEvent loop. The URL is broadcast with flag 2, and
     * the page is replaced with about:blank while cache, history and form data are cleared.
     */
    public void sendAudioUrl(String audioUrl){
    	resourceUrl = audioUrl;
    	Intent intent = new Intent("ots_cdn_browse");
		intent.putExtra("resourceUrl", audioUrl);
		intent.putExtra("flag", 2);
		context.sendBroadcast(intent);
		browerWeb.loadUrl("about:blank");
		browerWeb.clearCache(true);
		browerWeb.clearHistory();
		browerWeb.clearFormData();
    }
    
    class AudioEventJavaScriptInterface {
		@JavascriptInterface
		public  void getAudioEvent(String currentSrc, String src){
			Log.i("CDN_BROWSE", "getAudioEvent==currentSrc=="+currentSrc+"==src=="+src);
			if (!TextUtils.isEmpty(currentSrc) && isFristAudioJsToplay) {
				isFristAudioJsToplay = false;
				final String audioSrc = currentSrc;
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendAudioUrl(audioSrc);
					}
				});
			}
		}
	}
	
   //---------------------------执行音乐js end------------------------------
}
