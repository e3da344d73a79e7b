/*
 * Receives the decoded response or the error message of a project-sync HTTP request.
 */
package com.chinamobile.ots.saga.syncprojec.entity.listener;

public interface SyncProjectRequestObserver {
    
    public void onRequestSuccess(int statusCode, String responseString);
    
    public void onRequestFailure(String errorMsg);
}
