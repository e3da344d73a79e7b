package com.chinamobile.ots.saga.synccases.entity.listener;

import java.util.ArrayList;

/**
 * Stages of one case sync: the list request, then the download of the listed cases.
 */
public interface SynccasesEntityObserver {

	void onRequestSuccess(int statusCode, String responseString);

	void onRequestFailure(String errorMsg);

	void onDownloadStart(int downloadCount);

	void onDownloadFinish(int downloadCount, ArrayList downloadFiles, ArrayList messages);

	void onDownloadError(String errorMsg);
}
