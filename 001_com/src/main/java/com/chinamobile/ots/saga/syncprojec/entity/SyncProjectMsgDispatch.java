/*
 * Receives the HTTP result of one project-sync request and hands it to a
 * SyncProjectRequestObserver. A failure, given either as a status and body or as an exception,
 * becomes an error message for onRequestFailure. A successful body is decoded with
 * OTSCTPEncryptionUtil, using the request's base URL, before onRequestSuccess receives it.
 * statusCode and message hold the latest result, and nothing is delivered when the observer is
 * null.
 */
package com.chinamobile.ots.saga.syncprojec.entity;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectRequestObserver;
import com.chinamobile.ots.util.jhttp.StringHttpResponseHandler;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.Map;

public class SyncProjectMsgDispatch extends StringHttpResponseHandler{
	private String message;
	private String baseUrl;
	private SyncProjectRequestObserver observer = null;
	private int statusCode;
	
	public SyncProjectMsgDispatch(String baseUrl, SyncProjectRequestObserver observer){
		this.baseUrl = baseUrl;
		this.observer = observer;
	}

	@Override
	public void onFailure(int statusCode, Map headers, String responseString) {
		this.statusCode = statusCode;
		this.message = "errotMsg content: " + responseString;
		if(observer != null){
			observer.onRequestFailure(message);
		}
	}

	@Override
	public void onFailure(Throwable e) {
		// The exception path leaves statusCode at its previous value, which is 0 if no status was
		// ever received.
		this.message = "errotMsg Throwable: " + e.getMessage();
		if(observer != null){
			observer.onRequestFailure(message);
		}
	}

	@Override
	public void onSuccess(int statusCode, Map headers, String responseString) {
		this.statusCode = statusCode;
		// A null body becomes an empty string before decoding.
		this.message = responseString == null ? "":responseString;
		OTSLog.e("","111----syncproject---result---->"+message);
		//服务端返回解密动作有OTS中统一处理
		this.message = OTSCTPEncryptionUtil.decode(baseUrl, this.message);
		OTSLog.e("","111----syncproject---result---decode->"+message);
		if(observer != null){
			observer.onRequestSuccess(this.statusCode, this.message);
		}
	}

}
