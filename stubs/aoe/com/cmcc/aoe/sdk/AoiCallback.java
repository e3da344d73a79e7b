/*
 * Push SDK stand-in (the push service is a host that no registry serves): what the SDK reports
 * to the app.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;

public interface AoiCallback {
    void setContext(Context context);

    /** @param code 0 registered, -1 failed */
    void onInit(int code, String token);

    void onNotifyData(int code, byte[] data);

    void onUnregister(int code);

    void onPostData(int code, byte[] data);

    void onState(int state);

    void onFindToken(int code, String token);
}
