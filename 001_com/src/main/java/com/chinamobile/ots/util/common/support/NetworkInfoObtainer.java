/*
 * Builds a snapshot of the network state. refreshNetWorkMsg stores the connected-network name
 * first, then rebuilds the cell, Wi-Fi and location fields in that order. The Wi-Fi step depends
 * on that name, which is why it comes first. The getters only read fields and take no new
 * readings, so before the first refresh they return the initial "--" values. Each field keeps its
 * value until the next refresh replaces it.
 */
package com.chinamobile.ots.util.common.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.NetworkUtil;

import java.util.List;

/**
 * A snapshot of the network state for report rows, taken by refreshNetWorkMsg; the getters read
 * that snapshot. Network 1 is the LTE cell when there is one, else the 3G, else the 2G cell;
 * network 2 is the next one while the phone stands by on two. Cells read "tac/pci" or "lac/cid".
 * Unknown values are "--".
 */
public class NetworkInfoObtainer {

	private static final String NONE = "--";

	private final Context context;

	private String gps = NONE;
	private String gpsSpeed = NONE;
	private String connectedNetwork = NONE;
	private String net1Cell = "--/--";
	private String net2Cell = "--/--";
	private String net1Type = NONE;
	private String net2Type = NONE;
	private String net1Signal = NONE;
	private String net2Signal = NONE;
	private String net1Sinr = NONE;
	private String net2Sinr = NONE;
	private String wifibssid = NONE;
	private String wifiSpeed = NONE;
	private String wifiSignal = NONE;
	private String wifiFrequency = NONE;
	private String wifiChannel = NONE;
	private String wifiEncryption = NONE;
	private List<ScanResult> wifiHotspot = null;

	public NetworkInfoObtainer(Context context) {
		this.context = context;
	}

	/**
	 * Takes a new snapshot. For a MOS voice test on two networks, network 1 is the 2G/3G network
	 * that carries the call and network 2 the LTE one.
	 */
	public void refreshNetWorkMsg(boolean isMos) {
		// refreshWifi compares this value to "WIFI" to decide whether to read the connection
		// details, so it must be set before refreshWifi runs.
		connectedNetwork = NetworkUtil.getCurrentNetwork(context);
		refreshCells(isMos);
		refreshWifi();
		refreshGps();
	}

	private void refreshCells(boolean isMos) {
		// If the manager has no info yet, it is initialised with this context and asked once more.
		// If it still has none, a fresh NetworkInfo is used so the steps below can run without a
		// null check.
		DevicestandbyManager.NetworkInfo info = DevicestandbyManager.getInstance().getNetworkInfo();
		if (info == null) {
			DevicestandbyManager.getInstance().init(context);
			info = DevicestandbyManager.getInstance().getNetworkInfo();
		}
		if (info == null) {
			info = new DevicestandbyManager.NetworkInfo();
		}
		String[] lte = null;
		String[] circuit = null;
		if (info.isStandByLTE()) {
			DevicestandbyManager.LTENetworkInfo l = info.letNetworkInfo;
			// Each array holds cell, type, signal and SINR in that order, which is the order read
			// back into the fields below.
			lte = new String[] { l.tac + "/" + l.pci, l.networkType, l.signal, l.sinr };
		}
		// A 3G cell is chosen over a 2G one, so only one circuit-switched cell is kept.
		DevicestandbyManager.GSMNetworkInfo g = info.isStandBy3G() ? info.g3NetworkInfo
				: (info.isStandBy2G() ? info.gsmNetworkInfo : null);
		if (g != null) {
			// Circuit-switched cells report no SINR, so that slot is filled with "--".
			circuit = new String[] { g.lac + "/" + g.cid, g.networkType, g.signal, NONE };
		}
		// With both LTE and 3G present, network 1 is LTE and network 2 is 3G. With only 3G
		// present, network 1 is 3G and network 2 is left null, then filled with the empty row.
		String[] first = lte != null ? lte : circuit;
		String[] second = lte != null ? circuit : null;
		// The order is swapped only when both an LTE cell and a circuit-switched cell exist.
		if (isMos && lte != null && circuit != null) {
			first = circuit;
			second = lte;
		}
		// This is the placeholder row for a network slot that has no cell.
		String[] empty = { "--/--", NONE, NONE, NONE };
		if (first == null) {
			first = empty;
		}
		if (second == null) {
			second = empty;
		}
		net1Cell = first[0];
		net1Type = first[1];
		net1Signal = first[2];
		net1Sinr = first[3];
		net2Cell = second[0];
		net2Type = second[1];
		net2Signal = second[2];
		net2Sinr = second[3];
	}

	private void refreshWifi() {
		// The fields are reset before the try block. A refresh while off Wi-Fi, or one that
		// throws, therefore leaves "--" instead of values from the previous snapshot.
		wifibssid = NONE;
		wifiSpeed = NONE;
		wifiSignal = NONE;
		wifiFrequency = NONE;
		wifiChannel = NONE;
		wifiEncryption = NONE;
		wifiHotspot = null;
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Scan results are read even when the phone is not on Wi-Fi, so getWifiHotspot can
			// list nearby networks either way.
			wifiHotspot = wm.getScanResults();
			WifiInfo wifi = "WIFI".equals(connectedNetwork) ? wm.getConnectionInfo() : null;
			if (wifi == null) {
				return;
			}
			wifibssid = wifi.getBSSID() == null ? NONE : wifi.getBSSID();
			wifiSpeed = String.valueOf(wifi.getLinkSpeed());
			wifiSignal = String.valueOf(wifi.getRssi());
			wifiFrequency = String.valueOf(wifi.getFrequency());
			wifiChannel = String.valueOf(NetworkUtil.getChannel(wifi.getFrequency()));
			if (wifiHotspot != null) {
				for (ScanResult sr : wifiHotspot) {
					// Encryption is taken from the scan entry whose BSSID matches the connected
					// one, compared ignoring case. If that access point is not in the scan list,
					// encryption stays "--".
					if (sr.BSSID != null && sr.BSSID.equalsIgnoreCase(wifi.getBSSID())) {
						wifiEncryption = encryptionOf(sr.capabilities);
						break;
					}
				}
			}
		} catch (Exception e) {
			// no Wi-Fi service or no permission
		}
	}

	/**
	 * The checks run from strongest to weakest, and the order matters because "WPA2" also contains
	 * "WPA". For example, "[WPA2-PSK-CCMP][ESS]" gives "WPA2" and "[ESS]" gives "NONE". "NONE"
	 * means an open network, which is different from "--" for unknown.
	 */
	private static String encryptionOf(String capabilities) {
		if (capabilities == null) {
			return NONE;
		}
		if (capabilities.contains("WPA3") || capabilities.contains("SAE")) {
			return "WPA3";
		}
		if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
			return "WPA2";
		}
		if (capabilities.contains("WPA")) {
			return "WPA";
		}
		if (capabilities.contains("WEP")) {
			return "WEP";
		}
		return "NONE";
	}

	/** Last known position as "longitude/latitude" and speed in m/s. */
	private void refreshGps() {
		// These are reset for the same reason as the Wi-Fi fields: a refresh with no fix or no
		// permission does not keep the old position.
		gps = NONE;
		gpsSpeed = NONE;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// A GPS fix is preferred, and the network provider's last fix is used only when there
			// is no GPS fix.
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc != null) {
				// Longitude comes first, for example "116.3/39.9".
				gps = loc.getLongitude() + "/" + loc.getLatitude();
				gpsSpeed = loc.hasSpeed() ? String.valueOf(loc.getSpeed()) : NONE;
			}
		} catch (Exception e) {
			// no location permission
		}
	}

	public Context getContext() {
		return context;
	}

	public String getGps() {
		return gps;
	}

	public String getGpsSpeed() {
		return gpsSpeed;
	}

	public String getConnectedNetwork() {
		return connectedNetwork;
	}

	public String getNet1Cell() {
		return net1Cell;
	}

	public String getNet2Cell() {
		return net2Cell;
	}

	public String getNet1Type() {
		return net1Type;
	}

	public String getNet2Type() {
		return net2Type;
	}

	public String getNet1Signal() {
		return net1Signal;
	}

	public String getNet2Signal() {
		return net2Signal;
	}

	public String getNet1Sinr() {
		return net1Sinr;
	}

	public String getNet2Sinr() {
		return net2Sinr;
	}

	public String getWifibssid() {
		return wifibssid;
	}

	public String getWifiSpeed() {
		return wifiSpeed;
	}

	public String getWifiSignal() {
		return wifiSignal;
	}

	public String getWifiFrequency() {
		return wifiFrequency;
	}

	public String getWifiChannel() {
		return wifiChannel;
	}

	public String getWifiEncryption() {
		return wifiEncryption;
	}

	public List<ScanResult> getWifiHotspot() {
		return wifiHotspot;
	}
}
