package com.chinamobile.ots.util.jhttp;

import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Text reply of an HTTP request made through OTSHttpClientManager, with the headers as a map of
 * name to value. The callbacks run on the Looper of the thread that made the handler, or on the
 * client's worker thread when that thread has no Looper. A reply with a status code other than 2xx goes to onFailure(int, Map, String);
 * a request that got no reply (no connection, timeout) goes to onFailure(Throwable).
 */
public abstract class StringHttpResponseHandler extends TextHttpResponseHandler {

	public StringHttpResponseHandler() {
		super("UTF-8");
		if (Looper.myLooper() == null) {
			setUsePoolThread(true);
		}
	}

	public abstract void onSuccess(int statusCode, Map headers, String content);

	public abstract void onFailure(int statusCode, Map headers, String content);

	public abstract void onFailure(Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onSuccess(statusCode, toMap(headers), responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (statusCode > 0) {
			onFailure(statusCode, toMap(headers), responseString);
		} else {
			onFailure(throwable != null ? throwable : new Exception("no response"));
		}
	}

	private static Map<String, String> toMap(Header[] headers) {
		Map<String, String> map = new HashMap<String, String>();
		if (headers != null) {
			for (Header h : headers) {
				map.put(h.getName(), h.getValue());
			}
		}
		return map;
	}
}
