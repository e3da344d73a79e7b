/*
 * Loads a list of URLs one at a time in a WebView, collects the resource URLs found on each page,
 * and returns them to the caller. onCreate reads a TestResult and a string list from the launching
 * Intent, sets up the WebView with a JavaScript bridge named local_obj, and starts a TaskThread.
 * The thread posts each URL to the main-thread handler to load, then waits until loadUrlFinish,
 * getSource, onActivityResult or pageTimout marks that URL done through the volatile
 * isSingleUrlTestFinish flag. After the last URL it calls testStopForResult, which returns
 * url3Results with result code 1 and closes the activity.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterExcutor;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterImp;
import com.chinamobile.ots.cdn.engine.enity.TestResult;
import com.chinamobile.ots.cdn.engine.utils.AcquireURLTools;
import com.chinamobile.ots.cdn.engine.utils.MyWebChromeClient;
import com.chinamobile.ots.cdn.engine.utils.MyWebViewClient;
import com.yongchun.library.R;

import java.util.ArrayList;
import java.util.List;

public class TestLoadBrowseUrlActivity extends Activity {

    /**
     * URLs from the "result" Intent extra; TaskThread visits them in index order.
     */
    private List<String> results;

    private MyWebViewClient myWebViewClient = null;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private AcquireURLTools mAcquireURLTools;
    private TestResult testResult;
    private PresenterImp mPresenterImp;
    /**
     * Results for all URLs, in the order they finish; one page can add several entries, through
     * addAll in getSource, or none, on timeout.
     */
    private ArrayList<String> url3Results;

    private TaskThread taskThread;

    /**
     * Message codes matched in handler; this class itself sends only VIDEO_REAL_TEST_URL, and the
     * same handler is also given to MyWebViewClient.
     */
    private final int LAST_URL = -2;
    private final int VIDEO_REAL_TEST_URL = 1;
    private final int LOAD_TEST_URL_FINISH = -1;
    private final int LOAD_TIME_OUT = -4;
    private int finishCount = 0;
    private boolean isFlag = true;
    private String urlString = null;
    /**
     * Written on the main thread and the JavaScript bridge thread, read by TaskThread's polling
     * loop; volatile makes each write visible to that loop.
     */
    private volatile boolean isSingleUrlTestFinish;

    /**
     * Set by a LAST_URL message and stored as the page's result when no loop filter value is
     * configured.
     */
    private String lastUrl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);

        // initData must run first, because initView ends by starting the thread that reads
        // results, testResult and url3Results; any exception is only printed and the activity
        // stays open.
        try {
            initData();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.pb_url);
        mWebView = (WebView) findViewById(R.id.wb_url);
        initWebView();
        mProgressBar.setProgress(0);
    }

    private void initData() {
        mPresenterImp = new PresenterExcutor(this, null, true);
        url3Results = new ArrayList<String>();
        mAcquireURLTools = new AcquireURLTools();

        testResult = (TestResult) getIntent().getSerializableExtra("testResult");
        results = getIntent().getStringArrayListExtra("result");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The name local_obj must match the object the injected script in loadUrlFinish calls.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // The client shares this activity's handler; these are initial values, which TaskThread
        // resets before each URL.
        myWebViewClient = new MyWebViewClient(this.handler, null);
        myWebViewClient.setFinishCount(finishCount);
        myWebViewClient.setFlag(isFlag);
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setWebChromeClient(new MyWebChromeClient(mProgressBar, null, 0, 0));

        // Started last, so the thread only runs once the WebView and its client exist.
        startExcute();
    }

    /**
     * Runs the URL list in sequence, one page at a time.
     */
    class TaskThread extends Thread {
        @Override
        public void run() {

            for (int i = 0; i < results.size(); i++) {
                // Per-URL state is reset before posting the load, so a finished flag left over
                // from the previous page cannot end this one early.
                finishCount = 0;
                isSingleUrlTestFinish = false;
                mProgressBar.setProgress(0);
                isFlag = true;
                myWebViewClient.setFinishCount(finishCount);
                myWebViewClient.setFlag(isFlag);
                urlString = results.get(i);
                // The load is posted to the main-looper handler because a WebView must be driven
                // from the UI thread.
                Message msg = new Message();
                msg.what = VIDEO_REAL_TEST_URL;
                msg.obj = urlString;
                if (handler != null) {
                    handler.sendMessage(msg);
                }

                // Polls once a second until loadUrlFinish, getSource, onActivityResult or
                // pageTimout sets isSingleUrlTestFinish. An interrupt ends the thread without
                // returning a result.
                while (true) {
                    // Polls once a second; if getSource finds no URLs, the flag stays false and
                    // the wait continues until another path sets it.
                    if (!isSingleUrlTestFinish) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    } else {
                        break;
                    }
                }
            }
            // Reached only after every URL has finished; an interrupt returns before this point,
            // so no result is set.
            testStopForResult();
        }
    }

    private void startExcute() {
        // An earlier thread is interrupted, which makes its sleep throw so its run method returns.
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
        taskThread = new TaskThread();
        taskThread.start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String urlString) {
        if (mWebView != null) {
            mWebView.loadUrl(urlString);
        }
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAST_URL:
                    lastUrl = (String) msg.obj;
                    break;
                case LOAD_TEST_URL_FINISH:
                    loadUrlFinish();
                    break;

                case VIDEO_REAL_TEST_URL:
                    initWebView((String) msg.obj);
                    break;

                case LOAD_TIME_OUT:
                    pageTimout();
                    break;
            }
        }
    };

    /**
     * The "url3Results" key and result code 1 match what TestLoadUrlActivity.onActivityResult
     * reads.
     */
    public void testStopForResult() {
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("url3Results", url3Results);
        setResult(1, resultIntent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting here stops the polling loop, so testStopForResult is not called after the
        // activity is destroyed.
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
    }


    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            String loopEventFilterValue = testResult.getLoopEventFilterValue();
            String loopEventFilterType = testResult.getLoopEventFilterType();
            // Restores characters from the stored filter: "a#b@c" becomes a"b\c.
            loopEventFilterValue = loopEventFilterValue.replace("#", "\"");
            loopEventFilterValue = loopEventFilterValue.replace("@", "\\");
            List<String> url_2 = mAcquireURLTools.getResourceUrlList(loopEventFilterType, urlString, html, loopEventFilterValue);
            if (url_2 != null && url_2.size() > 0) {
                // With a browse-get name, only the first URL goes to the presenter and the flag
                // stays unset; onActivityResult for request code 2 finishes this page.
                if (testResult.getLoopEventBrowseGetName() != null) {
                    mPresenterImp.onExcutorBrowseGetFroResult(TestLoadBrowseUrlActivity.this, url_2.get(0), testResult.getLoopEventBrowseGetType());
                } else {
                    url3Results.addAll(url_2);
                    myWebViewClient.stopThread();
                    isSingleUrlTestFinish = true;
                }
            }
        }
    }

    private void loadUrlFinish() {
        myWebViewClient.stopTask();
        String loopEventFilterValue = testResult.getLoopEventFilterValue();
        if (loopEventFilterValue != null) {
            //注入一个js+java的接口，当js端用local_obj调用getSource方法时，java端会调用InJavaScriptLocalObj.getSource()方法，打印出html代码
            mWebView.loadUrl("javascript:window.local_obj.getSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        } else {
            // lastUrl is null if no LAST_URL message has arrived yet.
            url3Results.add(lastUrl);
            myWebViewClient.stopThread();
            isSingleUrlTestFinish = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 ends the current URL even when data is null, so the loop always moves on.
        if (requestCode == 2) {
            if (data != null) {
                String results = data.getStringExtra("url3Results");
                url3Results.add(results);
            }
            myWebViewClient.stopThread();
            isSingleUrlTestFinish = true;
        }
    }

    /**
     * Marks the URL finished without adding a result, so a timed-out page contributes nothing.
     */
    protected void pageTimout() {
        Toast.makeText(this, "页面加载超时", Toast.LENGTH_SHORT).show();
        myWebViewClient.stopThread();
        isSingleUrlTestFinish = true;
    }

}
