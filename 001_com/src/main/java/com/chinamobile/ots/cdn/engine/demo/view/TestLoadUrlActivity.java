/*
 * Loads one starting URL from a TestResult in a WebView, extracts resource URLs from the rendered
 * HTML, and either shows them in a dialog or passes them to the presenter for a further round.
 * initView reads the configuration and initWebView loads url_1. A LOAD_TEST_URL_FINISH message on
 * the shared handler runs loadUrlFinish, which injects a script that calls getSource with the page
 * HTML. getSource filters it and posts the list back as LOAD_TEST_URL_FINISH_TV, and resultData
 * chooses the next step. When the further round reports back with request code 1, onActivityResult
 * shows the returned list.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterExcutor;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterImp;
import com.evrerel.browse.util.FileUtil;
import com.chinamobile.ots.cdn.engine.enity.TestResult;
import com.chinamobile.ots.cdn.engine.utils.AcquireURLTools;
import com.chinamobile.ots.cdn.engine.utils.MyWebChromeClient;
import com.chinamobile.ots.cdn.engine.utils.MyWebViewClient;
import com.yongchun.library.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestLoadUrlActivity extends Activity {
    private String url_1;
    private String filterValue;
    private String filterType;
    private String browseType;
    /**
     * Copied into the client once in initWebView; later changes to these fields do not reach it.
     */
    int finishCount = 0;
    private boolean isFlag = true;
    private MyWebViewClient myWebViewClient ;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView textView;
    private AcquireURLTools mAcquireURLTools;
    private TestResult testResult;
    private PresenterImp mPresenterImp;

    /**
     * Message codes matched in handler; this class sends only LOAD_TEST_URL_FINISH_TV, from
     * getSource.
     */
    private final int LOAD_TEST_URL_FINISH = -1;
    private final int LOAD_TEST_URL_FINISH_TV = 1;
    private final int LOAD_TIME_OUT = -4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mPresenterImp = new PresenterExcutor(this, null, true);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_url);
        mWebView = (WebView) findViewById(R.id.wb_url);
        textView = (TextView) findViewById(R.id.tv_url);
        textView.setText("正在测试请稍后...");
        mAcquireURLTools = new AcquireURLTools();
        testResult = (TestResult) getIntent().getSerializableExtra("testResult");
        url_1 = testResult.getUrl_1();
        browseType = testResult.getBrowsePlatform();
        filterValue = testResult.getFilterValue();
        // A null filter value is left as is; otherwise '#' becomes a double quote and '@' a
        // backslash.
        if (filterValue!=null) {
            filterValue =filterValue.replace("#", "\"");
            filterValue = filterValue.replace("@", "\\");
        }
        filterType = testResult.getFilterType();
        // Without a filter type, the browse platform string is used as the type.
        if (filterType == null) {
            filterType = testResult.getBrowsePlatform();
        }
        initWebView();
        mProgressBar.setProgress(0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // browseType must be non-null here; a null throws, and onCreate's catch then leaves the
        // page unloaded.
        if (browseType.equals("PC")) {
            mWebView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0)s");
        }

        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        myWebViewClient = new  MyWebViewClient(handler,null);
        myWebViewClient.setFinishCount(finishCount);
        myWebViewClient.setFlag(isFlag);
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setWebChromeClient(new MyWebChromeClient(mProgressBar, null, 0, 0));
        // Loading is asynchronous; the rest of the flow is driven by messages on handler.
        mWebView.loadUrl(url_1);
    }

    private void loadUrlFinish() {
        // The client's task is stopped before the script runs, so it does not report the injected
        // load as a new page.
        myWebViewClient.stopTask();
            //注入一个js+java的接口，当js端用local_obj调用getSource方法时，java端会调用InJavaScriptLocalObj.getSource()方法，打印出html代码
        mWebView.loadUrl("javascript:window.local_obj.getSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    /**
     * Runs on the main looper, so dialogs and view updates from these cases happen on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TEST_URL_FINISH:
                    loadUrlFinish();
                    break;

                case LOAD_TIME_OUT:
                    pageTimout();
                    break;

                case LOAD_TEST_URL_FINISH_TV:
                    ArrayList<String> results = (ArrayList<String>) msg.obj;
                    resultData(results);
                    break;
            }
        }
    };

    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            // Runs on the WebView's JavaScript bridge thread, so the list is posted to handler
            // rather than shown directly.
            List<String> url_2 = mAcquireURLTools.getResourceUrlList(filterType, url_1, html, filterValue);
            Message msg = handler.obtainMessage();
            msg.what = LOAD_TEST_URL_FINISH_TV;
            msg.obj  = url_2;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myWebViewClient.stopThread();
    }

    /**
     * Writes each string of the list in order to a file created at resourcepath through FileUtil;
     * a null list returns before any file is created, and close errors are ignored.
     */
    public static void addResourceReportDetail(List<String> contentList, String resourcepath) {
        if (contentList == null) {
            return;
        }
        FileOutputStream detailfop = FileUtil.getFileOutputStream(FileUtil.createFile(resourcepath));
        int contentSize = contentList.size();

        for (int i = 0; i < contentSize; i++) {
            String contentItem = contentList.get(i);
            FileUtil.gb2312Write(contentItem, detailfop);
        }
        // Flush and close are only tried on a non-null stream.
        if (detailfop != null) {
            try {
                detailfop.flush();
                detailfop.close();
            } catch (IOException e) {

            }
        }
    }

    private void resultData(ArrayList<String> results) {
        // No loop name ends the test here with a dialog; otherwise the URLs go to the presenter
        // for the loop round.
        if (testResult.getLoopName() == null) {
            showDilog(results);
            textView.setText("测试完成");
        } else {
            testResult.getLoopType();
            testResult.getLoopValue();
            mPresenterImp.onExcutorFroResult(TestLoadUrlActivity.this, results, testResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the list that TestLoadBrowseUrlActivity.testStopForResult stores under
        // "url3Results" with result code 1.
        if (requestCode == 1 && data != null) {
            List<String> results = data.getStringArrayListExtra("url3Results");
            showDilog(results);
            textView.setText("测试完成");
        }
    }

    public void showDilog(List<String> url_2_list) {
        // Shows the list's toString form, for example "[a, b]", as the dialog message.
        AlertDialog dialog = new AlertDialog.Builder(TestLoadUrlActivity.this)
                .setTitle("测试结果")
                .setMessage(url_2_list.toString())
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * On timeout the client task is stopped and the activity closes without showing a result.
     */
    protected void pageTimout() {
        Toast.makeText(this, "页面加载超时", Toast.LENGTH_SHORT).show();
        myWebViewClient.stopTask();
        this.finish();
    }
}
