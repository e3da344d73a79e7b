/*
 * Adapts the HTTP client's string callbacks to an IPSearchListener. Both failure overloads prefix
 * the error text and forward it. A successful body is parsed through
 * IPSearchManager.parseResponse, and an unparsable one is reported through onFailure rather than
 * onSuccess.
 */
package com.chinamobile.ots.saga.ipsearch.entity;

import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;
import com.chinamobile.ots.util.jhttp.StringHttpResponseHandler;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.Map;

final class SearchResultHandler extends StringHttpResponseHandler {
	/**
	 * May be null; every callback then only logs.
	 */
	private IPSearchListener listener;

	SearchResultHandler(IPSearchListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onFailure(int statusCode, Map headers,
			String errorMsg) {
		errorMsg = "errotMsg content: " + errorMsg;
		OTSLog.e("", "111---ipsearch--onFailure-->" + errorMsg);
		if (listener != null)
			listener.onFailure(errorMsg);
	}

	@Override
	public final void onFailure(Throwable e) {
		String errorMsg = "errotMsg throwable: " + e.getMessage();
		OTSLog.e("", "111---ipsearch--onFailure-->" + errorMsg);
		if (listener != null)
			listener.onFailure(errorMsg);
	}

	@Override
	public final void onSuccess(int statusCode, Map headers,
			String content) {
		OTSLog.e("", "111---ipsearch--onSuccess-->" + content);
		if (listener != null) {
			IpSearchResponse resp = IPSearchManager.parseResponse(content);
			// Null means an empty body or JSON Gson could not map; the raw content goes to the
			// listener so the caller sees what came back.
			if (resp != null) {
				OTSLog.e("",
						"111---ipsearch--onSuccess-->"
								+ (resp != null ? resp.toString() : "null"));
				listener.onSuccess(resp);
			} else {
				listener.onFailure("response parse fail: " + content);
			}
		}
	}
}
