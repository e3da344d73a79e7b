/*
 * Reports a page-load test to a Handler. Each page start sends LAST_URL with its URL. The first
 * finished page starts a thread that sends LOAD_TEST_URL_SUCESS every 5 seconds while isFlag
 * holds, and a load error sends LOAD_TEST_URL_ERROR. A timer armed by setFlag sends
 * LOAD_TIME_OUT_ERROR after EngineSetting.timeout seconds. isFinish lets the finish or error path
 * fire once per test until setFlag resets it; clearing isFlag ends the thread and disarms the
 * timer's message.
 */
package com.chinamobile.ots.cdn.engine.utils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyWebViewClient extends WebViewClient {

	private Handler handler;
	/**
	 * Message codes the handler receives in msg.what.
	 */
	private final int LOAD_TIME_OUT_ERROR = -4;
	private final int LOAD_TEST_URL_ERROR = -5;
	private final int LOAD_TEST_URL_SUCESS = -1;
	private final int LAST_URL = -2;
	/**
	 * Prevents a second PageFinishThread; it is reset only through setFinishCount.
	 */
	private int finishCount = 0;
	private List<String> touch_url_list;
	private boolean isFlag = true;
	private boolean isFinish = true;
	private PageFinishThread pageFinishThread;
	private boolean firstPageStart = true;
	private Timer pageTimeOutTimer; 
	private TimerTask pageTimeOutTimerTask;
	
	
	public MyWebViewClient(Handler handler,List<String> touch_url_list) {
		this.handler = handler;
		this.touch_url_list = touch_url_list;
		firstPageStart = true;
		EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "====MyWebViewClient=1111===" + firstPageStart + "\r\n", true);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", 
					"====MyWebViewClient=333333===" + firstPageStart + "\r\n", true);
		if(handler != null){
			Message msg = handler.obtainMessage();
    		msg.what=LAST_URL;
    		msg.obj=url;
    		handler.sendMessage(msg);
		}
		
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if(!"about:blank".equals(url)){
			EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", 
					"====MyWebViewClient=44444=finishCount==" + finishCount + 
					"==isFinish==" + isFinish + "\r\n", true);
			// Starts the polling thread only when the counter is 0 and no error or finish has been
			// seen yet.
			if(finishCount == 0 && isFinish){
				isFinish = false;
				pageFinishThread = new PageFinishThread();
				finishCount++;
				pageFinishThread.start();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Ignored once the finish or error path has cleared isFinish.
		if(isFinish && handler != null){
			isFinish = false;
			handler.sendEmptyMessage(LOAD_TEST_URL_ERROR);
		}
	}
	
	@Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if(touch_url_list != null){
        	// Stores each entry as "timestamp,url" plus CRLF in the caller's list.
        	touch_url_list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "," + url + "\r\n");
        }
    }
 	
 	@Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url) {   
		EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "====MyWebViewClient=shouldOverrideUrlLoading===" + url + "\r\n", true);
		// Returning false lets the WebView load the URL itself.
		return false;   
    }  

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Pages with certificate errors are not loaded.
		handler.cancel();
	}

	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}
	
	/**
	 * Re-arms isFinish and starts a new timeout timer on each call, because firstPageStart is set
	 * just before it is tested. stopTask cancels only the most recent timer.
	 */
	public void setFlag(boolean isFlag){
		EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "====MyWebViewClient=222222dgg==" + "\r\n", true);
		isFinish = true;
		firstPageStart = true;
		this.isFlag = isFlag;
		if(firstPageStart){
			firstPageStart = false;
			startTimer();
		}
	}
	
	private void startTimer() {
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用startTimer==" + EngineSetting.timeout + "==isFinish==" + isFinish + "\r\n", true);
        pageTimeOutTimer = new Timer();
        pageTimeOutTimerTask = new TimerTask() {
            
            @Override
            public void run() {
            	EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "==startTimer====isFinish==" + isFinish + "\r\n", true);
            	// Fires only if the test is still running; clearing isFlag also ends the
            	// PageFinishThread loop.
            	if(isFlag && handler != null){
            		isFinish = false;
            		isFlag = false;
            		handler.sendEmptyMessage(LOAD_TIME_OUT_ERROR);
    			}
            }
        };
        // Converts the timeout from seconds, so "30" becomes 30000 ms.
        pageTimeOutTimer.schedule(pageTimeOutTimerTask, Integer.parseInt(EngineSetting.timeout) * 1000);
    }
	
	public void stopTask(){
    	if(pageTimeOutTimer != null){
    		pageTimeOutTimer.cancel();
    		pageTimeOutTimer = null;
    	}
    }
	
	/**
	 * The interrupt wakes the thread from sleep, and the caught exception ends it.
	 */
	public void stopThread(){
		if(pageFinishThread != null){
			pageFinishThread.interrupt();
			pageFinishThread = null;
		}
	}

	public void isFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}
	
	/**
	 * Repeats the success message every 5 seconds until isFlag is cleared.
	 */
	class PageFinishThread extends Thread{
		@Override
		public void run() {
			try {
				while(isFlag){
					sleep(5000);
					if(handler != null && isFlag)
						handler.sendEmptyMessage(LOAD_TEST_URL_SUCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
