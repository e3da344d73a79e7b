/*
 * Acts as the Binder that MonitorService returns to clients, letting them start and stop a
 * background collection thread and read the latest signal strength plus the user, city and
 * province held by the service. Status reaches the binder as MESSAGE_WHAT_NEED_UPLOAD_DATA
 * messages on its Handler, which uploads each PhoneNetworkStatusInfo through DTBTaskEngine. Only
 * one upload runs at a time: mCollectPhoneStatusTaskId is -1 when idle and the upload listener
 * resets it on success or error.
 */
package com.cmcc.datiba.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.cmcc.datiba.bean.PhoneNetworkStatusInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.service.task.CollectPhoneDataTask;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.MonitorServiceAidlInterface;

public class MonitorBinder extends MonitorServiceAidlInterface.Stub {
    private static final String TAG = MonitorBinder.class.getSimpleName();
    
    private MonitorService mMonitorService;
    
    /**
     * Latest reading in dBm, written by MonitorService's signal listener; stays 0 until a usable
     * reading arrives.
     */
    private int mReceivedSignalStrength = 0;
    
    /**
     * -1 while no upload is pending; otherwise holds the id returned by DTBTaskEngine.
     */
    private int mCollectPhoneStatusTaskId = -1;
    
    private CollectPhoneDataTask mCollectPhoneDataTask;
    
    
    /**
     * Package-private, so it is built inside this package; a null service is rejected at once
     * because the getters delegate to it.
     */
    MonitorBinder(MonitorService monitorService) {
        if (monitorService == null) {
            throw new IllegalArgumentException("monitorService is null!");
        }
        mMonitorService = monitorService;
    }
    
    
    public static final int MESSAGE_WHAT_NEED_UPLOAD_DATA = 4000;
    
    /**
     * A Handler created without a Looper argument binds to the thread that constructs the binder;
     * MonitorService builds it in onBind, which runs on the main thread, so uploads start from
     * there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) { 
            switch (msg.what) {
            case MESSAGE_WHAT_NEED_UPLOAD_DATA: 
                // 上报数据  
                if (msg.obj instanceof PhoneNetworkStatusInfo) {
                    PhoneNetworkStatusInfo changedStatus = (PhoneNetworkStatusInfo) msg.obj;
                    uploadCurrentCollectData(changedStatus);
                }
                break; 
            default: 
                break; 
            } 
        }
    };
    
    public Handler getHandler() {
        return mHandler;
    }
    
    void setReceivedSignalStrength(int signalStrength) {
        this.mReceivedSignalStrength = signalStrength;
    }
    
    public int getReceivedSignalStrength() {
        return this.mReceivedSignalStrength;
    }

    @Override
    public void startMonitorNetworkType() throws RemoteException {
        LogTracer.printLogLevelDebug(TAG, "MonitorBinder, startMonitorNetworkType");
        CollectPhoneDataTask dataTask = getCollectPhoneDataTask();
        // A second start call while the thread runs only logs, so at most one collection thread
        // runs per binder.
        if (dataTask.isAlive()) {
            LogTracer.printLogLevelDebug(TAG, "startMonitorNetworkType, thread is alive!");
        } else {
            LogTracer.printLogLevelDebug(TAG, "startMonitorNetworkType, thread is NOT alive!");
            dataTask.start();
        }
        
    }

    @Override
    public void stopMonitorNetworkType() throws RemoteException {
        LogTracer.printLogLevelDebug(TAG, "MonitorBinder, stopMonitorNetworkType");
        // The reference is dropped after stopping so the next start builds a fresh thread object;
        // a Java Thread cannot be started twice.
        if (mCollectPhoneDataTask != null) {
            mCollectPhoneDataTask.stopCollectData();
            mCollectPhoneDataTask.interrupt();
            mCollectPhoneDataTask = null;
        }
    }
    
    
    private CollectPhoneDataTask getCollectPhoneDataTask() {
        if (mCollectPhoneDataTask == null) {
            mCollectPhoneDataTask = new CollectPhoneDataTask(mMonitorService, this);
        }
        LogTracer.printLogLevelDebug(TAG, "getCollectPhoneDataTask, mCollectPhoneDataTask = " + mCollectPhoneDataTask);
        return mCollectPhoneDataTask;
    }
    
    
    private DTBEngineListener mUploadDataListener = new DTBEngineListener() {
        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extra) {
            LogTracer.printLogLevelDebug(TAG, "mUploadDataListener onDTBEngineSucceed!");
            mCollectPhoneStatusTaskId = -1;
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String error) {
            LogTracer.printLogLevelDebug(TAG, "mUploadDataListener onDTBEngineError!");
            mCollectPhoneStatusTaskId = -1;
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extra) {
            LogTracer.printLogLevelDebug(TAG, "mUploadDataListener onDTBEngineInProgress!");
        }
    };
    
    /**
     * A status arriving while an upload is pending is dropped, not queued; the next message after
     * the listener resets the id is uploaded.
     */
    private void uploadCurrentCollectData(PhoneNetworkStatusInfo info) {
        if (mCollectPhoneStatusTaskId == -1) {
            mCollectPhoneStatusTaskId = DTBTaskEngine.getInstance().doUploadCollectPhoneNetworkStatusTask(
                    info, mUploadDataListener);
            LogTracer.printLogLevelDebug(TAG, "uploadCurrentCollectData task start!");
        }
    }
    
    /**
     * Delegates to the service, which returns "unknown" when the value is empty or absent.
     */
    public String getCity() {
        return mMonitorService.getCity();
    }
    
    public String getProvince() {
        return mMonitorService.getProvince();
    }
    
    public String getUserId() {
        return mMonitorService.getUserId_2();
    }
    
}
