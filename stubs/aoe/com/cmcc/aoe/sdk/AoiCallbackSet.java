/*
 * Push SDK stand-in (the push service is a host that no registry serves): hands each report on to
 * every callback added.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AoiCallbackSet implements AoiCallback {
    private final List<AoiCallback> callbacks = new ArrayList<AoiCallback>();

    public void addCallback(AoiCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void setContext(Context context) {
        for (AoiCallback c : callbacks) {
            c.setContext(context);
        }
    }

    @Override
    public void onInit(int code, String token) {
        for (AoiCallback c : callbacks) {
            c.onInit(code, token);
        }
    }

    @Override
    public void onNotifyData(int code, byte[] data) {
        for (AoiCallback c : callbacks) {
            c.onNotifyData(code, data);
        }
    }

    @Override
    public void onUnregister(int code) {
        for (AoiCallback c : callbacks) {
            c.onUnregister(code);
        }
    }

    @Override
    public void onPostData(int code, byte[] data) {
        for (AoiCallback c : callbacks) {
            c.onPostData(code, data);
        }
    }

    @Override
    public void onState(int state) {
        for (AoiCallback c : callbacks) {
            c.onState(state);
        }
    }

    @Override
    public void onFindToken(int code, String token) {
        for (AoiCallback c : callbacks) {
            c.onFindToken(code, token);
        }
    }
}
