package com.chinamobile.ots.saga.synccases.wrapper;

import com.chinamobile.ots.saga.synccases.entity.SynccasesEntity;
import com.chinamobile.ots.saga.synccases.listener.SynccasesResultListener;

/**
 * Each call uses a new entity, so results reach the listener of that call.
 */
public class SynccasesWrapper {

    public void synccasesAction(String uid, String probeId, String probever, String probetype, String savePath,
            SynccasesResultListener resultListener) {
        new SynccasesEntity().syncCases(uid, probeId, probever, probetype, savePath, resultListener);
    }
}
