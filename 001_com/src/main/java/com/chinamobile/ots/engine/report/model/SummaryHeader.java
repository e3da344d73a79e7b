/*
 * Plain data holder describing the device, network, Wi-Fi, cell, location and user context of one
 * test report; it has no methods, so callers read and assign the public fields directly. Most
 * fields start as empty strings, the GPS pair as "--", and the network name with a fixed default.
 */
package com.chinamobile.ots.engine.report.model;

public class SummaryHeader {

	public String time = "";
	public String ServerTime = "";
	public String model = "";
	public String osversion = "";
	/**
	 * GPS values default to "--" rather than empty, so an unset reading already has a printable
	 * placeholder.
	 */
	public String gps = "--";
	public String gpsSpeed = "--";
	public String network = "";
	public String network_name = "CMCC/CMNET";
	public String server = "";
	public String localIp = "";
	public String publicIp = "";
	public String macAddr = "";
	public String wifibssid = "";
	public String wifispeed = "";
	public String wifirssi = "";
	public String wifiFrequency = "";
	public String wifiChannel = "";
	public String wifiEncryption = "";
	public String wifiProxy = "";
	public String cell1 = "";
	public String cell2 = "";
	public String rssi1 = "";
	public String rssi2 = "";
	public String mnc = "";
	public String apn = "";
	/**
	 * From here on fields have no initializer and stay null until assigned, unlike the
	 * empty-string fields above.
	 */
	public String net1sinr;
	public String net2sinr;
	public String city;
	public String province;
	public String isp;
	public String isp_manual;
	public String location;
	public String location_manual;
	public String phoneNumber;
	public String phoneNumber_broadband;
	public String net1standard;
	public String net2standard;
	public String imsi;
	public String imei;
	public String imei2;
	public String mainufecturers;
	public String description;//异常重测描述
	public String appversion; //APP的版本号
	public String logversion;//Log日志文件版本号
	public String testScene;//测试场景
	public String userRole;//异常重测用户角色
 
}
