/*
 * Stand-in for the iFlytek speech SDK's entry point (no registry serves that SDK). It keeps the
 * parameters the app initialises it with; speech services are not provided here.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Creates the process-wide utility from "key=value,key=value" parameters (e.g. "appid=..."). */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        if (Setting.isShowLog()) {
            android.util.Log.d("SpeechUtility", "createUtility for " + context.getPackageName() + ": " + utility.params);
        }
        return utility;
    }
}
