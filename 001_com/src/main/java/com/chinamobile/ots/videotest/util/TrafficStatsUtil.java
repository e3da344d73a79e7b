/*
 * Reads byte counters from Android's TrafficStats, which count from device boot, to report mobile,
 * Wi-Fi and total traffic, up and down. Results come as raw longs or as sizes formatted for
 * display. Wi-Fi figures are total minus mobile, so they cover every non-mobile interface. Per-UID
 * counts fall back to files under /proc/uid_stat when TrafficStats returns zero or less.
 */
package com.chinamobile.ots.videotest.util;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 说 明：流量获取工具类
 * 
 */
public class TrafficStatsUtil {
	/**
	 * 获得当前移动网络总流量
	 * 
	 * @param context
	 * @return 格式化后的流量字符串
	 */
	public static String getMobileTotalFlux(Context context) {
		String totalfluxstr = "";
		// A null context gives an empty string. A sum of zero or less, as with two -1 values when
		// mobile counting is unsupported, is shown as a formatted 0.
		if (context != null) {
			long mobilesignel = TrafficStats.getMobileRxBytes()
					+ TrafficStats.getMobileTxBytes();
			if (mobilesignel > 0) {
				totalfluxstr = Formatter.formatFileSize(context, mobilesignel);
			} else {
				totalfluxstr = Formatter.formatFileSize(context, 0);
			}
		}
		return totalfluxstr;
	}
	
	public static long getMobileFlux() {
		return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
	}
	/**
	* 获得当前连接的wifi网络的总流量（近似）
	 * 
	 * @param context
	 * @return 格式化后的流量字符串
	 */
	public static String getWifiTotalFlux(Context context) {
		String totalfluxstr = "";
		if (context != null) {
			long totaldischarge = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes();
			long mobilesignel = TrafficStats.getMobileRxBytes()
					+ TrafficStats.getMobileTxBytes();
			// Example: a total of 500 MB and mobile traffic of 200 MB display as 300 MB; if mobile
			// is not below the total, 0 is shown.
			if (totaldischarge > mobilesignel) {
				totalfluxstr = Formatter.formatFileSize(context, totaldischarge
						- mobilesignel);
			} else {
				totalfluxstr = Formatter.formatFileSize(context, 0);
			}
		}
		return totalfluxstr;
	}
	
	/**
	 * Unlike getWifiTotalFlux, this raw difference is not clamped at zero.
	 */
	public static long getWifiFlux() {
		return getTotleFlux() - getMobileFlux();
	}

	public static long getTotleFlux() {
		final long totleRxBytes = TrafficStats.getTotalRxBytes() ;
		final long totleTxBytes = TrafficStats.getTotalTxBytes();
		return totleRxBytes + totleTxBytes;
	}

	public static long getMobileDownFlux() {
		return TrafficStats.getMobileRxBytes();
	}

	public static long getMobileUpFlux() {
		return TrafficStats.getMobileTxBytes();
	}

	public static long getWifiDownFlux() {
		return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes() ;
	}

	public static long getWifiUpFlux() {
		return TrafficStats.getTotalTxBytes()
				- TrafficStats.getMobileTxBytes() ;
	}

	public static long getTotalDownFlux() {
		return TrafficStats.getTotalRxBytes();
	}

	public static long getTotalUpFlux() {
		return TrafficStats.getTotalTxBytes();
	}

	/**
	 * TrafficStats gives 0 or a negative value when it has no count for the uid, so the proc file
	 * is tried next; that also yields 0 when the file is absent or unreadable.
	 */
	public static long getDownlFluxByUid(int uid) {
		long res = TrafficStats.getUidRxBytes(uid);
		if (res <= 0) {
			res = getRxBytesFromFile(uid);
		}
		return res;
	}

	public static long getUpFluxByUid(int uid) {
		long res = TrafficStats.getUidTxBytes(uid);
		if (res <= 0) {
			res = getTxBytesFromFile(uid);
		}
		return res;
	}

	public static long getTxBytesFromFile(int appuid) {
		long txbytes = 0;
		// The file's lines are joined and parsed as one long. A missing directory, a read error or
		// non-numeric text leaves 0, and a negative value is clamped to 0.
		File uidFileDir = new File("/proc/uid_stat/" + appuid);
		if (uidFileDir.isDirectory()) {
			File uidActualFileReceived = new File(uidFileDir, "tcp_snd");
			BufferedReader br = null;
			try {

				br = new BufferedReader(new FileReader(uidActualFileReceived));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
				}

				txbytes = Long.parseLong(text.toString());
				 
			}catch (IOException e) {
				e.printStackTrace();
			}catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (txbytes < 0) {
				txbytes = 0;
			}
		}
		return txbytes;
	}

	public static long getRxBytesFromFile(int appuid) {
		long rxbytes = 0;
		File uidFileDir = new File("/proc/uid_stat/" + appuid);
		if (uidFileDir.isDirectory()) {
			// Same steps as getTxBytesFromFile, but reads received bytes from tcp_rcv.
			File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
			BufferedReader br = null;
			try {

				br = new BufferedReader(new FileReader(uidActualFileReceived));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
				}

				rxbytes = Long.parseLong(text.toString());
				 
			}catch (IOException e) {
				e.printStackTrace();
			}catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (rxbytes < 0) {
				rxbytes = 0;
			}
		}
		return rxbytes;
	}

}
