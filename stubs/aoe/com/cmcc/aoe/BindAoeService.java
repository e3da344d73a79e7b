/*
 * Push SDK stand-in (the push service is a host that no registry serves): the service that
 * AoiSDK.start starts. It initialises AoiSDK for the app's push id (meta-data AOE_TASK_ID) with a
 * callback that logs what the push service reports, and passes on the event intents
 * (action com.cmcc.aoe.event, extra com.cmcc.aoe.event.type: 64 state, 65 sync).
 */
package com.cmcc.aoe;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.aoe.sdk.AoiCallback;
import com.cmcc.aoe.sdk.AoiSDK;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.Log;

public class BindAoeService extends Service {
    static final String TAG = "BindAoeService";

    private boolean started;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            AoiSDK.getInstance().init(this, AoeUtil.getTaskId(this), new LogCallback(), false, 10001);
        }
        if (intent != null && "com.cmcc.aoe.event".equals(intent.getAction())) {
            AoiSDK.getInstance().sendEvent(intent.getIntExtra("com.cmcc.aoe.event.type", 0));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        AoiSDK.getInstance().destroy();
        super.onDestroy();
    }

    /** The app hands in no callback of its own: reports are logged. */
    static class LogCallback implements AoiCallback {
        @Override
        public void setContext(Context context) {
        }

        @Override
        public void onInit(int code, String token) {
            Log.i(TAG, "onInit " + code + " token " + token);
        }

        @Override
        public void onNotifyData(int code, byte[] data) {
            Log.i(TAG, "onNotifyData " + code + " " + (data == null ? "" : new String(data)));
        }

        @Override
        public void onUnregister(int code) {
            Log.i(TAG, "onUnregister " + code);
        }

        @Override
        public void onPostData(int code, byte[] data) {
            Log.i(TAG, "onPostData " + code + " " + (data == null ? "" : new String(data)));
        }

        @Override
        public void onState(int state) {
            Log.i(TAG, "onState " + state);
        }

        @Override
        public void onFindToken(int code, String token) {
            Log.i(TAG, "onFindToken " + code + " " + token);
        }
    }
}
