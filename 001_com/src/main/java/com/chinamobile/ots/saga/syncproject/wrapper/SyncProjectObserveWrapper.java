/*
 * Adapts two observer interfaces onto one SyncProjectResultListener. Download start and finish
 * events are renamed to onProjectCaseDownloadStart and onProjectCaseDownloadFinish. Request
 * success and failure pass through unchanged. Every callback drops its event without error when no
 * listener has been set.
 */
package com.chinamobile.ots.saga.syncproject.wrapper;

import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectEntityObserver;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectRequestObserver;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectResultListener;

import java.util.List;

public class SyncProjectObserveWrapper implements SyncProjectEntityObserver , SyncProjectRequestObserver{
    /**
     * Assigned by SyncProjectWrapper before the wrapper is handed to the entity; while it is null,
     * all four callbacks do nothing.
     */
    private SyncProjectResultListener resultListener;

    @Override
    public void onDownloadFinish(List downloadResult, List exsitResult) {
        if(resultListener != null){
            resultListener.onProjectCaseDownloadFinish(downloadResult, exsitResult);
        }
    }

    @Override
    public void onDownloadStart(String[] downloadUrls) {
        if(resultListener != null){
            resultListener.onProjectCaseDownloadStart(downloadUrls);
        }
    }

    @Override
    public void onRequestFailure(String errorMsg) {
        if(resultListener != null){
            resultListener.onRequestFailure(errorMsg);
        }
    }

    @Override
    public void onRequestSuccess(int statusCode, String result) {
        if(resultListener != null){
            resultListener.onRequestSuccess(statusCode, result);
        }
    }

    /**
     * Replaces any earlier listener, and passing null silences the wrapper.
     */
    public void setSyncProjectResultListener(SyncProjectResultListener resultListener){
        this.resultListener = resultListener;
    }
}
