/*
 * Loads one URL, taken from the intent extra "url", in a JavaScript-enabled WebView and finishes
 * when its WebView client reports back through a main-thread Handler. The client receives the
 * handler, a zero finish count and a true flag; messages with what -2 record the last URL, -1
 * returns it to the caller and -4 reports a timeout. The progress bar is handed to the chrome
 * client and starts at zero.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots.cdn.engine.utils.MyWebChromeClient;
import com.chinamobile.ots.cdn.engine.utils.MyWebViewClient;
import com.yongchun.library.R;

import java.util.ArrayList;

public class TestLoadBrowseUrl3Activity extends Activity {
	private MyWebViewClient myWebViewClient = null;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String lastUrl;
	private String url;
	private String type;
	private final int LOAD_TIME_OUT = -4;
	private final int LAST_URL = -2;
	private final int LOAD_TEST_URL_FINISH = -1;
	private int finishCount =0;
	private boolean isFlag =true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_url);
		// Any exception during setup is only printed, and the activity stays open.
		try{
			initView();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.pb_url);
		mWebView = (WebView) findViewById(R.id.wb_url);
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("loadType");
		initWebView();
		mProgressBar.setProgress(0);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setSupportZoom(true);//支持缩放
		mWebView.getSettings().setBuiltInZoomControls(true);//支持放大缩小
		mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The handler field is initialised with the instance, before onCreate runs, so it is
		// already set when passed here.
		myWebViewClient = new MyWebViewClient(handler,new   ArrayList<String>());
		myWebViewClient.setFinishCount(finishCount);
		myWebViewClient.setFlag(isFlag);
		mWebView.setWebViewClient(myWebViewClient);
		mWebView.setWebChromeClient(new MyWebChromeClient(mProgressBar, null, 0L, 0L));
		mWebView.loadUrl(url);
	}

	private void loadUrlFinish() {
		myWebViewClient.stopTask();
		Intent resultIntent = new Intent();
		// If no -2 message arrived first, lastUrl is still null and the extra carries null.
		resultIntent.putExtra("url3Results", lastUrl);
		// Result code 2 is set before finish so the caller receives it.
		setResult(2, resultIntent);
		finish();
	}

	/**
	 * Unlike loadUrlFinish, this sets no result before finishing.
	 */
	protected void pageTimout() {
		Toast.makeText(this, "页面加载超时", Toast.LENGTH_SHORT).show();
		myWebViewClient.stopTask();
		finish();
	}

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TIME_OUT:
				pageTimout();
				break;
			case LAST_URL:
				lastUrl = (String) msg.obj;
				break;
			case LOAD_TEST_URL_FINISH:
				loadUrlFinish();
				break;
			default:
				break;
			}
		}
	};
}
