package com.chinamobile.ots.monitor.environment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.saga.ipsearch.entity.IPSearchManager;
import com.chinamobile.ots.saga.ipsearch.entity.IpSearchResponse;
import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 环境监控: samples the phone into EnvironmentInfo every 10 s while started (identity, battery,
 * memory, CPU), and asks the IP search service once for the external address.
 */
public class EnvironmentMonitorManager {

    private static final String TAG = "EnvironmentMonitorManager";

    private static final long INTERVAL = 10 * 1000;

    private static EnvironmentMonitorManager instance;

    private Context context;

    private Timer timer;

    private long lastCpuTotal = 0;
    private long lastCpuIdle = 0;

    public static synchronized EnvironmentMonitorManager getInstance() {
        if (instance == null) {
            instance = new EnvironmentMonitorManager();
        }
        return instance;
    }

    private EnvironmentMonitorManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        DevicestandbyManager.getInstance().init(this.context);
    }

    public synchronized void start() {
        if (context == null || timer != null) {
            return;
        }
        timer = new Timer("EnvironmentMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, INTERVAL);

        IPSearchManager.search("local", new IPSearchListener() {
            @Override
            public void onSuccess(IpSearchResponse result) {
                try {
                    EnvironmentInfo.getInstance().getIpInfo().setIp(result.local.ip);
                } catch (Exception e) {
                    OTSLog.e(TAG, "ip search result without local ip");
                }
            }

            @Override
            public void onFailure(String reason) {
                OTSLog.e(TAG, "ip search failed: " + reason);
            }
        });
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void sample() {
        try {
            EnvironmentInfo info = EnvironmentInfo.getInstance();
            DeviceBean device = info.getDeviceInfo();
            device.setImei(DeviceInfoUtil.getIMEI(context));
            device.setImei2(DeviceInfoUtil.getIMEI2(context));
            device.setModel(Build.MODEL);
            device.setMfr(Build.MANUFACTURER);
            device.setOsVer(Build.VERSION.RELEASE);
            device.setMac(getMac());
            device.setBattery(getBattery());
            long total = DeviceInfoUtil.getTotalRAMMemory();
            if (total > 0) {
                device.setMemory(DeviceInfoUtil.getOccupyRAMMemory(context) * 100 / total + "%");
            }
            String cpu = getCpuPercent();
            device.setCpu(cpu);
            device.setCpuPercent(cpu);
            info.getSimInfo().setImsi(SIMUtil.getIMSI(context));
            info.getIpInfo().setIsp(SIMUtil.getOperatorInfo(context));
        } catch (Exception e) {
            OTSLog.e(TAG, "sample failed: " + e.getMessage());
        }
    }

    private String getMac() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return wifiInfo == null || wifiInfo.getMacAddress() == null ? "--" : wifiInfo.getMacAddress();
    }

    private String getBattery() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "--";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level < 0 || scale <= 0 ? "--" : level * 100 / scale + "%";
    }

    /**
     * CPU usage since the previous sample, from the first line of /proc/stat.
     */
    private String getCpuPercent() {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String[] parts = reader.readLine().trim().split("\\s+");
            long idle = Long.parseLong(parts[4]);
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            long totalDelta = total - lastCpuTotal;
            long idleDelta = idle - lastCpuIdle;
            lastCpuTotal = total;
            lastCpuIdle = idle;
            return totalDelta <= 0 ? "--" : (totalDelta - idleDelta) * 100 / totalDelta + "%";
        } catch (Exception e) {
            return "--";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
