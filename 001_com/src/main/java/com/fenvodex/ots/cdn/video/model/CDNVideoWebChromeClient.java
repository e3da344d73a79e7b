package com.fenvodex.ots.cdn.video.model;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvodex.ots.cdn.video.utils.CDNVideoTestSetting;

/**
 * Forwards load progress (Integer) and page title (String) to the handler as Messages keyed by
 * the CDN_VIDE_BROWSE_* codes in CDNVideoTestSetting, as CDNVideoWebViewClient does for page
 * events.
 */
public class CDNVideoWebChromeClient extends WebChromeClient {

	private Handler handler;

	public CDNVideoWebChromeClient(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Message msg = handler.obtainMessage();
		msg.what = CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_PROGRESS;
		msg.obj = newProgress;
		handler.sendMessage(msg);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		Message msg = handler.obtainMessage();
		msg.what = CDNVideoTestSetting.CDN_VIDE_BROWSE_LOAD_TITLE;
		msg.obj = title;
		handler.sendMessage(msg);
	}
}
