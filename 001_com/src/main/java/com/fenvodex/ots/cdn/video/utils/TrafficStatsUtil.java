/*
 * Reads device-wide and per-app network byte counts from TrafficStats, and works out Wi-Fi figures
 * by subtracting the mobile counts from the totals. The String methods pass the byte count through
 * Formatter to get readable text, and the long methods return raw counts. The per-uid lookups ask
 * TrafficStats first. When it gives no positive value, they read the per-uid counter files under
 * /proc instead.
 */
package com.fenvodex.ots.cdn.video.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TrafficStatsUtil {
	/**
	 * Description 获取手机总流量
	 * 
	 * @param context
	 * @return
	 */
	public static String getMobileTotalFlux(Context context) {
		// Returned as is when context is null, because Formatter needs a context.
		String mTraffic = "";
		if (context != null) {
			// 先获取3G/4G消耗流量
			long MobileRx = TrafficStats.getMobileRxBytes();
			long MobileTx = TrafficStats.getMobileTxBytes();
			long mobilesignel = MobileRx + MobileTx;
			// A sum that is not positive, including the negative values TrafficStats reports when
			// counting is unsupported, is shown as zero bytes.
			if (mobilesignel > 0) {
				return mTraffic = Formatter.formatFileSize(context,
						mobilesignel);
			} else {
				return mTraffic = Formatter.formatFileSize(context, 0L);
			}
		} else {
			return mTraffic;
		}
	}
	
	/**
	 * 获取3G/4G消耗流量
	 * @return
	 */
	public static long getMobileFlux(){
		// 先获取3G/4G消耗流量
		long MobileRx = TrafficStats.getMobileRxBytes();
		long MobileTx = TrafficStats.getMobileTxBytes();
		// Raw sum with no clamping, so when both counters are unsupported each is -1 and the
		// result is -2.
		long mobilesignel = MobileRx + MobileTx;
		return mobilesignel;
	}

	/**
	 * Description 获取WiFi总流量
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiTotalFlux(Context context) {
		String mTraffic = "";
		if (context != null) {
			// 获取总流量
			long totaldischarge = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes();
			// 先获取3G/4G消耗流量
			long MobileRx = TrafficStats.getMobileRxBytes();
			long MobileTx = TrafficStats.getMobileTxBytes();
			long mobilesignel = MobileRx + MobileTx;
			// Wi-Fi bytes are the amount by which the total exceeds the mobile bytes, so a total
			// of 1000 and mobile of 300 give 700; otherwise zero is shown.
			if (totaldischarge > mobilesignel) {
				return mTraffic = Formatter.formatFileSize(context,
						totaldischarge - mobilesignel);
			} else {
				return mTraffic = Formatter.formatFileSize(context, 0L);
			}
		} else {
			return mTraffic;
		}
	}
	
	/**
	 * 获取Wifi总流量
	 * @return
	 */
	public static long getWifiFlux(){
		// Unlike getWifiTotalFlux, this difference is not clamped at zero.
		return getTotleFlux()-getMobileFlux();
	}
	
	/**
	 * 获取总流量
	 * @return
	 */
	public static long getTotleFlux(){
		// 获取总流量
		long totaldischarge = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();
		return totaldischarge;
	}
	
	/**
	 * 获取3G/4G下行流量
	 * @return
	 */
	public static long getMobileDownFlux(){
		return TrafficStats.getMobileRxBytes(); 
	}
	
	/**
	 * 获取3G/4G上行流量
	 * @return
	 */
	public static long getMobileUpFlux(){
		return TrafficStats.getMobileTxBytes(); 
	}
	
	/**
	 * 获取Wifi下行流量
	 * @return
	 */
	public static long getWifiDownFlux(){
		// Counts every received byte that is not mobile as Wi-Fi.
		return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes(); 
	}
	
	/**
	 * 获取Wifi上行流量
	 * @return
	 */
	public static long getWifiUpFlux(){
		return  TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes(); 
	}
	
	/**
	 * 获取总下行流量
	 * @return
	 */
	public static long getTotalDownFlux(){
		return  TrafficStats.getTotalRxBytes(); 
	}
	
	/**
	 * 获取总上行流量
	 * @return
	 */
	public static long getTotalUpFlux(){
		return  TrafficStats.getTotalTxBytes(); 
	}
	
	/* 
	 * 获取指定uid的下行流量
	 * uid代表应用
	 * */
	public static long getDownlFluxByUid(int uid){  
	    long res= TrafficStats.getUidRxBytes(uid);  
	    // Zero, or a negative value meaning unsupported, falls through to the file read.
	    if(res>0){  
	        return  res;  
	    }  
	    // The file read returns zero or more.
	    return getRxBytesFromFile(uid);  
	} 

	/* 
	 * 获取指定uid的上行流量
	 * uid代表应用
	 * */
	public static long getUpFluxByUid(int uid){  
	    long res= TrafficStats.getUidTxBytes(uid);  
	    if(res>0){  
	        return  res;  
	    }  
	    return getTxBytesFromFile(uid);  
	} 

	public static long getRxBytesFromFile(int appuid) {
        long bytes = 0;

        BufferedReader reader = null;
        // There is one directory per uid, and a missing directory leaves bytes at 0.
        String path = "/proc/uid_stat/" + appuid;

        File f = new File(path);
        if (f.isDirectory()) {
            try {
                File actual = new File(f, "tcp_rcv");
                reader = new BufferedReader(new FileReader(actual));
                StringBuilder s = new StringBuilder();
                String line;
                // All lines are joined before parsing, so the file must hold a single number with
                // no extra text.
                while ((line = reader.readLine()) != null) {
                    s.append(line);
                }
                bytes = Long.parseLong(s.toString());
            } catch (NumberFormatException e) {
                bytes = 0;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // reader stays null if the file could not be opened, so only an opened reader is
                // closed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Clamps negative parsed values to 0.
        return bytes >= 0 ? bytes : 0;
    }
	
	/**
	 * Works like getRxBytesFromFile but reads the sent-bytes file, tcp_snd.
	 */
	public static long getTxBytesFromFile(int appuid) {
        long bytes = 0;

        BufferedReader reader = null;
        String path = "/proc/uid_stat/" + appuid;

        File f = new File(path);
        if (f.isDirectory()) {
            try {
                File actual = new File(f, "tcp_snd");
                reader = new BufferedReader(new FileReader(actual));
                StringBuilder s = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    s.append(line);
                }
                bytes = Long.parseLong(s.toString());
            } catch (NumberFormatException e) {
                bytes = 0;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bytes >= 0 ? bytes : 0;
    }
}
