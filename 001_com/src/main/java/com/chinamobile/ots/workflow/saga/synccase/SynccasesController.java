/*
 * Wraps the SyncCaseManager singleton in a lazily created controller that remembers a package name
 * and downloads cases into a folder named after it. Call init before doSyncCases so that name is
 * set. close shuts the manager down and drops the instance, so the next getInstance returns a new
 * controller that has not been initialised.
 */
package com.chinamobile.ots.workflow.saga.synccase;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;

import java.io.File;

public class SynccasesController {

    private static SynccasesController instance;

    private String packageName ;

    public static SynccasesController getInstance() {
        if (instance == null) {
            synchronized (SynccasesController.class) {
                if (instance == null) {
                    instance = new SynccasesController();
                }
            }
        }
        return instance;
    }

    private SynccasesController() {
    }

    public SynccasesController init(String packageName) {
        this.packageName = packageName ;
        SyncCaseManager.getInstance().init(new SynccasesInitialization());
        return instance;
    }

    public void close() {
        SyncCaseManager.getInstance().close();
        instance = null;
    }

    public void doSyncCases(SynccasesListener synccasesListener) {
        // The target folder is {OTS_SYNCCASE_DIR}/packageName turned into a full path, for example
        // {OTS_SYNCCASE_DIR}/pkg for package pkg.
        String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR + File.separator + packageName) ;
        SyncCaseManager.getInstance().synccases(savePath, synccasesListener);
    }



}
