/*
 * Deprecated holder of network status strings for reports. Nothing in the class assigns its fields
 * after construction, so every getter returns the initial value: "--/--" for the cell fields, "--"
 * for the other text fields, and null for gps, gpsSpeed and currentNetworkStr.
 */
package com.chinamobile.ots.jcommon.support;

/** 
 * @ClassName: ReportNetworkUtil 
 * @Description: 报告生成 工具类 获取实时网络状态管理类，简要保存网络状态信息
 * 
 */

@Deprecated
public class ReportNetworkUtil {
	/**
	 * "--/--" gives one placeholder for each half of a paired cell value.
	 */
	private String net1Cell = "--/--";
	private String net2Cell = "--/--";

	private String net1Type = "--";
	private String net2Type = "--";

	private String net1Signal = "--";
	private String net2Signal = "--";

	private String net1Sinr = "--";
	private String net2Sinr = "--";

	private String wifiSignal = "--";

	private String connectedNetwork = "--";
	
	/**
	 * Unlike the other fields these start as null, so report code reading them must handle null.
	 */
	private String gps;
	private String gpsSpeed; // gps速度

	private String currentNetworkStr;

	public void refreshNetWorkMsg(boolean isMosPhoneTestDetail) {
	}

	public String getGps() {
		return gps;
	}
	public String getGpsSpeed() {
		return gpsSpeed;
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

	public String getWifiSignal() {
		return wifiSignal;
	}

	public String getConnectedNetwork() {
		return connectedNetwork;
	}
  public String getCurrentNetworkStr(){
	  return currentNetworkStr;
  }

}
