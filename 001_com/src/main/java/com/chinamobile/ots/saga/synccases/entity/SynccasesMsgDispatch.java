/*
 * Adapts the HTTP client's string callbacks to a SynccasesRequestObserver. Failures are turned
 * into text messages, and successful bodies are decrypted before they are forwarded.
 */
package com.chinamobile.ots.saga.synccases.entity;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.synccases.entity.listener.SynccasesRequestObserver;
import com.chinamobile.ots.util.jhttp.StringHttpResponseHandler;

import java.util.Map;

/**
 * http 请求消息返回具体处理类
 */

public class SynccasesMsgDispatch extends StringHttpResponseHandler {

	private SynccasesRequestObserver observer = null;
	private int statusCode;
	private String message;
	private String encryptKey;

	public SynccasesMsgDispatch(String encryptKey,SynccasesRequestObserver observer) {
		this.encryptKey=encryptKey;
		this.observer = observer;
	}

	@Override
	public void onFailure(int code, Map headers, String content) {
		// The Throwable variant below has no code, so it leaves statusCode as it was.
		statusCode = code;
		message = "errotMsg content: " + content;
		if (observer != null) {
			observer.onFailure(message);
		}
	}

	@Override
	public void onFailure(Throwable throwable) {
		message = "errotMsg Throwable: " + throwable.getMessage();
		if (observer != null) {
			observer.onFailure(message);
		}
	}

	@Override
	public void onSuccess(int code, Map headers, String content) {
		statusCode = code;
		message = content;
		// A null body becomes an empty string before it is decoded.
		if (message == null) {
			message = "";
		}
		//解密
		message=OTSCTPEncryptionUtil.decode(encryptKey, message);
		if (observer != null) {
			observer.onSuccess(statusCode, message);
		}
	}

}
