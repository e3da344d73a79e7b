/*
 * Receives the case names when a download run starts, and the success and failure lists when it
 * ends.
 */
package com.chinamobile.ots.saga.syncprojec.entity.listener;

import java.util.List;

public interface SyncProjectEntityObserver {
    public void onDownloadStart(String[] names);
    
    public void onDownloadFinish(List successList, List failList);
}
