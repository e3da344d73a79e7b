/*
 * Runs a bound service that tracks cellular signal strength and hands out a single MonitorBinder.
 * Callers build the bind intent with generateServiceIntent, whose extras carry the user id, city
 * and province read in onBind; the getters replace an empty or missing value with "unknown". From
 * onCreate until onDestroy, a PhoneStateListener converts each GSM reading from ASU to dBm and
 * stores it on the binder. onDestroy unregisters that listener and stops the binder's collection
 * thread.
 */
package com.cmcc.datiba.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.framework.log.LogTracer;

public class MonitorService extends Service {
    
    private static final String TAG = MonitorService.class.getSimpleName();
    private MonitorBinder mBinder;
    private MyPhoneStateListener mPhoneStateListener;
    /**
     * Start empty; onBind overwrites them, with null when an extra is absent, which the getters
     * then turn into "unknown".
     */
    private String mUserId = "";
    private String mCity = "";
    private String mProvince = "";
    
    private static final String INTENT_KEY_USER_ID = "intent_key_user_id";
    private static final String INTENT_KEY_CITY = "intent_key_city";
    private static final String INTENT_KEY_PROVINCE = "intent_key_province";
    
    
    
    public static Intent generateServiceIntent(Context context, String uid, String city, String province) {
        Intent intent = new Intent(context, MonitorService.class);
        intent.putExtra(INTENT_KEY_USER_ID, uid);
        intent.putExtra(INTENT_KEY_CITY, city);
        intent.putExtra(INTENT_KEY_PROVINCE, province);
        // The intent names the service class explicitly and also carries this action string.
        intent.setAction("com.cmcc.datiba.MonitorService");
        return intent;
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder per service instance, reused across binds.
        if (mBinder == null) {
            mBinder = new MonitorBinder(this);
        }
        // The extras are read on each onBind call, so a later bind with different extras replaces
        // the stored values.
        this.mUserId = intent.getStringExtra(INTENT_KEY_USER_ID);
        this.mCity = intent.getStringExtra(INTENT_KEY_CITY);
        this.mProvince = intent.getStringExtra(INTENT_KEY_PROVINCE);
        
        LogTracer.printLogLevelDebug(TAG, "onBind = " + mBinder);
        LogTracer.printLogLevelDebug(TAG, "onBind, Service = " + this);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startListenPhoneState();
        LogTracer.printLogLevelDebug(TAG, "onCreate");
    }
    
    private void startListenPhoneState() {
        mPhoneStateListener = new MyPhoneStateListener();
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Only signal-strength events are requested; other phone state changes are not reported to
        // this listener.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPhoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks to this listener, so no reading reaches a binder of
            // a destroyed service.
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mBinder != null) {
            try {
                // Stops the collection thread so it does not keep running after the service is
                // gone.
                mBinder.stopMonitorNetworkType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        LogTracer.printLogLevelDebug(TAG, "onDestroy");
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTracer.printLogLevelDebug(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTracer.printLogLevelDebug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
    
    
    
    private class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Readings that arrive before the first bind are dropped, since there is no binder to
            // store them on.
            if (mBinder != null) {

                LogTracer.printLogLevelDebug(TAG, "MyPhoneStateListener, signalStrength = " + signalStrength.toString());
                // ASU 转换为 dBm
                int receivedSignalStrength = signalStrength.getGsmSignalStrength();
                // A reading of 99 is skipped, so the last stored value stays in place.
                if (receivedSignalStrength == 99) {
                    return;
                }
                // Example: ASU 31 gives 31 * 2 - 113 = -51 dBm and ASU 0 gives -113 dBm.
                receivedSignalStrength = receivedSignalStrength * 2 - 113;
                mBinder.setReceivedSignalStrength(receivedSignalStrength);
            }
        }
    }
    
    
    /**
     * The "unknown" default is written back into the field and stays there until the next onBind
     * replaces it.
     */
    public String getUserId_2() {
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = "unknown";
        }
        return mUserId;
    }
    
    public String getCity() {
        if (TextUtils.isEmpty(mCity)) {
            mCity = "unknown";
        }
        return mCity;
    }
    
    public String getProvince() {
        if (TextUtils.isEmpty(mProvince)) {
            mProvince = "unknown";
        }
        return mProvince;
    }
    
}
