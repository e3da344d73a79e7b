/*
 * Exposes the sync identity values through one lazily created shared instance, with each getter
 * forwarding to the callback given to setCallback.
 */
package com.chinamobile.ots.saga.synccases.callback;

/**
 * 用例同步回调代理类
 */
public class SyncCaseProxy {

    public ISyncCaseCallback callback;

    private static SyncCaseProxy instance;

    private SyncCaseProxy() {
    }

    public static SyncCaseProxy getInstance() {
        if (null == instance) {
            synchronized (SyncCaseProxy.class) {
                if (null == instance) {
                    instance = new SyncCaseProxy();
                }
            }
        }
        return instance;
    }

    public void setCallback(ISyncCaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Every getter reads callback directly, so setCallback must be called first or the getters
     * throw NullPointerException.
     */
    public String getUid() {
        return callback.getUid();
    }

    public String getProbeId() {
        return callback.getProbeId();
    }

    public String getProbever() {
        return callback.getProbever();
    }

    public String getOrgId() {
        return callback.getOrgId();
    }
}
