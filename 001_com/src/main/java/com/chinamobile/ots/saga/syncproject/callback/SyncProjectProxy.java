/*
 * A lazily created, process-wide holder for one ISyncProjectCallback, set through setCallback or
 * the public field.
 */
package com.chinamobile.ots.saga.syncproject.callback;

public class SyncProjectProxy {

    public ISyncProjectCallback callback;

    private static SyncProjectProxy instance;

    private SyncProjectProxy() {
    }

    public static SyncProjectProxy getInstance() {
        if (null == instance) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (SyncProjectProxy.class) {
                if (null == instance) {
                    instance = new SyncProjectProxy();
                }
            }
        }
        return instance;
    }

    public void setCallback(ISyncProjectCallback callback) {
        this.callback = callback;
    }
}
