/*
 * Runs a live-video playback test inside a WebView and writes its measurements into the shared
 * report lists of LiveVideoTestSettings. TaskThread walks the configured page URLs, resolving some
 * through a remote lookup, and each page yields a list of live-room URLs that StartLiveThread then
 * plays one at a time. Per room, injected JavaScript reports play, pause and timeupdate events,
 * and a one-second timer turns them into buffering and playing transitions with timings. Most
 * threads and timers post message codes to the main-looper handler, which drives each room from
 * initSingleTestData through stopSingleTask, IPThread and createTestData. The flags
 * singleVideoTestFinish and liveChannelExcuteFinish are the handshake that lets the polling
 * threads move on.
 */
package com.chinamobile.ots_live_video.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots_live_video.GetUrlList;
import com.chinamobile.ots_live_video.bean.ResourceBean;
import com.evrerel.browse.popui.ResourceUrl;
import com.chinamobile.ots_live_video.bean.TestResource;
import com.chinamobile.ots_live_video.interfaces.GetUrlInterface;
import com.chinamobile.ots_live_video.interfaces.LiveVideoTestDataInterface;
import com.chinamobile.ots_live_video.interfaces.ServiceGetRemoteurlInterface;
import com.chinamobile.ots_live_video.util.BufferStack;
import com.chinamobile.ots_live_video.util.FileUtil;
import com.chinamobile.ots_live_video.util.LanguageManager;
import com.chinamobile.ots_live_video.util.LiveVideNetUtil;
import com.chinamobile.ots_live_video.util.LiveVideoTestSettings;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of one whole test run plus the state of the room being played. Callers call
 * setLiveVideoDataInterface if they want callbacks, then initView, which starts the run;
 * teardown4test ends it.
 */
public class LiveVideo {
    /**
     * Field separator inside the dollar-joined KPI strings (progressKpis, sectionKpisStr and the
     * string from getKpiString).
     */
    private static String DOLLAR = "$";
    public static final String TAG = "==LiveVideo==";
    /**
     * Column separator for the comma-separated summary rows built by createReportInfo and
     * chanalObtainFail.
     */
    private String dot = ",";
    /**
     * Set by the page's pause event and cleared by play; while it is true, MyTimerTask skips its
     * checks, so paused time is never counted as buffering.
     */
    private boolean isPause;
    private Timer playTimer;
    /**
     * Counter raised once per timeupdate event from the page; MyTimerTask compares it with the
     * value saved one tick earlier to tell playback from a stall.
     */
    private int currentBufferValue;
    private long endPlayTime;
    /**
     * Buffering durations in ms, as strings, one per stall that ended in playback; when a room
     * fails it can instead hold a single negative status code such as "-1101".
     */
    private List<String> bufferdList;
    /**
     * Holds the counter snapshot from the previous MyTimerTask tick; it is popped on every tick
     * and pushed again only when empty, so it holds at most one value between ticks.
     */
    private BufferStack bufferStack;

    private TaskThread taskThread;
    private StartLiveThread startLiveThread;
    private IPThread ipThread;
    private WebView live_video_webview;
    private Context context;
    private Activity activity;
    private boolean isShowStartBtn;
    private ScreenBroadcastReceiver mScreenReceiver;
    private CallBroadcastReceiver mCallReceiver;

    private LiveVideoTestDataInterface liveVideoTestDataInterface;
    private ProgressBar live_video_pb;
    private int count;
    private List<String> liveRoomLists;
    private int appUID;
    private String packageName;
    /**
     * Message codes for mHandler; they share one switch with LiveVideoTestSettings.MSG_PLAYING and
     * MSG_BUFFERING, so new codes must not reuse those values.
     */
    private final int CREATE_WEBVIEW = -3;
    private final int READY_FIND_WEB_URL = -2;
    private final int FIND_WEB_URL_SUCESS = -1;
    private final int FIND_WEB_URL_ERROR = 0;
    private final int VIDEO_REAL_TEST_URL = 1;
    private final int VIDEO_PAGE_LOAD_TIME_OUT_FINISH = 2;
    private final int VIDEO_PLAY_TIME_OUT = 3;
    private final int VIDEO_REAL_TIME_DATA_INFO = 4;
    private final int VIDEO_PAGE_LOAD_TIME_OUT = 6;
    private final int VIDEO_REAL_TIME_TYPE_INFO = 7;
    private final int TEST_FINISH_ALL = 8;
    private final int IP_URL = 9;
    private final int LIVE_VIDEO_TEST_STATE = 15;
    private final int LIVE_VIDEO_WEB_FINISH_TO_PLAY = 16;

    private Timer singlePlayTestTimer;
    private TimerTask singlePlayTestTimerTask;
    private Timer pageLoadTimer;
    private TimerTask pageLoadTimerTask;

    private Timer realByteTimer;
    private TimerTask realByteTimerTask;
    private Timer updataProgressKpiTimer;
    private TimerTask updataProgressKpiTimerTask;

    private long startRealByte;
    private long endRealByte;
    private long startProgressTime;
    private long endProgressTime;
    private Map<String, List<String>> videoSrcMap;
    private List<String> videoSrcUrlLists;
    private String excuteUrl;
    private int picId;
    /**
     * Becomes false when the remote lookup gave no usable URL and the fixed default page was used;
     * createReportInfo then writes test_flow_code 2100.
     */
    private boolean isRamoteUrl = true;
    /**
     * Status codes written into each summary row; they start at "200" for every room and are
     * overwritten by the error paths.
     */
    private String work_flow_code = "200";
    private String test_flow_code = "200";
    private boolean isBuffer;
    private long startPlayTime = 0;
    private boolean isPlay = false;
    private long startBufferd = 0;
    private long endBufferd = 0;
    private long bufferdtime_current = 0;
    private int video_buffer_count = 0;
    private boolean isManualStop = false;
    /**
     * One-shot guard so that playEndAndGenerateReport writes a room's report only once.
     */
    private boolean isTaskLoadFinish = true;
    private String tempURL = "";
    private List<String> ipUrlList;
    /**
     * Delay list for the room, which getAllDelayStr replaces; a value containing "-" marks a
     * failed room and triggers the screenshot rename.
     */
    private String liveVideDelayStr = "-330";
    long firstLoadPakageTime = 0;
    private String test_all_bytes = "0";
    private String liveExcuteUrl;
    /**
     * Set only by createTestData; StartLiveThread and stopLiveVideoTask poll it to learn that the
     * current room is fully reported.
     */
    private boolean singleVideoTestFinish = false;
    private boolean isTestStop = false;
    private boolean isChannelStop = false;
    private boolean videoTag = false;
    private boolean noVideoTag = false;
    private boolean isGetPakageTime = true;
    private PakageTimeThread pakageTimeThread = null;
    private String errorCode = "200";
    /**
     * Polled by TaskThread before it moves to the next page URL; set when a room list finishes,
     * when fetching the list fails, or on teardown.
     */
    private boolean liveChannelExcuteFinish = false;
    /**
     * Makes onPageFinished start the excuteJs loop at most once per room.
     */
    private boolean isReadyState = true;
    private boolean isFirstFrame;
    private long videoPlayTime = 0;
    private boolean videoPlayFrist = true;
    private String ipurl = "--";
    private String ip = "--";
    List<String> touch_url_list = null;
    List<ResourceUrl> resource_url = null;
    String oldResourceUrl = "";
    int reSourceId = 0;
    List<ResourceBean> resourceBeanList = null;
    ResourceBean resourceBean;
    /**
     * Set by stopVideo; it makes stopSingleTask run once per room and stops both MyTimerTask and
     * the excuteJs loop.
     */
    private boolean isThreadExit;
    /**
     * True from room start until the page's first play event; the page-load timeout and
     * onPageFinished act only while it is still true.
     */
    private boolean doPlaying;
    /**
     * readyState of the first video element as last reported by getRealUrl; onProgressChanged
     * injects listeners only once it is above 0.
     */
    private int videoReadyState = 0;
    private String videoTitle = "--";
    /**
     * All WebView, report and UI work runs on the main looper. Timers and worker threads only post
     * these codes. The MSG_PLAYING and MSG_BUFFERING codes come from the playing and buffering
     * transitions.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Each code is handled on the main looper, which is where WebView calls and report writes
        // belong; unknown codes fall to the default branch and are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LiveVideoTestSettings.MSG_PLAYING:
                    MsgVideoPlaying();
                    break;
                case LiveVideoTestSettings.MSG_BUFFERING:
                    MsgVideoBuffering();
                    break;
                case FIND_WEB_URL_ERROR:
                    chanalObtainFail();
                    break;
                case FIND_WEB_URL_SUCESS:
                    // The object is the URL list passed to GetUrlInterface.getUrlList in
                    // startExcute.
                    startLiveTest((List<String>) msg.obj);
                    break;
                case READY_FIND_WEB_URL:
                    startExcute((String) msg.obj);
                    break;
                case VIDEO_REAL_TEST_URL:
                    liveExcuteUrl = (String) msg.obj;
                    loadVideoUrl(liveExcuteUrl);
                    break;
                case VIDEO_PAGE_LOAD_TIME_OUT_FINISH:
                    pageLoadErrorFinish();
                    break;
                case VIDEO_PLAY_TIME_OUT:
                    stopSingleTask();
                    break;
                case VIDEO_REAL_TIME_DATA_INFO:
                    obtainProgressInfo();
                    break;
                case VIDEO_PAGE_LOAD_TIME_OUT:
                    pageLoadError();
                    break;
                case VIDEO_REAL_TIME_TYPE_INFO:
                    getAllType();
                    break;
                case TEST_FINISH_ALL:
                    clearTest();
                    break;
                case IP_URL:
                    createTestData();
                    break;
                case LIVE_VIDEO_TEST_STATE:
                    stopLiveVideoTask();
                    break;
                case LIVE_VIDEO_WEB_FINISH_TO_PLAY:
                    executeJavaScriptCodeToPlay();
                    break;
                case CREATE_WEBVIEW:
                    createWebView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by timeupdate and cleared at the end of every MyTimerTask tick, so a counter rise counts
     * as playback only if an event arrived since the last tick.
     */
    private boolean isDirty;

    /**
     * Stores the collaborators and posts CREATE_WEBVIEW instead of starting work directly, so
     * createWebView always runs on the main looper.
     */
    public void initView(Context mContext, Activity mActivity,
                         String mPackageName, WebView mLive_video_webview,
                         ProgressBar mLive_video_pb) {
        this.context = mContext;
        this.activity = mActivity;
        this.packageName = mPackageName;
        this.live_video_webview = mLive_video_webview;
        this.live_video_pb = mLive_video_pb;
        mHandler.sendEmptyMessage(CREATE_WEBVIEW);
    }

    /**
     * Resets run state and, when no network is available, reports the test finished at once
     * (through the callback, or the global isFinish flag when none is set) instead of starting it.
     */
    private void createWebView() {
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("init_data")));
        initData();
        if (!LiveVideoTestSettings.isNetworkAvailable(context)) {
            if (liveVideoTestDataInterface != null) {
                liveVideoTestDataInterface.testFinish(true);
            } else {
                LiveVideoTestSettings.isFinish = true;
            }
            Toast.makeText(context, "没有网络...", Toast.LENGTH_SHORT).show();
            return;
        }
        executeTest();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (live_video_webview == null) {
            live_video_webview = new WebView(context);
        }
        live_video_webview.getSettings().setSupportZoom(true);
        live_video_webview.getSettings().setBuiltInZoomControls(true);
        live_video_webview.getSettings().setUseWideViewPort(true);
        live_video_webview.getSettings().setJavaScriptEnabled(true);
        live_video_webview.getSettings().setDomStorageEnabled(true);
        live_video_webview.addJavascriptInterface(new LiveVideoJavaScriptInterface(), "demo");
        live_video_webview.addJavascriptInterface(new VideoTagJavaScriptInterface(), "videoTag");
        live_video_webview.addJavascriptInterface(new NoVideoTagJavaScriptInterface(), "noVideoTag");
        live_video_webview.setWebViewClient(new LiveVideoWebViewClient());
        live_video_webview.setWebChromeClient(new LiveVideoWebChromeClient());
    }

    /**
     * Resets state that spans the whole run; per-room fields are reset later by
     * initSingleTestData.
     */
    private void initData() {
        getAppUID();
        picId = 0;
        count = 0;
        resourceBeanList = new ArrayList<>();
        touch_url_list = new ArrayList<>();
        videoPlayTime = 0;
        videoPlayFrist = true;
        isChannelStop = false;
        isTestStop = false;
        videoSrcUrlLists = new ArrayList<String>();
        videoSrcMap = new HashMap<String, List<String>>();
        ipUrlList = new ArrayList<String>();
        LiveVideoTestSettings.isFinish = false;
        LiveVideoTestSettings.isMuasulStop = false;
        liveRoomLists = new ArrayList<String>();
        LanguageManager.getInstance().init(LanguageManager.class, LiveVideoTestSettings.OTSLanguageCode);
        bufferStack = new BufferStack();
        // Seeds the stack so that the first pop in MyTimerTask has a value to compare with.
        bufferStack.push(currentBufferValue);
        bufferdList = new ArrayList<String>();
    }

    /**
     * Looks up the uid of packageName, which TrafficStatsUtil uses to count only that app's bytes;
     * on failure appUID keeps its previous value (0 on first use).
     */
    private void getAppUID() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            appUID = ai.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 500 ms for the external stop flag isMuasulStop. If the run stopped by itself
     * first (isTestStop), the thread just exits; otherwise it marks a manual stop and posts
     * LIVE_VIDEO_TEST_STATE.
     */
    private void monitorTestState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!LiveVideoTestSettings.isMuasulStop && !isTestStop) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isTestStop) {
                    return;
                }
                // isManualStop keeps TaskThread and StartLiveThread from calling stopLiveVideoTask
                // a second time when they end.
                isManualStop = true;
                isChannelStop = true;
                isTestStop = true;
                mHandler.sendEmptyMessage(LIVE_VIDEO_TEST_STATE);
            }
        }).start();

    }

    /**
     * Starts the run-wide progress clock; the task fires at once and then every 3 s, and only
     * teardown4test cancels it.
     */
    private void updataProgressKpi() {
        startProgressTime = System.currentTimeMillis();
        updataProgressKpiTimer = new Timer();
        updataProgressKpiTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_REAL_TIME_DATA_INFO;
                if (null != mHandler) {
                    mHandler.sendMessage(msg);
                }
            }
        };
        updataProgressKpiTimer.schedule(updataProgressKpiTimerTask, 0, 3000);
    }

    /**
     * Builds progressKpis as elapsed$bufferCount$firstBuffer(ms)$url, then appends a percentage of
     * the planned total time.
     */
    private void obtainProgressInfo() {
        endProgressTime = System.currentTimeMillis();
        if (bufferdList.size() <= 0) {
            LiveVideoTestSettings.progressKpis = (endProgressTime - startProgressTime) + "(ms)" + DOLLAR + video_buffer_count + DOLLAR + "0" + "(ms)" + DOLLAR + liveExcuteUrl;
        } else {
            LiveVideoTestSettings.progressKpis = (endProgressTime - startProgressTime) + "(ms)" + DOLLAR + video_buffer_count + DOLLAR + bufferdList.get(0) + "(ms)" + DOLLAR + liveExcuteUrl;
        }
        try {
            // Integer math: 30000 ms elapsed with 2 URLs, maxurlnumber 1 and testTime 60 gives
            // 30000*100/(2*1*60*1000) = 25%. A zero divisor or a non-numeric maxurlnumber throws,
            // and the catch leaves the percentage off.
            LiveVideoTestSettings.progressKpis = LiveVideoTestSettings.progressKpis + DOLLAR + (((endProgressTime - startProgressTime) * 100) / (LiveVideoTestSettings.upOrDownFileList.size() * (Integer.valueOf(LiveVideoTestSettings.maxurlnumber).intValue()) * LiveVideoTestSettings.testTime * 1000)) + "%";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each progress tick also asks the page for its video source, which is how
        // videoSrcUrlLists fills up.
        videoTagJavaScriptCode();
    }

    /**
     * Reads the first video element and passes currentSrc, src, duration, controls and readyState
     * to VideoTagJavaScriptInterface.getRealUrl.
     */
    private void videoTagJavaScriptCode() {
        String js = "javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.videoTag.getRealUrl(v.currentSrc,v.src,v.duration,v.controls,v.readyState);}";
        if (live_video_webview != null) {
            live_video_webview.loadUrl(js);
        }


    }

    //1.开始测试
    private void executeTest() {
        // Appends a start marker to the task log file.
        FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "executeTest====,\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        initWebView();
        // Title lines are added once per run, before any room writes content rows.
        if (LiveVideoTestSettings.summaryReport != null && LiveVideoTestSettings.detailReport != null) {//Add Title
            LiveVideoTestSettings.summaryReport.add((LanguageManager.getInstance().getString("summary_header_WithoutNet")) + "|summaryTitle");
            LiveVideoTestSettings.detailReport.add((LanguageManager.getInstance().getString("video_test_types_video_playback_test")) + "|detailTitle");
        }
        // The screen-off and call-state receivers only set LiveVideoFragment.pauseType, which
        // getAllDelayStr later turns into a status code.
        try {//Screen Broadcast
            mScreenReceiver = new ScreenBroadcastReceiver();
            IntentFilter mScreenReceiverFilter = new IntentFilter();
            mScreenReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(mScreenReceiver, mScreenReceiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {//Call status change
            mCallReceiver = new CallBroadcastReceiver();
            IntentFilter mBroadcastReceiverFilter = new IntentFilter();
            mBroadcastReceiverFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);//电话的状态发生变化
            context.registerReceiver(mCallReceiver, mBroadcastReceiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getUrlList must run before anything reads upOrDownFileList, because it replaces the list
        // with its expanded form that TaskThread and the progress percentage rely on.
        getUrlList();
        updataProgressKpi();
        monitorTestState();
        // In manual-play mode the configured list is itself the list of rooms, so page fetching
        // and room extraction are skipped.
        if (LiveVideoTestSettings.isMaualPlay) {//手动
            startLiveTest(LiveVideoTestSettings.upOrDownFileList);
        } else {//webview
            // Interrupts any earlier TaskThread before a new one is started.
            if (null != taskThread) {
                taskThread.interrupt();
                taskThread = null;
            }
            taskThread = new TaskThread();
            taskThread.start();//循环
        }
    }

    /**
     * Copies the room list and restarts StartLiveThread; it is reached through FIND_WEB_URL_SUCESS
     * or, in manual mode, directly from executeTest.
     */
    private void startLiveTest(List<String> list) {
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("regex_url_sucess")));
        if (null == liveRoomLists) {
            liveRoomLists = new ArrayList<String>();
        }
        liveRoomLists.clear();
        liveRoomLists.addAll(list);
        if (null != startLiveThread) {
            startLiveThread.interrupt();
            startLiveThread = null;
        }
        startLiveThread = new StartLiveThread();
        startLiveThread.start();
    }

    /**
     * Plays the rooms one after another: wait 5 s, reset room state, post the URL to load, then
     * block until createTestData marks the room finished.
     */
    class StartLiveThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < liveRoomLists.size(); i++) {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isTestStop is checked both before and after the room setup, so a stop during the
                // 5 s wait skips the room entirely.
                if (isTestStop) break;
                count++;
                // Runs on this worker thread and starts the room's three timers before the page
                // load is posted.
                initSingleTestData();//单次测试数据
                LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("video_test_began")));
                LiveVideoTestSettings.realStatusList.add(getMessage(LanguageManager.getInstance().getString("test_the_basic_configuration") + "\n" + LanguageManager.getInstance().getString("overtime_with_colon") + LiveVideoTestSettings.testTime + LanguageManager.getInstance().getString("second_with_bracket")));
                liveExcuteUrl = liveRoomLists.get(i);
                if (!(liveExcuteUrl.contains("http://") || liveExcuteUrl.contains("https://"))) {
                    liveExcuteUrl = "http://" + liveExcuteUrl;
                }
                if (isTestStop) break;
                Message msg = new Message();
                msg.what = VIDEO_REAL_TEST_URL;
                msg.obj = liveExcuteUrl;
                if (null != mHandler) {
                    mHandler.sendMessage(msg);
                }
                // Ends when createTestData sets singleVideoTestFinish after the IPThread lookup;
                // until then this room owns the WebView.
                while (!singleVideoTestFinish) {//单次直播测试
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Lets TaskThread move on to its next page URL.
            liveChannelExcuteFinish = true;
            if (!isManualStop) {
                // Manual mode has no TaskThread to end the run, so the room thread ends it, unless
                // a manual stop has already done so.
                if (LiveVideoTestSettings.isMaualPlay) {
                    stopLiveVideoTask();
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadVideoUrl(String webUrl) {
        if (null != live_video_webview && !TextUtils.isEmpty(webUrl)) {
            live_video_webview.loadUrl(webUrl);
        }
    }

    /**
     * Appends the tag that marks a line as a network status message in realStatusList.
     */
    public String getMessage(String str) {
        return str + "|showNetworkMessageEnd";
    }

    /**
     * Resets every per-room field and starts the overall timeout, page-load and traffic timers;
     * endPlayTime starts at 1 and is overwritten in createReportInfo.
     */
    public void initSingleTestData() {
        videoTitle = "--";
        resource_url = new ArrayList<ResourceUrl>();
        resourceBean = new ResourceBean();
        oldResourceUrl = "";
        reSourceId = 0;
        touch_url_list.clear();
        isShowStartBtn = true;
        isReadyState = true;
        doPlaying = true;
        ipurl = "--";
        ip = "--";
        videoReadyState = 0;
        liveVideDelayStr = "-330";
        videoPlayTime = 0;
        videoPlayFrist = true;
        videoSrcUrlLists.clear();
        ipUrlList = new ArrayList<String>();
        liveExcuteUrl = "";
        isTaskLoadFinish = true;
        isFirstFrame = true;
        isThreadExit = false;
        // pauseType is shared with the receivers and must be cleared so that an interruption in an
        // earlier room is not blamed on this one.
        LiveVideoFragment.pauseType = 0;
        singleVideoTestFinish = false;
        if (live_video_pb != null) {
            live_video_pb.setProgress(0);
        }
        work_flow_code = "200";
        test_flow_code = "200";
        bufferdList.clear();
        isPause = false;
        currentBufferValue = 0;
        // Clears the stack and pushes the zeroed counter, so MyTimerTask starts comparing from 0.
        bufferStack.clear();
        bufferStack.push(currentBufferValue);
        isDirty = false;
        isPlay = false;
        isBuffer = false;
        videoTag = false;
        noVideoTag = false;
        startPlayTime = 0;
        endPlayTime = 1;
        startBufferd = 0;
        endBufferd = 0;
        bufferdtime_current = 0;
        video_buffer_count = 0;
        test_all_bytes = "0";
        firstLoadPakageTime = 0;
        isGetPakageTime = true;
        // The overall room timeout is testTime seconds, the page-load check fires once after 30 s,
        // and traffic is sampled every second.
        singlePlayTimer();
        pageLoadTimer();
        realTimeBytes();
    }

    /**
     * Saves the baseline of up plus down bytes for appUID; getAllType reports each room's traffic
     * relative to this value.
     */
    private void realTimeBytes() {
        startRealByte = (TrafficStatsUtil.getUpFluxByUid(appUID) + TrafficStatsUtil.getDownlFluxByUid(appUID));
        realByteTimer = new Timer();
        realByteTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_REAL_TIME_TYPE_INFO;
                if (null != mHandler) {
                    mHandler.sendMessage(msg);

                }
            }
        };
        realByteTimer.schedule(realByteTimerTask, 0, 1000);
    }

    /**
     * Each second computes MB used since the baseline, e.g. 3,145,728 bytes gives 3 MB before
     * decFormat3 formatting. Once a video source is known, it starts the first-packet probe and
     * applies the traffic cap.
     */
    private void getAllType() {
        endRealByte = (TrafficStatsUtil.getUpFluxByUid(appUID) + TrafficStatsUtil.getDownlFluxByUid(appUID));
        test_all_bytes = LiveVideNetUtil.decFormat3.format(((double) ((endRealByte - startRealByte)) / (1024.0 * 1024.0)));
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + "总流量：" + test_all_bytes + "MB"));
        if (videoSrcUrlLists.size() > 0) {
            // isGetPakageTime resets per room, so one probe runs per room against the first source
            // found.
            if (isGetPakageTime) {    //Whether the first packet time is obtained every time the liveVideo gets the link
                isGetPakageTime = false;
                pakageTimeThread = new PakageTimeThread(videoSrcUrlLists.get(0));
                pakageTimeThread.start();
            }
            if (0 != LiveVideoTestSettings.maxflu) {//流量上限
                // The byte delta is divided as a long before the cast, so only whole MB count:
                // with maxflu 1, 1.5 MB gives 1, which does not exceed 1, and the room stops only
                // once 2 whole MB are used.
                if ((((double) ((endRealByte - startRealByte) / (1024 * 1024))) > LiveVideoTestSettings.maxflu)) {
                    stopSingleTask();
                }
            }
        }

    }

    /**
     * Single-shot check 30 s after the room starts.
     */
    private void pageLoadTimer() {
        pageLoadTimer = new Timer();
        pageLoadTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_PAGE_LOAD_TIME_OUT;
                if (null != mHandler) {
                    mHandler.sendMessage(msg);
                }
            }
        };
        pageLoadTimer.schedule(pageLoadTimerTask, 30000);
    }


    /**
     * If the page is below 100% and playback has not begun, it injects the play script, then waits
     * 5 s on a worker thread; if play has still not fired, it posts
     * VIDEO_PAGE_LOAD_TIME_OUT_FINISH to fail the room.
     */
    private void pageLoadError() {
        if (live_video_webview.getProgress() < 100 && doPlaying) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".video.log", "===页面加载超时====,\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            executeJavaScriptCodeToPlay();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".video.log", "===页面加载超时==doPlaying==" + doPlaying + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
                    if (doPlaying) {
                        if (null != mHandler) {
                            mHandler.sendEmptyMessage(VIDEO_PAGE_LOAD_TIME_OUT_FINISH);
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Single-shot timeout of testTime seconds; when it fires, the room ends through stopSingleTask
     * like a normal finish.
     */
    private void singlePlayTimer() {
        singlePlayTestTimer = new Timer();
        singlePlayTestTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = VIDEO_PLAY_TIME_OUT;
                if (null != mHandler) {
                    mHandler.sendMessage(msg);
                }
            }
        };
        singlePlayTestTimer.schedule(singlePlayTestTimerTask,
                LiveVideoTestSettings.testTime * 1000);
    }

    /**
     * Marks the room as failed by page-load timeout: "-1101" goes in only if no real buffering
     * time was recorded, and the codes become 1101 and 2301.
     */
    private void pageLoadErrorFinish() {
        if (bufferdList.size() <= 0) {
            bufferdList.add("-1101");
        }
        work_flow_code = "1101";
        test_flow_code = "2301";
        stopSingleTask();
    }

    /**
     * Runs once per room, because stopVideo sets isThreadExit. Stopping the video can fail without
     * blocking the report, since the IP lookup thread still starts and leads to createTestData.
     */
    public void stopSingleTask() {
        if (isThreadExit) {
            return;
        }
        try {
            stopVideo();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "stopVideo失败，失败原因==" + e.getMessage() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        }
        ipThread = new IPThread();
        ipThread.start();
    }

    /**
     * Takes a screenshot when no buffering time was measured or the room failed with "-1101";
     * picId increases first, so each room's file name is unique.
     */
    private void stopVideo() {
        isThreadExit = true;
        try {
            if (activity != null && bufferdList != null) {
                if (bufferdList.size() <= 0 || bufferdList.contains("-1101")) {
                    picId = picId + 1;
                    Bitmap bitmap = FileUtil.takeScreenShot(activity);
                    FileUtil.saveBitmap(LiveVideoTestSettings.summaryPath, LiveVideoTestSettings.screenShotDir.replace(".summary.csv", ".screenshot") + picId + ".png", bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (live_video_webview != null) {
            // Posted to the view because stopVideo can run off the main thread, for example
            // through stopLiveVideoTask from TaskThread.
            live_video_webview.post(new Runnable() {
                @Override
                public void run() {
                    live_video_webview.loadUrl("about:blank");
                    live_video_webview.clearCache(true);
                    live_video_webview.clearHistory();
                    live_video_webview.clearFormData();
                }
            });
        }
    }

    // Keeps asking the page to start playback every second until it plays or the test ends
    private void excuteJs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isPlay turns true only in videoPlaying, after a detected stall ends, so the play
                // script is re-sent every second until the first stall-to-play transition or the
                // end of the room.
                while (!isPlay && !isThreadExit) {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = LIVE_VIDEO_WEB_FINISH_TO_PLAY;
                        if (null != mHandler) {
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Runs on the main looper after IPThread. Each step has its own try, so a failure in timers,
     * report or resource record still reaches the line that sets singleVideoTestFinish; without it
     * StartLiveThread would wait forever.
     */
    private void createTestData() {
        try {
            closeTimer();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "closeTimer失败，失败原因==" + e.getMessage() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        }
        try {
            playEndAndGenerateReport();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "写入报告失败，失败原因==" + e.getMessage() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        }
        try {
            resourceBean.setServicetype("livevideo");
            resourceBean.setRes_entry("--");
            // res_url holds the page URL from TaskThread, while target_url holds the first video
            // source the page reported.
            resourceBean.setRes_url(excuteUrl);
            if (videoSrcUrlLists.size() > 0) {
                resourceBean.setTarget_url(videoSrcUrlLists.get(0));
            } else {
                resourceBean.setTarget_url("--");
            }
            if (null != resource_url && resource_url.size() > 0) {
                resourceBean.setUrl_number(String.valueOf(resource_url.size()));
                resourceBean.setService_url(resource_url);
            } else {
                resourceBean.setUrl_number("0");
                resourceBean.setService_url(new ArrayList<ResourceUrl>());
            }
            resourceBean.setService_ip(ip);
            resourceBeanList.add(resourceBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        singleVideoTestFinish = true;
    }


    /**
     * Cancels only per-room timers and threads; the run-wide progress timer is left for
     * teardown4test.
     */
    private void closeTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (null != singlePlayTestTimer) {
            singlePlayTestTimer.cancel();
            singlePlayTestTimer = null;
        }
        if (pageLoadTimer != null) {
            pageLoadTimer.cancel();
            pageLoadTimer = null;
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
    }

    /**
     * The isTaskLoadFinish guard makes the room's report a one-time write. The room URL is mapped
     * to this room's ipUrlList, which initSingleTestData replaces with a fresh list.
     */
    private void playEndAndGenerateReport() {
        if (isTaskLoadFinish) {
            isTaskLoadFinish = false;
            videoSrcMap.put(liveExcuteUrl, ipUrlList);
            // getKpiString also pushes the buffer summary to the callback interface.
            LiveVideoTestSettings.realStatusList.add(getKpiString());
            LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("test_report_has_been_generated"));
            try {
                createReportInfo();
            } catch (Exception e) {
                FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "写入报告失败，失败原因=222=" + e.getMessage() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            }
            if (LiveVideoTestSettings.realStatusList != null) {
                // Copies every entry currently in realStatusList into the detail report.
                for (int i = 0; i < LiveVideoTestSettings.realStatusList.size(); i++) {
                    LiveVideoTestSettings.detailReport.add(LiveVideoTestSettings.realStatusList.get(i) + "|detailContent");
                }
            }
            // createReportInfo has just refreshed liveVideDelayStr, so this order matters. For
            // picId 3 and "-1101", the screenshot is renamed to "...screenshot03(-1101).png".
            if (liveVideDelayStr.contains("-")) {
                newFileName(LiveVideoTestSettings.summaryPath + File.separator + LiveVideoTestSettings.screenShotDir.replace(".summary.csv", ".screenshot") + picId + ".png",
                        LiveVideoTestSettings.screenShotDir.replace(".summary.csv", ".screenshot") + String.format("%02d", picId) + "(" + liveVideDelayStr + ").png");
            }
            // Writes the room's timestamped resource lines to the task resource file.
            addResourceReportDetail(touch_url_list, LiveVideoTestSettings.taskItemResourceFileName);
        }
    }

    /**
     * Writes each line through gb2312Write into the stream for reslsPath; errors while flushing or
     * closing are ignored.
     */
    public static void addResourceReportDetail(List<String> list, String reslsPath) {
        if (list != null && !list.equals(null)) {
            FileOutputStream detailfop = FileUtil
                    .getFileOutputStream((FileUtil.createFile(reslsPath)));
            int contentSize = list.size();
            for (int i = 0; i < contentSize; ++i) {
                String contentItem = list.get(i);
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
     * Follows redirects from the last reported video source to find the serving URL. If the result
     * has no scheme, the source itself is used. isIP also sets tempURL to the host, which becomes
     * ip directly or through DNS.
     */
    class IPThread extends Thread {
        @Override
        public void run() {
            if (videoSrcUrlLists != null) {
                if (videoSrcUrlLists.size() > 0) {
                    ipurl = getRequest(videoSrcUrlLists.get(videoSrcUrlLists.size() - 1));
                    if (!(ipurl.startsWith("http://") || ipurl.startsWith("https://"))) {
                        ipurl = videoSrcUrlLists.get(videoSrcUrlLists.size() - 1);
                    }
                }
            }
            // With no sources, ipurl stays "--": isIP gives host "--" (too short, so false), and
            // getIptoDNS("--") returns "--".
            boolean isIP = isIP(ipurl);
            if (isIP) {
                ip = tempURL;
            } else {
                ip = getIptoDNS(tempURL);
            }
            ipUrlList.add(ip);
            Message msg = new Message();
            msg.what = IP_URL;
            // IP_URL leads to createTestData on the main looper.
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Renames within the same parent folder; a missing source file makes this a no-op, and the
     * result of renameTo is not checked.
     */
    private void newFileName(String oldPath, String NewName) {
        //旧的文件或文件夹
        File oldName = new File(oldPath);
        if (oldName.exists()) {
            //获取父目录
            String rootPath = oldName.getParent();
            //新文件或文件夹
            File newName = new File(rootPath + File.separator + NewName);
            //重命名
            oldName.renameTo(newName);
        }
    }

    /**
     * Builds one summary row per room: start, end and first-play times, load delay, network, test
     * label, URL, stall count, delay list, rebuffer count and times, total and download delays,
     * MB, resource count, title, codes, first-packet time, then target URL, host, ip and final
     * URL.
     */
    private void createReportInfo() {
        endPlayTime = System.currentTimeMillis();
        String srctUrl = "--";
        if (videoSrcUrlLists != null) {
            if (videoSrcUrlLists.size() > 0) {
                srctUrl = videoSrcUrlLists.get((videoSrcUrlLists.size()) - 1);
                FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "目标测试URL===" + srctUrl + "==业务测试URL===" + ipurl + "===业务测试ip===" + ip + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            }
        }
        // A room that never played gets start equal to end, so its total delay is 0.
        if (0 == startPlayTime) {
            startPlayTime = endPlayTime;
        }

        // video_buffer_count counts every stall-to-play transition, including the first load;
        // bufferCount leaves that first one out, with a floor of 1. For example, 3 transitions
        // give 2, and 0 or 1 give 1.
        if (0 == video_buffer_count) {
            video_buffer_count = 1;
        }
        int bufferCount;
        if (video_buffer_count < 2) {
            bufferCount = 1;
        } else {
            bufferCount = video_buffer_count - 1;
        }
        if (!TextUtils.isEmpty(liveExcuteUrl)) {
            StringBuilder sb = new StringBuilder();
            sb.append(LiveVideNetUtil.sdFormat.format(startPlayTime)).append(dot);//startTime
            sb.append(LiveVideNetUtil.sdFormat.format(endPlayTime)).append(dot);//endTime
            if (videoPlayTime > 0) {//if videoPlayTime is 0 it is set to endPlayTime
                sb.append(LiveVideNetUtil.sdFormat.format(videoPlayTime)).append(dot);
                // First play at 2500 ms after playback start gives a load delay of 2500.
                sb.append(videoPlayTime - startPlayTime).append(dot);//loadDelay(ms)
            } else {
                sb.append("--").append(dot);
                sb.append(0).append(dot);
                videoPlayTime = endPlayTime;
            }
            sb.append(LiveVideNetUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(context)).append(dot);
            sb.append(LanguageManager.getInstance().getString("video_a_video_playback_test")).append(dot);
            sb.append(liveExcuteUrl).append(dot);
            sb.append(video_buffer_count).append(dot);//缓冲辆次
            liveVideDelayStr = getAllDelayStr();
            String videoDelayStr;
            // A negative code is reported as is; otherwise the first (initial-load) entry is
            // dropped, so "1200, 300, 450" becomes " 300, 450", and a single value gives "0".
            if (liveVideDelayStr.contains("-")) {
                videoDelayStr = liveVideDelayStr;
            } else {
                if (liveVideDelayStr.contains(",")) {
                    videoDelayStr = liveVideDelayStr.substring(liveVideDelayStr.indexOf(",") + 1);
                } else {
                    videoDelayStr = "0";
                }

            }
            try {
                if (!isRamoteUrl) {
                    test_flow_code = "2100";
                    work_flow_code = "200";
                }
                // Delay lists contain commas, so they are quoted to stay in one column.
                sb.append("\"" + liveVideDelayStr + "\"").append(dot);//videoDelay
                sb.append(bufferCount).append(dot);//buffereCount
                sb.append("\"" + videoDelayStr + "\"").append(dot);//bufferTime
                sb.append(endPlayTime - startPlayTime).append(dot);//videoAllDelay
                sb.append(endPlayTime - videoPlayTime).append(dot);//pureDownloadDelay
                sb.append("0").append(dot);
                sb.append(test_all_bytes).append(dot);//testAllBytes
                sb.append(resource_url.size()).append(dot);//resource count
                // Quotes inside the title are doubled so the column stays one quoted field.
                sb.append("\"").append(videoTitle.replace("\"", "\"\"")).append("\"").append(dot);
                sb.append(work_flow_code).append(dot);
                sb.append(test_flow_code).append(dot);
                sb.append(firstLoadPakageTime);
                sb.append(dot);
                sb.append("\"");
                sb.append(srctUrl);
                sb.append("\"").append(dot);
                sb.append("\"");
                sb.append(getUrlHost(srctUrl));
                sb.append("\"").append(dot);
                sb.append("\"");
                sb.append(ip);
                sb.append("\"").append(dot);
                sb.append("\"");
                sb.append(ipurl);
                sb.append("\"");
                LiveVideoTestSettings.summaryReport.add(sb.toString() + "|summaryContent");
            } catch (Exception e) {
                FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "写入报告失败，失败原因=111=" + e.getMessage() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            }
            // Builds the room KPI from the first delay, URL, stall count, full list, total delay
            // and rooms done; count 3 out of getUrlListCount 4 gives 75 before formatting.
            if (liveVideDelayStr.contains(",")) {
                LiveVideoTestSettings.sectionKpisStr = liveVideDelayStr.split(",")[0].replace("\"", "") + DOLLAR
                        + liveExcuteUrl + DOLLAR + video_buffer_count + DOLLAR
                        + liveVideDelayStr.replace("\"", "") + DOLLAR
                        + (endPlayTime - startPlayTime) + DOLLAR + LiveVideNetUtil.decFormat3.format(((double) count / getUrlListCount()) * 100) + "(%)";
            } else {
                LiveVideoTestSettings.sectionKpisStr = liveVideDelayStr.replace("\"", "") + DOLLAR
                        + liveExcuteUrl + DOLLAR + video_buffer_count + DOLLAR
                        + liveVideDelayStr.replace("\"", "") + DOLLAR
                        + (endPlayTime - startPlayTime) + DOLLAR + LiveVideNetUtil.decFormat3.format(((double) count / getUrlListCount()) * 100) + "(%)";
            }
        }
    }

    /**
     * For urllisttype "1" or "2" each configured entry counts as one room; otherwise each entry
     * counts as maxurlnumber rooms.
     */
    private double getUrlListCount() {
        double urlListCount;
        if ("1".equals(LiveVideoTestSettings.urllisttype) || "2".equals(LiveVideoTestSettings.urllisttype)) {
            urlListCount = (LiveVideoTestSettings.upOrDownFileList.size());
        } else {
            urlListCount = (LiveVideoTestSettings.upOrDownFileList.size() * (Integer.valueOf(LiveVideoTestSettings.maxurlnumber).intValue()));
        }
        return urlListCount;
    }


    /**
     * Writes a fixed failure row in the same column layout as createReportInfo, with 1150 codes,
     * and sets liveChannelExcuteFinish so TaskThread moves on without playing any room.
     */
    private void chanalObtainFail() {
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("regex_url_error")));
        long failTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(LiveVideNetUtil.sdFormat.format(failTime)).append(dot);//startTime
        sb.append(LiveVideNetUtil.sdFormat.format(failTime)).append(dot);//endTime
        sb.append("--").append(dot);
        sb.append(0).append(dot);
        sb.append(LiveVideNetUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(context)).append(dot);
        sb.append(LanguageManager.getInstance().getString("video_a_video_playback_test")).append(dot);
        sb.append(excuteUrl).append(dot);
        sb.append(1).append(dot);//缓冲辆次
        sb.append(-1150).append(dot);
        sb.append(1).append(dot);
        sb.append(-1150).append(dot);
        sb.append(0).append(dot);
        sb.append(0).append(dot);
        sb.append(0).append(dot);
        sb.append(0).append(dot);
        sb.append(0).append(dot);//resource count
        sb.append("--").append(dot);//title
        sb.append(1150).append(dot);
        sb.append(test_flow_code).append(dot);
        sb.append(0);
        sb.append(dot);
        sb.append("--").append(dot);
        sb.append("--").append(dot);
        sb.append("--").append(dot);
        sb.append("--");
        LiveVideoTestSettings.summaryReport.add(sb.toString() + "|summaryContent");
        LiveVideoTestSettings.detailReport.add("获取直播间列表失败|detailContent");
        liveChannelExcuteFinish = true;

    }


    /**
     * When no buffering time was recorded, picks one status entry. If a video element was seen, a
     * stall that never resumed gives -1103, pauseType 1, 2 or 3 give -1108, -1107 or -1109, and
     * anything else gives -330. Without a video element, the noVideoTag flag gives -1102, and
     * otherwise -330 is used.
     */
    private String getAllDelayStr() {
        String delayStr;
        try {
            if (bufferdList != null) {
                if (bufferdList.size() <= 0) {
                    if (videoTag) {
                        if (isBuffer && !isPlay) {
                            bufferdList.add("-1103");
                            work_flow_code = "1103";
                        } else {
                            if (LiveVideoFragment.pauseType == 1) {
                                work_flow_code = "1108";
                                bufferdList.add("-1108");
                            } else if (LiveVideoFragment.pauseType == 2) {
                                work_flow_code = "1107";
                                bufferdList.add("-1107");
                            } else if (LiveVideoFragment.pauseType == 3) {
                                work_flow_code = "1109";
                                bufferdList.add("-1109");
                            } else {
                                bufferdList.add("-330");//忽略的错误-330
                                work_flow_code = "330";
                                test_flow_code = "330";
                            }
                        }
                    } else {
                        noVideoTagJavaScriptCode();
                        if (noVideoTag) {
                            bufferdList.add("-1102");//not find VideoTag
                        } else {
                            bufferdList.add("-330");//忽略的错误-330
                            work_flow_code = "330";
                            test_flow_code = "330";
                        }
                    }
                }
            }
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "总的时延信息===========：" + bufferdList.toString() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            // List.toString joins with ", ", so ["1200","300"] becomes "1200, 300" once the
            // brackets are removed.
            delayStr = bufferdList.toString().replace("[", "").replace("]", "").trim();
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "总的时延信息=======1111：" + delayStr + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        } catch (Exception e) {
            delayStr = "-330";//忽略的错误-330
            work_flow_code = "330";
            test_flow_code = "330";
        }
        return delayStr;
    }

    private void noVideoTagJavaScriptCode() {
        String js = "javascript: var v=document.getElementsByTagName('video')[0];if(typeof v == 'undefined'){window.noVideoTag.noVideo('');}";
        if (live_video_webview != null) {
            live_video_webview.loadUrl(js);
        }
    }

    /**
     * Converts each entry to seconds and reports max, min and total. Negative status entries count
     * in the sum, so ["-1101"] totals -1101 and ends in "fail", while ["1200","300"] totals 1500
     * and ends in "success".
     */
    private String getKpiString() {
        List<String> buffer_times = new ArrayList<String>();
        List<Long> bufferedIntTimes = new ArrayList<Long>();
        long totalBufferTime = 0;
        String bufferInfo;
        String kpi;
        if (bufferdList != null && bufferdList.size() > 0) {
            for (String el : bufferdList) {
                buffer_times.add(LiveVideNetUtil.decFormat.format((Long.valueOf(el)) * 1.0 / 1000));
                bufferedIntTimes.add(Long.valueOf(el));
            }
            totalBufferTime = getTotalBuffereTime(bufferedIntTimes);
            bufferInfo = LanguageManager.getInstance().getString("video_buffere_time", Collections.max(bufferedIntTimes), Collections.min(bufferedIntTimes), totalBufferTime);
        } else {
            bufferInfo = LanguageManager.getInstance().getString("video_bufere_info_zero");
            buffer_times.add("0");
        }
        if (liveVideoTestDataInterface != null) {
            liveVideoTestDataInterface.setVideoBufferInfo(bufferInfo);
        }
        kpi = totalBufferTime + "(ms)" + DOLLAR + (video_buffer_count) + DOLLAR
                + buffer_times.toString() + "(s)" + DOLLAR + LiveVideNetUtil.decFormat.format((totalBufferTime) * 1.0 / 1000) + "(s)" + DOLLAR;
        if (totalBufferTime > 0) {
            kpi = kpi + "success";
        } else {
            kpi = kpi + "fail";
        }
        String kpiString = bufferInfo + "|result|" + kpi + "|kpi";
        return kpiString;
    }

    /**
     * Sums the list, giving 0 for null or empty input.
     */
    private long getTotalBuffereTime(List<Long> bufferedTimes) {
        long totalBufferTime;
        if (bufferedTimes == null) {
            totalBufferTime = 0;
        } else {
            totalBufferTime = 0;
            for (int i = 0; i < bufferedTimes.size(); i++) {
                totalBufferTime = totalBufferTime + bufferedTimes.get(i);
            }
        }
        return totalBufferTime;
    }

    /**
     * Returns the URL that serves the stream. A 200 keeps the input, and other non-302 codes or an
     * exception also return the input. On 302 it follows absolute Location headers hop by hop and
     * stops at the first 200; a relative Location is returned as is. A later hop that is neither
     * 200 nor 302 leaves "--".
     */
    private String getRequest(String ipFileName) {//遇到302则重连
        HttpURLConnection conn = null;
        String ipFilePath = "--";
        try {
            URL url = new URL(ipFileName);
            conn = (HttpURLConnection) url.openConnection();
            // Automatic redirects are off so that each Location header can be read and followed by
            // hand.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                ipFilePath = ipFileName;
            } else if (conn.getResponseCode() == 302) {
                while (true) {
                    code = conn.getResponseCode();
                    if (code != 302) {
                        break;
                    }
                    String location = conn.getHeaderField("Location");
                    if (location.contains("http://") || location.contains("https://")) {
                        URL ipUrl = new URL(location);
                        conn.disconnect();
                        conn = (HttpURLConnection) ipUrl.openConnection();
                        conn.setInstanceFollowRedirects(false);
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.connect();
                        code = conn.getResponseCode();
                        if (code == 200) {
                            ipFilePath = location;
                            break;
                        }
                    } else {
                        ipFilePath = location;
                        break;
                    }
                }
            } else {
                ipFilePath = ipFileName;
            }
        } catch (Exception e) {
            ipFilePath = ipFileName;
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ipFilePath;
    }

    public boolean isIP(String addr) {

        if (addr.toLowerCase().contains("http://") || addr.toLowerCase().contains("https://")) {
            tempURL = addr.split("/")[2];
        } else {
            if (addr.startsWith("/")) {
                tempURL = addr.split("/")[1];
            } else {
                tempURL = addr.split("/")[0];
            }
        }
        if (tempURL.contains(":")) {
            tempURL = tempURL.split(":")[0];
        }
        // Hosts shorter than 7 or longer than 15 characters cannot be a dotted IPv4 address, so
        // they skip the regex.
        if (tempURL.length() < 7 || tempURL.length() > 15 || "".equals(tempURL)) {
            return false;
        } else {
            String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
            Pattern pat = Pattern.compile(rexp);
            Matcher mat = pat.matcher(tempURL);
            return mat.find();
        }
    }

    /**
     * Returns "--" when the string cannot be parsed as a URL.
     */
    public static String getUrlHost(String urlString) {
        URL url;
        String urlHost = "--";
        try {
            url = new URL(urlString);
            urlHost = url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlHost;
    }

    /**
     * Resolves a host name to one address and returns "--" for the input "--" or when the lookup
     * fails; the networkaddress.cache.ttl security property is set to 0 before each lookup.
     */
    private String getIptoDNS(String redirectUrl) {
        String dnsIp = "--";
        if (!"--".equals(redirectUrl)) {
            Security.setProperty("networkaddress.cache.ttl", "0");
            try {
                dnsIp = InetAddress.getByName(redirectUrl).getHostAddress();
                System.out.println("dnsIp==========" + dnsIp + "==redirectUrl==" + redirectUrl);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return dnsIp;
    }

    /**
     * Attaches play, pause, timeupdate and ended listeners on the first video element to the
     * "demo" bridge, and mutes the video when webviewtype is "1".
     */
    private synchronized void executeJavaScriptCode() {
        String js = "javascript: var v=document.getElementsByTagName('video')[0];v.addEventListener('play',function(){window.demo.play();},true);v.addEventListener('pause',function(){window.demo.pause();},true);v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);v.addEventListener('ended',function(){window.demo.ended();},true);";
        if (LiveVideoTestSettings.webviewtype.equals("1")) {
            js = js + "v.volume=0.0;";//mute the video
        }
        if (live_video_webview != null) {
            live_video_webview.loadUrl(js);
        }

    }

    /**
     * Same as executeJavaScriptCode but also calls play(); it is used by the excuteJs loop and the
     * page-load timeout.
     */
    private synchronized void executeJavaScriptCodeToPlay() {
        String js = "javascript: var v=document.getElementsByTagName('video')[0];v.addEventListener('play',function(){window.demo.play();},true);v.addEventListener('pause',function(){window.demo.pause();},true);v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);v.addEventListener('ended',function(){window.demo.ended();},true);";
        if (LiveVideoTestSettings.webviewtype.equals("1")) {
            js = js + "v.volume=0.0;";//mute the video
        }
        js = js + "v.play();";
        if (live_video_webview != null) {
            live_video_webview.loadUrl(js);
        }

    }

    /**
     * Starts the one-second playback monitor; it is called once per room from the first play
     * event, and closeTimer cancels it.
     */
    private void workThread() {
        if (playTimer == null) {
            Log.i(TAG, "========playTimer==");
            playTimer = new Timer();
        }
        playTimer.schedule(new MyTimerTask(playTimer), 0, 1000);

    }

    class LiveVideoWebViewClient extends WebViewClient {

        /**
         * URLs containing the one hard-coded keyword are claimed by returning true: http ones are
         * reloaded into this view and others are dropped; all other URLs get the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isLoading = false;
            if (url.contains("huajiao")) {
                if (url.startsWith("http://")) {
                    view.loadUrl(url);
                }
                isLoading = true;
            } else {
                isLoading = super.shouldOverrideUrlLoading(view, url);
            }
            return isLoading;
        }

        /**
         * Logs every resource with a timestamp; resource_url drops only consecutive repeats, so A,
         * A, B, A gives ids 1, 2, 3.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            touch_url_list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "," + url + "\r\n");
            if (!oldResourceUrl.equals(url)) {
                reSourceId += 1;
                oldResourceUrl = url;
                ResourceUrl resourceItem = new ResourceUrl(
                        String.valueOf(reSourceId), url);
                resource_url.add(resourceItem);
            }

        }

        /**
         * Blocks touch input on the view, and writes the test-time and target-URL header lines
         * once per room.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setWebViewOnTouch(true);
            if (isShowStartBtn) {
                touch_url_list.add("测试时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "\r\n");
                touch_url_list.add("目标URL:" + url + "\r\n");
                isShowStartBtn = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // excuteJs starts only once per room, and only if the page has not already started
            // playing.
            if (isReadyState) {
                if (doPlaying) {
                    isReadyState = false;
                    excuteJs();
                }

            }
        }

        /**
         * A load error fails the room like the page-load timeout, but with test_flow_code 2302,
         * and ends it at once.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (bufferdList.size() <= 0) {
                bufferdList.add("-1101");
            }
            work_flow_code = "1101";
            test_flow_code = "2302";
            LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + "页面加载" + ",URL:" + failingUrl + "失败！"));
            stopSingleTask();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any SSL error, which then counts as a failed page.
            handler.cancel();
        }

    }

    class LiveVideoWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Listeners are injected only after the page is more than 20% loaded and getRealUrl
            // has reported a readyState above 0, and only until playback is detected.
            if (!isPlay && progress > 20 && videoReadyState > 0) {
                executeJavaScriptCode();
            }
            if (null != live_video_pb) {
                live_video_pb.setProgress(progress);
                live_video_pb.postInvalidate();
            }
        }

        /**
         * Keeps the last non-empty title; "about:blank" is skipped because stopVideo loads that
         * page at the end of each room.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (!TextUtils.isEmpty(title) && !"about:blank".equals(title)) {
                videoTitle = title;
            }
            if (liveVideoTestDataInterface != null) {
                liveVideoTestDataInterface.setVideoTitle(title);
            }
            LiveVideoTestSettings.realStatusList.add(getMessage(title + "|title"));
        }

    }

    /**
     * Methods called from the page's script through the "demo" bridge; WebView runs them off the
     * main thread, so the fields they set are shared with the timer and handler threads.
     */
    class LiveVideoJavaScriptInterface {

        /**
         * Only the first play event of a room sets startPlayTime and starts the monitor timer;
         * later ones only clear the pause flag.
         */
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

        /**
         * Each call counts as one unit of progress for MyTimerTask.
         */
        @JavascriptInterface
        public synchronized void timeupdate() {
            currentBufferValue = currentBufferValue + 1;
            isDirty = true;
        }

        /**
         * When playback ends, the WebView is resumed on its own thread.
         */
        @JavascriptInterface
        public void ended() {
            live_video_webview.post(new Runnable() {
                @Override
                public void run() {
                    live_video_webview.onResume();
                }
            });
        }
    }


    /**
     * Each tick pops the previous snapshot. If the counter has not moved, a stall begins; if it
     * rose and an event arrived since the last tick, playback resumes. For example, snapshot 5 and
     * counter 5 mean buffering, then snapshot 5 and counter 9 mean playing.
     */
    class MyTimerTask extends TimerTask {
        private Timer timer;

        public MyTimerTask(Timer playTimer) {
            this.timer = playTimer;
        }

        @Override
        public void run() {
            if (!isThreadExit) {
                if (!isPause) {
                    int value = bufferStack.pop();
                    Log.i(TAG, "========MyTimerTask===value==" + value + "=====currentCount===" + currentBufferValue + "===isDirty==" + isDirty);
                    if (currentBufferValue == value) {//没数据不动，不操作
                        Log.i(TAG, "========MyTimerTask===1111111==");
                        videoBuffering();
                    } else {
                        if (isDirty) //有数据
                        {
                            if (currentBufferValue > value) {//数据有更新 继续播放
                                Log.i(TAG, "========MyTimerTask===222222==" + timer.hashCode() + "--" + playTimer.hashCode());
                                videoPlaying();
                            }
                        }
                    }
                    // Compares this task's timer with the current playTimer; once closeTimer nulls
                    // playTimer, no new snapshot is pushed.
                    if (bufferStack.isEmpty() && (null != playTimer && timer.hashCode() == playTimer.hashCode())) {//如果timer内部栈空了，而且是默认timer 防止多出栈
                        bufferStack.push(currentBufferValue);
                    }
                    isDirty = false;
                }
            }

        }
    }

    //开始加载缓冲
    private void videoBuffering() {
        // Only the first tick of a stall records its start time and posts MSG_BUFFERING; later
        // idle ticks do nothing until playback resumes.
        if (!isBuffer) {//只记录第一次进入缓冲的事件
            isBuffer = true;
            startBufferd = System.currentTimeMillis();
            Message message = new Message();
            message.what = LiveVideoTestSettings.MSG_BUFFERING;
            mHandler.sendMessage(message);
        }
    }

    //开始播放
    private void videoPlaying() {
        // Acts only after a detected stall. Each resume adds one duration, e.g. a stall from
        // 10:00:01.000 to 10:00:02.200 adds "1200", and the first resume also fixes videoPlayTime.
        if (isBuffer) {//缓冲结束
            isPlay = true;
            video_buffer_count = video_buffer_count + 1;
            endBufferd = System.currentTimeMillis();//缓冲
            bufferdtime_current = (Math.abs(startBufferd - endBufferd));
            bufferdList.add("" + bufferdtime_current);
            if (videoPlayFrist) {
                videoPlayTime = System.currentTimeMillis();
                videoPlayFrist = false;
            }
            Message message = new Message();
            message.what = LiveVideoTestSettings.MSG_PLAYING;
            mHandler.sendMessage(message);
            isBuffer = false;
        }
    }


    /**
     * Posts the buffering status line on the main looper.
     */
    private void MsgVideoBuffering() {
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("in_the_video_buffer")));
    }

    /**
     * Posts the stall count, the last stall duration and two playback status lines.
     */
    private void MsgVideoPlaying() {
        String realStatusStr_end = LanguageManager.getInstance().getString("realStatusStr_end", video_buffer_count, (bufferdtime_current));
        LiveVideoTestSettings.realStatusList.add(getMessage("\"" + LiveVideNetUtil.format.format(new Date()) + realStatusStr_end + "\""));
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("start_play_video")));
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("in_the_video_playback") + "......."));
    }


    /**
     * The listener returns b, so true makes the view consume every touch.
     */
    private void setWebViewOnTouch(final boolean b) {
        live_video_webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return b;
            }
        });
    }

    /**
     * Ends the current room if it is still running, then waits on a worker thread, polling every 2
     * s, until createTestData has finished it before posting TEST_FINISH_ALL.
     */
    public void stopLiveVideoTask() {
        if (!singleVideoTestFinish) {
            stopSingleTask();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!singleVideoTestFinish) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message message = new Message();
                message.what = TEST_FINISH_ALL;
                if (null != mHandler) {
                    mHandler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * A failed teardown is only logged; the finish signal is still sent, through the callback or
     * through isFinish when none is set.
     */
    private void clearTest() {
        try {
            teardown4test();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "清理数据teardown4test失败，失败原因==" + e.getMessage() + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        }
        if (liveVideoTestDataInterface != null) {
            liveVideoTestDataInterface.testFinish(true);
        } else {
            LiveVideoTestSettings.isFinish = true;
        }
    }

    /**
     * Marks the run stopped, completes progress at "100%" and builds finalKpisStr, except when
     * outputurltype is "0". It then clears lists, stops threads and the progress timer, and
     * unregisters both receivers; a second call would make unregisterReceiver throw
     * IllegalArgumentException.
     */
    public void teardown4test() {
        liveChannelExcuteFinish = true;
        isTestStop = true;
        LiveVideoTestSettings.progressKpis += DOLLAR + "100%";
        if (LiveVideoTestSettings.outputurltype.equals("0")) {//output real address type
            LiveVideoTestSettings.finalKpisStr = "";
        } else {
            LiveVideoTestSettings.finalKpisStr = getVideoSrcLists();
        }
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("end_of_the_video_test")));
        videoSrcMap.clear();
        videoSrcUrlLists.clear();
        bufferStack.clear();
        ipUrlList.clear();
        if (null != startLiveThread) {
            startLiveThread.interrupt();
            startLiveThread = null;
        }
        if (null != taskThread) {
            taskThread.interrupt();
            taskThread = null;
        }
        if (null != updataProgressKpiTimer) {
            updataProgressKpiTimer.cancel();
            updataProgressKpiTimer = null;
        }
        if (null != mCallReceiver) {
            context.unregisterReceiver(mCallReceiver);
        }
        if (null != mScreenReceiver) {
            context.unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * Builds "path=equal=P;semicolon;url0=equal=Rurl1=equal=ip1,comma,ip2" for each room, using
     * the ipUrlList stored per room and only its last entry when outputurltype is "1". It cuts the
     * trailing ",comma," and the final ";semicolon;", then appends the resource list as JSON; room
     * order follows the HashMap.
     */
    private String getVideoSrcLists() {
        String videoSrcInfo = "path=equal=" + LiveVideoTestSettings.taskItemOutputPath + ";semicolon;";
        if (videoSrcMap != null && videoSrcMap.size() > 0) {
            Set<String> urlkey = videoSrcMap.keySet();
            for (String testUrl : urlkey) {
                videoSrcInfo = videoSrcInfo + "url0=equal=" + testUrl + "url1=equal=";
                List<String> videoSrc = videoSrcMap.get(testUrl);
                if (videoSrc.size() > 0) {
                    if (LiveVideoTestSettings.outputurltype.equals("1")) {//只读真实地址
                        videoSrcInfo = videoSrcInfo + videoSrc.get(videoSrc.size() - 1) + ",comma,";
                    } else {
                        for (int j = 0; j < videoSrc.size(); j++) {
                            videoSrcInfo = videoSrcInfo + videoSrc.get(j) + ",comma,";
                        }
                    }
                } else {
                    videoSrcInfo = videoSrcInfo + "--,comma,";
                }
                if (videoSrcInfo.contains("comma")) {
                    videoSrcInfo = videoSrcInfo.substring(0, videoSrcInfo.lastIndexOf("comma") - 1) + ";semicolon;";
                }
            }
            videoSrcInfo = videoSrcInfo.substring(0, videoSrcInfo.lastIndexOf("semicolon") - 1);
            if (null != resourceBeanList && resourceBeanList.size() > 0) {
                videoSrcInfo = videoSrcInfo + "$reslist=equal=" + new Gson().toJson(resourceBeanList);
            } else {
                videoSrcInfo = videoSrcInfo + "$reslist=equal=--";
            }
        }
        return videoSrcInfo;
    }

    public void setLiveVideoDataInterface(
            LiveVideoTestDataInterface liveVideoTestDataInterface) {
        this.liveVideoTestDataInterface = liveVideoTestDataInterface;
    }

    /**
     * Hands the page URL and the regex script to GetUrlList to extract room URLs; the callbacks
     * post FIND_WEB_URL_SUCESS or FIND_WEB_URL_ERROR, and JSON results are ignored.
     */
    private void startExcute(String locationUrl) {
        LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("start_regex_url")));
        GetUrlList mPaser = GetUrlList.getInstanse(context, new GetUrlInterface() {
            @Override
            public void getUrlList(List<String> urllist) {
                Message msg = new Message();
                msg.what = FIND_WEB_URL_SUCESS;
                msg.obj = urllist;
                mHandler.sendMessage(msg);
            }

            @Override
            public void getUrlJson(String strJson) {
            }

            @Override
            public void getUrlError(String errorMsg) {
                Message msg = new Message();
                msg.what = FIND_WEB_URL_ERROR;
                msg.obj = errorMsg;
                mHandler.sendMessage(msg);
            }
        });
        // maxurlnumber and urllisttype are parsed here; a non-numeric value throws
        // NumberFormatException on the main looper.
        TestResource testSource = new TestResource("", locationUrl, "", "",
                "", LiveVideoTestSettings.testTime, Integer
                .valueOf(LiveVideoTestSettings.maxurlnumber).intValue(),
                Integer.valueOf(LiveVideoTestSettings.urllisttype).intValue());
        mPaser.startTest(context, testSource, LiveVideoTestSettings.videoRegularScriptPath, "livevideo");
    }

    /**
     * Repeats each entry runTime times in place, so [A, B] with runTime 2 becomes [A, A, B, B],
     * and runTime 0 empties the list.
     */
    private void getUrlList() {
        List<String> newUrlList = new ArrayList<String>();
        for (int j = 0; j < LiveVideoTestSettings.upOrDownFileList.size(); j++) {
            for (int k = 0; k < (LiveVideoTestSettings.runTime); k++) {
                newUrlList.add(LiveVideoTestSettings.upOrDownFileList.get(j));
            }
        }
        LiveVideoTestSettings.upOrDownFileList.clear();
        LiveVideoTestSettings.upOrDownFileList.addAll(newUrlList);
    }

    /**
     * Walks the expanded page list. Each entry is used as is or resolved through
     * ServiceGetRemoteurlThread; the thread posts READY_FIND_WEB_URL and waits until that page's
     * rooms are done.
     */
    class TaskThread extends Thread implements ServiceGetRemoteurlInterface {
        @Override
        public void run() {
            for (int i = 0; i < LiveVideoTestSettings.upOrDownFileList.size(); i++) {
                if (isChannelStop) break;
                LiveVideoTestSettings.realStatusList.add(getMessage(LiveVideNetUtil.format.format(new Date()) + LanguageManager.getInstance().getString("msgStartCount", (i + 1))));
                videoPlayTime = 0;
                videoPlayFrist = true;
                excuteUrl = null;
                isRamoteUrl = true;
                liveChannelExcuteFinish = false;
                String urlString = LiveVideoTestSettings.upOrDownFileList.get(i);
                if (!urlString.contains("getCtpHTTPUrl")) {
                    excuteUrl = urlString;
                } else {
                    (new ServiceGetRemoteurlThread(urlString, this)).start();
                    // Polls every 100 ms with no timeout, so it ends only when remoteUrlDownResult
                    // assigns a non-null excuteUrl.
                    while (excuteUrl == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // A "failed" or empty lookup result falls back to a fixed default page and marks
                // the room result through isRamoteUrl.
                if ("failed".equals(excuteUrl) || TextUtils.isEmpty(excuteUrl)) {
                    isRamoteUrl = false;
                    excuteUrl = "http://tv.cctv.com/live";
                }
                if (!excuteUrl.contains("http://") && !excuteUrl.contains("https://")) {
                    excuteUrl = "http://" + excuteUrl;
                }
                if (isChannelStop) break;
                Message msg = new Message();
                msg.what = READY_FIND_WEB_URL;
                msg.obj = excuteUrl;
                mHandler.sendMessage(msg);
                while (!liveChannelExcuteFinish) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // When the list ends without a manual stop, this thread ends the run.
            if (!isManualStop) {
                stopLiveVideoTask();
            }
        }

        /**
         * Called by the lookup thread; assigning excuteUrl is what releases the polling loop in
         * run.
         */
        @Override
        public void remoteUrlDownResult(String urlString, String resposeCode) {
            excuteUrl = urlString;
            errorCode = resposeCode;
        }

    }

    /**
     * Measures the time from just before opening the connection to an HTTP 200 response for the
     * first video source. Any other code leaves firstLoadPakageTime unchanged (0 from
     * initSingleTestData), and errors set it to 0.
     */
    class PakageTimeThread extends Thread {
        String webUrl;

        public PakageTimeThread(String webUrl) {
            this.webUrl = webUrl;
        }

        @Override
        public void run() {
            super.run();
            HttpURLConnection urlConnection = null;
            boolean conn_flag = false;
            BufferedInputStream bis = null;
            long startFirstLoadPakageTime = System.currentTimeMillis();
            try {
                URL url = null;
                try {
                    url = new URL(webUrl);
                } catch (Exception e) {
                    firstLoadPakageTime = 0;
                    e.printStackTrace();
                    return;
                }
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setReadTimeout(20 * 1000);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    firstLoadPakageTime = (System.currentTimeMillis() - startFirstLoadPakageTime);
                }
            } catch (Exception e) {
                firstLoadPakageTime = 0;
                e.printStackTrace();
            } finally {
                try {
                    if (conn_flag) {
                        bis.close();
                    }
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off marks the room with pauseType 1, which getAllDelayStr reports as -1108
            // when no buffering time was measured.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) { //	Screen off
                LiveVideoFragment.pauseType = 1;
            }
        }
    }


    class CallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telManager.getCallState();
            // Only the ringing state sets pauseType 2, later reported as -1107; other call states
            // leave it unchanged.
            switch (callState) {
                //  1.电话响铃的状态：是指电话打进来的时候,该状态是关键
                case TelephonyManager.CALL_STATE_RINGING:
                    LiveVideoFragment.pauseType = 2;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Called by the script from noVideoTagJavaScriptCode when the page has no video element; it
     * sets the codes 1102 and 330.
     */
    private final class NoVideoTagJavaScriptInterface {
        NoVideoTagJavaScriptInterface() {
        }

        @JavascriptInterface
        public void noVideo(String videoSrc) {
            noVideoTag = true;
            work_flow_code = "1102";
            test_flow_code = "330";
        }
    }

    /**
     * Receives the state of the first video element on each progress tick. Each new non-empty
     * currentSrc is added once, in order of first sight, and readyState is stored for
     * onProgressChanged.
     */
    private final class VideoTagJavaScriptInterface {
        VideoTagJavaScriptInterface() {
        }

        @JavascriptInterface
        public void getRealUrl(String currentSrc, String videoSrc, long videoTime, boolean isControls, int readyState) {
            videoTag = true;
            if (!TextUtils.isEmpty(currentSrc) && !videoSrcUrlLists.contains(currentSrc)) {
                videoSrcUrlLists.add(currentSrc);
            }
            Log.i(TAG, "===readyState==" + readyState);
            videoReadyState = readyState;
        }
    }

}
