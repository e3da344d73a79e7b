/*
 * Push SDK stand-in (the push service is a host that no registry serves): the callback for
 * replies that carry another task id than the app's.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;

public interface AoiSecondCallback {
    void setContext(Context context);

    void onInit(int code, String token);

    void onNotifyData(int code, byte[] data);
}
