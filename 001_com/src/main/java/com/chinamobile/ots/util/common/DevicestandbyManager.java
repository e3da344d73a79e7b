/*
 * Builds a NetworkInfo snapshot from the registered cells TelephonyManager lists, plus the Wi-Fi
 * SSID. Each reading is made anew; nothing is cached between calls. The singleton only keeps the
 * Context that init gives it, and CellUtil calls readNetworkInfo directly with its own Context.
 * Fields that no registered cell fills stay "--".
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Which networks the phone stands by on (2G, 3G, LTE, Wi-Fi) with the registered cells, read from
 * the TelephonyManager. init must hand a Context before getNetworkInfo answers.
 */
public class DevicestandbyManager {

	private static final String NONE = "--";

	private static DevicestandbyManager instance = null;

	private Context context = null;

	public static synchronized DevicestandbyManager getInstance() {
		if (instance == null) {
			instance = new DevicestandbyManager();
		}
		return instance;
	}

	public void init(Context context) {
		// A null context resets the manager, so getNetworkInfo returns null until init is called
		// again.
		this.context = context == null ? null : context.getApplicationContext();
	}

	/** A fresh reading, or null before init. */
	public NetworkInfo getNetworkInfo() {
		return context == null ? null : readNetworkInfo(context);
	}

	static NetworkInfo readNetworkInfo(Context context) {
		NetworkInfo info = new NetworkInfo();
		List<CellInfo> cells = null;
		// Any exception here leaves cells null, so only Wi-Fi is filled and every cell field stays
		// "--".
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			cells = tm.getAllCellInfo();
		} catch (Exception e) {
			// no permission to read cells
		}
		if (cells != null) {
			for (CellInfo cell : cells) {
				// Only cells the phone is registered on fill the snapshot; the others are skipped.
				if (!cell.isRegistered()) {
					continue;
				}
				// The standBy flags keep the first registered cell of each kind, so a later cell
				// of the same kind does not overwrite it.
				if (cell instanceof CellInfoLte && !info.standByLTE) {
					CellInfoLte lte = (CellInfoLte) cell;
					info.standByLTE = true;
					info.letNetworkInfo.networkType = "LTE";
					info.letNetworkInfo.tac = value(lte.getCellIdentity().getTac());
					info.letNetworkInfo.pci = value(lte.getCellIdentity().getPci());
					info.letNetworkInfo.signal = value(lte.getCellSignalStrength().getDbm());
					int rssnr = lte.getCellSignalStrength().getRssnr();
					// RSSNR is in tenths of a dB: 125 gives "12.5", while Integer.MAX_VALUE gives
					// "--".
					info.letNetworkInfo.sinr = rssnr == Integer.MAX_VALUE ? NONE : String.valueOf(rssnr / 10.0);
				} else if (cell instanceof CellInfoWcdma && !info.standBy3G) {
					CellInfoWcdma w = (CellInfoWcdma) cell;
					info.standBy3G = true;
					fill(info.g3NetworkInfo, "WCDMA", w.getCellIdentity().getLac(), w.getCellIdentity().getCid(),
							w.getCellSignalStrength().getDbm());
				} else if (cell instanceof CellInfoTdscdma && !info.standBy3G) {
					CellInfoTdscdma t = (CellInfoTdscdma) cell;
					info.standBy3G = true;
					fill(info.g3NetworkInfo, "TD-SCDMA", t.getCellIdentity().getLac(), t.getCellIdentity().getCid(),
							t.getCellSignalStrength().getDbm());
				} else if (cell instanceof CellInfoCdma && !info.standBy3G) {
					CellInfoCdma c = (CellInfoCdma) cell;
					info.standBy3G = true;
					// CDMA has no LAC or cell id, so its network id and base station id fill those
					// slots; all three 3G kinds share g3NetworkInfo.
					fill(info.g3NetworkInfo, "CDMA", c.getCellIdentity().getNetworkId(),
							c.getCellIdentity().getBasestationId(), c.getCellSignalStrength().getDbm());
				} else if (cell instanceof CellInfoGsm && !info.standBy2G) {
					CellInfoGsm g = (CellInfoGsm) cell;
					info.standBy2G = true;
					fill(info.gsmNetworkInfo, "GSM", g.getCellIdentity().getLac(), g.getCellIdentity().getCid(),
							g.getCellSignalStrength().getDbm());
				}
			}
		}
		String ssid = NetworkUtil.getWifiSSID(context);
		// Wi-Fi counts as stood by whenever NetworkUtil gives an SSID other than "--".
		if (!NONE.equals(ssid)) {
			info.standbyWIFI = true;
			info.wifiNetworkInfo.ssid = ssid;
		}
		return info;
	}

	private static void fill(GSMNetworkInfo g, String type, int lac, int cid, int dbm) {
		g.networkType = type;
		g.lac = value(lac);
		g.cid = value(cid);
		g.signal = value(dbm);
	}

	/** Integer.MAX_VALUE (and the -1 some identities use) mean unavailable. */
	private static String value(int v) {
		// Example: 0 gives "0", while -1 and Integer.MAX_VALUE both give "--".
		return (v == Integer.MAX_VALUE || v == -1) ? NONE : String.valueOf(v);
	}

	public static class NetworkInfo {
		/**
		 * Each part is created with the snapshot, so an absent network reads as "--" fields rather
		 * than a null part.
		 */
		public LTENetworkInfo letNetworkInfo = new LTENetworkInfo();
		public GSMNetworkInfo g3NetworkInfo = new GSMNetworkInfo();
		public GSMNetworkInfo gsmNetworkInfo = new GSMNetworkInfo();
		public WIFINetworkInfo wifiNetworkInfo = new WIFINetworkInfo();

		/**
		 * Set only by readNetworkInfo, from the registered cells and the SSID.
		 */
		private boolean standBy2G = false;
		private boolean standBy3G = false;
		private boolean standByLTE = false;
		private boolean standbyWIFI = false;

		public boolean isStandBy2G() {
			return standBy2G;
		}

		public boolean isStandBy3G() {
			return standBy3G;
		}

		public boolean isStandByLTE() {
			return standByLTE;
		}

		public boolean isStandbyWIFI() {
			return standbyWIFI;
		}

		/** Registered on two mobile networks at once (e.g. LTE data with 2G voice). */
		public boolean isDualStandby() {
			// Wi-Fi is not counted: LTE plus GSM gives 2 and true, while LTE plus Wi-Fi gives 1
			// and false.
			int n = (standBy2G ? 1 : 0) + (standBy3G ? 1 : 0) + (standByLTE ? 1 : 0);
			return n >= 2;
		}
	}

	/** A 2G or 3G cell; signal in dBm. Unknown values are "--". */
	public static class GSMNetworkInfo {
		public String lac = NONE;
		public String cid = NONE;
		public String networkType = NONE;
		public String signal = NONE;
	}

	/** An LTE cell; signal is RSRP in dBm, sinr in dB. Unknown values are "--". */
	public static class LTENetworkInfo {
		public String tac = NONE;
		public String pci = NONE;
		public String networkType = NONE;
		public String signal = NONE;
		public String sinr = NONE;
	}

	public static class WIFINetworkInfo {
		public String ssid = NONE;
	}
}
