/*
 * Keeps one shared pair of byte counters, one for mobile traffic (2g, 3g, lte) and one for wifi.
 * Callers get the instance with getInstance and attach a listener through init. They then pass
 * byte counts to addTraffic, which asks the listener for the current network type to pick the
 * counter. release zeroes both counters and drops the instance, so the next getInstance call
 * builds a fresh one.
 */
package com.chinamobile.ots.saga.upload.record;

import com.chinamobile.ots.saga.upload.UploadListener;
import com.chinamobile.ots.saga.upload.utils.LogUtil;

/**
 * 该类采用单例模式，用于统计流量监控。<br>
 * 1、业务层先调用 init()方法，获得单例。<br>
 * 2、每次调用需要记录流量接口时，调用addTraffic(long)接口。<br>
 * 3、需要获取流量信息，需要调用getMobileTraffic()或getWifiTraffic()接口。
 */
public class TrafficRecord {
	/** 单例示例对象 */
	private static TrafficRecord instance = null;

	/** 上传中用到的listener，用于获取当前网络类型 */
	private UploadListener listener = null;

	/** 移动网络下的流量，包括2g,3g和lte */
	private long mobileTraffic = 0;

	/** Wifi下的流量 */
	private long wifiTraffic = 0;

	private TrafficRecord() {

	}

	/**
	 * 获得单例示例。
	 * @return
	 */
	public static TrafficRecord getInstance() {
		if (instance == null) {
			synchronized (TrafficRecord.class) {
				// Checked again inside the lock so that two threads which both saw null create
				// only one instance.
				if (instance == null) {
					instance = new TrafficRecord();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化。
	 * @param uploadListener
	 * @return
	 */
	public TrafficRecord init(UploadListener uploadListener) {
		this.listener = uploadListener;
		return instance;
	}

	/**
	 * 记录流量。
	 * @param bytes 当前流量字节数
	 */
	public synchronized void addTraffic(long bytes) {
		String netType = "";
		if (this.listener != null) {
			netType = listener.getCurrentConnectedNetworkType();
		} else {
			LogUtil.log("TrafficRecord-->error-->miss uploadListener,has ever called init()?");
		}
		// With no listener, netType stays empty, matches no branch, and the bytes are only logged,
		// not counted.
		if (netType.equalsIgnoreCase("2g") || netType.equalsIgnoreCase("3g") || netType.equalsIgnoreCase("lte")) {
			this.mobileTraffic += bytes;
		} else if (netType.equalsIgnoreCase("wifi")) {
			this.wifiTraffic += bytes;
		} else {
			LogUtil.log("TrafficRecord-->warn-->invalid network type: " + netType);
		}
	}

	public synchronized long getMobileTraffic() {
		return mobileTraffic;
	}

	public synchronized long getWifiTraffic() {
		return wifiTraffic;
	}

	/**
	 * 释放资源
	 */
	public synchronized void release() {
		this.wifiTraffic = 0;
		this.mobileTraffic = 0;
		this.listener = null;
		instance = null;
	}
}
