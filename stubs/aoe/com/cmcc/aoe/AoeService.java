/*
 * Push service stand-in (a push service is a host: it is not rebuilt). It answers AoiSDK's
 * Messenger protocol on this device with no push server behind it:
 *   1 register {appid, packageName} -> 2 {errorCode 200, token, taskId}
 *   30 app info                      -> recorded
 *   7 post {postData}                -> 8 {errorCode 200, postData} (the data handed back)
 *   60 event, arg1 type              -> 63 arg1 type: 64 {state 1 registered / 0}, 66 {token}, 65 {}
 * The token is "<packageName>-<appid>". Started with an intent whose extra
 * aoe_close_target_package names another package, it ignores the command (there is no other).
 */
package com.cmcc.aoe;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.helper.AoeHelperUtil;
import com.cmcc.aoe.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AoeService extends Service {
    static final String TAG = "AoeService";

    /** token per registered "packageName/appid" */
    private final Map<String, String> tokens = new HashMap<String, String>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle in = msg.getData();
            String key = in.getString("packageName") + "/" + in.getString("appid");
            Bundle out = new Bundle();
            int what;
            switch (msg.what) {
                case AoeHelperUtil.MSG_REGISTER:
                    String token = in.getString("packageName") + "-" + in.getString("appid");
                    tokens.put(key, token);
                    out.putInt("errorCode", 200);
                    out.putString("token", token);
                    out.putString("taskId", in.getString("appid"));
                    what = 2;
                    break;
                case 7:
                    out.putInt("errorCode", tokens.containsKey(key) ? 200 : 400);
                    out.putByteArray("postData", in.getByteArray("postData"));
                    what = 8;
                    break;
                case 60:
                    if (msg.arg1 == 64) {
                        out.putInt("state", tokens.containsKey(key) ? 1 : 0);
                    } else if (msg.arg1 == 66) {
                        out.putString("token", tokens.get(key));
                    }
                    what = 63;
                    break;
                default:
                    Log.d(TAG, "message " + msg.what + " from " + key);
                    return;
            }
            if (msg.replyTo != null) {
                Message reply = Message.obtain(null, what, msg.arg1, 0);
                reply.setData(out);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    Log.i(TAG, "reply failed: " + e);
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
