package com.chinamobile.ots.saga.syncproject.listener;

import java.util.List;

/**
 * Raw Lists: this interface does not fix the element type of either list.
 */
public interface SyncProjectCaseListener {

    /**
     * 开始下载用例
     *
     * @param caseArray
     */
    public void onSyncProjectCaseStart(String[] caseArray);

    /**
     * 下载用例完成
     *
     * @param caseArray
     * @param caseFailArray
     */
    public void onSyncProjectCaseFinish(List caseArray, List caseFailArray);

}
