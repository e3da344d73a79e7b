/*
 * Events SyncProjectMsgHandler receives from the request side; the handler passes
 * onRequestFailure's argument on as the failure message.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import java.util.List;

public interface SyncProjectResultListener {

    public void onRequestSuccess(int responseCode, String responseMsg);

    public void onProjectCaseDownloadStart(String[] caseArray);

    public void onProjectCaseDownloadFinish(List caseArray, List caseFailArray);

    public void onRequestFailure(String responseCode);

}
