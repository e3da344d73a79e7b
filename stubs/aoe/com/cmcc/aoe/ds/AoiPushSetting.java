/*
 * Push SDK stand-in (the push service is a host that no registry serves): remembers whether the
 * app initialised push (prefs "aoe_sp", key "AoiInit").
 */
package com.cmcc.aoe.ds;

import android.content.Context;

public class AoiPushSetting {
    public static void updateAoiInit(int state, Context context) {
        context.getSharedPreferences("aoe_sp", 4).edit().putInt("AoiInit", state).apply();
    }
}
