/*
 * Forwards page-load events from a WebView to a Handler as Messages, and stops navigation to URLs
 * that match certain app-launch substrings or schemes. Each load callback gets a Message from the
 * handler given at construction and sets its what to one of the CDNVideoTestSetting browse codes.
 * It then posts the Message, so the handler's thread receives start, resource, finish and error
 * events in the order the WebView reports them.
 */
package com.fenvodex.ots.cdn.video.model;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvodex.ots.cdn.video.utils.CDNVideoTestSetting;

public class CDNVideoWebViewClient extends WebViewClient {

	/**
	 * Receives every event message; only the one-argument constructor sets it.
	 */
	private Handler handler;
	
	public CDNVideoWebViewClient() {
		super();
	}
	public CDNVideoWebViewClient(Handler handler) {
		this.handler=handler;
	}


	/**
	 * Returning true stops the WebView from loading the URL, and false lets it load normally. URLs
	 * matched by getYouku or by any of the four substrings are dropped outright.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(getYouku(url)||url.contains("leclient")||url.contains("ifengvideoplayer")||url.contains("letvclient")||url.contains("xunlei")){
			return true;
		}else if(url.contains("huajiao")){
			// Only plain http URLs of this kind are loaded again into the same view; any other
			// scheme is dropped.
			if(url.startsWith("http://")){
				view.loadUrl(url);
			}
			return true;
		}else{
			if(url.startsWith("mtmv")||url.startsWith("pptv")){
				return true;
			}else{
				return false;
			}
		}
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Message msg=handler.obtainMessage();
		msg.what=CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_RESOURCE;
		msg.obj=url;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Message msg=handler.obtainMessage();
		msg.what=CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_START;
		msg.obj=url;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		handler.sendEmptyMessage(CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_FINISH);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Message msg=handler.obtainMessage();
		msg.what=CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_ERROR;
		// The three fields are joined with "$", so code -2, description "timeout" and URL u give
		// "-2$timeout$u".
		msg.obj=errorCode+"$"+description+"$"+failingUrl;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Leaves certificate errors to the default WebViewClient handling.
		super.onReceivedSslError(view, handler, error);
	}
	
	/**
	 * True only when the URL contains the first substring and also names the download page, starts
	 * with the custom scheme or carries an "spm=" parameter.
	 */
	private boolean getYouku(String url){
		if(url.contains("youku")&&(url.contains("download.html")||url.startsWith("youku://")||url.contains("spm="))){
			return true;
		}else{
			return false;
		}
	}
	
}
