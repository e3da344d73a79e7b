/*
 * Push SDK stand-in (the push service is a host that no registry serves): the SDK's log switch.
 * Debug output goes to android.util.Log when switched on (prefs "aoe_sp" key "Debug").
 */
package com.cmcc.aoe.util;

import android.content.Context;

public class Log {
    private static boolean debug;

    public static void init(Context context, boolean force) {
        debug = force || context.getSharedPreferences("aoe_sp", 4).getBoolean("Debug", false);
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebugOpen() {
        return debug;
    }

    public static void showTestInfo(String tag, String msg) {
        if (debug) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
