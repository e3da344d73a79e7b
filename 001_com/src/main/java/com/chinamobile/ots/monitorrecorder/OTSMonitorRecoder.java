package com.chinamobile.ots.monitorrecorder;

import android.content.Context;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitorrecorder.callback.IMonitorRecorderCallback;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.videotest.util.TrafficStatsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 监控记录器: the state of the phone with each event-log line, and at the end the time and the
 * traffic of the session (the traffic of report uploads taken off).
 */
public class OTSMonitorRecoder {

    private Context context;
    private IMonitorRecorderCallback callback;

    private long startTime;
    private long startWifiTraffic;
    private long startMobileTraffic;
    private long startAppUpTraffic;
    private long startAppDownTraffic;

    public OTSMonitorRecoder(Context context, IMonitorRecorderCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void recordAtBeging() {
        startTime = System.currentTimeMillis();
        startWifiTraffic = TrafficStatsUtil.getWifiFlux();
        startMobileTraffic = TrafficStatsUtil.getMobileFlux();
        int uid = ComponentUtil.getUidByPackageName(context, context.getPackageName());
        startAppUpTraffic = TrafficStatsUtil.getUpFluxByUid(uid);
        startAppDownTraffic = TrafficStatsUtil.getDownlFluxByUid(uid);
    }

    public Map<String, String> getMonitorMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("NETWORK", NetworkUtil.getCurrentNetwork(context));
        DeviceBean device = EnvironmentInfo.getInstance().getDeviceInfo();
        if (device != null) {
            map.put("CPU", device.getCpuPercent());
            map.put("MEMORY", device.getMemory());
            map.put("BATTERY", device.getBattery());
        }
        return map;
    }

    public Map<String, String> recordAtEnding() {
        Map<String, String> map = getMonitorMap();
        long now = System.currentTimeMillis();
        long wifi = TrafficStatsUtil.getWifiFlux() - startWifiTraffic;
        long mobile = TrafficStatsUtil.getMobileFlux() - startMobileTraffic;
        if (callback != null) {
            wifi -= callback.getUploadReportWifiTraffic();
            mobile -= callback.getUploadReportMobileTraffic();
        }
        int uid = ComponentUtil.getUidByPackageName(context, context.getPackageName());
        map.put("DURATION", "" + (now - startTime) / 1000);
        map.put("WIFI_TRAFFIC", "" + Math.max(wifi, 0));
        map.put("MOBILE_TRAFFIC", "" + Math.max(mobile, 0));
        map.put("APP_UP_TRAFFIC", "" + Math.max(TrafficStatsUtil.getUpFluxByUid(uid) - startAppUpTraffic, 0));
        map.put("APP_DOWN_TRAFFIC", "" + Math.max(TrafficStatsUtil.getDownlFluxByUid(uid) - startAppDownTraffic, 0));
        return map;
    }

    public void clear() {
        startTime = 0;
        startWifiTraffic = 0;
        startMobileTraffic = 0;
        startAppUpTraffic = 0;
        startAppDownTraffic = 0;
    }
}
