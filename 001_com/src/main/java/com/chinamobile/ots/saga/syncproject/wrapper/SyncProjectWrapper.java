/*
 * Keeps one SyncProjectEntity, created in the constructor, and reuses it for all three kinds of
 * request. Each public method builds a fresh SyncProjectObserveWrapper and binds the caller's
 * listener to it before passing it to the matching entity method. That way the events of each call
 * reach the listener given with that call. No work is done here beyond that wiring.
 */
package com.chinamobile.ots.saga.syncproject.wrapper;

import com.chinamobile.ots.saga.syncprojec.entity.SyncProjectEntity;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectResultListener;

public class SyncProjectWrapper {
    private SyncProjectEntity entity;
    /**
     * Overwritten on every call, so it only refers to the wrapper of the latest request; earlier
     * requests still report through the wrapper they were given.
     */
    private SyncProjectObserveWrapper observeWrapper;

    public SyncProjectWrapper(){
        entity = new SyncProjectEntity();
    }

    public void syncProjectAccess(String token,String time,SyncProjectResultListener syncProjectResultListener){
        // The listener is set before the entity call, so an event raised during that call already
        // has somewhere to go.
        observeWrapper = new SyncProjectObserveWrapper();
        observeWrapper.setSyncProjectResultListener(syncProjectResultListener);
        entity.syncProjectAccessInfo(token,time,observeWrapper);
    }

    public void syncProjectCase(String appid,String projectId,String interfaces,String token,String[] type,String caseCache,SyncProjectResultListener syncProjectResultListener){
        observeWrapper = new SyncProjectObserveWrapper();
        observeWrapper.setSyncProjectResultListener(syncProjectResultListener);
        entity.syncProjectCases(appid,projectId,interfaces,token,type,caseCache,observeWrapper);
    }

    public void syncProjectDesc(String appid,SyncProjectResultListener syncProjectResultListener){
        observeWrapper = new SyncProjectObserveWrapper();
        observeWrapper.setSyncProjectResultListener(syncProjectResultListener);
        entity.syncProjectDesc(appid,observeWrapper);
    }
}
