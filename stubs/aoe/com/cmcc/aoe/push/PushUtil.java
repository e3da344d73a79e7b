/*
 * Push SDK stand-in (the push service is a host that no registry serves): push types and the
 * reading of a push's "key=value;key=value" properties.
 */
package com.cmcc.aoe.push;

import android.content.Context;

import com.cmcc.aoe.util.Log;

public class PushUtil {
    /** Pushes whose properties are only read; the app gets the data itself. */
    public static final Integer PUSH_TYPE_PARSE_ONLY = 0;
    public static final Integer PUSH_TYPE_PARSE_ONLY_OTHER = 3;

    /** @return the value of "pusher" in the properties, or null */
    public static String parsePushProperty(String property) {
        if (property == null) {
            return null;
        }
        for (String pair : property.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "pusher".equals(pair.substring(0, eq).trim())) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** Other push types: the stand-in records the push; it shows no notification. */
    public static void handlePush(Context context, int pushType, String property, String msgId,
            String pusher, String appId) {
        Log.showTestInfo("PushUtil", "push " + msgId + " type " + pushType + " from " + pusher
                + " for " + appId + " (" + property + ")");
    }
}
