/*
 * Runs a video playback test inside an Android WebView. For each configured entry it resolves a
 * page URL in one of three ways: directly, through a remote lookup thread, or by scraping the page
 * source with a regular-expression rule. It then loads the page and injects JavaScript that
 * reports video events back through four bridge objects, measuring start-up time, stalls and
 * traffic. A background TaskThread walks the entries and waits on shared flags (testUrl,
 * isRegularUrlSucess, isSingleUrlTestFinish), while the main-thread handler does all WebView work
 * in response to message codes posted by timers and worker threads. Each URL ends through
 * stopSingleTask, which blanks the page and starts IPThread; its IP_URL message leads to
 * testFinish, which writes the summary row and releases the TaskThread. stopTask ends the whole
 * run, and once the current URL is finished, clearTest publishes the final KPIs, unregisters the
 * receivers and notifies the container.
 */
package com.chinamobile.ots.videotest.popui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots_live_video.util.BufferStack;
import com.chinamobile.ots.videotest.data.ResourceBean;
import com.evrerel.browse.popui.ResourceUrl;
import com.chinamobile.ots.videotest.data.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBeanEvent;
import com.chinamobile.ots.videotest.util.AcquireURLTools;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.videotest.util.LanguageManager;
import com.chinamobile.ots.videotest.util.TimesUtil;
import com.chinamobile.ots.videotest.util.TrafficStatsUtil;
import com.fenvodex.ots.cdn.video.utils.UtilsMethod;
import com.chinamobile.ots.videotest.util.VideoTestSettings;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance carries a whole run. Run-level fields are reset by initData and per-URL fields by
 * eachTimeInitData, and they are read and written from the main thread, the TaskThread, timer
 * threads and WebView bridge threads.
 */
@SuppressWarnings("deprecation")
public class WebVideoView {
    public static final String TAG = "==Video==";
    /**
     * Separator placed between the fields of the KPI strings handed to VideoTestSettings:
     * progressKpis, sectionKpisStr, the kpi result and the reslist suffix.
     */
    private static String DOLLAR = "$";
    /**
     * Column separator for the summary row built in getAbstractString.
     */
    private String dot = ",";
    /**
     * UID whose upload plus download byte counters TrafficStatsUtil reads; the difference from the
     * per-URL baseline gives the traffic figure.
     */
    private int appUid;

    /**
     * Message codes dispatched by handler; timers and worker threads post them so that WebView and
     * UI work runs on the main looper.
     */
    private final int CREATE_WEBVIEW = 0;
    private final int VIDEO_REAL_TEST_URL = 1;
    private final int VIDEO_TEST_URL_PLAY = 2;
    private final int VIDEO_PLAY_TIME_OUT = 3;
    private final int VIDEO_REAL_TIME_DATA_INFO = 4;
    private final int VIDEO_PAGE_LOAD_TIME_OUT = 6;
    private final int VIDEO_REAL_TIME_TYPE_INFO = 7;
    private final int TEST_FINISH_ALL = 8;
    private final int IP_URL = 9;
    private final int VIDEO_PAGE_LOAD_TIME_OUT_FINISH = 10;
    private final int VIDEO_BUFFER_TIME_OUT = 11;
    private final int VIDEO_REGULAR_URL = 13;
    private final int REGULAR_TEST_URL_SUCESS = 14;
    private final int REGULAR_TEST_URL_FAIL = 15;
    /**
     * These two only append a status line; the stall bookkeeping is done before they are posted,
     * on the timer thread.
     */
    private final int MSG_VIDEO_BUFFERING = 1001;
    private final int MSG_VIDEO_PLAYING = 1000;
    /**
     * Page URL of the current single test, taken from testUrlList by the TaskThread and reset to
     * null per URL. It is then used by the site-keyword checks, the report row and as the key for
     * videoSrcMap.
     */
    private String remoteDownloadUrl = null;
    /**
     * Entry being resolved for the current list item. After starting a remote lookup the
     * TaskThread polls it until it is non-null; remoteUrlDownResult stores the lookup's answer,
     * and the value "failed" marks a failed lookup.
     */
    private String testUrl = null;
    /**
     * Error code returned by the remote lookup; copied into work_flow_code when the lookup failed.
     */
    private String code = null;

    /**
     * Traffic used by the current URL in MB, formatted each second in getAllType and written to
     * the report.
     */
    private String test_all_bytes = null;

    /**
     * Result codes written as two columns of the summary row; reset to "200" for every URL and
     * overwritten by whichever failure path runs last.
     */
    private String work_flow_code = "200";
    private String test_flow_code = "200";

    /**
     * Rule fields copied from the script entry that matches the page. Type and the filter regex go
     * to AcquireURLTools, include is a required substring, except is a semicolon list of forbidden
     * substrings, and platform "PC" switches the user agent.
     */
    private String regularType;
    private String regularInclude;
    private String regularExcept;
    private String regularValue;
    private String regularPlatform;

    private WebView video_webview;

    /**
     * Container that receives the fullscreen view from onShowCustomView while the WebView is
     * hidden.
     */
    private FrameLayout videoview;

    /**
     * Fullscreen view currently shown and its callback; while the view is non-null, a second
     * fullscreen request is refused.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    private Activity activity;
    private Context context;

    /**
     * Rule script entries, loaded once from assets in createWebView and searched by
     * FileUtil.getTestJsonBean for each rule-mode URL.
     */
    private List<TestJsonBean> testJsonBeans;
    private TestJsonBean testJsonBean;
    private AcquireURLTools mAcquireURLTools;

    /**
     * True until the first onPageStarted of a URL writes the header lines and locks touches.
     */
    private boolean isShowStartBtn;
    private String newCurrentUrl;
    private String oldCurrentUrl;

    /**
     * Set once per run by updataProgressKpi; realTimeDataInfo measures elapsed run time from it.
     */
    private long startRealTime;

    private long endRealTime;

    /**
     * Notified through finishContainer when the run ends; when it is absent, clearTest sets
     * VideoTestSettings.isTestFinish instead.
     */
    private VideoViewInterface videoViewInterface;

    private long startRealByte;
    private long endRealByte;
    private String bufferInfo = "";
    /**
     * Lets the traffic cap in getAllType stop a URL only once; reset per URL.
     */
    private boolean isFirstStopRealByte = true;
    /**
     * Number of list entries started; divided by the list size to give the completion percentage
     * in sectionKpisStr.
     */
    private int excuteCount;
    /**
     * Handshake between getSourceCode and the page-timeout watcher. The bridge sets isGetSrouce
     * first, and the watcher sets isGetSrouceTimeOut only if no source arrived within 3 seconds;
     * after that, a late source is ignored.
     */
    private boolean isGetSrouce;
    private boolean isGetSrouceTimeOut;
    /**
     * Timer running MyTimerTask once per second for stall detection; created on the first play
     * event of a URL and cancelled and nulled by closeTimer.
     */
    private Timer playTimer;
    /**
     * Every page URL tested during the run, in order; getVideoSrcLists walks it as the key list of
     * videoSrcMap.
     */
    private List<String> videoSrcUrlLists;
    /**
     * Maps each page URL to the list of serving IPs collected for it; filled in
     * playEndAndGenerateReport.
     */
    private Map<String, List<String>> videoSrcMap;
    /**
     * Distinct video element sources seen for the current URL, in order of first appearance. The
     * first feeds PakageTimeThread and target_url; the last feeds IPThread and the report.
     */
    private List<String> videoSrcSets;
    /**
     * Every positive element duration in seconds, for the report column. videoTimeList gets the
     * same values only when a minimum length is configured, and feeds the -1160 check.
     */
    private List<Long> videoTimeAllList;
    private List<Long> videoTimeList;
    /**
     * Serving IPs for the current URL; IPThread appends one per stop.
     */
    private List<String> ipUrlList;
    /**
     * True from a detected stall until progress is seen again; videoBuffering and videoPlaying act
     * only when this flag changes.
     */
    private boolean isBuffer;
    /**
     * Ensures the page source is requested once per rule-mode page, whether the page finish or the
     * page timeout gets there first.
     */
    private boolean isBlank;

    private ProgressBar pb;
    /**
     * Timer and task pairs, each created per use. All are cancelled in closeTimer except
     * realTimeDataTimer, which runs for the whole run until teardown4test.
     */
    private Timer playTimeOutTimer;
    private TimerTask playTimeOutTimerTask;

    private Timer pageTimeOutTimer;
    private TimerTask pageTimeOutTimerTask;

    private TimerTask realByteTimerTask;
    private Timer realByteTimer;

    private Timer realTimeDataTimer;
    private TimerTask realTimeDataTimerTask;

    /**
     * True while a stall is open; cleared on recovery and in stopVideo, which lets the watcher
     * thread from startListenerBuffer return.
     */
    private boolean isBufferTimeOut;
    /**
     * Set by the first recovery from a stall; startListenerBuffer only watches while it is true.
     */
    private boolean isPlay;
    /**
     * True once the injected probe has called getRealUrl, meaning the page has a video element;
     * getAllDelayStr and pageTimeOutToStop branch on it.
     */
    private boolean videoTag;
    /**
     * Flags set by the button probes in getAllType; they choose where executeJavaScriptCodeToPlay
     * taps for one site.
     */
    private boolean isYouKuVipVideo;
    private boolean isYouKuVip;

    /**
     * Runs on the main looper so that every WebView and UI call happens there, and the message
     * code selects the step. The obj of VIDEO_REAL_TEST_URL carries the URL to load; that of
     * REGULAR_TEST_URL_SUCESS carries the extracted URL list.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_WEBVIEW:
                    createWebView();
                    break;
                case VIDEO_REAL_TEST_URL:
                    initWebView((String) msg.obj);
                    break;
                case VIDEO_REGULAR_URL:
                    initWebView(testUrl);
                    break;
                case VIDEO_TEST_URL_PLAY:
                    executeJavaScriptCodeToPlay(true);
                    break;
                case VIDEO_PLAY_TIME_OUT:
                    stopSingleTask();
                    break;
                case VIDEO_REAL_TIME_DATA_INFO:
                    realTimeDataInfo();
                    break;
                case VIDEO_REAL_TIME_TYPE_INFO:
                    getAllType();
                    break;
                case VIDEO_PAGE_LOAD_TIME_OUT:
                    pageTimeOutToStop();
                    break;
                case VIDEO_PAGE_LOAD_TIME_OUT_FINISH:
                    pageLoadErrorFinish();
                    break;
                case TEST_FINISH_ALL:
                    clearTest();
                    break;
                case IP_URL:
                    testFinish();
                    break;
                case VIDEO_BUFFER_TIME_OUT:
                    VideoBufferTimeOut();
                    break;
                case MSG_VIDEO_BUFFERING:
                    MsgVideoBuffering();
                    break;
                case MSG_VIDEO_PLAYING:
                    MsgVideoPlaying();
                    break;
                case REGULAR_TEST_URL_FAIL:
                    regularUrlFail();
                    break;
                case REGULAR_TEST_URL_SUCESS:
                    regularUrlSucess((List<String>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be called first. Stores the collaborators and defers setup to the main thread through
     * CREATE_WEBVIEW, so the caller returns before the test starts.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initView(Activity activity, Context context, int appUid, WebView video_webview,
            ProgressBar pb, VideoViewInterface videoViewInterface, FrameLayout videoview) {
        this.activity = activity;
        this.context = context;
        this.video_webview = video_webview;
        this.videoview = videoview;
        this.pb = pb;
        this.videoViewInterface = videoViewInterface;
        this.appUid = appUid;
        handler.sendEmptyMessage(CREATE_WEBVIEW);
    }

    /**
     * Loads the rule script and resets run state. Without network it stops at once; otherwise it
     * starts the test and registers the screen-off and phone-state receivers, whose pauseType
     * values later become result codes.
     */
    private void createWebView() {
        try {
            // If loading fails, testJsonBeans stays null and the rule lookup for each rule-mode
            // URL then fails inside its own try block.
            testJsonBeans = FileUtil.getFromAssets(context, "OTSScript_video_v1.0.0.json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAcquireURLTools = new AcquireURLTools();
        initData();
        if (!UtilsMethod.isNetworkAvailable(context)) {
            // initData has just created bufferdList, so this code is its first entry and becomes
            // the delay reported for the run.
            bufferdList.add("-2010");
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "=======" +
                    "停止测试原因======无网" + "," + "\r\n", true, VideoTestSettings.taskItemLogFileName);
            // Even with nothing loaded, stopTask goes through stopSingleTask and IPThread, whose
            // testFinish sets the flag the stopTask waiter needs before TEST_FINISH_ALL.
            stopTask();
        } else {
            executeTest();
            try {
                mScreenReceiver = new ScreenBroadcastReceiver();
                IntentFilter mScreenReceiverFilter = new IntentFilter();
                mScreenReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
                context.registerReceiver(mScreenReceiver, mScreenReceiverFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mBroadcastReceiver = new BroadcastReceiverMgr();
                IntentFilter mBroadcastReceiverFilter = new IntentFilter();
                mBroadcastReceiverFilter.addAction("android.intent.action.PHONE_STATE");
                context.registerReceiver(mBroadcastReceiver, mBroadcastReceiverFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to phone-state broadcasts: ringing sets VideoTestPopFragment.pauseType to 2, which
     * getAllDelayStr reports as -1107 when playback never began. Other call states leave it
     * unchanged.
     */
    class BroadcastReceiverMgr extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                    VideoTestPopFragment.pauseType = 2;
                    break;

                default:
                    break;
            }
        }
    }

    private BroadcastReceiverMgr mBroadcastReceiver;
    private ScreenBroadcastReceiver mScreenReceiver;

    /**
     * Screen-off sets pauseType to 1, which getAllDelayStr reports as -1108 under the same
     * condition.
     */
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                VideoTestPopFragment.pauseType = 1;
            }
        }
    }

    /**
     * Resets run-level collections and counters once per run; per-URL state is handled by
     * eachTimeInitData. isPressStop is set true here so the TaskThread loop may run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        picId = 0;
        touch_url_list = new ArrayList<String>();
        resourceBeanList = new ArrayList<ResourceBean>();
        currentVideoPartTime = 0;
        tempCurrentUrl = "--";
        noAdaverseVideoMap = new HashMap<String, List<String>>();
        noAdverseBufferList = new ArrayList<String>();
        videoSrcSets = new ArrayList<String>();
        videoTimeList = new ArrayList<Long>();
        videoTimeAllList = new ArrayList<Long>();
        ipUrlList = new ArrayList<String>();
        bufferStack = new BufferStack();
        bufferdList = new ArrayList<String>();
        videoSrcMap = new HashMap<String, List<String>>();
        videoSrcUrlLists = new ArrayList<String>();
        startRealTime = 0;
        endRealTime = 0;
        isPressStop = true;
        LanguageManager.getInstance().init(WebVideoView.class,
                VideoTestSettings.OTSLanguageCode);
    }

    /**
     * Reuses the supplied WebView or creates one, enables JavaScript and DOM storage, and
     * registers the four bridge objects under the names the injected scripts call through window.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initVideoView() {
        if (video_webview == null) {
            video_webview = new WebView(context);
        }
        if (video_webview != null) {
            video_webview.getSettings().setSupportZoom(true);
            video_webview.getSettings().setBuiltInZoomControls(true);
            video_webview.getSettings().setUseWideViewPort(true);
            video_webview.getSettings().setJavaScriptEnabled(true);
            video_webview.getSettings().setDomStorageEnabled(true);
            video_webview.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
            video_webview.addJavascriptInterface(new GetUrlJavaScriptInterface(), "getUrl");
            video_webview.addJavascriptInterface(new GetYouKuBtnJavaScriptInterface(),
                    "getYouKuBtn");
            video_webview.addJavascriptInterface(new VideoSourceCodeJavaScriptInterface(),
                    "videoSourceCode");
            video_webview.setWebViewClient(new MyVideoWebViewClient());
            video_webview.setWebChromeClient(new MyVideoWebChromeClient());
        }
    }

    private TaskThread taskThread;

    /**
     * Starts the 3-second progress timer, then replaces any earlier TaskThread; interrupt only
     * cuts short that thread's current sleep.
     */
    private void executeTest() {
        initVideoView();
        updataProgressKpi();
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
        taskThread = new TaskThread();
        taskThread.start();

    }

    /**
     * Per-entry reset before the entry is resolved. testUrl null makes the remote wait block,
     * isRegularUrlSucess true makes the rule-mode wait block, and testUrlList is emptied to
     * collect the URLs this entry expands to.
     */
    private void eachTimeData() {
        isGetSrouce = false;
        isGetSrouceTimeOut = false;
        isRegularUrlSucess = true;
        isBlank = false;
        isRegularTest = false;
        testUrl = null;
        if (testUrlList == null) {
            testUrlList = new ArrayList<String>();
        }
        testUrlList.clear();
        if (pb != null) {
            pb.setProgress(0);
        }
    }

    /**
     * Background driver of the run. For every configured entry it resolves one or more page URLs,
     * then for each one posts a load to the handler and sleeps in 1-second polls until testFinish
     * marks it done. It also receives the remote lookup result.
     */
    class TaskThread extends Thread implements ServiceGetRemoteurlInterface {
        @Override
        public void run() {
            // Header lines for the summary and detail reports are added once, before any entry
            // runs.
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "=======生成报告头信息==" + "111s==" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            if (VideoTestSettings.summaryReport != null) {
                VideoTestSettings.summaryReport.add(LanguageManager.getInstance().getString("summary_header_WithoutNet") + "|summaryTitle");

            }
            if (VideoTestSettings.detailReport != null) {
                VideoTestSettings.detailReport.add(LanguageManager.getInstance().getString("video_test_types_video_playback_test") + "|detailTitle");

            }
            if (VideoTestSettings.upOrDownFileList != null && VideoTestSettings.upOrDownFileList
                    .size() > 0) {
                for (int i = 0; i < VideoTestSettings.upOrDownFileList.size(); i++) {
                    FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                            "====正在测试第" + (i + 1) + "个用例" + VideoTestSettings.upOrDownFileList.get(
                                    i) + "," + "\r\n", true, VideoTestSettings.taskItemLogFileName);
                    try {
                        // The 3-second pause before each entry is followed by a stop check, so a
                        // stopTask during the pause prevents further work.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isPressStop) {
                        break;
                    }
                    excuteCount++;
                    eachTimeData();
                    VideoTestSettings.realStatusList.add(new StringBuilder().append(
                            TimesUtil.format.format(new Date())).append(LanguageManager.getInstance()
                            .getString("video_test_began")).toString());
                    VideoTestSettings.realStatusList.add(new StringBuilder().append(
                            LanguageManager.getInstance().getString("test_the_basic_configuration")
                    ).append("\n").append(LanguageManager.getInstance().getString(
                            "overtime_with_colon")).append(VideoTestSettings.timeout).append(
                            LanguageManager.getInstance().getString("second_with_bracket"))
                            .toString());
                    // Starts from a fixed fallback page so that getUrl holds a value even if
                    // reading the list entry throws.
                    String getUrl = "http://m.le.com/vplay_27692914.html";
                    try {
                        getUrl = VideoTestSettings.upOrDownFileList.get(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Entries containing this marker are lookup requests.
                    // ServiceGetRemoteurlThread answers through remoteUrlDownResult, and this
                    // thread polls testUrl every second until that callback has stored a value.
                    if (getUrl.contains("getCtpHTTPUrl")) {
                        new ServiceGetRemoteurlThread(getUrl, this).start();
                        while (testUrl == null) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        testUrl = getUrl;
                    }
                    if (!isPressStop) {
                        break;
                    }

                    // Remembered outside the reset so the lookup failure codes can be restored
                    // after eachTimeInitData sets both codes to "200" for each URL.
                    boolean remoteFailed = false;
                    String failedCode = null;
                    if ("failed".equals(testUrl) || testUrl == null) {
                        work_flow_code = code;
                        test_flow_code = "2100";
                        remoteFailed = true;
                        failedCode = code;
                        if (!testUrl.contains("http://") && !testUrl.contains("https://")) {
                            testUrl = "http://" + testUrl;
                        }
                        // A failed lookup falls back to getDefultUrl and tests that single page
                        // directly.
                        testUrl = getDefultUrl();
                        testUrlList.add(testUrl);
                    } else {
                        if (!testUrl.contains("http://") && !testUrl.contains("https://")) {
                            testUrl = "http://" + testUrl;
                        }
                        // "1" tests the entry as given; any other value treats it as a page to
                        // scrape with the matching rule, which can expand it into several URLs.
                        if ("1".equals(VideoTestSettings.isdirectservicetest)) {
                            isRegularTest = false;
                            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                                    "==testUrlList=isdirectservicetest0000=" + "\r\n", true,
                                    VideoTestSettings.taskItemLogFileName);
                            testUrlList.add(testUrl);
                        } else {
                            isRegularTest = true;
                            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                                    "==testUrlList=isdirectservicetest1111=" + "\r\n", true,
                                    VideoTestSettings.taskItemLogFileName);
                            try {
                                testJsonBean = FileUtil.getTestJsonBean(testUrl, testJsonBeans);
                                regularType = testJsonBean.getType();
                                regularInclude = testJsonBean.getInclude();
                                regularExcept = testJsonBean.getExcept();
                                List<TestJsonBeanEvent> testJsonBeanEvents = testJsonBean.getEvent();
                                // Only Filtering and Browsing events are used; if several events
                                // share a name, the last one wins.
                                for (TestJsonBeanEvent testJsonBeanEvent : testJsonBeanEvents) {
                                    if ("Filtering".equals(testJsonBeanEvent.getName())) {
                                        regularValue = testJsonBeanEvent.getValue();
                                        //将#替换成"
                                        regularValue = regularValue.replace("#", "\"");
                                        //将@替换成反斜杠
                                        regularValue = regularValue.replace("@", "\\");
                                    }
                                    if ("Browsing".equals(testJsonBeanEvent.getName())) {
                                        regularPlatform = testJsonBeanEvent.getPlatform();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //加载地址，正则规则生效
                            if (handler != null) {
                                // Loads testUrl in rule mode. isRegularTest is already true, so
                                // the WebView client lets every link load and the page finish
                                // triggers source extraction.
                                handler.sendEmptyMessage(VIDEO_REGULAR_URL);
                            }
                            // Blocks until regularUrlSucess or regularUrlFail has filled
                            // testUrlList, or until onReceivedError or stopTask clears the flag.
                            while (isRegularUrlSucess) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                            "==testUrlList=isdirectservicetest2222=" + "=testUrlList.size()===" + testUrlList.toString()+"======isPressStop====" +isPressStop+"\r\n", true,
                            VideoTestSettings.taskItemLogFileName);
                    // Each URL collected for the entry gets a full single test, one after another.
                    if (testUrlList.size() > 0) {
                        for (int j = 0; j < testUrlList.size(); j++) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!isPressStop) {
                                break;
                            }
                            // Resets the per-URL state and also starts the play timeout and
                            // traffic timers, so the test time counts from here, before the page
                            // is loaded.
                            eachTimeInitData();
                            if (remoteFailed) {
                                work_flow_code = failedCode;
                                test_flow_code = "2100";
                            }
                            remoteDownloadUrl = testUrlList.get(j);
                            // Cleared for measurement so the WebView callbacks record playback
                            // instead of scraping.
                            isRegularTest = false;
                            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                                    "==testUrlList=isdirectservicetest3333=" + remoteDownloadUrl + "\r\n", true,
                                    VideoTestSettings.taskItemLogFileName);
                            if (videoSrcUrlLists != null) {
                                videoSrcUrlLists.add(remoteDownloadUrl);
                            }

                            // Loading must happen on the main thread; this thread then waits for
                            // testFinish to set isSingleUrlTestFinish.
                            Message msg = new Message();
                            msg.what = VIDEO_REAL_TEST_URL;
                            msg.obj = remoteDownloadUrl;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                            while (!isSingleUrlTestFinish) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                                    "======准备开始第二次测试======" + "," + "\r\n", true,
                                    VideoTestSettings.taskItemLogFileName);
                        }
                    }
                }
            }
            // Only a natural end of the loop reaches stopTask here. stopTask itself clears
            // isPressStop, so a run stopped elsewhere is not stopped again through this path.
            if (isPressStop) {
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                        "=======停止测试原因======自然挺直" + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                stopTask();
            }
        }

        /**
         * Runs on the lookup thread; storing a non-null testUrl ends the polling loop in run.
         */
        @Override
        public void remoteUrlDownResult(String reciveUrl, String errorCode) {
            testUrl = reciveUrl;
            code = errorCode;
        }
    }

    /**
     * Per-URL reset of every measurement field, ending by arming the play timeout and the traffic
     * timers. bufferStack is seeded with the counter value 0 so the first stall tick has a
     * snapshot to compare; viewTop starts the simulated taps at y = 100; delayStr starts as
     * "-330".
     */
    private void eachTimeInitData() {

        stopSingle = true;
        isFristScrren = true;
        viewTop = 100;
        videoPlayFrist = true;
        workIpurl = "--";
        workIp = "--";
        delayStr = "-330";
        tempCurrentUrl = "--";
        currentVideoPartTime = 0;
        temp_1 = 0;
        tempCurrentUrlTime = 0;
        touch_url_list.clear();
        resource_url = new ArrayList<ResourceUrl>();
        resourceBean = new ResourceBean();
        oldResourceUrl = "";
        reSourceId = 0;
        noAdaverseVideoMap.clear();
        videoReadyState = 0;
        isReadyState = true;
        noAdverseBufferList = new ArrayList<String>();
        noAdaverseCurrentUrl = "";
        oldCurrentUrl = "";
        newCurrentUrl = "";
        remoteDownloadUrl = null;
        code = null;
        webTitle = "";
        videoTitle = "--";
        realVideoUrl = true;
        isFirstStopRealByte = true;
        isSingleUrlTestFinish = false;
        isVideoPause = false;
        currentCount = 0;
        if (bufferStack != null) {
            bufferStack.clear();
            bufferStack.push(currentCount);
        }
        work_flow_code = "200";
        test_flow_code = "200";
        bufferdList.clear();
        videoSrcSets.clear();
        videoTimeList.clear();
        videoTimeAllList.clear();
        ipUrlList = new ArrayList<String>();
        isFirstFrame = true;
        isThreadExit = false;
        isPause = false;
        isDirty = false;
        doPlaying = true;
        isShowStartBtn = true;
        isPlay = false;
        isBuffer = false;
        isBufferTimeOut = false;
        videoTag = false;
        isYouKuVipVideo = false;
        isYouKuVip = false;

        isFirstWriteReport = true;
        startPlayTime = 0;
        endPlayTime = 1;
        playTime = 0;
        startBufferd = 0;
        endBufferd = 0;
        bufferdtime_current = 0;
        video_buffer_count = 0;
        bufferInfo = "";
        startRealByte = 0;
        endRealByte = 0;
        test_all_bytes = "";
        isGetPakageTime = true;
        firstLoadPakageTime = 0;
        // Both timers are new for each URL and are cancelled in closeTimer from testFinish.
        playTimeout();
        realTimeBytes();
    }

    /**
     * Limits the failure screenshot in stopVideo to one per URL; picId numbers screenshot files
     * across the whole run.
     */
    private boolean isFristScrren = true;
    private int picId;

    /**
     * Picks the user agent before loading: a desktop string only for rule mode with platform "PC",
     * a mobile string otherwise. The page timeout is armed even when no WebView exists.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "webview准备加载URL" + "=55555=="   + "：" + url + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        if (video_webview != null) {
            if (isRegularTest && "PC".equals(regularPlatform)) {
                video_webview.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0)");
            } else {
                video_webview.getSettings()
                        .setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Redmi 3 Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36");
            }
            video_webview.loadUrl(url);
        }
        pageTimeOut();
    }

    class MyVideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isWeb = true;
            if (!isRegularTest) {
                Log.i(TAG, "===shouldOverrideUrlLoading=" + url);
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "===shouldOverrideUrlLoading=" + url + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                if (getYouku(url) || url.contains("leclient") || url.contains(
                        "letvclient") || url.contains("xunlei")) {
                } else if (url.contains("huajiao")) {
                    if (url.startsWith("http://")) {
                        view.loadUrl(url);
                    }
                } else if (url.startsWith("mtmv")) {
                } else {
                    isWeb = false;
                }
            } else {
                isWeb = false;
            }
            return isWeb;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (!isRegularTest) {
                Log.i(TAG, "===onLoadResource=");
                touch_url_list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(
                        new Date()) + "," + url + "\r\n");
                if (!oldResourceUrl.equals(url)) {
                    reSourceId++;
                    oldResourceUrl = url;
                    ResourceUrl resourceUrl = new ResourceUrl(reSourceId + "", url);
                    resource_url.add(resourceUrl);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isRegularTest) {
                Log.i(TAG, "===onPageStarted=");
                if (isShowStartBtn) {
                    touch_url_list.add(
                            "测试时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(
                                    new Date()) + "\r\n");
                    touch_url_list.add("目标URL:" + url + "\r\n");
                    setWebViewOnTouch(true);
                    isShowStartBtn = false;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isRegularTest) {
                Log.i(TAG, "===onPageFinished=");
                if (isReadyState && !"".equals(webTitle) && doPlaying) {
                    isReadyState = false;
                    excuteJs(url);
                }
            }else{
                Log.i(TAG, "==html=onPageFinished=");
                if (!isBlank) {
                    sourceCodeJavaScriptCode();
                    isBlank = true;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "webview加载URL失败：" + failingUrl + "错误码：" + errorCode + "描述：" + description
                            + "==isRegularTest0000==" + isRegularTest + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            //正则测试时，不进行失败提示
            if (!isRegularTest) {
                if (bufferdList.size() <= 0) {
                    bufferdList.add("-1101");
                }
                work_flow_code = "1101";
                test_flow_code = "2302";
                Toast.makeText(context, "页面加载URL:" + failingUrl + "失败！", Toast.LENGTH_LONG).show();
                VideoTestSettings.realStatusList.add(new StringBuilder().append(
                        TimesUtil.format.format(new Date())).append("页面加载").append(
                        "URL:").append(failingUrl).append("失败！").append("错误码：").append(errorCode).append(
                        "描述：").append(description).toString());
                stopSingleTask();
            } else {
                isRegularUrlSucess = false;
                isPressStop = false;
                if (pageTimeOutTimer != null) {
                    pageTimeOutTimer.cancel();
                    pageTimeOutTimer = null;
                }
                stopTask();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "webview加载" + "onReceivedSslError===" + "：" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
        }
    }

    /**
     * 全屏播放时将视频视图放入videoview容器，退出全屏时移除并恢复显示webview。
     */
    class MyVideoWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (pb != null) {
                pb.setProgress(newProgress);
                pb.postInvalidate();
            }
            if (!isRegularTest && newProgress > 20 && videoReadyState > 0) {
                executeJavaScriptCodeToPlay(false);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            webTitle = title;
            if (!TextUtils.isEmpty(title) && !"about:blank".equals(title)) {
                videoTitle = title;
            }
            VideoTestSettings.realStatusList.add(title + "|title");
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (videoview != null) {
                video_webview.setVisibility(View.GONE);

                // 如果已存在全屏视图，则直接关闭新的视图
                if (xCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                videoview.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                videoview.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            if (videoview != null && xCustomView != null) {
                xCustomView.setVisibility(View.GONE);
                videoview.removeView(xCustomView);
                xCustomView = null;
                videoview.setVisibility(View.GONE);
                xCustomViewCallback.onCustomViewHidden();
                // webview恢复显示
                video_webview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One-shot gate for starting excuteJs; stopSingleTask clears it so a late page finish cannot
     * restart the loop.
     */
    private boolean isReadyState = true;
    private String tempCurrentUrl = "--";
    /**
     * Duration in seconds last reported by the video element; caps the no-ad duration in
     * getAbstractString.
     */
    private long currentVideoPartTime = 0;
    /**
     * Time when the latest new source was first seen; together with temp_1 it fixes the start of
     * the no-ad interval.
     */
    private long tempCurrentUrlTime;
    private long startPlayTime = 0;
    private long endPlayTime = 1;
    /**
     * The current source and, per source, the stall durations recorded while it was current; the
     * list for the last source feeds the no-ad columns.
     */
    private String noAdaverseCurrentUrl;
    private Map<String, List<String>> noAdaverseVideoMap;
    private List<String> noAdverseBufferList;

    /**
     * 映射HTML中的JavaScript方法
     */
    private final class GetUrlJavaScriptInterface {

        GetUrlJavaScriptInterface() {
        }

        @JavascriptInterface
        public void getRealUrl(String currentSrc, String src, long duration, int readyState) {
            if (!isRegularTest) {
                videoTag = true;
                videoReadyState = readyState;
                newCurrentUrl = currentSrc;
                Log.i(TAG, "==videoTime==" + duration + "==currentSrc==" + currentSrc);
                if (!TextUtils.isEmpty(currentSrc) && !videoSrcSets.contains(currentSrc)) {
                    tempCurrentUrlTime = System.currentTimeMillis();
                    if (noAdverseBufferList != null) {
                        noAdverseBufferList.clear();
                        noAdverseBufferList = null;
                    }
                    noAdverseBufferList = new ArrayList<String>();
                    noAdaverseCurrentUrl = currentSrc;
                    videoSrcSets.add(currentSrc);
                    realVideoUrl = false;
                }
                if (duration > 0 && !realVideoUrl) {
                    currentVideoPartTime = duration;
                    videoTimeAllList.add(duration);
                    //如果最小时长大于0，则添加到集合中。
                    if (VideoTestSettings.minvideolen > 0) {
                        videoTimeList.add(duration);
                    }
                    realVideoUrl = true;
                }
            }

        }
    }

    /**
     * isThreadExit ends the play loop, stall checks and the stall watcher once the URL stops.
     * isPause suspends stall checks during a pause, and isDirty marks a timeupdate since the last
     * tick. doPlaying stays true until play starts and drives the retry loops.
     */
    private boolean isThreadExit;
    private boolean isPause;
    private boolean isDirty;
    private boolean doPlaying;
    private boolean isFirstFrame;
    private boolean realVideoUrl = true;
    /**
     * URLs the current entry expands to. Filled by the TaskThread or by the rule callbacks on the
     * main thread, and read by the TaskThread.
     */
    private List<String> testUrlList;

    /**
     * Receives the video element events whose listeners executeJavaScriptCodeToPlay adds; all its
     * methods run on a WebView bridge thread.
     */
    private final class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        @JavascriptInterface
        public void play() {
            doPlaying = false;
            isPause = false;
            if (isFirstFrame) {
                startPlayTime = System.currentTimeMillis();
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
                if (!remoteDownloadUrl.contains("sina")) {
                    video_webview.getClass().getMethod("onResume").invoke(video_webview,
                            (Object[]) null);
                } else {
                    stopSingleTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Set by the two button probes injected each second from getAllType; ignored in rule mode.
     */
    private final class GetYouKuBtnJavaScriptInterface {

        GetYouKuBtnJavaScriptInterface() {
        }

        @JavascriptInterface
        public void isYouKuVipVideoBtn() {

            if (!isRegularTest) {
                isYouKuVipVideo = true;
            }
        }

        @JavascriptInterface
        public void isYouKuVipBtn() {

            if (!isRegularTest) {
                isYouKuVip = true;
            }
        }
    }

    private final class VideoSourceCodeJavaScriptInterface {

        VideoSourceCodeJavaScriptInterface() {
        }

        @JavascriptInterface
        public void getSourceCode(String html) {
            isGetSrouce = true;
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "==getSourceCode=" + isGetSrouceTimeOut+ "\r\n", true, VideoTestSettings.taskItemLogFileName);
            if (!isGetSrouceTimeOut) {
                if (!TextUtils.isEmpty(html)) {
                    List<String> geturl_2 = mAcquireURLTools.getResourceUrlList(regularType,
                            testUrl, html, regularValue);// 开始进行正则最终的地址
                    // With include "m3u8" and except "ad;preview", "v.m3u8" is kept, "ad.m3u8" is
                    // dropped because of the except list, and "v.mp4" is dropped for lacking the
                    // include.
                    if (geturl_2.size() > 0) {
                        //包含
                        List<String> texturl_2 = new ArrayList<String>();
                        //用来传递测试地址的集合
                        List<String> backurl_2 = new ArrayList<String>();
                        for (String url : geturl_2) {
                            String addurl = "";
                            //如果包含为空，则地址直接保存。
                            if (TextUtils.isEmpty(regularInclude)) {
                                addurl = url;
                            } else {
                                //如果包含不为空，则要求地址中必须包含包含的字符串。
                                if (url.contains(regularInclude)) {
                                    addurl = url;
                                }
                            }
                            //不包含不等于空
                            if (!TextUtils.isEmpty(regularExcept)) {
                                //如果地址中不含排除的字符串，则添加，否则不添加
                                boolean isadd = true;
                                String[] excepts = regularExcept.split(";");
                                for (String except : excepts) {
                                    if (url.contains(except)) {
                                        isadd = false;
                                    }
                                }
                                if (isadd) {

                                } else {
                                    addurl = "";
                                }
                            }
                            //如果最终添加的地址不为空，则添加到集合中
                            if (!TextUtils.isEmpty(addurl)) {
                                texturl_2.add(addurl);
                            }
                        }
                        //如果正则测试地址集合数量大于0
                        if (texturl_2.size() > 0) {
                            //如果最大数量为0则直接全部添加到测试地址集合中
                            if (Integer.parseInt(VideoTestSettings.maxurlnumber) == 0) {
                                backurl_2.addAll(texturl_2);
                            } else {
                                //获取集合中的地址，小于最大数量。
                                for (int i = 0; i < Integer.parseInt(
                                        VideoTestSettings.maxurlnumber) && i < texturl_2.size();
                                     i++) {
                                    backurl_2.add(texturl_2.get(i));
                                }
                            }
                            // A maxurlnumber of 0 keeps every match; 2 keeps the first two of
                            // five. regularUrlSucess then picks from this list on the main thread
                            // according to urllisttype.
                            Message msg = handler.obtainMessage();
                            msg.what = REGULAR_TEST_URL_SUCESS;
                            msg.obj = backurl_2;
                            handler.sendMessage(msg);
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(REGULAR_TEST_URL_FAIL);
                            }
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(REGULAR_TEST_URL_FAIL);
                        }
                    }
                } else {
                    FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                            "==html==null=" + "\r\n", true,
                            VideoTestSettings.taskItemLogFileName);
                    if (handler != null) {
                        handler.sendEmptyMessage(REGULAR_TEST_URL_FAIL);
                    }
                }
            }
        }
    }

    /**
     * Reads the first video element's currentSrc, src, duration and readyState and passes them to
     * getRealUrl; run each second from getAllType.
     */
    private void videoJavaScriptCode() {
        String js = "javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.getUrl.getRealUrl(v.currentSrc,v.src,v.duration,v.readyState);}";
        if (video_webview != null) {
            video_webview.loadUrl(js);
        }
    }

    /**
     * Button probes that feed the two flags in GetYouKuBtnJavaScriptInterface; both run each
     * second from getAllType.
     */
    private void youkuVipVideoJavaScriptCode() {
        String js = "javascript: var v=document.getElementsByClassName('x-btn x-btn-try');if(v != 'undefined'){window.getYouKuBtn.isYouKuVipVideoBtn();}";
        if (video_webview != null) {
            video_webview.loadUrl(js);
        }
    }

    private void youkuVipJavaScriptCode() {
        String js = "javascript: var v=document.getElementsByClassName('x-btn');if(v != 'undefined'){window.getYouKuBtn.isYouKuVipBtn();}";
        if (video_webview != null) {
            video_webview.loadUrl(js);
        }
    }

    /**
     * Sends the body markup, wrapped in head tags, to getSourceCode; used only in rule mode.
     */
    private void sourceCodeJavaScriptCode() {
        if (video_webview != null) {
            video_webview.loadUrl("javascript:window.videoSourceCode.getSourceCode" +
                    "('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');");

        }
    }

    /**
     * Builds one script that adds play, pause, timeupdate and ended listeners to the first video
     * element. It also mutes the video when webviewtype is "1" and clears localStorage for two
     * listed site keywords. It calls v.play() when isLoadFinish is true and checkUrl is not 0; for
     * checkUrl 0 pages, play is started by a simulated tap instead.
     */
    private void executeJavaScriptCodeToPlay(boolean isLoadFinish) {
        String js = "javascript: var v=document.getElementsByTagName('video')[0];v.addEventListener('play',function(){window.demo.play();},true);" + "v.addEventListener('pause',function(){"
                + "window.demo.pause();},true);" + "v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);" + "v.addEventListener('ended',function(){window.demo.ended();},true);";
        if (VideoTestSettings.webviewtype.equals("1")) {
            js += "v.volume=0.0;";
        }
        if (remoteDownloadUrl != null && (remoteDownloadUrl.contains("qq") || remoteDownloadUrl.contains
                ("tudou"))) {
            js += "var s=window.localStorage;if(s){s.clear();}";
        }
        if (isLoadFinish && checkUrl() != 0) {
            Log.i(TAG, "------------4444444444-----");
            js += "v.play();";
        } else {
            Log.i(TAG, "------------3333333333-----");
        }
        if (video_webview != null) {
            video_webview.loadUrl(js);
        }
        // Taps move down the page by 50 pixels per call: y runs 100, 150 … 1000, then 1050 exceeds
        // 1000 and wraps to 200. x is half the view's right edge, or a quarter when both VIP flags
        // are set; with only the VIP flag set, no tap is made.
        if (isLoadFinish && checkUrl() == 0) {
            Log.i(TAG, "------------5555555555-----");
            if (remoteDownloadUrl.contains("youku")) {
                if (isYouKuVip) {
                    if (isYouKuVipVideo) {
                        setSimulateClick(video_webview, video_webview.getRight() / 4, viewTop);
                    }
                } else {
                    setSimulateClick(video_webview, video_webview.getRight() / 2, viewTop);
                }
            } else {
                setSimulateClick(video_webview, video_webview.getRight() / 2, viewTop);
            }
            viewTop += 50;
            if (viewTop > 1000) {
                viewTop = 200;
            }
        }
    }

    /**
     * y of the next simulated tap; reset to 100 per URL. videoPlayFrist lets videoPlaying stamp
     * playTime only on the first recovery.
     */
    private float viewTop;
    private boolean videoPlayFrist = true;

    /**
     * Called once per URL from the first play event; closeTimer nulls playTimer, so the next URL
     * gets a fresh timer.
     */
    private void workThread() {
        if (playTimer == null) {
            playTimer = new Timer();
        }
        playTimer.schedule(new MyTimerTask(playTimer), 0, 1000);
    }

    /**
     * Stall detector run each second. It pops the stored counter snapshot and compares it with
     * currentCount: equal means no timeupdate in the last second, a stall, while a higher count
     * with isDirty means playback moved. With snapshot 12 and counter 12 it reports buffering; one
     * tick later, with counter 15, it reports playing.
     */
    class MyTimerTask extends TimerTask {
        private Timer timer;

        public MyTimerTask(Timer playTimer) {
            this.timer = playTimer;
        }

        @Override
        public void run() {
            if (!isThreadExit && !isPause) {
                int value = bufferStack.pop();
                if (currentCount == value) {
                    videoBuffering();
                } else {
                    if (isDirty && currentCount > value) {
                        videoPlaying();
                    }
                }
                // A new snapshot is pushed only when the stack is empty and this task belongs to
                // the current playTimer, so a task left on an older timer cannot reseed it.
                if (bufferStack.isEmpty() && playTimer != null && this.timer.hashCode() ==
                        playTimer.hashCode()) {
                    bufferStack.push(currentCount);
                }
                isDirty = false;
            }
        }
    }

    /**
     * Runs after a URL stops. It follows redirects from the last video source to the serving URL
     * and extracts its host, using it directly when it is an IPv4 literal and resolving it
     * otherwise. It then posts IP_URL so testFinish runs. With no source seen, workIpurl stays
     * "--", isIP finds no host shape, and getIptoDNS returns "--".
     */
    class IPThread extends Thread {
        @Override
        public void run() {
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====IPThread======" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            if (videoSrcSets != null && videoSrcSets.size() > 0) {
                workIpurl = getRequest(videoSrcSets.get(videoSrcSets.size() - 1));
            }
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====IPThread==1111111111=="   + "workIpurl==" + workIpurl + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);

            boolean isIp = false;
            if (!TextUtils.isEmpty(workIpurl)) {
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====IPThread==2222222222====" + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                isIp = isIP(workIpurl);
            }

            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====IPThread==33333333333=="   + "isIp==" + isIp + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            //获取工作地址
            if (isIp) {
                workIp = tempURL;
            } else {
                workIp = getIptoDNS(tempURL);
            }
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====IPThread==3333333333=="   + "workIp==" + workIp + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            ipUrlList.add(workIp);
            Message msg = new Message();
            msg.what = IP_URL;
            handler.sendMessage(msg);
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====IPThread==44444444444====" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
        }

    }

    /**
     * Measures how long, in milliseconds, a GET to the first video source takes to yield a 200
     * status. Any other status leaves the value at its per-URL reset of 0, and an exception sets
     * it to 0.
     */
    class PakageTimeThread extends Thread {
        String webUrl;

        public PakageTimeThread(String url) {
            this.webUrl = url;
        }

        @Override
        public void run() {
            super.run();
            HttpURLConnection urlConnection = null;
            BufferedInputStream bis = null;
            long startFirstLoadPakageTime = System.currentTimeMillis();//开始时间
            long endFirstPakageLoagTime = 0;

            try {
                URL url = new URL(webUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(20000);
                urlConnection.connect();
                int connResult = urlConnection.getResponseCode();
                if (connResult == HttpURLConnection.HTTP_OK) {
                    endFirstPakageLoagTime = System.currentTimeMillis();
                    firstLoadPakageTime = endFirstPakageLoagTime - startFirstLoadPakageTime;
                }
            } catch (Exception e) {
                firstLoadPakageTime = 0;
                e.printStackTrace();

            } finally {
                try {
                    if (bis != null) bis.close();
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void excuteJs(final String readLoadUrl) {
        // Background loop posting VIDEO_TEST_URL_PLAY once a second, so listeners are reinjected
        // and play is retried until the first play event clears doPlaying or the URL stops.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (doPlaying && !isThreadExit) {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = VIDEO_TEST_URL_PLAY;
                        msg.obj = readLoadUrl;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    /**
     * Called on the timer thread when progress follows a stall; acts only when isBuffer was set.
     * The stall length is recorded in both delay lists: a stall from 10,000 ms to 12,500 ms adds
     * "2500". The first recovery also stamps playTime, and the report's first-frame delay is
     * playTime minus startPlayTime.
     */
    private void videoPlaying() {
        if (isBuffer) {
            doPlaying = false;
            isBufferTimeOut = false;
            if (videoPlayFrist) {
                playTime = System.currentTimeMillis();
                videoPlayFrist = false;
            }
            isPlay = true;
            video_buffer_count++;
            endBufferd = System.currentTimeMillis();
            bufferdtime_current = Math.abs(startBufferd - endBufferd);
            bufferdList.add(Long.toString(bufferdtime_current));
            if (noAdverseBufferList != null) {
                noAdverseBufferList.add(Long.toString(bufferdtime_current));
            }
            // The same list object stays in the map, so later stalls on this source show up
            // without another put.
            noAdaverseVideoMap.put(noAdaverseCurrentUrl, noAdverseBufferList);
            // temp_1 marks when playback of a new source first resumed; getAbstractString measures
            // the no-ad duration from it.
            if (!noAdaverseCurrentUrl.equals(tempCurrentUrl)) {
                temp_1 = System.currentTimeMillis();
                tempCurrentUrl = noAdaverseCurrentUrl;
            }
            Message msg = new Message();
            msg.what = MSG_VIDEO_PLAYING;
            handler.sendMessage(msg);
            isBuffer = false;
        }
    }

    /**
     * Opens a stall once by stamping its start. Except for pages containing one listed keyword, it
     * also starts a watcher that can end the URL after 60 seconds.
     */
    private void videoBuffering() {
        if (!isBuffer) {
            isBuffer = true;
            isBufferTimeOut = true;
            startBufferd = System.currentTimeMillis();
            Message msg = new Message();
            msg.what = MSG_VIDEO_BUFFERING;
            handler.sendMessage(msg);
            if (remoteDownloadUrl != null && !remoteDownloadUrl.contains("sina")) {
                startListenerBuffer(startBufferd);
            }

        }
    }

    /**
     * Watcher thread for one stall. While isPlay is true it posts VIDEO_BUFFER_TIME_OUT once the
     * stall passes 60,000 ms, and it returns as soon as the stall closes or the URL stops. Stalls
     * before the first recovery are not watched, since isPlay is still false and the loop is
     * skipped.
     */
    private void startListenerBuffer(final long startBufferd) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isPlay) {
                    if (isBufferTimeOut && !isThreadExit) {
                        if (System.currentTimeMillis() - startBufferd > 60000) {
                            Log.i(TAG, "==========3333");
                            handler.sendEmptyMessage(VIDEO_BUFFER_TIME_OUT);
                            return;
                        }
                    } else {
                        Log.i(TAG, "==========2222");
                        return;
                    }
                }
                Log.i(TAG, "==========1111");
            }
        }).start();

    }

    private void MsgVideoPlaying() {
        VideoTestSettings.realStatusList.add(new StringBuilder().append(
                TimesUtil.format.format(new Date())).append("正在播放......").toString());
    }

    private void MsgVideoBuffering() {
        VideoTestSettings.realStatusList.add(new StringBuilder().append(
                TimesUtil.format.format(new Date())).append("正在缓冲......").toString());
    }

    /**
     * First recovery time, or 0 if playback never resumed after a stall.
     */
    private long playTime;
    private long startBufferd;
    private long endBufferd;
    private long bufferdtime_current;
    /**
     * Stall lengths in milliseconds as strings, or a single negative result code such as "-1101";
     * the report, the KPI string and the progress line all read it.
     */
    private List<String> bufferdList;
    private int video_buffer_count;
    String delayStr = "-330";
    /**
     * Number of timeupdate events for this URL, compared against the bufferStack snapshots.
     */
    private int currentCount;
    private BufferStack bufferStack;

    /**
     * One-shot timer that stops the URL after VideoTestSettings.testTime seconds. It is started
     * from eachTimeInitData, so page loading counts toward it.
     */
    private void playTimeout() {
        playTimeOutTimer = new Timer();
        playTimeOutTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_PLAY_TIME_OUT;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        playTimeOutTimer.schedule(playTimeOutTimerTask, VideoTestSettings.testTime * 1000);
    }

    /**
     * Starts the run clock and the 3-second progress timer, which lasts the whole run until
     * teardown4test.
     */
    private void updataProgressKpi() {
        startRealTime = System.currentTimeMillis();
        realTimeDataTimer = new Timer();
        realTimeDataTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_REAL_TIME_DATA_INFO;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        realTimeDataTimer.schedule(realTimeDataTimerTask, 0, 3000);
    }

    private Thread pageTimeOutThread;

    /**
     * One-shot timer of channelpagetimeout seconds, parsed from a string and started on every page
     * load; regularUrlSucess, regularUrlFail and closeTimer cancel it.
     */
    private void pageTimeOut() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "==pageTimeOut=isdirectservicetest2222=" + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);

        pageTimeOutTimer = new Timer();
        pageTimeOutTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_PAGE_LOAD_TIME_OUT;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        pageTimeOutTimer.schedule(pageTimeOutTimerTask, Integer.parseInt(
                VideoTestSettings.channelpagetimeout) * 1000);
    }

    private int pageTimeOutCount = 0;

    /**
     * Snapshots the UID's combined byte count as the per-URL baseline and starts the 1-second tick
     * that drives getAllType.
     */
    private void realTimeBytes() {
        startRealByte = TrafficStatsUtil.getUpFluxByUid(appUid) + TrafficStatsUtil.getDownlFluxByUid
                (appUid);
        realByteTimer = new Timer();
        realByteTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_REAL_TIME_TYPE_INFO;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        realByteTimer.schedule(realByteTimerTask, 0, 1000);
    }

    /**
     * Last readyState from the probe; a value above 0 lets onProgressChanged inject listeners.
     */
    private int videoReadyState = 0;

    /**
     * Runs once a second. It injects the three probes, updates the traffic figure and status line,
     * starts the package timing once the first source is known, and applies the traffic cap; for
     * example, 5,242,880 bytes gives 5.0 MB before formatting.
     */
    private void getAllType() {
        videoJavaScriptCode();
        youkuVipVideoJavaScriptCode();
        youkuVipJavaScriptCode();
        endRealByte = TrafficStatsUtil.getUpFluxByUid(appUid) + TrafficStatsUtil.getDownlFluxByUid
                (appUid);
        test_all_bytes = UtilsMethod.decFormat3.format((endRealByte - startRealByte) / 1048576.0);
        VideoTestSettings.realStatusList.add(new StringBuilder().append(TimesUtil.format.format
                (new Date())).append("总流量：").append(test_all_bytes).append("MB").toString());
            if (videoSrcSets.size() > 0 && isGetPakageTime) {
                isGetPakageTime = false;
                pakageTimeThread = new PakageTimeThread(videoSrcSets.get(0));
                pakageTimeThread.start();
            }
        // The cap applies only when maxflu is not 0 and bufferdList already holds an entry; it
        // compares whole megabytes, so with maxflu 5 a use of 6 MB stops the URL.
        if (isFirstStopRealByte && bufferdList.size() >= 1 && VideoTestSettings.maxflu != 0
                && (double) ((endRealByte - startRealByte) / 1048576) > VideoTestSettings.maxflu) {
            isFirstStopRealByte = false;
            stopSingleTask();
        }
    }

    PakageTimeThread pakageTimeThread;

    /**
     * Posted by the stall watcher after 60 seconds; records -1106 and ends the URL.
     */
    private void VideoBufferTimeOut() {
        bufferdList.add("-1106");
        work_flow_code = "1106";
        test_flow_code = "200";
        stopSingleTask();
    }

    /**
     * Set once the single stop has run; stopTask checks it so it does not stop the URL again.
     */
    private boolean isVideoPause = false;

    /**
     * Host parsed by isIP, with the port removed; getIptoDNS resolves this field rather than its
     * argument.
     */
    private String tempURL = "--";//临时URL

    private String webTitle = "";

    private String videoTitle = "--";

    private IPThread ipThread;

    /**
     * Per-URL gate that makes stopSingleTask run once however many triggers fire; eachTimeInitData
     * sets it back.
     */
    private boolean stopSingle = true;

    /**
     * Common end of a single URL, reached from the play timeout, page errors, the buffer timeout,
     * the traffic cap, the ended event and stopTask. It stops playback and starts IPThread;
     * testFinish runs only after that thread posts IP_URL.
     */
    public void stopSingleTask() {
        if (stopSingle) {
            stopSingle = false;
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "====测试结束开始停止======" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            isVideoPause = true;
            isReadyState = false;
            try {
                stopVideo();
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                        "====测试结束开始停止==111111====" + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "====测试结束开始停止==22222222====" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            ipThread = new IPThread();
            ipThread.start();
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                    "====测试结束开始停止==33333333333====" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
        }
    }

    /**
     * Serving URL reached after redirects and the IP it resolves to; both stay "--" when unknown.
     */
    private String workIpurl = "--";// 用来存储工作地址
    private String workIp = "--";// 用来存储工作IP
    /**
     * True means the rule-mode wait is still pending; regularUrlSucess, regularUrlFail,
     * onReceivedError and stopTask clear it.
     */
    private boolean isRegularUrlSucess = true;

    /**
     * Runs on the main thread after IPThread. It cancels the per-URL timers, writes the report,
     * adds the ResourceBean, and finally sets isSingleUrlTestFinish, which releases the TaskThread
     * and the stopTask waiter. Each step has its own try, so a failure does not hold back that
     * flag.
     */
    private void testFinish() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "=====testFinish======" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        try {
            closeTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "=====testFinish===111111111===" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        try {
            playEndAndGenerateReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "=====testFinish===222222222222===" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        try {
            resourceBean.setServicetype("video");
            resourceBean.setRes_entry("--");
            resourceBean.setRes_url(remoteDownloadUrl);
            if (videoSrcSets.size() > 0) {
                resourceBean.setTarget_url(videoSrcSets.get(0));
            } else {
                resourceBean.setTarget_url("--");
            }
            if (resource_url != null && resource_url.size() > 0) {
                resourceBean.setUrl_number(resource_url.size() + "");
                resourceBean.setService_url(resource_url);
            } else {
                resourceBean.setUrl_number("0");
                resourceBean.setService_url(new ArrayList<ResourceUrl>());
            }
            resourceBean.setService_ip(workIp);

            resourceBeanList.add(resourceBean);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "======单次测试结束=准备开始第二次测试======" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        isSingleUrlTestFinish = true;
    }

    public boolean isIP(String urlName) {
        boolean result = false;
        if ((urlName.toLowerCase().contains("http://")) || (urlName.toLowerCase().contains
                ("https://"))) {
            tempURL = urlName.split("/")[2];
        } else if (urlName.startsWith("/")) {
            tempURL = urlName.split("/")[1];
        } else {
            tempURL = urlName.split("/")[0];
        }

        if (tempURL.contains(":")) {
            tempURL = tempURL.split(":")[0];
        }

        if (tempURL.length() >= 7 && tempURL.length() <= 15 && !"".equals(tempURL)) {
            String rexp =
                    "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d" +
                            "|25[0-5])){3}";

            Pattern pat = Pattern.compile(rexp);
            Matcher mat = pat.matcher(tempURL);
            result = mat.find();
        }
        return result;
    }

    /**
     * Ends the whole run. It clears both wait flags and stops the current URL unless that is
     * already done. A background thread then polls every 2 seconds for isSingleUrlTestFinish
     * before posting TEST_FINISH_ALL, so teardown does not overlap the report for the last URL.
     */
    public void stopTask() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "stopTask===" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        isRegularUrlSucess = false;
        isPressStop = false;
        if (!isVideoPause) {
            stopSingleTask();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isSingleUrlTestFinish) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message message = new Message();
                message.what = TEST_FINISH_ALL;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Final step on the main thread; teardown errors are logged, but the container is still
     * notified.
     */
    private void clearTest() {
        try {
            teardown4test();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (videoViewInterface != null) {
            videoViewInterface.finishContainer();
        } else {
            VideoTestSettings.isTestFinish = true;
        }

    }

    /**
     * Marks the URL as exited for all loops, and the first time takes a screenshot if no stall was
     * recorded or a page-load failure was. It then resets the WebView; the reset is posted because
     * callers include bridge threads, and WebView calls belong on its UI thread.
     */
    private void stopVideo() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====测试结束开始停止=stopVideo=111111111====" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        isThreadExit = true;
        isBufferTimeOut = false;
        try {
            if (activity != null && bufferdList != null) {
                if (isFristScrren && (bufferdList.size() <= 0 || bufferdList.contains("-1101"))) {
                    isFristScrren = false;
                    picId++;
                    Bitmap bitmap = FileUtil.takeScreenShot(activity);
                    FileUtil.saveBitmap(VideoTestSettings.summaryPath, VideoTestSettings.screenShotDir
                            .replace(".summary.csv", ".screenshot") + picId + ".png", bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====测试结束开始停止=stopVideo=22222222222====" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        video_webview.post(new Runnable() {
            @Override
            public void run() {
                video_webview.loadUrl("about:blank");
                video_webview.clearCache(true);
                video_webview.clearHistory();
                video_webview.clearFormData();
            }
        });
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "====测试结束开始停止=stopVideo=33333333333333====" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
    }

    /**
     * Cancels the per-URL timers and interrupts the helper threads; realTimeDataTimer keeps
     * running for the run. bufferStack is emptied here and reseeded in eachTimeInitData.
     */
    private void closeTimer() {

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
        if (pakageTimeThread != null) {
            pakageTimeThread.interrupt();
            pakageTimeThread = null;
        }
        if (ipThread != null) {
            ipThread.interrupt();
            ipThread = null;
        }
        if (pageTimeOutThread != null) {
            pageTimeOutThread.interrupt();
            pageTimeOutThread = null;
        }
        if (bufferStack != null) {
            bufferStack.clear();
        }

    }

    /**
     * While true, the TaskThread keeps taking entries; stopTask and rule-mode load errors clear
     * it.
     */
    private boolean isPressStop = true;

    /**
     * Publishes the final progress and KPI strings, stops the TaskThread's sleeps and the progress
     * timer, and unregisters the receivers registered in createWebView. outputurltype "0" leaves
     * finalKpisStr empty.
     */
    public void teardown4test() {
        isPlay = true;
        VideoTestSettings.progressKpis = new StringBuilder().append(VideoTestSettings.progressKpis)
                .append(DOLLAR).append("100%").toString();
        try {
            if (VideoTestSettings.outputurltype.equals("0")) {
                VideoTestSettings.finalKpisStr = "";
            } else {
                VideoTestSettings.finalKpisStr = getVideoSrcLists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            VideoTestSettings.realStatusList.add(new StringBuilder().append(
                    TimesUtil.format.format(new Date())).append(
                    LanguageManager.getInstance().getString("end_of_the_video_test")).toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
        if (realTimeDataTimer != null) {
            realTimeDataTimer.cancel();
            realTimeDataTimer = null;
        }

        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }

        if (mScreenReceiver != null) {
            context.unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * Builds the final URL list string. It starts with "path=equal=" plus the output path. For
     * each tested page with an IP list it adds "url0=equal=", the page, "url1=equal=" and the IPs
     * joined by ",comma,", with entries joined by ";semicolon;". It ends with "$reslist=equal="
     * and either the ResourceBean list as JSON or "--"; outputurltype "1" keeps only the last IP.
     */
    private String getVideoSrcLists() {
        String videoSrcInfo = "path=equal=" + VideoTestSettings.taskItemOutputPath + ";semicolon;";
        if (videoSrcUrlLists != null && videoSrcMap != null && videoSrcUrlLists.size() > 0) {
            for (int i = 0; i < videoSrcUrlLists.size(); i++) {
                if (videoSrcMap.get(videoSrcUrlLists.get(i)) != null) {
                    videoSrcInfo += new StringBuilder().append("url0=equal=").append(videoSrcUrlLists.get(
                            i)).append("url1=equal=").toString();
                    List<String> videoSrcSetss = videoSrcMap.get(videoSrcUrlLists.get(i));
                    if (videoSrcSetss.size() > 0) {
                        //只输出最后一个地址
                        if (VideoTestSettings.outputurltype.equals("1")) {
                            videoSrcInfo += videoSrcSetss.get(videoSrcSetss.size() - 1) + ",comma,";
                        } else {
                            for (int j = 0; j < videoSrcSetss.size(); j++) {
                                videoSrcInfo += videoSrcSetss.get(j) + ",comma,";
                            }
                        }
                    } else {
                        videoSrcInfo += "--" + ",comma,";
                    }
                    // Trims the trailing separator: "…a,comma,b,comma," is cut at the character
                    // before the last "comma", leaving "…a,comma,b", and then ";semicolon;" is
                    // appended. The cut after the loop removes the final one the same way.
                    if (videoSrcInfo.contains("comma")) {
                        videoSrcInfo = videoSrcInfo.substring(0, videoSrcInfo.lastIndexOf(
                                "comma") - 1) + ";semicolon;";
                    }
                }
            }
            videoSrcInfo = videoSrcInfo.substring(0, videoSrcInfo.lastIndexOf("semicolon") - 1);
            if (resourceBeanList != null && resourceBeanList.size() > 0) {
                videoSrcInfo += "$reslist=equal=" + new Gson().toJson(resourceBeanList);
            } else {
                videoSrcInfo += "$reslist=equal=" + "--";
            }

        }
        return videoSrcInfo;
    }

    private boolean isFirstWriteReport;

    /**
     * Polled by the TaskThread and the stopTask waiter; testFinish sets it and eachTimeInitData
     * clears it.
     */
    private boolean isSingleUrlTestFinish;

    /**
     * Writes the per-URL report once: the summary row from getAbstractString, the status log
     * copied into the detail report, the IP list stored for getVideoSrcLists, and the KPI line
     * appended. When delayStr has a minus sign, the screenshot is renamed to carry a two-digit id
     * and the delay, so picId 3 with "-1101" ends in "03(-1101).png".
     */
    private void playEndAndGenerateReport() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "====playEndAndGenerateReport==1111111111111===" + "isFirstWriteReport=" + isFirstWriteReport + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        if (isFirstWriteReport) {
            isFirstWriteReport = false;
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "准备写报告" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            try {
                VideoTestSettings.realStatusList.add(new StringBuilder().append(
                        TimesUtil.format.format(new Date())).append(LanguageManager.getInstance()
                        .getString("test_report_has_been_generated")).toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                getAbstractString();
            } catch (Exception e) {
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "写报告失败" + "===" + e.getMessage() + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < VideoTestSettings.realStatusList.size(); i++) {
                    VideoTestSettings.detailReport.add(VideoTestSettings.realStatusList.get(
                            i) + "|detailContent");// 拼接字符串
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                videoSrcMap.put(remoteDownloadUrl, ipUrlList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                VideoTestSettings.realStatusList.add(getKpiString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (delayStr.contains("-")) {
                newFileName(VideoTestSettings.summaryPath + VideoTestSettings.screenShotDir.replace(
                        ".summary.csv", ".screenshot") + picId + ".png", VideoTestSettings.screenShotDir
                        .replace(".summary.csv", ".screenshot") + String.format("%02d", picId) +
                        "(" + delayStr + ").png");
            }
            addResourceReportDetail(touch_url_list, VideoTestSettings.taskItemResourceFileName);
        }
    }

    /**
     * Writes each line through FileUtil.gb2312Write into the file created at resourcePath, then
     * flushes and closes it; close errors are ignored.
     */
    public static void addResourceReportDetail(List<String> resourceUrlList, String resourcePath) {
        if (!resourceUrlList.equals(null) && resourceUrlList != null) {
            FileOutputStream detailfop = FileUtil.getFileOutputStream(FileUtil.createFile(
                    resourcePath));
            int contentSize = resourceUrlList.size();
            for (int i = 0; i < contentSize; i++) {
                String contentItem = resourceUrlList.get(i);
                FileUtil.gb2312Write(contentItem, detailfop);
            }
            if (detailfop != null) {
                try {
                    detailfop.flush();
                    detailfop.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The new path is the parent directory joined to newFileName by plain concatenation; nothing
     * happens when the old file does not exist.
     */
    private void newFileName(String oldFilePath, String newFileName) {
        File oldFile = new File(oldFilePath);
        if (oldFile.exists()) {
            String rootPath = oldFile.getParent();
            File newFile = new File(rootPath + newFileName);
            oldFile.renameTo(newFile);
        }
    }

    private long temp_1;

    /**
     * Builds the CSV summary row for the finished URL and the sectionKpisStr line. It sets
     * endPlayTime, which also ends the total-duration measurement.
     */
    private void getAbstractString() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "开始写报告" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        endPlayTime = System.currentTimeMillis();
        String srctUrl = "--";// 用来存储目标测试地址
        String noAdaverseBufferCount = "1";
        String noAdaverseBufferDelay = "0";
        // The no-ad columns use the stall list of the last source with its first entry dropped:
        // [800, 1200, 300] gives count 2 and delay "\"1200, 300\"". An empty remainder keeps count
        // "1" and delay "0".
        if (videoSrcSets != null && videoSrcSets.size() > 0) {
            srctUrl = videoSrcSets.get(videoSrcSets.size() - 1);
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "目标测试URL===" + srctUrl + "==业务测试URL===" + workIpurl + "===业务测试ip===" + workIp + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            List<String> noAdaverseVideo = noAdaverseVideoMap.get(videoSrcSets.get(videoSrcSets
                    .size() - 1));
            if (noAdaverseVideo != null && noAdaverseVideo.size() > 0) {
                noAdaverseVideo.remove(0);
                if (noAdaverseVideo.size() > 0) {
                    noAdaverseBufferCount = noAdaverseVideo.size() + "";
                    noAdaverseBufferDelay = noAdaverseVideo.toString().replace("[", "\"").replace
                            ("]", "\"");
                }
            }
        }

        // The no-ad interval starts at the later of the first resume and the first sight of the
        // latest source; with neither, it starts at the end and gives 0.
        if (tempCurrentUrlTime > temp_1) {
            temp_1 = tempCurrentUrlTime;
        }
        if (temp_1 == 0) {
            temp_1 = endPlayTime;
        }
        long temp_duration = endPlayTime - temp_1;
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "==temp_1==" + temp_1 + "==tempCurrentUrlTime==" + tempCurrentUrlTime + "==endPlayTime==" + endPlayTime + "==currentVideoPartTime==" + currentVideoPartTime + "==currentVideoPartTime*1000==" + currentVideoPartTime * 1000 + "==temp_duration==" + temp_duration + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        // 如果最后一次是广告时长为大于0并且小于4小时(以秒为单位)
        if (temp_duration > 0 && currentVideoPartTime > 0 && currentVideoPartTime < 14400) {
            // 如果无广告时长大于建议最后一次播放有效时长
            if (temp_duration > currentVideoPartTime * 1000) {
                // Capped at the element duration when that is between 0 and 14,400 seconds: 90,000
                // ms measured with a 60-second video gives 60,000.
                temp_duration = currentVideoPartTime * 1000;
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                        "==temp_duration1111==" + temp_duration + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
            }
        }

        // 获取目标地址的主机
        String ipAddr = getUrlHost(srctUrl);
        // Without a play event the start equals the end, so the total duration is 0; the stall
        // count never drops below 1.
        if (startPlayTime == 0) {
            startPlayTime = endPlayTime;
        }
        if (video_buffer_count == 0) {
            video_buffer_count = 1;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(UtilsMethod.sdFormat.format(startPlayTime)).append(dot);
        sb.append(UtilsMethod.sdFormat.format(endPlayTime)).append(dot);
        // 如果播放时间大于0
        if (playTime > 0) {
            // First-frame time and its delay from the play start; without any recovery these
            // columns are "--" and 0.
            sb.append(UtilsMethod.sdFormat.format(playTime)).append(dot);
            sb.append(playTime - startPlayTime).append(dot);
        } else {
            sb.append("--").append(dot);
            sb.append(0).append(dot);
        }
        sb.append(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context) + dot);
        sb.append(LanguageManager.getInstance().getString("video_a_video_playback_test")).append(
                dot);
        sb.append(remoteDownloadUrl).append(dot);
        sb.append(video_buffer_count).append(dot);
        // delayStr comes from getAllDelayStr, which also adds a result code when nothing was
        // recorded.
        delayStr = getAllDelayStr();

        //如果获取时延中包含"-",并且不包含",",并且无广告卡顿时延为0.则用卡顿时延填充无广告卡顿时延
        if (delayStr.contains("-") && !delayStr.contains(",") && "0".equals(
                noAdaverseBufferDelay)) {
            // A lone code such as "-1102" with no no-ad delays is reused, quoted, as the no-ad
            // delay.
            noAdaverseBufferDelay = "\"" + delayStr + "\"";
        }
        //如果不是错误代码，则最短播放时长过滤生效
        if (!delayStr.contains("-")) {
            // Minimum length check, applied only to real delays: durations [15, 20] with
            // minvideolen 30 turn "2500" into "2500,-1160" and set work_flow_code.
            if (videoTimeList.size() > 0 && Collections.max(
                    videoTimeList) < VideoTestSettings.minvideolen) {
                delayStr += ",-1160";
                work_flow_code = "1160";
            }
        }
        if (TextUtils.isEmpty(work_flow_code)) {
            work_flow_code = "200";
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "时延===" + delayStr + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        // Quoted so that the commas inside the delay list stay within one CSV field; the title's
        // own quotes are doubled for the same format.
        sb.append("\"").append(delayStr).append("\"").append(dot); // delay
        sb.append(noAdaverseBufferCount).append(dot); // 无广告卡顿次数
        sb.append(noAdaverseBufferDelay).append(dot); // 无广告卡顿时延
        sb.append(endPlayTime - startPlayTime).append(dot); // 播放总时长
        sb.append(temp_duration).append(dot); // 无广告时长
        sb.append(getVideoPartDruation()).append(dot);
        sb.append(test_all_bytes).append(dot); // 流量
        sb.append(resource_url.size()).append(dot); // 资源URL数量
        sb.append("\"").append(videoTitle.replace("\"", "\"\"")).append("\"").append(dot);
        sb.append(work_flow_code).append(dot);
        sb.append(test_flow_code).append(dot);
        sb.append(firstLoadPakageTime).append(dot);
        sb.append("\"" + srctUrl + "\"").append(dot);
        sb.append("\"" + ipAddr + "\"").append(dot);
        sb.append("\"" + workIp + "\"").append(dot); // 业务测试IP
        sb.append("\"" + workIpurl + "\"");// 业务测试URL
        // 拼报告字符串
        VideoTestSettings.summaryReport.add(sb.toString() + "|summaryContent");
        try {
            // sectionKpisStr holds the first delay value, the page URL, the stall count, the full
            // delay, the total duration and the share of entries started. With 2 of 4 entries
            // started, the last field is 50 before formatting, followed by "(%)".
            if (delayStr.contains(",")) {
                VideoTestSettings.sectionKpisStr = delayStr.split(",")[0] + DOLLAR +
                        remoteDownloadUrl + DOLLAR + video_buffer_count + DOLLAR + delayStr +
                        DOLLAR + (endPlayTime - startPlayTime) + DOLLAR + UtilsMethod.decFormat3
                        .format((double) (excuteCount) / (double) (VideoTestSettings
                                .upOrDownFileList
                                .size()) * 100) + "(%)";
            } else {
                VideoTestSettings.sectionKpisStr = delayStr + DOLLAR + remoteDownloadUrl +
                        DOLLAR + video_buffer_count + DOLLAR + delayStr + DOLLAR + (endPlayTime -
                        startPlayTime) + DOLLAR
                        + UtilsMethod.decFormat3.format((double) (excuteCount) / (double) (VideoTestSettings
                        .upOrDownFileList.size()) * 100) + "(%)";
            }
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "单次测试指标写入成功" + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
        } catch (Exception e) {
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "单次测试指标写入失败" + e.getMessage() +
                    "," + "\r\n", true, VideoTestSettings.taskItemLogFileName);
            e.printStackTrace();
        }
    }

    /**
     * Quoted comma list of element durations in seconds. Values over 14,400 become 0, so [30,
     * 99999] gives "\"30,0\"", and an empty list gives 0.
     */
    private String getVideoPartDruation() {
        StringBuffer videoPartDuration = new StringBuffer();
        if (videoTimeAllList.size() > 0) {
            videoPartDuration.append("\"");
            for (int i = 0; i < videoTimeAllList.size(); i++) {
                long videoTime = videoTimeAllList.get(i);
                if (videoTime > 14400) {
                    videoTime = 0;
                }
                videoPartDuration.append(videoTime);
                if (i != videoTimeAllList.size() - 1) {
                    videoPartDuration.append(",");
                }
            }
            videoPartDuration.append("\"");
        } else {
            videoPartDuration.append(0);
        }
        return videoPartDuration.toString();
    }

    /**
     * Builds the KPI line: total ms, stall count, per-stall seconds, total seconds, and success or
     * fail. Entries are summed as numbers, codes included: ["2500", "1200"] totals 3700 and
     * succeeds, while a lone "-1101" totals -1101 and fails.
     */
    private String getKpiString() {
        List<String> buffer_times = new ArrayList<String>();
        List<Long> bufferedIntTimes = new ArrayList<Long>();
        String kpi = "";
        long totalBufferTime = 0;
        // 如果bufferdList长度大于0
        if (bufferdList != null && bufferdList.size() > 0) {
            for (String buferr_time : bufferdList) {
                buffer_times.add(UtilsMethod.decFormat.format(Long.valueOf(buferr_time) * 1.0 / 1000));
                bufferedIntTimes.add(Long.valueOf(buferr_time));
            }
            totalBufferTime = getTotalBuffereTime(bufferedIntTimes);
            bufferInfo = LanguageManager.getInstance().getString("video_buffere_time",
                    Collections.max(bufferedIntTimes), Collections.min(bufferedIntTimes),
                    totalBufferTime);
        } else {
            bufferInfo = LanguageManager.getInstance().getString("video_bufere_info_zero");
            buffer_times.add("0");
        }
        kpi = totalBufferTime + "(ms)" + DOLLAR + video_buffer_count + DOLLAR + buffer_times
                .toString() + "(s)" + DOLLAR + UtilsMethod.decFormat.format(totalBufferTime * 1.0 /
                1000) + "(s)" + DOLLAR;
        if (totalBufferTime > 0) {
            kpi += "success";
        } else {
            kpi += "fail";
        }
        String kpiString = bufferInfo + "|result|" + kpi + "|kpi";
        return kpiString;
    }

    /**
     * 时延
     */
    private String getAllDelayStr() {
        String delay = "";
        try {
            // 如果bufferdList为空
            if (bufferdList.size() <= 0) {
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "getAllDelayStr=111" + "videoTag=" + videoTag + "==doPlaying==" + doPlaying + "==isBuffer==" + isBuffer + "==isPlay==" + isPlay + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                if (videoTag) {
                    if (!doPlaying) {
                        if (isBuffer && !isPlay) {
                            bufferdList.add("-1103");
                            work_flow_code = "1103";
                        }
                    } else {
                        if (checkUrl() == 0) {
                            bufferdList.add("-1104");
                            work_flow_code = "1104";
                        } else {
                            if (VideoTestPopFragment.pauseType == 1) {
                                work_flow_code = "1108";
                                bufferdList.add("-1108");
                            } else if (VideoTestPopFragment.pauseType == 2) {
                                work_flow_code = "1107";
                                bufferdList.add("-1107");
                            } else if (VideoTestPopFragment.pauseType == 3) {
                                work_flow_code = "1109";
                                bufferdList.add("-1109");
                            } else {
                                bufferdList.add("-330");
                                work_flow_code = "330";
                                test_flow_code = "330";
                            }
                        }
                    }
                } else {
                    bufferdList.add("-1102");
                    work_flow_code = "1102";
                    test_flow_code = "330";
                }
            }
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "总的时延信息===========：" + bufferdList.toString() + "," + "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            delay = bufferdList.toString().replace("[", "").replace("]", "").trim();
        } catch (Exception e) {
            delay = "-330";
            work_flow_code = "330";
            test_flow_code = "330";
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(delay)) {
            delay = "-330";
        }
        return delay;
    }

    /**
     * Every 3 seconds builds progressKpis from the elapsed run ms, stall count, first bufferdList
     * entry, page URL, and a percentage of entries times testTime. With 2 entries, testTime 60 and
     * 30,000 ms elapsed, that is 30,000 × 100 / 120,000 = 25%. It also polls the manual stop flag.
     */
    private void realTimeDataInfo() {
        endRealTime = System.currentTimeMillis();
        // 如果bufferdList长度小于等于0
        if (bufferdList.size() <= 0) {
            VideoTestSettings.progressKpis = (endRealTime - startRealTime) + "(ms)" + DOLLAR + video_buffer_count + DOLLAR + 0 + "(ms)" + DOLLAR + remoteDownloadUrl;
        } else {
            try {
                VideoTestSettings.progressKpis = (endRealTime - startRealTime) + "(ms)" + DOLLAR + video_buffer_count + DOLLAR + bufferdList.get(0) + "(ms)" + DOLLAR + remoteDownloadUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            VideoTestSettings.progressKpis = VideoTestSettings.progressKpis + DOLLAR + (endRealTime - startRealTime) * 100 / (VideoTestSettings.upOrDownFileList.size() * VideoTestSettings.testTime * 1000) + "%";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (VideoTestSettings.isMuasulStop) {
            try {
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "=======停止测试原因======手动 停止" + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                stopTask();
                VideoTestSettings.isMuasulStop = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On page timeout, rule mode requests the source if still needed and gives it 3 seconds before
     * falling back through REGULAR_TEST_URL_FAIL. Measurement mode acts only while the page is
     * below 100 percent, play has not started, and a video element has answered. It then retries
     * play up to 5 times, a second apart, and ends the URL with -1101 if still not playing;
     * otherwise the play timeout ends the URL.
     */
    private void pageTimeOutToStop() {
        if (isRegularTest) {
            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log","==html=pageTimeOutToStop=isBlank==" +  isBlank+ "\r\n", true,
                    VideoTestSettings.taskItemLogFileName);
            if (!isBlank) {
                sourceCodeJavaScriptCode();
                isBlank = true;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        if (!isGetSrouce) {
                            if (handler != null) {
                                isGetSrouceTimeOut = true;
                                handler.sendEmptyMessage(REGULAR_TEST_URL_FAIL);
                                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log","==html=pageTimeOutToStop=isBlank=" + "\r\n", true,
                                        VideoTestSettings.taskItemLogFileName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            if (video_webview.getProgress() < 100 && doPlaying) {
                FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                        "===页面加载超时====" + "," + "\r\n", true,
                        VideoTestSettings.taskItemLogFileName);
                pageTimeOutCount = 0;
                if (videoTag) {
                    pageTimeOutThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 最多尝试5次触发播放
                                while (doPlaying && pageTimeOutCount < 5) {
                                    Log.i(TAG, "------------222222-----" + pageTimeOutCount);
                                    handler.sendEmptyMessage(VIDEO_TEST_URL_PLAY);
                                    Thread.sleep(1000);
                                    pageTimeOutCount++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                                    "===页面加载超时==doPlaying==" + doPlaying + "," + "\r\n", true,
                                    VideoTestSettings.taskItemLogFileName);
                            if (doPlaying && handler != null) {
                                handler.sendEmptyMessage(VIDEO_PAGE_LOAD_TIME_OUT_FINISH);
                            }
                        }
                    });
                    pageTimeOutThread.start();
                }
            }
        }

    }

    /**
     * End for a page-load timeout: records -1101 unless a delay exists, and sets codes 1101 and
     * 2301.
     */
    private void pageLoadErrorFinish() {
        if (bufferdList.size() <= 0) {
            bufferdList.add("-1101");
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "===页面加载超时开始停止====" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        work_flow_code = "1101";
        test_flow_code = "2301";
        stopSingleTask();
    }

    /**
     * Plain sum; negative result codes are included, which is how a lone code yields a negative
     * total.
     */
    private long getTotalBuffereTime(List<Long> bufferedIntTimes) {
        long time = 0;
        if (bufferedIntTimes == null) {
            time = 0;
        } else {
            for (int i = 0; i < bufferedIntTimes.size(); i++) {
                time += bufferedIntTimes.get(i);
            }
        }
        return time;
    }

    /**
     * A listener returning true consumes every user touch. setSimulateClick calls onTouchEvent
     * directly, so its taps bypass this listener.
     */
    private void setWebViewOnTouch(final boolean b) {
        video_webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return b;
            }

        });

    }

    /**
     * Returns 0 for pages whose URL contains one of four listed site keywords; these get a
     * simulated tap instead of v.play(), and -1104 when play never starts. Returns 1 otherwise,
     * including for an empty URL.
     */
    private int checkUrl() {
        int urlType = 1;
        if (!TextUtils.isEmpty(remoteDownloadUrl) && (remoteDownloadUrl.contains("ifeng") ||
                remoteDownloadUrl.contains("youku") ||
                remoteDownloadUrl.contains("tudou") ||
                remoteDownloadUrl.contains("bilibili"))) {
            urlType = 0;
        }
        return urlType;
    }

    /**
     * Fallback page: a random entry from the local task directory, or from the script directory
     * when the local one does not exist. "--" or a lookup entry is replaced by the fixed page.
     */
    private String getDefultUrl() {
        String defaultUrl = "--";
        try {
            if (!TextUtils.isEmpty(VideoTestSettings.taskItemLocalPath)) {
                File dir = new File(VideoTestSettings.taskItemLocalPath);
                if (dir.exists()) {
                    List<String> fileList = FileUtil.ReadLocalFile(dir);
                    if (fileList != null && fileList.size() > 0) {
                        defaultUrl = fileList.get(new Random().nextInt(fileList.size()));
                    }
                } else {
                    if (!TextUtils.isEmpty(VideoTestSettings.taskItemScriptPath)) {
                        File dir1 = new File(VideoTestSettings.taskItemScriptPath);
                        if (dir1.exists()) {
                            List<String> fileList = FileUtil.ReadLocalFile(dir1);
                            if (fileList != null && fileList.size() > 0) {
                                defaultUrl = fileList.get(new Random().nextInt(fileList.size()));
                            }
                        }
                    }

                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if ("--".equals(defaultUrl) || defaultUrl.contains("getCtpHTTPUrl")) {
            defaultUrl = "http://m.le.com/vplay_27692914.html";
        }
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "=====defaultUrls===" + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        return defaultUrl;
    }

    /**
     * Resolves tempURL, not the argument. Setting the cache TTL to 0 disables positive caching of
     * lookups, so each URL gets a fresh answer; returns "--" when there is no host or resolution
     * fails.
     */
    private String getIptoDNS(String srctUrl) {
        String dnsIp = "--";
        if (!"--".equals(tempURL)) {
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
     * Follows 302 redirects by hand, one hop at a time, with 10-second timeouts. A 302 to an
     * absolute URL that then answers 200 returns that URL, and a relative Location is returned as
     * is. A first answer of 200, any other first status, or an exception returns the original
     * source.
     */
    private String getRequest(String videoSrc) {
        String videoSrcUrl = "--";
        HttpURLConnection conn = null;
        try {
            URL ipUrl = new URL(videoSrc);
            conn = (HttpURLConnection) ipUrl.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                videoSrcUrl = videoSrc;
            } else {
                if (conn.getResponseCode() == 302) {
                    int code = conn.getResponseCode();
                    // 逐级跟随302跳转，直到返回200或跳转地址不是完整URL
                    while (code == 302) {
                        String getUrl = conn.getHeaderField("Location");
                        if (getUrl.contains("http://") || getUrl.contains("https://")) {
                            URL url = new URL(getUrl);
                            conn.disconnect();
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setInstanceFollowRedirects(false);
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(10 * 1000);
                            conn.setReadTimeout(10 * 1000);
                            conn.connect();
                            code = conn.getResponseCode();
                            if (code == 200) {
                                videoSrcUrl = getUrl;
                                break;
                            }
                        } else {
                            videoSrcUrl = getUrl;
                            break;
                        }
                    }
                } else {
                    videoSrcUrl = videoSrc;
                }
            }
        } catch (Exception e) {
            videoSrcUrl = videoSrc;
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return videoSrcUrl;
    }

    /**
     * Host of the URL, or "--" for "--" or a malformed URL.
     */
    public static String getUrlHost(String curl) {
        String urlHost = "--";
        try {
            if (!"--".equals(curl)) {
                URL url = new URL(curl);
                urlHost = url.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlHost;
    }

    /**
     * Synthesizes a down and an up event at the same moment and point, in view coordinates, and
     * feeds them to onTouchEvent; both events are recycled afterwards.
     */
    private void setSimulateClick(View view, float x, float y) {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
                "===优酷开始点击====" + "," + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(downEvent);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * touch_url_list holds timestamped lines for the resource file and resource_url the numbered
     * distinct resources for the ResourceBean. resourceBeanList holds one bean per finished URL
     * and is serialized in getVideoSrcLists.
     */
    List<String> touch_url_list;
    List<ResourceUrl> resource_url;
    String oldResourceUrl = "";
    int reSourceId = 0;
    ResourceBean resourceBean;
    List<ResourceBean> resourceBeanList;
    private boolean isRegularTest;

    /**
     * Runs when rule extraction failed or timed out: queues the fallback page, releases the
     * TaskThread wait, cancels the page timer and blanks the page.
     */
    private void regularUrlFail() {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "=====regularUrlFail===" + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        String url = getDefultUrl();
        testUrlList.add(url);
        isRegularUrlSucess = false;
        if (pageTimeOutTimer != null) {
            pageTimeOutTimer.cancel();
            pageTimeOutTimer = null;
        }
        video_webview.loadUrl("about:blank");
    }

    /**
     * urllisttype "1" takes the first URL, "2" a random one (with three URLs each has one chance
     * in three), and anything else takes all of them. It then releases the wait as regularUrlFail
     * does.
     */
    private void regularUrlSucess(List<String> regularUrls) {
        FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "===regularUrlSucess==" + "\r\n", true,
                VideoTestSettings.taskItemLogFileName);
        //如果是第一条
        if ("1".equals(VideoTestSettings.urllisttype)) {
            testUrlList.add(regularUrls.get(0));
            //如果为随机
        } else if ("2".equals(VideoTestSettings.urllisttype)) {
            testUrlList.add(regularUrls.get(new Random().nextInt(regularUrls.size())));
        } else {
            testUrlList.addAll(regularUrls);
        }
        isRegularUrlSucess = false;
        if (pageTimeOutTimer != null) {
            pageTimeOutTimer.cancel();
            pageTimeOutTimer = null;
        }
        video_webview.loadUrl("about:blank");
    }

    /**
     * True for URLs with a site keyword that also contain a download page name, start with a
     * scheme named after the keyword, or carry "spm=".
     */
    private boolean getYouku(String url) {
        return url.contains("youku") && ((url.contains("download.html")) || (url.startsWith("youku://")) || (url.contains("spm=")));
    }

    /**
     * isGetPakageTime makes getAllType start PakageTimeThread once per URL; firstLoadPakageTime is
     * its result in ms.
     */
    boolean isGetPakageTime = true;
    long firstLoadPakageTime = 0;

}
