/*
 * Manual entry point that turns on debug logging and points the sync URLs at the host and port
 * from the saga.ip and saga.port system properties, with fallbacks. It then initialises the
 * manager and requests the description for one fixed appid.
 */
package com.chinamobile.ots.saga.syncproject.test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.syncproject.SyncProjectManager;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

public class TestSyncProject {

    public static void main(String[] args) {
        IOTSLoggerConf.DEBUG = true;
        SagaUrl.SyncProjectUrl.updateUrls(System.getProperty("saga.ip", "203.0.113.10"), System.getProperty("saga.port", "3380"));
        // init runs before syncProjectDesc, so the manager has its callback before the request
        // starts.
        SyncProjectManager.getInstance().init(new EmptySyncProjectCallback());
        SyncProjectManager.getInstance().syncProjectDesc("700021",new ProjectDescLogListener());
    }

}
