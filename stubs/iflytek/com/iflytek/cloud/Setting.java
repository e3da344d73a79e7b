/*
 * Stand-in for the iFlytek speech SDK's global settings (no registry serves that SDK): the log
 * switch the app sets at start.
 */
package com.iflytek.cloud;

public class Setting {
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    static boolean isShowLog() {
        return showLog;
    }
}
