/*
 * Implements SynccasesListener by only logging each event at error level and doing nothing else.
 * TestSynccases passes it to SyncCaseManager.synccases as the place where the run's results end
 * up.
 */
package com.chinamobile.ots.saga.synccases.test;

import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;

final class LoggingSynccasesListener implements SynccasesListener {

	@Override
	public final void onSynccasesDownloadError(String errorMsg) {
		OTSLog.e("","111---onDownloadError->"+errorMsg);
	}

	@Override
	public final void onSynccasesDownloadFinish(int downloadCount, ArrayList downloadFiles, ArrayList messages) {
		OTSLog.e("","111---onDownloadFinish->"+downloadCount);
	}

	@Override
	public final void onSynccasesDownloadStart(int totalSize) {
		OTSLog.e("","111---onDownloadStart->"+totalSize);
	}

	@Override
	public final void onSynccasesRequestFailure(String errorMsg) {
		OTSLog.e("","111---onRequestFailure->"+errorMsg);
	}

	@Override
	public final void onSynccasesRequestSuccess(int statusCode,
			String responseString) {
		// Logs both the status code and the body, while SynccasesMsgHandler logs only the body.
		OTSLog.e("","111---onRequestSuccess->"+statusCode+"--"+responseString);
	}

}
