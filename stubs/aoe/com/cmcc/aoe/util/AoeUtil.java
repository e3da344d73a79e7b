/*
 * Push SDK stand-in (the push service is a host that no registry serves): the SDK's look-ups of
 * its settings (application meta-data) and of the push service components on the device.
 * Meta-data read: AOE_TASK_ID (the app's push id), AOE_UMC (a UMC callback is set),
 * AOE_SECOND_CALLBACK (class name of a second callback).
 */
package com.cmcc.aoe.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cmcc.aoe.data.AoeServiceInfo;
import com.cmcc.aoe.data.AoeServiceQuery;

import java.util.ArrayList;
import java.util.List;

public class AoeUtil {
    public static final String AOE_SERVICE = "com.cmcc.aoe.AoeService";

    private static String meta(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            return data == null || data.get(key) == null ? null : String.valueOf(data.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getTaskId(Context context) {
        return context == null ? null : meta(context, "AOE_TASK_ID");
    }

    public static boolean isUmcSet(Context context) {
        return "true".equals(meta(context, "AOE_UMC"));
    }

    public static String getSecondCallbackClass(Context context) {
        return meta(context, "AOE_SECOND_CALLBACK");
    }

    /** Whether this app declares the push service itself. */
    public static boolean hasOwnAoe(Context context) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, AOE_SERVICE), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startAoeComponent(Context context, String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        context.startService(intent);
    }

    /** The package whose push service is shared: the first one found, else this app. */
    public static String getPublicAoePackage(Context context) {
        List<AoeServiceInfo> list = AoeServiceQuery.getInstance(context).getAoeList(false);
        return list.isEmpty() ? context.getPackageName() : list.get(0).packageName;
    }

    public static void logAoeState(Context context) {
        Log.showTestInfo("AoeUtil", "running aoe: " + getRunningAoeList(context)
                + ", installed: " + AoeServiceQuery.getInstance(context).getAoeList(false));
    }

    /** Packages whose push service runs now. */
    public static List<String> getRunningAoeList(Context context) {
        List<String> list = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = am == null ? null : am.getRunningServices(100);
        if (running != null) {
            for (ActivityManager.RunningServiceInfo info : running) {
                if (AOE_SERVICE.equals(info.service.getClassName())
                        && !list.contains(info.service.getPackageName())) {
                    list.add(info.service.getPackageName());
                }
            }
        }
        return list;
    }

    /** Sends a command to the push service of this app (the intent's extras say to whom it applies). */
    public static void sendAoeIntent(Context context, Intent intent, String action) {
        intent.setAction(action);
        intent.setClassName(context.getPackageName(), AOE_SERVICE);
        context.startService(intent);
    }
}
