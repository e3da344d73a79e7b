/*
 * Mirrors WebView load progress onto an optional progress bar. When a BrowseData is given, it logs
 * each step and records the elapsed time and throughput at the moment progress first reaches
 * EngineSetting.showRateOfProgress. The start time and starting byte count are supplied by the
 * caller.
 */
package com.chinamobile.ots.cdn.engine.utils;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.chinamobile.ots.cdn.engine.enity.BrowseData;

public class MyWebChromeClient extends WebChromeClient {
	private ProgressBar mProgressBar;
	private BrowseData mBrowseData; 
	private long startTestTime;
	private long startTestBytes;
	private boolean isFristLoadPrecent;
	
	public MyWebChromeClient(ProgressBar progressBar,BrowseData browseData ,long startTime , long startBytes) {
		this.mProgressBar = progressBar;
		this.mBrowseData = browseData;
		this.startTestTime = startTime;
		this.startTestBytes = startBytes;
		isFristLoadPrecent = true;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
			mProgressBar.postInvalidate();
		}
		if (mBrowseData != null) {
			EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "===onProgressChanged=newProgress=" + newProgress + "\r\n", true);
			LoadShowRateOfProgress(newProgress);
		}
	}
	
	/**
	 * Example: with threshold 90, 200 KiB over 1000 ms gives 200*8/1000*1000 = "1600.00". A zero
	 * duration leaves "0". Falling below the threshold re-arms the flag, so a later reload records
	 * again.
	 */
	private void LoadShowRateOfProgress(int newProgress) {
		if(newProgress >= Integer.parseInt(EngineSetting.showRateOfProgress)){
			if(isFristLoadPrecent ){
				isFristLoadPrecent = false;
				String precentSpeed = "0";
				long precentDuration = System.currentTimeMillis() - startTestTime;
	    		long precentByte = EngineSetting.getTotalBytes() - startTestBytes;
	    		if(precentDuration != 0){
	    			precentSpeed = EngineSetting.df.format((double)(precentByte * 8L)/(double)precentDuration * 1000.0);
	    		}
	    		mBrowseData.setPercentDuration(precentDuration);
	    		mBrowseData.setPercentSpeed(precentSpeed);
			}
		}else{
			isFristLoadPrecent = true;
		}
	}
    
	
}
