/*
 * Listens for outgoing-call and phone-state broadcasts and passes the stages of incoming calls to
 * an optional listener. register must run before broadcasts arrive, and unregister pairs with it.
 * Both go through the application context rather than the context passed in. A flag records
 * whether a call began by ringing, so that off-hook and idle states caused by dialling out are not
 * reported as incoming calls.
 */
package com.chinamobile.ots.engine.auto.executor.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.jlog.OTSLog;

/**
 * @className: PhoneStateReceiver
 * @classDescription: 电话状态的广播监听
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Set on ringing and cleared only by an outgoing-call broadcast. It gates the off-hook and
     * idle callbacks.
     */
    private boolean mIncomingFlag = false;
    /**
     * Filled from the ringing broadcast and used only in log lines.
     */
    private String mIncomingNumber = null;
    private Context mContext;
    /**
     * May stay null; every callback site checks for null first.
     */
    private PhoneStateListener phoneStateListener = null;

    public PhoneStateReceiver(Context context) {
        this.mContext = context;
    }

    public void setPhoneStateListener(PhoneStateListener listener){
        this.phoneStateListener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL); // 去电
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); // 来电
        mContext.getApplicationContext().registerReceiver(this, filter);
    }

    public void unregister() {
        // Must follow register. Android throws IllegalArgumentException when unregistering a
        // receiver that is not registered.
        mContext.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the two registered actions reach here, so anything that is not an outgoing call is
        // treated as a phone-state change.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) { // 拨出时
            mIncomingFlag = false;
            String outgoingnumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            OTSLog.e("", "111---call outgoing->" + outgoingnumber);
        } else {
            // 在手机呼入时，先调用手机的响铃，此时获取的状态为TelephonyManager.CALL_STATE_RINGING
            // 再次调用响应BroadcastReceiver。
            // 紧接着，如果接听电话即手机状态变为TelephonyManager.CALL_STATE_OFFHOOK
            // 如果为取消拒绝接听则为TelephonyManager.CALL_STATE_IDLE。

            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from TelephonyManager at the moment of receipt, not from the
            // broadcast's state extra.
            switch (tManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    mIncomingNumber = intent
                            .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    mIncomingFlag = true;
                    OTSLog.e("", "111---call RINGING->" + mIncomingNumber);
                    if(phoneStateListener != null){
                        phoneStateListener.onIncomingCallRinging();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook also follows dialling out. The flag limits the callback to calls
                    // that rang first.
                    if (mIncomingFlag) {
                        OTSLog.e("", "111---incoming ACCEPT->" + mIncomingNumber);
                        if(phoneStateListener != null){
                            phoneStateListener.onIncomingCallOffhook();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // After the first incoming call the flag stays true through idle, so later
                    // idle states also reach the listener until the next outgoing call.
                    if (mIncomingFlag) {
                        OTSLog.e("", "111---incoming IDLE->" + mIncomingNumber);
                        if(phoneStateListener != null){
                            phoneStateListener.onIncomingCallIdle();
                        }
                    }
                    break;
            }
        }
    }

}
