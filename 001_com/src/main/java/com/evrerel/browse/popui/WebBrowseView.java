/*
 * Runs a browsing test in an Android WebView over a list of URLs, one URL at a time, and records
 * load time, throughput, success and resolved IPs for each. initView must be called first; it
 * configures the WebView and starts a TaskThread, which expands the URL list, resolves each entry
 * and posts it to a main-looper handler that loads the page and arms a timeout. Whichever end path
 * fires first (load error, timeout, manual stop, or a progress poll reaching 100) starts an
 * IPThread DNS lookup. Its result returns through the handler to testFinish, which writes the KPIs
 * and releases the worker for the next URL. Plain fields carry the per-URL and cumulative state
 * between the worker threads, timers and UI-thread callbacks, and clearTest builds the final
 * summary once the worker ends.
 */
package com.evrerel.browse.popui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.DetailReportInfo;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.LanguageManager;
import com.chinamobile.cdn.browse.util.NetworkUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 浏览业务测试类
 * 
 */
public class WebBrowseView {

	/**
	 * Used only by pageTimout to take a screenshot.
	 */
	private Activity activity;

	/**
	 * Used for the network check, the asset fallback of the protocol list, the network-type report
	 * and building a WebView when none was passed in.
	 */
	private Context context;

	/**
	 * When set, finishContainer is called at the end of the run or when there is no network; when
	 * null, BrowseTestSettings.isfinish is set instead.
	 */
	private BrowseViewInterface browseViewInterface;

	/**
	 * Separator between fields of the KPI strings built in testFinish, clearTest and resultKpi.
	 */
	private final String DOLLAR = "$";

	/**
	 * Message codes for the handler; each one matches a case in handleMessage, and LOAD_TIME_OUT
	 * is declared near the end of the class.
	 */
	private final int LOAD_TEST_URL = 2;

	private final int LOAD_TEST_URL_TIME_OUT = 5;

	private final int TEST_FINISH_ALL = 8;

	private final int IP_URL = 9;
	
	private final int TEST_STATE=10;
	
	private final int LOAD_TEST_URL_FINISH=11;

	/**
	 * May be null from initView; initWebView then creates one with the same settings.
	 */
	private WebView browerWeb;

	private TextView browerTitleTv;

	private android.widget.ProgressBar browseLoadPb;

	private ProgressBar horizontalBrowseLoadPb;

	private TextView horizontalBrowseTitle;

	private TextView horizontalBrowseProgress;

	/**
	 * 执行测试的线程
	 */
	private TaskThread taskThread = null;

	/**
	 * Redirect chain of the current URL, gathered in onPageStarted without duplicates; its last
	 * entry is the host that getIpUrl resolves.
	 */
	private List<String> browseSrcList;// 访问源站列表
	/**
	 * Maps each tested URL to the IPs resolved for it; getBrowseSrcLists reads it in the order of
	 * browseSrcUrlLists.
	 */
	private Map<String, List<String>> browseSrcMap;
	/**
	 * Every resolved URL in test order, including repeats, which fixes the order of entries in
	 * getBrowseSrcLists.
	 */
	private List<String> browseSrcUrlLists;
	/**
	 * 定义一个变量用于接受从业务返回出来的url
	 */
	private String remoteDownloadUrl = null;

	/**
	 * Response code passed back by the remote lookup; it becomes work_flow_code when the lookup
	 * fails.
	 */
	private String code = null;
	
	/**
	 * Page-load timeout timer armed by webviewLoadTimeOut and cancelled in closeTimer.
	 */
	private Timer timer;

	private TimerTask timerTask;

	/**
	 * 本次浏览url测试是否成功
	 */
	private boolean isTestSucess = true;

	/**
	 * 当前是否测试完一条url的标志
	 */
	boolean isSingleUrlTestFinish = false;

	/**
	 * 是否点击结束
	 */
	private boolean isPressedFinish = false;

	/**
	 * 单条URL是否已回调加载进度
	 */
	boolean singleUrlFinish = false;

	/**
	 * 单次测试开始时间
	 */
	long singleStartTestTime = 0;

	/**
	 * 单次测试流量
	 */
	long singleStartTestBytes;

	/**
	 * 记录单条URL测试是否成功
	 */
	boolean isSuccess = true;

	/**
	 * 累计测试时长、流量和达到显示百分比的时长
	 */
	long allTestDurting, allTestBytes, allTestPrecentDurting;

	/**
	 * 达到显示百分比时的时长
	 */
	private long signalPrecentDuring = 0;

	/**
	 * 达到显示百分比时的流量
	 */
	private long precentSingleTestBytes = 0;

	/**
	 * True while the next crossing of the display threshold should be recorded; it is set back to
	 * true whenever progress falls below the threshold.
	 */
	private boolean ifFristLoadPrecent = true;

	private boolean isWriteReprot = true;

	/**
	 * 0 or 1 for the current URL; passed to getSuccessRate with a total of 1, so the rate is
	 * either 100% or 0%.
	 */
	private int singleFailed = 0;

	/**
	 * 是否首次输出总体信息
	 */
	private boolean isfirst = true;

	/**
	 * Number of onLoadResource callbacks for the current URL, including repeats; reported as the
	 * resource count.
	 */
	int urlCount = 0;

	/**
	 * Keeps the current URL to one PageFinishThread even when redirects call onPageFinished
	 * several times.
	 */
	int finishCount;

	/**
	 * URLs that ended successfully, divided by count in the final success rate.
	 */
	int sucessCount;

	/**
	 * Size of the expanded URL list, set in addReportHeader; used as the denominator of the
	 * overall progress.
	 */
	int testCount;

	/**
	 * Per-URL resource log lines with timestamps; written out by addResourceReportDetail in
	 * testFinish.
	 */
	List<String> touch_url_list = null;

	/**
	 * Times from load start to title. testFinish reads the last entry, so each end path adds one
	 * when the list is empty.
	 */
	List<Long> load_title_time = null;

	long startTitleTime = 0, endTitleTime = 0;

	private PakageTimeThread pakageTimeThread;

	/**
	 * Milliseconds until PakageTimeThread got a 200 response; 0 when the request failed or never
	 * returned 200.
	 */
	private long firstLoadPakageTime;

	/**
	 * Becomes "sucess" once any URL succeeds and is not reset per URL, so one success is enough to
	 * mark the run.
	 */
	private String isSuccessForKpi = "fail";

	private List<String> ipList;

	/**
	 * 1-based position of the URL under test, set by TaskThread; divisor of the final averages and
	 * part of screenshot names.
	 */
	int count = 0;

	/**
	 * Lets only the first onPageStarted of a URL write the header lines of touch_url_list.
	 */
	boolean firstLoadPageUrl = true;

	/**
	 * Flow codes for the report: 200 by default; the error, timeout, stop and lookup-failure paths
	 * overwrite them.
	 */
	private String work_flow_code = "200";

	private String test_flow_code = "200";

	private String remoteRealUrl = "--";

	private String testIp = "--";

	/**
	 * Host part set as a side effect of isIP and then read by getIptoDNS.
	 */
	private String tempURL = "";

	private int runTime;

	private IPThread ipThread;

	private String fianlRedirectUrl = "--";

	/**
	 * Loop condition of PageFinishThread; cleared by getIpUrl or when the poll sees progress 100.
	 */
	private boolean isFlag = true;

	private PageFinishThread pageFinishThread = null;

	/**
	 * Fires every 3 seconds so the handler can check the static manual-stop flag.
	 */
	private Timer realTimeMasulTimer=null;
	
	private TimerTask realTimeMasulTimerTask=null;
	
	/**
	 * Resources of the current URL, numbered from 1; a URL equal to the one just before it is
	 * skipped.
	 */
	List<ResourceUrl> resource_url = null;
	
	String oldResourceUrl="";
	
	int reSourceId=0;
	
	/**
	 * One ResourceBean per finished URL, serialized to JSON at the end of getBrowseSrcLists.
	 */
	List<ResourceBean> resourceBeanList=null;
	
	ResourceBean resourceBean;
	/**
	 * 异步消息处理
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case LOAD_TEST_URL:
				initWebView((String) msg.obj);
				break;
			case LOAD_TEST_URL_TIME_OUT:// 页面加载超时
				timeoutTaskFinish(true);
				break;
			case TEST_FINISH_ALL: // all测试完毕
				clearTest();
				break;
			case IP_URL: // 获取ip
				try {
					// The message object is the "ip:startMillis" string built by IPThread.
					testFinish((String) msg.obj);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				break;
			case TEST_STATE: // 检查是否手动停止
				isMasulstopTask();
				break;
			case LOAD_TEST_URL_FINISH: // 完成页面返回状态LoadTestUrlFinish
				loadUrlFinish();
				break;
			// Saves a screenshot; the message is sent by the poll that startTimer schedules.
			case LOAD_TIME_OUT: // 页面进度变化时截屏
				pageTimout();
			default:
				break;
			}
		}

	};

	/**
	 * @param activity
	 * @param context
	 * @param browseView
	 * @param browseTitle
	 * @param browseLoadPb
	 * @param horizontalBrowseTitle
	 * @param horizontalBrowseProgress
	 * @param horizontalBrowseLoadPb
	 * @param browseViewInterface
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(Activity activity, Context context, WebView browseView, TextView browseTitle,
			android.widget.ProgressBar browseLoadPb, TextView horizontalBrowseTitle,
			TextView horizontalBrowseProgress, ProgressBar horizontalBrowseLoadPb,
			BrowseViewInterface browseViewInterface) {

		// Any exception here is logged to the task log, and the test is then not started.
		try {

			this.activity = activity;

			this.context = context;

			this.browerTitleTv = browseTitle;

			this.browerWeb = browseView;

			this.browseViewInterface = browseViewInterface;

			this.browseLoadPb = browseLoadPb;

			this.horizontalBrowseTitle = horizontalBrowseTitle;

			this.horizontalBrowseProgress = horizontalBrowseProgress;

			this.horizontalBrowseLoadPb = horizontalBrowseLoadPb;

			// A "horizontal" orientation hides the vertical title and bar, and "vertical" hides
			// the three horizontal widgets; any other value leaves all of them visible.
			if (BrowseTestSettings.orientation.equals("horizontal")) {
				if (browerTitleTv != null) {
					this.browerTitleTv.setVisibility(View.GONE);
				}
				if (browseLoadPb != null) {
					this.browseLoadPb.setVisibility(View.GONE);
				}

			} else if (BrowseTestSettings.orientation.equals("vertical")) {

				if (horizontalBrowseTitle != null) {
					this.horizontalBrowseTitle.setVisibility(View.GONE);
				}
				if (horizontalBrowseProgress != null) {
					this.horizontalBrowseProgress.setVisibility(View.GONE);
				}
				if (horizontalBrowseLoadPb != null) {
					this.horizontalBrowseLoadPb.setVisibility(View.GONE);
				}

			}
			if (horizontalBrowseProgress != null) {
				horizontalBrowseProgress.setText("0%");
			}

			if (browerWeb != null) {

				WebSettings ws = browerWeb.getSettings();

				ws.setJavaScriptEnabled(true); // 支持js

				ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存

				ws.setDomStorageEnabled(true);

				// Consuming every touch keeps the user from interacting with the page while it is
				// measured.
				browerWeb.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// These two clients report the events that end each URL's test and feed the
				// progress and timing data.
				browerWeb.setWebViewClient(new MyWebViewClient());
				browerWeb.setWebChromeClient(new MyWebChromeClient());

			}
			// Runs after the WebView is set up, because the worker posts its first URL to the
			// handler, which loads into browerWeb.
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"设置webview参数,\r\n", true, BrowseTestSettings.taskItemLogFileName);
			// =====执行测试======/
			exsuceUrl();
			// ======实时监控用户器是否点击了停止任务======/
			monitorTestState();

		} catch (Exception e1) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"设置webview参数失败=====" + e1.getMessage() + ",\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
	}

	/**
	 * 初始化执行测试需要的对象
	 */
	private void initData() {
		ipList = new ArrayList<String>();
		load_title_time = new ArrayList<Long>();
		touch_url_list = new ArrayList<String>();
		browseSrcMap = new HashMap<String, List<String>>();
		browseSrcUrlLists = new ArrayList<String>();
		runTime = BrowseTestSettings.runTime;
		resourceBeanList=new ArrayList<ResourceBean>();
		isPressedFinish = false;
		testCount = 0;
		sucessCount = 0;
		// Protocol patterns used by shouldOverrideUrlLoading; the assets copy is read only when
		// the file read returns null, and an empty list is kept as it is.
		errorUrls = FileUtil.ReadErrorUrlFile(new File(BrowseTestSettings.protocolPath));
		if (errorUrls == null || errorUrls.size() < 0) {
			errorUrls = FileUtil.ReadErrorUrlFileFromAssets(context, "browseProtocol.txt");
		}
		if (BrowseTestSettings.languageCode == null || "".equals(BrowseTestSettings.languageCode)) {
			BrowseTestSettings.languageCode = "zh";
		}
		// 初始化多语言管理器
		LanguageManager.getInstance().init(WebBrowseView.class, BrowseTestSettings.languageCode);
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
				"初始化测试数据,\r\n", true, BrowseTestSettings.taskItemLogFileName);
	}

	private List<String> errorUrls;

	/**
	 * Starts the test when a network is available and no stop is pending; otherwise it marks the
	 * KPI as failed and ends the container or sets the finish flag right away.
	 */
	private void exsuceUrl() {
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetworkUtil.isNetworkAvailable(context) && !isPressedFinish) {

			/**
			 * 结束上次的线程
			 */
			if (taskThread != null) {
				taskThread.interrupt();
				taskThread = null;
			}
			/**
			 * 启动一个新的taskthread
			 */
			taskThread = new TaskThread();
			taskThread.start();
		} else {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"没有网络" + isPressedFinish + ",\r\n", true, BrowseTestSettings.taskItemLogFileName);
			isSuccessForKpi = "fail";
			if (browseViewInterface != null) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"没有网络弹出模式,\r\n", true, BrowseTestSettings.taskItemLogFileName);
				this.browseViewInterface.finishContainer();
			} else {
				BrowseTestSettings.isfinish = true;
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "没有网络嵌入模式"
						+ "==BrowseTestSettings.isfinish==" + BrowseTestSettings.isfinish + ",\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			}
		}
	}

	/**
	 * 实时监控用户器是否停止任务
	 */
	private void monitorTestState() {
		// Sends TEST_STATE at once and then every 3000 ms until teardown4test cancels the timer.
		realTimeMasulTimer = new Timer();
		realTimeMasulTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TEST_STATE;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		realTimeMasulTimer.schedule(realTimeMasulTimerTask, 0, 3000);

	}

	/**
	 * 手动停止
	 */
	private void isMasulstopTask() {
		if (BrowseTestSettings.isMasulStopTask) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"=======停止测试原因======手动 停止,\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
				isPressedFinish = true;
				stopTask();
				BrowseTestSettings.isMasulStopTask = false;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 添加测试过程记录数据
	 */
	private void addReportHeader() {

		getUrlList();
		try {
			sendLog(LanguageManager.getInstance().getString("msgStartExe"), false, 2);
			sendLog(
					LanguageManager.getInstance().getString("msgTestCount",
							BrowseTestSettings.upOrDownFileList.size(), 1),
					false, 2);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			DetailReportInfo.addReportTitle(LanguageManager.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		testCount = BrowseTestSettings.upOrDownFileList.size() * 1;
	}

	/**
	 * 获取默认的业务地址
	 * 
	 * @return
	 */
	public String getDefaultUrl() {
		String defaultUrl = "http://www.baidu.com";
		try {
			// Picks one configured fallback address at random; with no list, the built-in address
			// is returned.
			if (BrowseTestSettings.localFileList != null && BrowseTestSettings.localFileList.size() > 0) {
				Random mRandom = new Random();
				defaultUrl = BrowseTestSettings.localFileList
						.get(mRandom.nextInt(BrowseTestSettings.localFileList.size()));

				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"获取默认地址===defaultUrl==" + defaultUrl + ",\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultUrl;

	}

	/**
	 * Called on the worker thread before each URL; it resets all per-URL state and sets the timing
	 * and traffic baselines. It relies on initData having created touch_url_list and
	 * load_title_time.
	 */
	private void eachTimeInitData() {
		isSingleTask=true;
		if (browseLoadPb != null) {
			browseLoadPb.setProgress(0);
		}
		if (horizontalBrowseLoadPb != null) {
			horizontalBrowseLoadPb.setProgress(0);
		}
		resource_url = new ArrayList<ResourceUrl>();
		resourceBean=new ResourceBean();
		oldResourceUrl = "";
		reSourceId = 0;
		ifFristLoadPrecent = true;
		fianlRedirectUrl = "--";
		testIp = "--";
		tempURL = "";
		isFlag = true;
		// Setting this to null lets the worker wait until the remote lookup callback stores a
		// value.
		remoteDownloadUrl = null;
		code = "";
		remoteRealUrl = "--";
		browseSrcList = new ArrayList<String>();
		ipList = new ArrayList<String>();
		signalPrecentDuring = 0;
		precentSingleTestBytes = 0;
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
		startTitleTime = System.currentTimeMillis();
		singleStartTestTime = System.currentTimeMillis();
		singleStartTestBytes = getTotalBytes();
	}

	/**
	 * 加载网页url
	 * 
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		// "--" marks an unusable URL; it is ended through timeoutTaskFinish(false), which records
		// a failure but keeps the flow codes unchanged.
		if ("--".equals(url)) {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"测试URL格式不正确,\r\n", true, BrowseTestSettings.taskItemLogFileName);
			timeoutTaskFinish(false);
		} else {
			try {
				sendLog(LanguageManager.getInstance().getString("msgTestStartAddress", url), false, 2);
				sendLog(LanguageManager.getInstance().getString("msgStartCount", 1), false, 2);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (browerWeb == null) {
				browerWeb = new WebView(context);
				WebSettings ws = browerWeb.getSettings();
				ws.setJavaScriptEnabled(true); // 支持js

				ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存

				ws.setDomStorageEnabled(true);

				browerWeb.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				browerWeb.setWebViewClient(new MyWebViewClient());
				browerWeb.setWebChromeClient(new MyWebChromeClient());

			}
			// Measures time to the first response with its own HTTP GET, running alongside the
			// WebView load.
			pakageTimeThread = new PakageTimeThread(url);
			pakageTimeThread.start();
			browerWeb.loadUrl(url);
			// 记录开始下载网页url时的时间(获取加载标题时间)
			startTitleTime = System.currentTimeMillis();
			// 记录单次测试开始时间
			singleStartTestTime = System.currentTimeMillis();
			// 记录单次测试流量
			singleStartTestBytes = getTotalBytes();
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"开始加载URL==" + url + ",\r\n", true, BrowseTestSettings.taskItemLogFileName);

			// 启动页面超时定时器
			webviewLoadTimeOut();
		}
	}

	/**
	 * 打开页面超时定时器
	 */
	private void webviewLoadTimeOut() {

		// The timeout is parsed as milliseconds from BrowseTestSettings.timeout, and a non-numeric
		// value throws NumberFormatException here; timer and task are kept so closeTimer can
		// cancel them.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {

				Message msg = new Message();
				msg.what = LOAD_TEST_URL_TIME_OUT;
				if (handler != null) {
					handler.sendMessage(msg);
				}

			}
		};
		timer.schedule(timerTask, Integer.parseInt(BrowseTestSettings.timeout));
	}

	/**
	 * @param isTimeOut
	 *            是否超时
	 */
	private void timeoutTaskFinish(boolean isTimeOut) {
		if (isTestSucess) {
			isTestSucess = false;
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"页面加载超时=isTimeOut=" + isTimeOut + "===webview.progress==" + browerWeb.getProgress()
							+ ",\r\n",
					true, BrowseTestSettings.taskItemLogFileName);
			try {
				if (isTimeOut) {
					sendLog(LanguageManager.getInstance().getString("msgTimeOut"), false, 2);
				} else {
					sendLog("URL获取失败", false, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a real timeout sets codes 1100/2301; an unusable URL keeps the defaults reset
			// for each URL.
			if (isTimeOut) {
				work_flow_code = "1100";
				test_flow_code = "2301";
			}

			singleFailed = 1;
			isSuccess = false;
			// Makes sure testFinish has a title time to read even when no title arrived.
			if (load_title_time.size() <= 0) {
				if (startTitleTime == 0) {
					load_title_time.add((long) 0);
				} else {
					load_title_time.add(System.currentTimeMillis() - startTitleTime);
				}

			}

			try {
				getIpUrl();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Clearing isFlag ends the PageFinishThread loop. With no redirects seen, "--" is passed on,
	 * isIP leaves tempURL as "--", and the lookup returns "--".
	 */
	private void getIpUrl() {
		long getIpUrlTime = System.currentTimeMillis();
		isFlag = false;
		// 当前访问源站地址
		if (browseSrcList != null && browseSrcList.size() > 0) {
			fianlRedirectUrl = browseSrcList.get(browseSrcList.size() - 1);
		}
		ipThread = new IPThread(fianlRedirectUrl, getIpUrlTime);
		ipThread.start();

	}

	/**
	 * 检查URL是否是协议处理的url
	 * 
	 * @param reflex
	 * @param url
	 */
	public boolean reflexUrl(String reflex, String url) {
		boolean isReflexUrl = false;
		Pattern reflexPattern = Pattern.compile(reflex + "[^\\s]*" + "://", Pattern.DOTALL);
		Matcher urlMatcher = reflexPattern.matcher(url);
		if (urlMatcher.find()) {
			isReflexUrl = true;
		}
		return isReflexUrl;
	}

	/**
	 * 记录达到显示百分比时的时长和流量
	 * 
	 * @param newProgress
	 */
	private void LoadShowRateOfProgress(int newProgress) {

		if (newProgress >= Integer.parseInt(BrowseTestSettings.showRateOfProgress)) {
			if (ifFristLoadPrecent) {
				ifFristLoadPrecent = false;
				signalPrecentDuring = System.currentTimeMillis() - singleStartTestTime;
				precentSingleTestBytes = getTotalBytes() - singleStartTestBytes;
			}
		} else {
			ifFristLoadPrecent = true;
		}

	}

	/**
	 * @param testIpUrl
	 *            IP与开始获取IP的时间，以冒号分隔
	 */
	public void testFinish(String testIpUrl) {

		// Expects "ip:startMillis" from IPThread. The start time follows the last colon, so an IP
		// part containing colons is kept whole.
		String[] testFinishStr = { testIpUrl.substring(0, testIpUrl.lastIndexOf(":")),
				testIpUrl.substring(testIpUrl.lastIndexOf(":") + 1) };

		// An empty lookup result keeps the "--" set for this URL.
		if (!TextUtils.isEmpty(testFinishStr[0])) {
			testIp = testFinishStr[0];
		}
		ipList.add(testIp);

		// Time spent on the DNS lookup, measured from the start time IPThread carried in the
		// message.
		long testIpTime = System.currentTimeMillis() - Long.parseLong(testFinishStr[1]);
		// 关闭定时器
		closeTimer();
		// 单条测试成功
		if (isSuccess) {
			sucessCount = sucessCount + 1;
			isSuccessForKpi = "sucess";
		}
		long singleEndTestTime = System.currentTimeMillis();
		// 单次测试时长
		long singleRunSeconds = singleEndTestTime - singleStartTestTime;
		// When no start time was set, the difference equals the end time itself and is treated as
		// zero duration.
		if (singleRunSeconds == singleEndTestTime) {
			singleRunSeconds = 0;
		}
		try {
			// 记录单次测试结束信息
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"=======testFinish======单次测试结束======" + browerWeb.getProgress() + "===业务测试URL==="
							+ fianlRedirectUrl + "===业务测试ip===" + testIp + "===testip时长===" + testIpTime
							+ "===单次时长===" + singleRunSeconds + "=testIpTime=" + (testIpTime) + ",\r\n",
					true, BrowseTestSettings.taskItemLogFileName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取单次测试流量
		long singleTestBytes = getTotalBytes() - singleStartTestBytes;

		if (singleTestBytes <= 0 || singleRunSeconds <= 0) {
			singleTestBytes = 0;
		}
		// Traffic is in KB and time in ms, so KB*8/ms*1000 gives Kbps: 500 KB over 2000 ms gives
		// 4000/2000*1000 = 2000 Kbps.
		String speed = BrowseTestSettings.df.format(((double) (singleTestBytes * 8) / singleRunSeconds) * 1000);

		// When the display threshold was never reached, the threshold duration and bytes fall back
		// to the whole-load values.
		if (signalPrecentDuring == 0) {
			signalPrecentDuring = singleRunSeconds;
		}
		if (precentSingleTestBytes == 0) {
			precentSingleTestBytes = singleTestBytes;
		}

		String precentSpeed = BrowseTestSettings.df
				.format(((double) (precentSingleTestBytes * 8) / signalPrecentDuring) * 1000);

		// ======累计==========/
		allTestDurting += singleRunSeconds;
		allTestBytes += singleTestBytes;
		allTestPrecentDurting += signalPrecentDuring;

		// ======成功率========/
		String sucessRate = this.getSuccessRate(singleFailed, 1);

		// The reported duration leaves out the DNS lookup. When the threshold time is larger than
		// what remains, the duration becomes threshold + 3000: a threshold of 4000 ms with 3500 ms
		// left reports 7000 ms.
		singleRunSeconds = singleRunSeconds - testIpTime;

		if (signalPrecentDuring > singleRunSeconds) {
			singleRunSeconds = signalPrecentDuring + 3000;
		}
		// Fields: duration, URL, speed, 100% or 0%, threshold duration.
		BrowseTestSettings.sectionkpiStr = singleRunSeconds + DOLLAR + remoteRealUrl + DOLLAR
				+ speed + DOLLAR + (isSuccess ? "100%" : "0%") + DOLLAR + signalPrecentDuring;
		updateTotalInfo(remoteRealUrl, String.valueOf(1), singleRunSeconds + "ms", speed + "Kbps", sucessRate,
				signalPrecentDuring + "ms", precentSpeed + "Kbps",
				isSuccess ? LanguageManager.getInstance().getString("success") : LanguageManager.getInstance()
						.getString("failed"));

		sendLog(LanguageManager.getInstance().getString("consumetime") + singleRunSeconds + "ms",
				false, 2);

		// 记录测试完成信息,成功率
		sendLog(LanguageManager.getInstance().getString("msgTestFinished"), false, 2);
		sendLog(LanguageManager.getInstance().getString("successRate", sucessRate), false, 2);
		// The detail and summary rows are written only when the formatted rate is exactly one of
		// these two strings, so the rows depend on the df format.
		if (sucessRate.equals("100.00%") || sucessRate.equals("0.00%")) {

			DetailReportInfo.addDetailContentInfo(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
					remoteRealUrl, singleRunSeconds, speed,
					isSuccess ? LanguageManager.getInstance().getString("success") : LanguageManager.getInstance()
							.getString("failed"), signalPrecentDuring, precentSpeed);

			DetailReportInfo.addSummaryContentInfo(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
					NetworkUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(context), remoteRealUrl, String.valueOf(1),
					singleRunSeconds, String.valueOf(singleRunSeconds), speed, 1 - singleFailed, singleFailed,
					sucessRate, String.valueOf(signalPrecentDuring), precentSpeed,
					load_title_time.get(load_title_time.size() - 1), urlCount, work_flow_code, test_flow_code,
					firstLoadPakageTime, "\"" + testIp + "\"", "\"" + fianlRedirectUrl + "\"");
			DetailReportInfo.addResourceReportDetail(touch_url_list, BrowseTestSettings.taskItemResourceFileName);
			browseSrcMap.put(remoteRealUrl, ipList);

		}

		// ======本次测试结束=====/

		startTitleTime = endTitleTime;

		resourceBean.setServicetype("browse");
		resourceBean.setRes_entry("--");
		resourceBean.setRes_url(remoteDownloadUrl);
		resourceBean.setTarget_url("--");
		if (resource_url != null && resource_url.size() > 0) {
			resourceBean.setUrl_number(resource_url.size()+"");
			resourceBean.setService_url(resource_url);
		} else {
			resourceBean.setUrl_number("0");
			resourceBean.setService_url(new ArrayList<ResourceUrl>());
		}
		resourceBean.setService_ip(testIp);
		resourceBeanList.add(resourceBean);
		// Set last, after all reporting, because the worker moves on as soon as it sees this flag.
		isSingleUrlTestFinish = true;

	}

	/**
	 * 获取DNS返回的IP地址
	 * 
	 * @param url
	 * @return
	 */
	private String getIptoDNS(String url) {
		// Turns off positive DNS caching for the JVM so each lookup queries again; returns "--"
		// for an unusable host or a failed lookup.
		String dnsIp = "--";
		isIP(url);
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

	/** update总体的情况 */
	private void updateTotalInfo(String url, String runtimes, String seconds, String speed, String successRate,
			String eightyDuring, String eightySpeed, String singalIsSuccess) {
		StringBuilder builder = new StringBuilder();
		if (isfirst) {
			isfirst = false;
			builder.append("<" + BrowseTestSettings.testTitle + ">\r\n");
		}
		builder.append(LanguageManager.getInstance().getString("msgTotalMsg", url, runtimes, seconds, speed,
				singalIsSuccess));
		builder.append("\r\n");
		builder.append(LanguageManager.getInstance().getString("eightyPrecentMsg",
				BrowseTestSettings.showRateOfProgress, eightyDuring, BrowseTestSettings.showRateOfProgress,
				eightySpeed));
		builder.append("\r\n");
		builder.append("\r\n");
		builder.append(LanguageManager.getInstance().getString("allOfMsg", url, runtimes, seconds, speed,
				successRate, BrowseTestSettings.showRateOfProgress, seconds));
		builder.append("\r\n|result");

		sendLog(builder.toString(), false, 0);
	}

	/**
	 * 访问源站列表拼接
	 * 
	 * @return
	 */
	private String getBrowseSrcLists() {
		String browseSrcInfo = "path=equal=" + BrowseTestSettings.reportDir + ";semicolon;";
		if (browseSrcUrlLists != null && browseSrcMap != null) {
			if (browseSrcUrlLists.size() > 0) {
				for (int i = 0; i < browseSrcUrlLists.size(); i++) {
					if (browseSrcMap.get(browseSrcUrlLists.get(i)) != null) {
						browseSrcInfo += "url0=equal=" + browseSrcUrlLists.get(i) + "url1=equal=";
						List<String> browseSrcLists = browseSrcMap.get(browseSrcUrlLists.get(i));
						if (browseSrcLists.size() > 0) {
							// Type "1" writes only the last IP resolved for the URL; any other
							// type writes them all.
							if (BrowseTestSettings.outputurltype.equals("1")) {
								browseSrcInfo += browseSrcLists.get(browseSrcLists.size() - 1) + ",comma,";
							} else {
								for (int j = 0; j < browseSrcLists.size(); j++) {
									browseSrcInfo += browseSrcLists.get(j) + ",comma,";
								}
							}

						} else {
							browseSrcInfo += "--,comma,";
						}
						if (browseSrcInfo.contains("comma")) {
							browseSrcInfo = browseSrcInfo.substring(0, browseSrcInfo.lastIndexOf("comma") - 1)
									+ ";semicolon;";
						}
					} else {
						continue;
					}

				}
				// Removes the separator after the last entry; this relies on the path prefix
				// having supplied at least one "semicolon".
				browseSrcInfo = browseSrcInfo.substring(0, browseSrcInfo.lastIndexOf("semicolon") - 1);
			}

			if(resourceBeanList!=null && resourceBeanList.size()>0){
				browseSrcInfo += "$reslist=equal=" + new Gson().toJson(resourceBeanList);
			}else{
				browseSrcInfo += "$reslist=equal=--";
			}
		}
		return browseSrcInfo;
	}

	/**
	 * 手动停止任务
	 */
	public void stopTask() {
		System.out.println("==stopTask==" + isTestSucess);
		if (isTestSucess) {
			isTestSucess = false;
			// 记录停止任务日志
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"=stopTask==webview.progress==" + browerWeb.getProgress() + ",\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			singleFailed = 1;
			isSuccess = false;
			work_flow_code = "1170";
			test_flow_code = "200";
			if (load_title_time.size() <= 0) {
				if (startTitleTime == 0) {
					load_title_time.add((long) 0);
				} else {
					load_title_time.add(System.currentTimeMillis() - startTitleTime);
				}

			}

			try {
				getIpUrl();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 结束全部测试并输出统计信息
	 */
	private void clearTest() {
		isPressedFinish = true;
		isTestSucess = false;
		try {
			DetailReportInfo.addBuildParamInfo(LanguageManager.getInstance());
			BrowseTestSettings.finalkpiStr = count + DOLLAR
					+ BrowseTestSettings.df.format(sucessCount * 100.0 / Math.max(count, 1)) + "%" + DOLLAR
					+ allTestDurting / Math.max(count, 1) + "(ms)" + DOLLAR
					+ allTestPrecentDurting / Math.max(count, 1) + "(ms)" + DOLLAR
					+ BrowseTestSettings.df.format(allTestDurting == 0 ? 0
							: (double) (allTestBytes * 8) / allTestDurting * 1000)
					+ "kbps";
			// Type "0" leaves out the source list and ends the string with an empty field.
			if (BrowseTestSettings.outputurltype.equals("0")) {
				BrowseTestSettings.finalkpiStr += "$";
			} else {
				BrowseTestSettings.finalkpiStr += DOLLAR + getBrowseSrcLists();
			}
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
					"=BrowseTestSettings.finalkpiStr==" + BrowseTestSettings.finalkpiStr + ",\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 输出统计信息
		try {
			sendLog(resultKpi(), false, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 记录test_finsh
		try {
			teardown4test();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.browseViewInterface != null) {
			this.browseViewInterface.finishContainer();
		} else {
			BrowseTestSettings.isfinish = true;
		}
	}

	/**
	 * @param msg
	 *            记录内容
	 * @param isShowEnd
	 *            是否显示测试完毕
	 * @param isShowHoleTime
	 *            2显示时分秒，1显示完整日期时间
	 */
	public synchronized void sendLog(String msg, boolean isShowEnd, int isShowHoleTime) {
		String time = "";
		if (isShowHoleTime == 2) {
			time = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()) + "  ";
		} else if (isShowHoleTime == 1) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + "  ";
		}
		final String message;
		if (isShowEnd) {
			message = time + msg + "|showNetworkMessageEnd";
		} else {
			message = time + msg;
		}
		if (BrowseTestSettings.events != null) {
			BrowseTestSettings.events.add(message);
		}
	}

	/**
	 * 设备当前收发总流量
	 * 
	 * @return 流量 kbyte
	 */
	private long getTotalBytes() {
		// Counts traffic for the whole device in KB, so traffic from other apps during a load is
		// included.
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
	}

	/**
	 * 获取成功率
	 * 
	 * @param failed
	 * @param total
	 * @return
	 */
	private String getSuccessRate(int failed, int total) {
		// With failed 0 and total 1, (1-0)*100/1 gives 100, formatted by df and followed by "%".
		double singleSuccess = (total * 1.0 - failed * 1.0) * 100 / (total * 1.0);
		String s = String.valueOf(BrowseTestSettings.df.format(singleSuccess));
		String successString = s + "%";
		return successString;
	}

	/**
	 * 关闭定时器
	 */
	private void closeTimer() {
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
			pakageTimeThread = null;
		}

		if (ipThread != null) {
			ipThread.interrupt();
			ipThread = null;
		}
		if (pageFinishThread != null) {
			pageFinishThread.interrupt();
			pageFinishThread = null;
		}
		if (pageTimeOutTimer != null) {
			pageTimeOutTimer.cancel();
			pageTimeOutTimer = null;
		}
		isSingleTask=false;

	}

	/**
	 * @return
	 */
	private String resultKpi() {
		String scanSpeed;
		if (allTestDurting == 0) {
			scanSpeed = "0" + "(Kbps)";
		} else {
			scanSpeed = BrowseTestSettings.df.format((double) (allTestBytes * 8) / allTestDurting * 1000)
					+ "(Kbps)";
		}
		StringBuilder result = new StringBuilder();
		// 记录test_finsh
		result.append("|result|");
		result.append(testCount + DOLLAR);
		result.append(BrowseTestSettings.df.format(sucessCount * 100.0 / Math.max(count, 1)) + "(%)" + DOLLAR);
		result.append((allTestDurting / Math.max(count, 1)) + "(ms)" + DOLLAR);
		result.append((allTestPrecentDurting / Math.max(count, 1)) + "(ms)" + DOLLAR);
		result.append(isSuccessForKpi + DOLLAR);
		result.append(scanSpeed + DOLLAR);
		result.append(BrowseTestSettings.formatJsonStr(BrowseTestSettings.upOrDownFileList.toString()));
		result.append("|kpi");
		return result.toString();
	}

	/**
	 * Stops the worker and the stop-poll timer and clears the shared event list.
	 */
	public void teardown4test() {
		/** 结束上次的线程 */
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		if (BrowseTestSettings.events != null) {
			BrowseTestSettings.events.clear();
		}
		if (realTimeMasulTimer != null) {
			realTimeMasulTimer.cancel();
			realTimeMasulTimer = null;
		}
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "teardown4test=====,\r\n",
					true, BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按照runtime的次数重新组装List<String>
	 */
	private void getUrlList() {
		List<String> newUrlList = new ArrayList<String>();
		if (BrowseTestSettings.upOrDownFileList.size() > 0) {
			for (int k = 0; k < runTime; k++) {
				for (int j = 0; j < BrowseTestSettings.upOrDownFileList.size(); j++) {
					newUrlList.add(BrowseTestSettings.upOrDownFileList.get(j));

				}
			}
			BrowseTestSettings.upOrDownFileList.clear();
			BrowseTestSettings.upOrDownFileList.addAll(newUrlList);
		} else {
			return;
		}
	}

	/**
	 * 提取URL中的主机并判断是否为IP地址
	 * 
	 * @param url
	 * @return
	 */
	public boolean isIP(String url) {
		boolean found = false;
		if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {
			tempURL = url.split("/")[2];
		} else if (url.startsWith("/")) {
			tempURL = url.split("/")[1];
		} else {
			tempURL = url.split("/")[0];
		}
		if (tempURL.contains(":")) {
			tempURL = tempURL.split(":")[0];
		}
		if (tempURL.length() >= 7 && tempURL.length() <= 15 && !"".equals(tempURL)) {

			String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

			Pattern pat = Pattern.compile(rexp);

			Matcher mat = pat.matcher(tempURL);
			// find() accepts a match anywhere in the host, not only the whole host.
			found = mat.find();
		}
		return found;

	}

	/**
	 * 页面完成加载时处理的业务
	 */
	private void loadUrlFinish() {
		if (isTestSucess) {
			// 扣除页面完成后等待检查进度的5秒
			singleStartTestTime = singleStartTestTime + 5000;
			isTestSucess = false;
			singleFailed = 0;
			isSuccess = true;
			if (load_title_time.size() <= 0) {
				if (startTitleTime == 0) {
					load_title_time.add((long) 0);
				} else {
					load_title_time.add(System.currentTimeMillis() - startTitleTime);
				}

			}
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"测试成功,\r\n", true, BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				getIpUrl();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}
	

	/**
	 * 执行测试的线程类
	 *
	 */
	class TaskThread extends Thread implements ServiceGetRemoteurlInterface {

		@Override
		public void run() {

			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "用例地址==="
					+ BrowseTestSettings.upOrDownFileList.toString() + ",\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			if (BrowseTestSettings.upOrDownFileList.size() < 0) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "再次获取到的用例地址==="
						+ BrowseTestSettings.upOrDownFileList.toString() + ",\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			}
			// An empty or null list skips all tests, but TEST_FINISH_ALL is still sent below.
			if (BrowseTestSettings.upOrDownFileList != null && BrowseTestSettings.upOrDownFileList.size() > 0) {
				// ======加入测试头报文信息======/
				addReportHeader();
				for (int i = 0; i < BrowseTestSettings.upOrDownFileList.size(); i++) {
					try {
						// Pauses 3 seconds before each URL; an interrupt only logs and goes on.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
							"开始测试===BrowseTestSettings.upOrDownFileList.size()=="
									+ BrowseTestSettings.upOrDownFileList.size() + ",\r\n", true,
							BrowseTestSettings.taskItemLogFileName);
					if (isPressedFinish)
						break;
					// 控制第几条浏览url
					count = i + 1;

					eachTimeInitData();
					String urlString = BrowseTestSettings.upOrDownFileList.get(i);
					// Entries containing the marker are resolved by a remote lookup thread; the
					// poll ends only once the callback stores a non-null value.
					if (!urlString.contains("getCtpHTTPUrl")) {
						remoteDownloadUrl = urlString;
					} else {
						new ServiceGetRemoteurlThread(urlString, this).start();
						while (remoteDownloadUrl == null) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					// A failed lookup falls back to a default address and records 2102 together
					// with the lookup's response code.
					if ("failed".equals(remoteDownloadUrl) || remoteDownloadUrl == null) {

						FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
								"远程地址获取失败===remoteDownloadUrl==" + remoteDownloadUrl + ",\r\n", true,
								BrowseTestSettings.taskItemLogFileName);
						remoteDownloadUrl = getDefaultUrl();
						test_flow_code = "2102";
						work_flow_code = code;
					}

					if (!remoteDownloadUrl.contains("http://") && !remoteDownloadUrl.contains("https://")) {
						remoteDownloadUrl = "http://" + remoteDownloadUrl;
					}
					remoteRealUrl = remoteDownloadUrl;

					if (browseSrcUrlLists != null) {
						browseSrcUrlLists.add(remoteRealUrl);
					}

					// 将第i条URL发去加载测试
					Message msg = new Message();
					msg.what = LOAD_TEST_URL;
					msg.obj = remoteRealUrl;
					if (handler != null) {
						handler.sendMessage(msg);
					}
					// 循环等待测试第i条URL完成
					while (true) {
						if (!isSingleUrlTestFinish) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						} else {
							break;
						}
					}
					if (isPressedFinish) {
						break;
					}
				}
			} else {
				isSuccessForKpi = "fail";
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"获取到的用例地址失败===" + BrowseTestSettings.upOrDownFileList.toString() + ",\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
				isSingleUrlTestFinish = true;
			}

			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask==自动停止====,\r\n",
						true, BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 通知主线程总的URL测试完成
			handler.sendEmptyMessage(TEST_FINISH_ALL);

		}

		@Override
		public void remoteUrlDownResult(String url, String resposeCode) {
			remoteDownloadUrl = url;
			code = resposeCode;
		}

	}

	/**
	 * 获取DNS的线程
	 *
	 */
	class IPThread extends Thread {

		String redirectUrl = "--";
		long getIPThreadTime = 0;

		public IPThread(String redirectUrl, long getIPThreadTime) {
			this.redirectUrl = redirectUrl;
			this.getIPThreadTime = getIPThreadTime;
		}

		public void run() {

			String ipUrl = getIptoDNS(redirectUrl);
			Message msg = new Message();
			msg.what = IP_URL;
			msg.obj = ipUrl + ":" + getIPThreadTime;
			handler.sendMessage(msg);

		}
	}

	/**
	 * WebView页面加载回调处理
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			urlCount = urlCount + 1;
			touch_url_list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "," + url
					+ "\r\n");
			if (!oldResourceUrl.equals(url)) {
				reSourceId += 1;
				oldResourceUrl = url;
				ResourceUrl resourceUrl = new ResourceUrl(reSourceId + "", url);
				resource_url.add(resourceUrl);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if (firstLoadPageUrl) {
				touch_url_list.add("测试时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())
						+ "\r\n");
				touch_url_list.add("目标URL:" + url + "\r\n");
				firstLoadPageUrl = false;
			}

			try {
				sendLog(LanguageManager.getInstance().getString("msgLoadUrl", url), true, 2);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (!TextUtils.isEmpty(url)) {
				if (!browseSrcList.contains(url))
					browseSrcList.add(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (finishCount == 0) {
				Log.i("WebBrowseView", "===onPageFinished==");
				finishCount++;
				pageFinishThread = new PageFinishThread(view);
				pageFinishThread.start();
			}
		}

		/**
		 * 处理http错误
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			endTitleTime = System.currentTimeMillis();
			if (isTestSucess) {
				isTestSucess = false;
				try {
					sendLog(LanguageManager.getInstance().getString("msgLoadError", errorCode + "", description,
							failingUrl), true, 2);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				singleFailed = 1;
				isSuccess = false;
				if (load_title_time.size() <= 0) {
					if (startTitleTime == 0) {
						load_title_time.add((long) 0);
					} else {
						load_title_time.add(System.currentTimeMillis() - startTitleTime);
					}

				}
				work_flow_code = "1101";
				test_flow_code = "2302";
				try {
					getIpUrl();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * 拦截匹配协议列表的非http跳转
		 * 
		 * @param view
		 * @param url
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("http://") || url.startsWith("https://")) {

			} else {

				if (null != errorUrls && errorUrls.size() > 0) {
					for (String str : errorUrls) {
						if (reflexUrl(str, url)) {
							return true;
						}
					}
				} else {
					if (url.startsWith("autohome://") || url.startsWith("baiduboxapp://")
							|| url.startsWith("vipshop://")) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * webview onprogressChange响应等业务
	 * 
	 */
	class MyWebChromeClient extends WebChromeClient {

		/**
		 * Baselines for the speed between progress callbacks; the first interval runs from when
		 * this client was created.
		 */
		long currentTime = System.currentTimeMillis();;

		long currentbytes = getTotalBytes();

		int singleProgress = 0;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
			if (newProgress > 0) {
				// Read by the 500 ms screenshot poll in startTimer.
				pageProgress = newProgress;
				if (browseLoadPb != null) {
					browseLoadPb.setProgress(newProgress);
					browseLoadPb.postInvalidate();
				}
				if (horizontalBrowseLoadPb != null) {
					horizontalBrowseLoadPb.setProgress(newProgress);
					horizontalBrowseLoadPb.postInvalidate();
				}
				if (horizontalBrowseProgress != null) {
					horizontalBrowseProgress.setText(newProgress + "%");
				}

				long time = System.currentTimeMillis();
				long currentbytes1 = getTotalBytes();
				long realTimeDuring = time - currentTime;
				long realTimeBytes = currentbytes1 - currentbytes;
				try {
					sendLog(LanguageManager.getInstance().getString("msgLoadProgress", newProgress), true, 2);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Builds
				// "count/testCount$maxProgress(%)$interval(ms)$intervalKbps$overall(%)$done". For
				// URL 2 of 4 at 50%, overall is (50+100)/400*100 = 37.5.
				singleProgress = (newProgress > singleProgress) ? newProgress : singleProgress;
				BrowseTestSettings.progresskpiStr = count + "/" + testCount + "$" + (singleProgress) + "(%)"
						+ "$" + realTimeDuring + "(ms)" + "$"
						+ BrowseTestSettings.df.format(((double) (realTimeBytes * 8) / realTimeDuring) * 1000)
						+ "(kbps)" + "$"
						+ BrowseTestSettings.df.format((float) (singleProgress + (count - 1) * 100)
								/ (testCount * 100) * 100) + "(%)" + "$"
						+ (singleProgress == 100 ? "100(%)" : "0(%)");
				// Goes back to 0 after reaching 100 so the next URL starts from zero.
				singleProgress = ((singleProgress == 100) ? 0 : singleProgress);
				currentTime = time;
				currentbytes = currentbytes1;

			}

			// Runs for every callback, including progress 0, so a drop resets the threshold flag.
			LoadShowRateOfProgress(newProgress);
			singleUrlFinish = true;
		}

		/**
		 * 截取加载标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {

			// Every title adds an entry; testFinish reports the last one.
			endTitleTime = System.currentTimeMillis();
			load_title_time.add((endTitleTime - startTitleTime));
			// 页面加载完成显示标题
			if (browerTitleTv != null) {
				browerTitleTv.setText(title);
			}
			if (horizontalBrowseTitle != null) {
				horizontalBrowseTitle.setText(title);
			}
			if (BrowseTestSettings.events != null) {
				BrowseTestSettings.events.add(title + "|title");
			}

			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * 统计获取第一个包的时长
	 * 
	 */

	class PakageTimeThread extends Thread {

		String webUrl;

		public PakageTimeThread(String webUrl) {
			this.webUrl = webUrl;
		}

		@Override
		public void run() {

			HttpURLConnection connection = null;
			InputStream inputStream = null;
			boolean isStreamOpen = false;
			long startFirstLoadPakageTime = System.currentTimeMillis();
			try {
				URL url = null;

				try {
					url = new URL(webUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(20000);

					connection.connect();
					int code = connection.getResponseCode();

					if (code == 200) {
						firstLoadPakageTime = System.currentTimeMillis() - startFirstLoadPakageTime;
					}
				} catch (Exception e) {
					firstLoadPakageTime = 0;
					e.printStackTrace();
				}
			} finally {
				try {
					if (isStreamOpen) {
						inputStream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();

				}

			}

		}

	}

	/**
	 * 每500毫秒检查页面进度，进度变化时通知截屏
	 * 
	 */
	private void startTimer() {

		pageTimeOutTimer = new Timer();

		pageTimeOutTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (isSingleTask && newPageProgress != pageProgress) {
					newPageProgress = pageProgress;
					handler.sendEmptyMessage(LOAD_TIME_OUT);
				}
			}
		};

		pageTimeOutTimer.schedule(pageTimeOutTimerTask, 0, 500);

	}

	/**
	 * 保存当前页面截图
	 * 
	 */
	private void pageTimout() {
		try {
			Bitmap bitmap = NetworkUtil.takeScreenShot(activity);
			FileUtil.saveBitmap(
					BrowseTestSettings.taskItemLogPath,
					BrowseTestSettings.screenShotDir.substring(0,
							BrowseTestSettings.screenShotDir.indexOf("-")) + "-"
							+ new SimpleDateFormat("yyyy_MM_dd HH_mm_ss_SS").format(System.currentTimeMillis()) + "-"
							+ count + "-" + pageProgress + ".png", bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private TimerTask pageTimeOutTimerTask;

	private Timer pageTimeOutTimer;

	private int newPageProgress = 0;

	private int pageProgress = 0;

	/**
	 * Polls every 5 seconds until progress reads 100 or getIpUrl clears isFlag. The progress is
	 * fetched on the UI thread with post but checked right after posting, so each check sees the
	 * value from the previous round or from the constructor.
	 */
	class PageFinishThread extends Thread {

		// 页面加载进度，100说明加载完成
		private int progress = 0;
		private WebView view;

		public PageFinishThread(WebView webView) {
			this.view = webView;
			progress = webView.getProgress();
		}

		@Override
		public void run() {
			try {
				while (isFlag) {
					Thread.sleep(5000);
					view.post(new Runnable() {
						@Override
						public void run() {
							progress = view.getProgress();

						}
					});
					if (progress == 100) {
						isFlag = false;
						handler.sendEmptyMessage(LOAD_TEST_URL_FINISH);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True while a URL is under test: eachTimeInitData sets it and closeTimer clears it; it gates
	 * the screenshot poll.
	 */
	private boolean isSingleTask=true;
	
	/**
	 * Negative code for screenshot messages, kept apart from the other handler codes.
	 */
	private final int LOAD_TIME_OUT=-4;

}
