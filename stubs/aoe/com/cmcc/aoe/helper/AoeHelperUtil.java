/*
 * Push SDK stand-in (the push service is a host that no registry serves): the register message
 * of the Messenger protocol, and the helpers of the keep-alive start.
 */
package com.cmcc.aoe.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import java.io.File;
import java.util.List;

public class AoeHelperUtil {
    /** what of the register request; the service replies with what 2. */
    public static final int MSG_REGISTER = 1;

    public static Message createRegisterMessage(Messenger replyTo, String appId, String packageName) {
        Bundle data = new Bundle();
        data.putString("appid", appId);
        data.putString("packageName", packageName);
        Message msg = Message.obtain(null, MSG_REGISTER, 0, 0);
        msg.replyTo = replyTo;
        msg.setData(data);
        return msg;
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The keep-alive program for this ABI (sub folder "" or "x86/") in the app's files. */
    public static File getKeepaliveFile(Context context, String name, String abiFolder) {
        return new File(context.getFilesDir(), abiFolder + name);
    }
}
