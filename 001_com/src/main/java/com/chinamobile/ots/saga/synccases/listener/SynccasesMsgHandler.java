/*
 * Forwards each result event of a sync-cases request and download to the matching
 * SynccasesListener method, if a listener is set, and then logs the event at error level either
 * way. setSynccasesListener has to be called before events arrive for them to reach a listener.
 * Events that come earlier are only logged.
 */
package com.chinamobile.ots.saga.synccases.listener;

import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;

public class SynccasesMsgHandler implements SynccasesResultListener {

	/**
	 * Stays null until setSynccasesListener is called. Each callback checks for null, so events
	 * with no listener are still logged and never throw here.
	 */
	private SynccasesListener synccasesListener;

	@Override
	public void onDownloadError(String errorMsg) {
		if (synccasesListener != null) {
			synccasesListener.onSynccasesDownloadError(errorMsg);
		}
		OTSLog.e("","111--Synccases-onDownloadError---->"+ errorMsg);
	}

	@Override
	public void onDownloadFinish(int downloadCount, ArrayList downloadFiles, ArrayList messages) {
		if (synccasesListener != null) {
			synccasesListener.onSynccasesDownloadFinish(downloadCount, downloadFiles, messages);
		}
		OTSLog.e("","111--Synccases-onDownloadFinish---totalsize->"+ downloadCount);
	}

	@Override
	public void onDownloadStart(int downloadCount) {
		if (synccasesListener != null) {
			synccasesListener.onSynccasesDownloadStart(downloadCount);
		}
		OTSLog.e("","111--Synccases-onDownloadStart---->"+ downloadCount);
	}

	@Override
	public void onRequestFailure(String errorMsg) {
		if (synccasesListener != null) {
			synccasesListener.onSynccasesRequestFailure(errorMsg);
		}
		OTSLog.e("","111--Synccases-onRequestFailure--->"+errorMsg);
	}

	@Override
	public void onRequestSuccess(int statusCode, String responseString) {
		if (synccasesListener != null) {
			synccasesListener.onSynccasesRequestSuccess(statusCode, responseString);
		}
		OTSLog.e("","111--Synccases-onRequestSuccess--->"+responseString);
	}

	public void setSynccasesListener(SynccasesListener synccasesListener) {
		this.synccasesListener = synccasesListener;
	}

}
