/*
 * Logs each outcome of a project description request at OTSLog's error level, so a manual run
 * prints either the failure message or the bean that was received.
 */
package com.chinamobile.ots.saga.syncproject.test;

import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.util.jlog.OTSLog;

final class ProjectDescLogListener implements SyncProjectDescListener {

    @Override
    public final void onSyncProjectRequestFailure(String errorMsg) {
        OTSLog.e("","111---onSyncProjectRequestFailure->"+errorMsg);
    }

    @Override
    public final void onSyncProjectRequestSuccess(int statusCode, String result, ProjectDescBean bean) {
        // bean.toString() throws a NullPointerException if a success ever arrives with a null
        // bean.
        OTSLog.e("","111---onSyncProjectRequestSuccess->"+bean.toString());
    }

}
