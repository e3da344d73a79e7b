/*
 * Push SDK stand-in (the push service is a host that no registry serves): lists the installed
 * packages that declare the push service com.cmcc.aoe.AoeService.
 */
package com.cmcc.aoe.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.cmcc.aoe.util.AoeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AoeServiceQuery {
    private static AoeServiceQuery instance;
    private final Context context;

    private AoeServiceQuery(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AoeServiceQuery getInstance(Context context) {
        if (instance == null) {
            instance = new AoeServiceQuery(context);
        }
        return instance;
    }

    /** @param newestFirst order by version, newest first */
    public List<AoeServiceInfo> getAoeList(boolean newestFirst) {
        List<AoeServiceInfo> list = new ArrayList<AoeServiceInfo>();
        for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
            if (pkg.services == null) {
                continue;
            }
            for (ServiceInfo service : pkg.services) {
                if (AoeUtil.AOE_SERVICE.equals(service.name)) {
                    AoeServiceInfo info = new AoeServiceInfo();
                    info.packageName = pkg.packageName;
                    info.version = pkg.versionName == null ? "" : pkg.versionName;
                    list.add(info);
                }
            }
        }
        if (newestFirst) {
            Collections.sort(list, new Comparator<AoeServiceInfo>() {
                @Override
                public int compare(AoeServiceInfo a, AoeServiceInfo b) {
                    return b.version.compareTo(a.version);
                }
            });
        }
        return list;
    }
}
