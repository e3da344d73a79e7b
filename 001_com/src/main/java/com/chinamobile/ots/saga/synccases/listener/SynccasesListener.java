package com.chinamobile.ots.saga.synccases.listener;

import java.util.ArrayList;

/**
 * 用例同步回调(对外接口)
 */
public interface SynccasesListener {

	void onSynccasesRequestSuccess(int statusCode, String responseString);

	void onSynccasesRequestFailure(String errorMsg);

	void onSynccasesDownloadStart(int totalSize);

	/**
	 * @param downloadFiles paths of the parent (organisation) cases
	 * @param messages      paths of the device's own cases
	 */
	void onSynccasesDownloadFinish(int downloadCount, ArrayList downloadFiles, ArrayList messages);

	void onSynccasesDownloadError(String errorMsg);
}
