/*
 * Runs a browsing test in an embedded WebView. It picks the test configuration that matches the
 * configured URL, loads the start page, and reacts to load outcomes posted to a main-thread
 * Handler by the web view client and by its own background threads. Measurements are gathered into
 * a BrowseData object and broadcast with action "ots_cdn_engine". When filters are configured, the
 * page body comes back through a JavaScript bridge and is filtered into resource URLs. Those URLs
 * are either reported at once or tested one at a time on a TaskThread, which waits on
 * isSingleUrlTestFinish. A final broadcast carries either an error message or the list of tested
 * URLs.
 */
package com.chinamobile.ots.cdn.engine.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.chinamobile.ots.cdn.engine.enity.LoopEvent;
import com.chinamobile.ots.cdn.engine.enity.TestResultData;
import com.chinamobile.ots.cdn.engine.model.AnysyJsonData;
import com.chinamobile.ots.cdn.engine.utils.AcquireURLTools;
import com.chinamobile.ots.cdn.engine.utils.EngineSetting;
import com.chinamobile.ots.cdn.engine.utils.MyWebChromeClient;
import com.chinamobile.ots.cdn.engine.utils.MyWebViewClient;
import com.chinamobile.cdn.browse.util.ReflexResource;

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
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment that hosts the test page. The setup runs from onViewCreated, and onDestroy stops the
 * client's work and the URL loop thread.
 */
public class CDNEngineFragment extends Fragment
{
    public static final String TAG = "CDN_ENGINE";

    /**
     * Handler message codes. They only need to be distinct within handleMessage. TaskThread posts
     * VIDEO_REAL_TEST_URL as the literal 2, so that value must stay 2. The handler is handed to
     * MyWebViewClient, so any code it posts must match these values.
     */
    private final int CLOSE_VIEW = -8;

    private final int LOAD_TIME_OUT_ERROR_TO_CLOSE = -7;

    private final int LOAD_TIME_OUT_ERROR = -4;

    private final int LOAD_TEST_URL_ERROR = -5;

    private final int LOAD_TEST_URL_SUCESS = -1;

    private final int LOAD_FINISH_ERROR = -6;

    private final int LOAD_FINISH_SUCESS = 6;

    private final int LOAD_TEST_URL_FINISH_DATA = 1;

    private final int VIDEO_REAL_TEST_URL = 2;

    private final int LOAD_TEST_URL_BROWSE_GET = 3;

    private final int TEST_FINISH = 4;

    private final int FIRST_PACKAGE_TIME = 5;

    private final int LAST_URL = -2;

    private Context mContext;

    private TaskThread taskThread;

    private ProgressBar mProgressBar;

    /**
     * Reset to 0 before each load and pushed into the web view client; the fragment never reads it
     * back.
     */
    private int finishCount = 0;

    private boolean isFlag = true;

    /**
     * URL the loop is currently testing; it is used as the base URL when the loop-event filter
     * extracts links for key 2.
     */
    private String urlString = null;

    private List<String> browseSrcList;

    private MyWebViewClient myWebViewClient = null;

    private String filterValue;

    private String filterType;

    /**
     * Cleared once the first successful load with a filter value has requested the page source, so
     * key-1 extraction happens only once per test.
     */
    private boolean isFristLoad = true;

    /**
     * Reset to true for each loop URL, so the loop-event filter runs once per URL. A second
     * successful load of the same step, after a browse-get link is followed, records the result
     * instead.
     */
    private boolean isFristFilterLoad = true;

    /**
     * Only the first readyToFinish call builds and broadcasts BrowseData; later calls go straight
     * to the finish handlers with a null IP.
     */
    private boolean isFristUrl = true;

    private String url_1;

    /**
     * Latest URL posted through LAST_URL; it is appended to url3Results when a loop URL finishes
     * without a loop filter.
     */
    private String lastUrl;

    private String include;

    private String except;

    /**
     * Resource URLs extracted by the key-1 filter, before include and except are applied.
     */
    private List<String> url_2;

    /**
     * Accumulates tested URLs across the whole loop; testStopForResult broadcasts it as the
     * success result.
     */
    private List<String> url3Results;

    private AcquireURLTools mAcquireURLTools;

    private TestResultData testResultData;

    private String testFlowCode;

    private String workFlowCode;

    private BrowseData mBrowseData;

    private String browseType;

    private WebView mWebView;

    private TextView textView;

    private LinearLayout mLinearLayout;

    private PakageTimeThread pakageTimeThread;

    /**
     * Shared with MyWebViewClient; its size and contents become the resource count and resource
     * list in BrowseData.
     */
    private List<String> touch_url_list;

    /**
     * Milliseconds from PakageTimeThread construction to the handling of FIRST_PACKAGE_TIME; it
     * stays 0 when the probe gets no 200 response.
     */
    private long firstPakageDuration;

    /**
     * Baseline time and byte counter for the duration and speed computed in getBrowseData.
     */
    private long startTestTime;

    private long startTestBytes;

    /**
     * Set by LOAD_FINISH_ERROR so that loadFinishError closes the test with an error even when a
     * loop is configured.
     */
    private boolean isEngineLoadError = false;

    /**
     * Set by LOAD_TIME_OUT_ERROR; while it is true, loadFinishSucess starts a 3 second watchdog
     * after requesting the page source.
     */
    private boolean isTimeout = false;
    /**
     * Volatile because TaskThread polls it from its own thread while the main thread and the
     * JavaScript bridge thread set it.
     */
    private volatile boolean isSingleUrlTestFinish;
    
    /**
     * Lets the timeout watchdog close the test only if no getSource callback has arrived; both
     * getSource and the watchdog clear it.
     */
    private boolean isCloseWebView = true;

    /** Key of the page source request currently awaiting a getSource callback, 0 if none. */
    private final AtomicInteger pendingSourceKey = new AtomicInteger(0);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept for resource lookups and broadcasts, so later work does
        // not depend on the activity reference.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime through ReflexResource rather than from a
        // generated R constant.
        View view = inflater.inflate(ReflexResource.getIdByName(mContext, "layout", "cdn_engine_load_url_layout"), null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    /**
     * Loads the test configuration, resets every per-test field, and wires up the views. If no
     * configuration matches, it broadcasts an error and the WebView is never set up.
     */
    private void initView(View view) {
        try {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用initView=EngineSetting.url="+EngineSetting.url+"\r\n", true);
            // getMaxDataBean picks the configuration for the test type and URL, and
            // getBrowseFilter adds its filter data. If the second call throws, the first call's
            // result is kept.
            testResultData = AnysyJsonData.getMaxDataBean(EngineSetting.testType, EngineSetting.url, EngineSetting.mTestJsonBeans);
            testResultData = AnysyJsonData.getBrowseFilter(testResultData);
        } catch (Exception e) {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用initView=e.getMessage()="+e.getMessage()+"\r\n", true);
            e.printStackTrace();
        }
        if (testResultData == null) {
            // Error result with flag 0; with webviewtype "4" this also finishes the activity.
            closeWebView("result_error", "没有找到与改URL匹配的正则", null, 0);
        } else {
            isEngineLoadError = false;
            isFristUrl = true;
            isCloseWebView = true;
            isTimeout = false;
            firstPakageDuration = 0;
            touch_url_list = new ArrayList<String>();

            browseSrcList = new ArrayList<String>();

            mBrowseData = new BrowseData();

            workFlowCode = "200";

            testFlowCode = "200";

            urlString = null;
            finishCount = 0;
            isFlag = true;
            isFristLoad = true;
            isFristFilterLoad = true;

            url3Results = new ArrayList<String>();
            url_1 = testResultData.getUrl_1();
            browseType = testResultData.getBrowsePlatform();
            filterValue = testResultData.getFilterValue();
            include = testResultData.getInclude();
            except = testResultData.getExcept();
            // Quotes and backslashes are stored as '#' and '@' in the filter value and restored
            // here. For example, a#b@c becomes a"b\c.
            if (filterValue != null) {
                filterValue = filterValue.replace("#", "\"");
                filterValue = filterValue.replace("@", "\\");
            }
            filterType = testResultData.getFilterType();
            // With no explicit filter type, the browse platform doubles as the filter type.
            if (filterType == null)
                filterType = testResultData.getBrowsePlatform();

            mLinearLayout = (LinearLayout) view.findViewById(ReflexResource.getIdByName(mContext, "id", "cdn_engine_ll"));

            mProgressBar = (ProgressBar) view.findViewById(ReflexResource.getIdByName(mContext, "id", "cdn_load_url_pb"));

            mWebView = (WebView) view.findViewById(ReflexResource.getIdByName(mContext, "id", "cdn_load_webview"));

            textView = (TextView) view.findViewById(ReflexResource.getIdByName(mContext, "id", "cdn_load_result_tv"));

            textView.setText("正在测试请稍后...");

            mAcquireURLTools = new AcquireURLTools();
            // Must run after the views are found and url_1 and browseType are set, because it
            // loads url_1 into mWebView.
            initWebView();
            mProgressBar.setProgress(0);

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用initWebView=url="+url_1+"\r\n", true);

        try {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);

            // The "PC" platform gets a desktop user agent. Other platforms keep the default,
            // except for one host that gets a fixed mobile agent.
            if (browseType.equals("PC")) {
                mWebView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0)");
            } else {
                if (url_1.contains("douban.fm")) {
                    mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Redmi 3 Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36");
                }
            }

            mWebView.getSettings().setDomStorageEnabled(true);
            // Exposes InJavaScriptLocalObj to page scripts as window.local_obj; the injected
            // getSource calls depend on this name.
            mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            pakageTimeThread = new PakageTimeThread(url_1);
            pakageTimeThread.start();

            // The baseline is taken just before the clients are installed and the page loaded, so
            // the duration and byte delta cover this load.
            startTestTime = System.currentTimeMillis();
            startTestBytes = EngineSetting.getTotalBytes();

            myWebViewClient = new MyWebViewClient(handler, touch_url_list);
            myWebViewClient.setFinishCount(finishCount);
            myWebViewClient.setFlag(isFlag);
            mWebView.setWebViewClient(myWebViewClient);

            // getBrowseData only fills percent duration and speed while they are unset, so values
            // stored in mBrowseData by this client are kept.
            mWebView.setWebChromeClient(new MyWebChromeClient(mProgressBar, mBrowseData, startTestTime, startTestBytes));

        } catch (Exception e) {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用initWebView=url=777777=="+e.getMessage()+"\r\n", true);

        }
        // Outside the try block, so the page still loads even if a setting call threw.
        mWebView.loadUrl(url_1);
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用initWebView=url=55555555=="+url_1+"\r\n", true);

        // Block user interaction with the page under test
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Interrupting TaskThread makes its sleep throw, so the thread returns without posting
        // TEST_FINISH.
        super.onDestroy();

        if (myWebViewClient != null) {
            myWebViewClient.stopThread();
            myWebViewClient.stopTask();
        }
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
    }

    /**
     * Bound to the main looper: background threads and the bridge post here so all WebView and
     * view work runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_TEST_URL_SUCESS:
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "====MyWebViewClient=555555=mWebView.getProgress()-=="+mWebView.getProgress()+"===view"+"\r\n", true);
                // A success report only counts once the page reports 100% progress; earlier
                // reports are ignored.
                if (mWebView.getProgress() == 100) {
                    myWebViewClient.isFlag(false);
                    isTimeout = false;
                    readyToFinish(0, 1, "100%", "200", "200");
                }
                break;
                
            case LAST_URL:
                lastUrl = (String) msg.obj;
                // Skips empty and duplicate URLs; the last entry in browseSrcList later becomes
                // the workflow URL.
                if((!TextUtils.isEmpty(lastUrl))&&!browseSrcList.contains(lastUrl))
                browseSrcList.add(lastUrl);
                break;

            case LOAD_TEST_URL_FINISH_DATA:
                resultData((List<String>) msg.obj);
                break;

            case VIDEO_REAL_TEST_URL:
                initWebView((String) msg.obj);
                break;

            case LOAD_TEST_URL_BROWSE_GET:
                // Re-arms the client the same way TaskThread does before following the extracted
                // link within the current loop step.
                myWebViewClient.setFlag(true);
                myWebViewClient.setFinishCount(0);

                if (mWebView != null) {
                    mWebView.loadUrl((String) msg.obj);
                }
                break;

            case TEST_FINISH:
                testStopForResult();
                break;

            case FIRST_PACKAGE_TIME:
                // msg.obj holds the probe's start time boxed as a Long.
                firstPakageDuration = System.currentTimeMillis() - (Long) msg.obj;
                break;

            case LOAD_FINISH_SUCESS:
                isEngineLoadError = false;
                loadFinishSucess((String) msg.obj);
                break;
                
            case LOAD_TIME_OUT_ERROR:
                isTimeout = true;
                // Zero successes with code "1100" are mapped to LOAD_FINISH_SUCESS by
                // getBrowseData's thread, so on the first URL a timeout still continues through
                // loadFinishSucess.
                readyToFinish(1, 0, "0%", "1100", "2301");
                
                break;
            case LOAD_TEST_URL_ERROR:
                isTimeout = false;
                // Code "1101" with zero successes is mapped to LOAD_FINISH_ERROR on the first URL.
                // On later URLs, readyToFinish sends any zero-success result to loadFinishError
                // directly.
                readyToFinish(1, 0, "0%", "1101", "2302");
                break;
            case LOAD_FINISH_ERROR:
                isEngineLoadError = true;
                loadFinishError((String) msg.obj);
                break;

            case LOAD_TIME_OUT_ERROR_TO_CLOSE:
                // Posted by the 3 second watchdog in loadFinishSucess when no page source arrived.
                closeWebView("result_error", "页面加载失败", null, 0);
                break;
                
            case CLOSE_VIEW:
            	// The hosting activity is finished only when webviewtype is "4".
            	if("4".equals(EngineSetting.webviewtype)){
            		getActivity().finish();
            	}
            	break;

            default:
                break;
            }
        }
    };

    /**
     * Tests each URL in turn. For each one it resets per-URL state, posts the URL to the handler
     * to be loaded, and polls once a second until isSingleUrlTestFinish is set. After the last URL
     * it posts TEST_FINISH.
     */
    class TaskThread extends Thread {
        List<String> results;

        public TaskThread(List<String> results) {
            this.results = results;
        }

        @Override
        public void run() {
            for (int i = 0; i < results.size(); i++) {
                // The resets are written before the URL is posted, so the load starts with fresh
                // flags in both the fragment and the client.
                isFristFilterLoad = true;
                finishCount = 0;
                isSingleUrlTestFinish = false;
                isFlag = true;
                isCloseWebView = true;
                isTimeout = false;
                myWebViewClient.setFinishCount(finishCount);
                myWebViewClient.setFlag(isFlag);
                urlString = results.get(i);
                Message msg = new Message();
                // 2 is VIDEO_REAL_TEST_URL, which the handler routes to initWebView(String).
                msg.what = 2;
                msg.obj = urlString;

                if (handler != null)
                    handler.sendMessage(msg);

                // Wait until the current URL has finished testing
                while (true) {
                    if (isSingleUrlTestFinish)
                        break;

                    try {
                        // A one-second poll; an interrupt ends the thread at once without
                        // reporting TEST_FINISH.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            handler.sendEmptyMessage(TEST_FINISH);

        }
    }

    /**
     * An empty list ends the test with an error. Otherwise the list is narrowed by getResultDatas.
     * Without a loop name the narrowed list is broadcast as the result; with one, and with loop
     * events present, each URL is tested in turn.
     */
    private void resultData(List<String> results) {
        if (results != null && results.size() <= 0) {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==resultData=111111="+"\r\n", true);
            closeWebView("result_error", "页面加载失败", null, 0);
        } else {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==resultData=222222="+"\r\n", true);
            List<String> resultDatas = getResultDatas(results);
            if (testResultData.getLoopName() == null) {
                closeWebView("result_sucess", null, (ArrayList<String>) resultDatas, 1);
            } else {
                List<LoopEvent> loopEvents = testResultData.getLoopEvents();
                if (loopEvents != null)
                    startExcute(resultDatas);
            }
        }
    }

    /**
     * Narrows the list by urllisttype. "1" keeps the first URL, "2" keeps one random URL, and "3"
     * keeps the first maxurlnumber URLs. Any other type yields an empty list.
     */
    private List<String> getResultDatas(List<String> results) {
        List<String> resultDatas = new ArrayList<String>();
        if ("1".equals(EngineSetting.urllisttype)) {
            resultDatas.add(results.get(0));
        } else if ("2".equals(EngineSetting.urllisttype)) {
            if (results.size() > 1) {
                // nextInt(size) picks an index from 0 to size - 1; with 3 URLs that is index 0,
                // 1 or 2.
                resultDatas.add(results.get(new Random().nextInt(results.size())));
            } else if (results.size() == 1) {
                resultDatas.add(results.get(0));
            }
        } else if ("3".equals(EngineSetting.urllisttype)) {
            // Example with 5 URLs: a maxurlnumber of "3" keeps the first 3, while "8", "0" or an
            // unparsable value keeps all 5.
            int maxCount = 0;
            try {
                maxCount = Integer.parseInt(EngineSetting.maxurlnumber);
            } catch (Exception e) {
                maxCount = 0;
            }
            if (maxCount <= results.size() && maxCount != 0) {
                for (int i = 0; i < maxCount; i++) {
                    resultDatas.add(results.get(i));
                }
            } else {
                resultDatas.addAll(results);
            }
        }
        return resultDatas;
    }

    private void startExcute(List<String> results) {
        // Interrupts any earlier loop thread so only one thread ever polls isSingleUrlTestFinish.
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
        taskThread = new TaskThread(results);
        taskThread.start();
    }

    /**
     * Ends the loop: it stops the client's work, drops the loop thread, and broadcasts url3Results
     * with flag 1.
     */
    private void testStopForResult() {
        myWebViewClient.stopThread();
        myWebViewClient.stopTask();
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
        closeWebView("result_sucess", null, (ArrayList<String>) url3Results, 1);
    }

    
    private void readyToFinish(int errorCount, int sucessCount, String sucessRate, String workFlowCode, String testFlowCode) {
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用readyToFinish=errorCount="+errorCount+"==workFlowCode=="+workFlowCode+"\r\n", true);
        // The first call fills BrowseData and resolves the host IP asynchronously. Later calls
        // skip that and pass a null IP, so no BrowseData broadcast follows.
        if (isFristUrl) {
            isFristUrl = false;          
            getBrowseData(errorCount, sucessCount, sucessRate, workFlowCode, testFlowCode);
        } else {
            if(sucessCount == 0)
                loadFinishError(null);
            else loadFinishSucess(null);
        }
    }

    /**
     * Fills mBrowseData with counts, codes, the workflow URL, timing, speed and resources. It then
     * resolves the workflow host on a new thread and posts the result code with the IP.
     */
    private void getBrowseData(final int errorCount, final int sucessCount, String sucessRate, final String workFlowCode, String testFlowCode) {
        mBrowseData.setErrorCount(errorCount);
        mBrowseData.setSucessCount(sucessCount);
        mBrowseData.setSuccessRate(sucessRate);
        mBrowseData.setWorkFlowCode(workFlowCode);
        mBrowseData.setTestFlowCode(testFlowCode);
        if(browseSrcList!=null&&browseSrcList.size()>0){
            // The last source URL seen is reported as the workflow URL, or "--" when none was
            // posted.
            final String workFlowUrl = browseSrcList.get(browseSrcList.size() - 1);
            mBrowseData.setWorkFlowUrl(workFlowUrl);
        }else{
            mBrowseData.setWorkFlowUrl("--");
        }
        
        mBrowseData.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
        mBrowseData.setUrl(url_1);

        mBrowseData.setTestFlowCode(testFlowCode);
        mBrowseData.setWorkFlowCode(workFlowCode);

        long duration = System.currentTimeMillis() - startTestTime;
        long testByte = EngineSetting.getTotalBytes() - startTestBytes;
        String speed = "0";
        // Speed is in bits per second: 8 × bytes / ms × 1000. For example, 500000 bytes in 2000 ms
        // gives 8 × 500000 / 2000 × 1000 = 2000000. With a zero duration it stays "0".
        if (duration != 0)
            speed = EngineSetting.df.format((8 * testByte / (double) (duration)) * 1000);

        mBrowseData.setDuration(duration);
        mBrowseData.setSpeed(speed);

        if (mBrowseData.getPercentDuration() == 0) {
            mBrowseData.setPercentDuration(duration);
        }
        if ("0".equals(mBrowseData.getPercentSpeed())) {
            mBrowseData.setPercentSpeed(speed);
        }

        if (touch_url_list != null && touch_url_list.size() > 0) {
            mBrowseData.setResourceCount(touch_url_list.size());
            mBrowseData.setResourceList(touch_url_list);
        } else {
            mBrowseData.setResourceCount(0);
            mBrowseData.setResourceList(null);
        }
        
        if(browseSrcList!=null&&browseSrcList.size()>0){
            final String workFlowUrl = browseSrcList.get(browseSrcList.size() - 1);
            mBrowseData.setWorkFlowUrl(workFlowUrl);
        }else{
            mBrowseData.setWorkFlowUrl("--");
        }

        
        mBrowseData.setFirstPakageDuration(firstPakageDuration);
        // Resolve the host IP off the main thread, then report back via the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                String workFlowIp = "--";
                if (!"--".equals(mBrowseData.getWorkFlowUrl()))
                    workFlowIp = getIptoDNS(mBrowseData.getWorkFlowUrl());
                Message msg = handler.obtainMessage();
                // Zero successes with workFlowCode "1100" still take the success path; every other
                // zero-success result takes the error path.
                if(sucessCount == 0){
                    if("1100".equals(workFlowCode))
                        msg.what = LOAD_FINISH_SUCESS;
                    else msg.what = LOAD_FINISH_ERROR;
                }else msg.what = LOAD_FINISH_SUCESS;
                msg.obj = workFlowIp;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A non-empty IP means this call came from the first readyToFinish, so BrowseData is broadcast
     * with flag 2. An unresolved host gives "--", which still counts. Without a loop, or after an
     * engine error, the test ends with an error; otherwise the URL is marked done.
     */
    private void loadFinishError(final String workFlowIp) {
        if (!TextUtils.isEmpty(workFlowIp)){
            mBrowseData.setWorkFlowIp(workFlowIp);
            Intent resultIntent = new Intent("ots_cdn_engine");      
            Bundle bundle = new Bundle();  
            bundle.putSerializable("browseData", mBrowseData);  
            resultIntent.putExtra("flag", 2);
            resultIntent.putExtras(bundle);
            mContext.sendBroadcast(resultIntent);
        }
        myWebViewClient.stopTask();
        if (testResultData.getLoopName() == null||isEngineLoadError) {
            isEngineLoadError = false;
            closeWebView("result_error", "页面加载失败", null, 0);
        } else {
            myWebViewClient.stopThread();
            // Releases TaskThread's wait so it moves on to the next URL.
            isSingleUrlTestFinish = true;
        }

    }

    /**
     * After any BrowseData broadcast, it chooses one of three routes. The first load with a filter
     * extracts resources from the page. Later loads with a loop filter extract a link once per
     * URL. Otherwise it records lastUrl and finishes the current loop URL.
     */
    private void loadFinishSucess(final String workFlowIp) {
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=workFlowIp="+workFlowIp+"\r\n", true);
        if (!TextUtils.isEmpty(workFlowIp)){
            mBrowseData.setWorkFlowIp(workFlowIp);
            Intent resultIntent = new Intent("ots_cdn_engine");      
            Bundle bundle = new Bundle();  
            bundle.putSerializable("browseData", mBrowseData);  
            resultIntent.putExtra("flag", 2);
            resultIntent.putExtras(bundle);
            mContext.sendBroadcast(resultIntent);
        }

        myWebViewClient.stopTask();
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=11111="+"\r\n", true);
        if (testResultData.getFilterValue() != null && isFristLoad) {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=22222="+"\r\n", true);
            isFristLoad = false;
            // For this one host, extraction is skipped and url_1 itself becomes the only result.
            if (url_1.contains("douban.fm")) {
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=4444444="+"\r\n", true);
                List<String> geturl_2 = new ArrayList<String>();
                geturl_2.add(url_1);
                Message msg = handler.obtainMessage();
                msg.what = LOAD_TEST_URL_FINISH_DATA;
                msg.obj = geturl_2;
                handler.sendMessage(msg);
            } else {
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=5555555ddfhdhd="+"\r\n", true);
                // The key is set before injecting the script, so getSource accepts only this
                // request. A late or repeated callback finds the key already reset to 0 and is
                // dropped.
                pendingSourceKey.set(1);
                // Sends the body's innerHTML, wrapped in head tags, back through the bridge with
                // key 1.
                mWebView.loadUrl("javascript:window.local_obj.getSource('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>',1);");
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=5555sfasasavasvvdgsddsdda="+"\r\n", true);
                // After a timeout the page may never answer, so a watchdog closes the test with an
                // error if no source arrived within 3 seconds.
                if(isTimeout){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if(isCloseWebView){
                                	isCloseWebView = false;
                                    handler.sendEmptyMessage(LOAD_TIME_OUT_ERROR_TO_CLOSE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } else {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==loadFinishSucess=333333="+"\r\n", true);
            // Refreshes the configuration with the loop-event filter before reading its value.
            testResultData = AnysyJsonData.getLoopEventBrowseFilter(testResultData);
            String loopEventFilterValue = testResultData.getLoopEventFilterValue();

            if (loopEventFilterValue != null && isFristFilterLoad) {
                isFristFilterLoad = false;
                pendingSourceKey.set(2);
                mWebView.loadUrl("javascript:window.local_obj.getSource('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>',2);");
            } else {
                // No loop filter, or already applied for this URL: the last source URL is recorded
                // as this step's result.
                url3Results.add(lastUrl);
                myWebViewClient.stopThread();
                isSingleUrlTestFinish = true;
            }
        }
    }

    /**
     * JavaScript bridge. Its methods run on a WebView background thread rather than the UI thread,
     * so page results go back through the handler. Loop completion is signalled through the
     * volatile flag.
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html, int key) {
            // Key 0 means nothing is pending, and compareAndSet lets exactly one callback consume
            // each request.
            if (key == 0 || !pendingSourceKey.compareAndSet(key, 0)) {
                return;
            }
        	// Cancels the pending timeout watchdog, because the source did arrive.
        	isCloseWebView = false;
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==getSource==key="+key+"\r\n", true);
            List<String> texturl_2 = new ArrayList<String>();
            if (key == 1) {
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==getSource===\r\n", true);
                if (url_1.contains("music.migu.cn")) {
                    texturl_2.add(url_1);
                } else {
                    // Include keeps only URLs containing it (an empty include keeps all), and
                    // except is a ';' list where any match drops the URL. Example: with include
                    // "cdn" and except "ad;track", cdn.x/a.mp4 is kept, while cdn.x/ad.js and y/b
                    // are dropped.
                    url_2 = mAcquireURLTools.getResourceUrlList(filterType, url_1, html, filterValue);
                    for(String url:url_2){
                        String addurl ="";
                        if(TextUtils.isEmpty(include)){
                            addurl = url;
                        }else if(url.contains(include)){
                            addurl = url;
                        }
                        if(!TextUtils.isEmpty(except)){
                            boolean isadd = true;
                            String[] excepts = except.split(";");
                            for(String except:excepts){
                                if(url.contains(except))
                                    isadd=false;
                            }
                            if(!isadd)
                                addurl = "";
                        }
                        if(!TextUtils.isEmpty(addurl))
                        texturl_2.add(addurl);
                    }
                }
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==getSource==11111111="+"\r\n", true);
                Message msg = handler.obtainMessage();
                msg.what = LOAD_TEST_URL_FINISH_DATA;
                msg.obj = texturl_2;
                handler.sendMessage(msg);
            } else if (key == 2) {
                String loopEventFilterValue = testResultData.getLoopEventFilterValue();
                String loopEventFilterType = testResultData.getLoopEventFilterType();
                // Same '#' and '@' decoding as the main filter value.
                loopEventFilterValue = loopEventFilterValue.replace("#", "\"").replace("@", "\\");
                List<String> url_2 = mAcquireURLTools.getResourceUrlList(loopEventFilterType, urlString, html, loopEventFilterValue);
                if (url_2 != null && url_2.size() > 0) {
                    // If a browse-get step is configured, only the first extracted link is loaded
                    // within the same loop step. Otherwise all extracted links are recorded and
                    // the URL is finished.
                    testResultData = AnysyJsonData.getLoopEventBrowseGet(testResultData);
                    if (testResultData.getLoopEventBrowseGetName() != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = LOAD_TEST_URL_BROWSE_GET;
                        msg.obj = url_2.get(0);
                        handler.sendMessage(msg);
                    } else {
                        url3Results.addAll(url_2);
                        myWebViewClient.stopThread();
                        isSingleUrlTestFinish = true;
                    }
                } else {
                    // No links matched, so the URL finishes with nothing added to url3Results.
                    myWebViewClient.stopThread();
                    isSingleUrlTestFinish = true;
                }
            }
        }
    }

    private void initWebView(String url) {
        // Loads the next loop URL. The user agent set for one host persists for later loads,
        // because the settings object is reused.
        if (mWebView != null) {
            if (url.contains("cmread.com"))
                mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Redmi 3 Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36");
            mWebView.loadUrl(url);
        }
    }

    /**
     * 获取url的ip地址
     *
     * @param redirectUrl
     * @return String
     */
    private String getIptoDNS(String redirectUrl) {
        // Returns the host's IP address, or "--" when the lookup fails.
        String dnsIp = "--";
        String urlHost = getUrlHost(redirectUrl);

        if (!"--".equals(urlHost)) {
            // A TTL of 0 is a process-wide security property that keeps the JVM from caching
            // lookups, so each call resolves the host afresh.
            Security.setProperty("networkaddress.cache.ttl", "0");
            try {
                dnsIp = InetAddress.getByName(urlHost).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return dnsIp;
            }
        }
        return dnsIp;
    }

    private String getUrlHost(String url) {
        String tempURL = null;
        if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {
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
        return tempURL;
    }

    /**
     * Detaches the WebView from its layout before destroying it, and nulls the field so the null
     * checks in the handler and in initWebView(String) skip later loads.
     */
    public void clearWebView() {
        if (mWebView != null) {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==closeWebView=222222211111111="+"\r\n", true);
            mLinearLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==closeWebView=333333333111111111="+"\r\n", true);
        }
    }

    /**
     * Sends the final result. The key carries either the message string or the URL list, and the
     * flag is 1 or 0 as the callers pass it. BrowseData broadcasts use flag 2 instead.
     */
    private void closeWebView(String isSucessKey, String isSucessValue, ArrayList<String> resultDatas, int isSucessFlag) {
        if (textView != null)
            textView.setText("测试完成");
        Intent resultIntent = new Intent("ots_cdn_engine");
        if (isSucessValue != null)
            resultIntent.putExtra(isSucessKey, isSucessValue);
        else
            resultIntent.putExtra(isSucessKey, resultDatas);

        resultIntent.putExtra("flag", isSucessFlag);
        mContext.sendBroadcast(resultIntent);
        if("4".equals(EngineSetting.webviewtype)){
            getActivity().finish();
    	}	
    }

    /**
     * Probes the start URL with a plain GET. The start time is taken at construction, just before
     * start(), and FIRST_PACKAGE_TIME is posted only for an HTTP 200 response.
     */
    class PakageTimeThread extends Thread {
        long startFirstLoadPakageTime;

        String webUrl;

        public PakageTimeThread(String webUrl) {
            this.webUrl = webUrl;
            startFirstLoadPakageTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            URL url = null;
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            boolean streamOpen = false;
            try {
                try {
                    // A malformed URL ends the probe quietly, leaving firstPakageDuration at 0.
                    url = new URL(webUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // The connect and read limits are 15 and 20 seconds; any failure is only logged.
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setReadTimeout(20 * 1000);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    Message msg = handler.obtainMessage();
                    msg.what = FIRST_PACKAGE_TIME;
                    msg.obj = startFirstLoadPakageTime;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (streamOpen)
                        is.close();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
