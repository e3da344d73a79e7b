/*
 * Holds the values of one test report and carries them between Android components as a Parcelable.
 * Mossdk_Database fills only the twelve values passed to the long constructor, and every other
 * field stays null unless a setter or unparcelling sets it. writeToParcel and the private Parcel
 * constructor move all 43 fields in one fixed order, and CREATOR routes unparcelling to that
 * constructor. compareTo orders reports so that the greatest testTime string comes first.
 */
package com.evrerel.mossdk.mostest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable lets a report travel in Intents and Bundles; Comparable supplies the descending
 * testTime order used when a list of reports is sorted.
 */
public class ReportDetail implements Parcelable, Comparable<ReportDetail> {
	/**
	 * The class implements Parcelable, not Serializable, so this constant is only reachable
	 * through getSerialversionuid.
	 */
	private static final long serialVersionUID = 1L;
	private double longitude;// 经度
	private double latitude;// 纬度
	private String address;// 位置
	private String reportPath;// 生成的报告存放路径
	private String operator;// 运营商
	private String netType;// 当前联网方式
	private String dataConnection;// 数据连接方式
	private String localIp;// 本地路由器IP地址
	private String networkIp;// 网络外网ip
	private String intranetIp;// 网络内网ip
	private String wifiName;// 当前wifi名称
	private String wifiRssi;// 当前wifi信号强度
	private String net1cellInfo;// 第一张卡小区信息
	private String net2cellInfo;// 第二张卡小区信息
	private String net1type;// 第一张卡网络类型
	private String net2type;// 第二张卡网络类型
	private String net1signal;// 第一张卡网络信号
	private String net2signal;// 第二张卡网络信号
	private String net1sinr;// 第一张卡网络sinr参数
	private String net2sinr;// 第二张卡网络sinr参数
	private String terminalModel;// 终端型号
	private String systemType;// 终端操作系统类型
	private String systemVersion;// 终端操作系统版本
	private String clientVersion;// 终端客户端版本
	private String manufacturer;// 设备厂商
	private String IMEI;// 手机唯一ID
	private String cpu;// CPU型号
	private String resolution;// 分辨率
	private String ram;// RAM内存参数
	private String basebandVersion;// 基带版本信息
	private String coreVersion;// 内核版本信息
	private String insideVersion;// 内部版本信息
	private String caseName;// 测速方案名称
	/**
	 * Also the sort key for compareTo and the value Mossdk_Database matches when it updates or
	 * deletes reports.
	 */
	private String testTime;// 测试时间
	/**
	 * Filled from the testDuration argument of the twelve-value constructor.
	 */
	private String testtimelong;// 测试时长
	/**
	 * Filled from the testResult argument; it stays text and is never converted to a boolean here.
	 */
	private String isSuccess;// 测试结果
	private String reportDetail;// 报告详情（测速汇总）
	/**
	 * Kept as text; Mossdk_Database.getStatistics parses it with Double.parseDouble and counts
	 * values that fail to parse separately.
	 */
	private String mos;//MOS值
	private String requestType;//请求类型
	private String testType;//测试类型
	private String defaultLong;// 多次默认网址与自定义网址之间时间差
	private String phonetimelong;// 测速方案耗时（s）
	private String successbilv;//总成功率
	
	/**
	 * Filled from the last constructor argument, which Mossdk_Database reads from column 11.
	 */
	public String getPhonetimelong() {
		return phonetimelong;
    }
	public void setPhonetimelong(String phonetimelong) {
		this.phonetimelong = phonetimelong;
    }
	public String getTestType() {
		return testType;
	}
	public void setTestType(String testType) {
		this.testType = testType;
	}
	public String getDefaultLong() {
		return defaultLong;
	}
	public void setDefaultLong(String defaultLong) {
		this.defaultLong = defaultLong;
	}
	public String getMos() {
		return mos;
	}
	public void setMos(String mos) {
		this.mos = mos;
	}
	public String getReportDetail() {
		return reportDetail;
	}
	public void setReportDetail(String reportDetail) {
		this.reportDetail = reportDetail;
	}
	public String getTesttimelong() {
		return testtimelong;
	}
	public void setTesttimelong(String testtimelong) {
		this.testtimelong = testtimelong;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public String getSuccessbilv() {
		return successbilv;
	}
	public void setSuccessbilv(String successbilv) {
		this.successbilv = successbilv;
	}

	/**
	 * Leaves every field at its default, 0.0 for the two doubles and null for all strings, so
	 * compareTo on such an object throws until setTestTime is called.
	 */
	public ReportDetail() {
	}
	
	/**
	 * The argument order differs from the reportdetail column order, and Mossdk_Database passes
	 * columns by index to match it. The other 31 string fields are not touched here and stay null.
	 */
	public ReportDetail(double longitude, double latitude, String address,
			String reportPath, String netType, String testTime,
			String testDuration, String testResult, String caseName,String mos,String requestType,String phonetimelong) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.reportPath = reportPath;
		this.netType = netType;
		this.testTime = testTime;
		this.testtimelong = testDuration;
		this.isSuccess = testResult;
		this.caseName = caseName;
		this.mos = mos;
		this.requestType=requestType;
		this.phonetimelong = phonetimelong;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * When built by Mossdk_Database this holds column 7; the separate dataConnection field is not
	 * filled on that path.
	 */
	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getDataConnection() {
		return dataConnection;
	}

	public void setDataConnection(String dataConnection) {
		this.dataConnection = dataConnection;
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public String getNetworkIp() {
		return networkIp;
	}

	public void setNetworkIp(String networkIp) {
		this.networkIp = networkIp;
	}

	public String getIntranetIp() {
		return intranetIp;
	}

	public void setIntranetIp(String intranetIp) {
		this.intranetIp = intranetIp;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiRssi() {
		return wifiRssi;
	}

	public void setWifiRssi(String wifiRssi) {
		this.wifiRssi = wifiRssi;
	}

	public String getNet1cellInfo() {
		return net1cellInfo;
	}

	public void setNet1cellInfo(String net1cellInfo) {
		this.net1cellInfo = net1cellInfo;
	}

	public String getNet2cellInfo() {
		return net2cellInfo;
	}

	public void setNet2cellInfo(String net2cellInfo) {
		this.net2cellInfo = net2cellInfo;
	}

	public String getNet1type() {
		return net1type;
	}

	public void setNet1type(String net1type) {
		this.net1type = net1type;
	}

	public String getNet2type() {
		return net2type;
	}

	public void setNet2type(String net2type) {
		this.net2type = net2type;
	}

	public String getNet1signal() {
		return net1signal;
	}

	public void setNet1signal(String net1signal) {
		this.net1signal = net1signal;
	}

	public String getNet2signal() {
		return net2signal;
	}

	public void setNet2signal(String net2signal) {
		this.net2signal = net2signal;
	}

	public String getNet1sinr() {
		return net1sinr;
	}

	public void setNet1sinr(String net1sinr) {
		this.net1sinr = net1sinr;
	}

	public String getNet2sinr() {
		return net2sinr;
	}

	public void setNet2sinr(String net2sinr) {
		this.net2sinr = net2sinr;
	}

	public String getTerminalModel() {
		return terminalModel;
	}

	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	/**
	 * May return null for reports built with the empty constructor or unparcelled from one, and
	 * compareTo calls String.compareTo with this value.
	 */
	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	/**
	 * Static accessor for the constant above; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getIMEI() {
		return IMEI;
	}

	/**
	 * The parameter's name differs in case from the field, so the plain assignment reaches the
	 * field without this.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getRam() {
		return ram;
	}

	public void setRam(String ram) {
		this.ram = ram;
	}

	public String getBasebandVersion() {
		return basebandVersion;
	}

	public void setBasebandVersion(String basebandVersion) {
		this.basebandVersion = basebandVersion;
	}

	public String getCoreVersion() {
		return coreVersion;
	}

	public void setCoreVersion(String coreVersion) {
		this.coreVersion = coreVersion;
	}

	public String getInsideVersion() {
		return insideVersion;
	}

	public void setInsideVersion(String insideVersion) {
		this.insideVersion = insideVersion;
	}

	/**
	 * Zero declares no special contents such as file descriptors; every field is a double or a
	 * String.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 2 doubles and then 41 strings. The private Parcel constructor reads them back in
	 * exactly this order, so a field added, removed or moved here must change there at the same
	 * position, or every later value lands in the wrong field. Null strings are written as null
	 * and read back as null, so unset fields survive the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(address);
		dest.writeString(reportPath);
		dest.writeString(operator);
		dest.writeString(netType);
		dest.writeString(dataConnection);
		dest.writeString(localIp);
		dest.writeString(networkIp);
		dest.writeString(intranetIp);
		dest.writeString(wifiName);
		dest.writeString(wifiRssi);
		dest.writeString(net1cellInfo);
		dest.writeString(net2cellInfo);
		dest.writeString(net1type);
		dest.writeString(net2type);
		dest.writeString(net1signal);
		dest.writeString(net2signal);
		dest.writeString(net1sinr);
		dest.writeString(net2sinr);
		dest.writeString(terminalModel);
		dest.writeString(systemType);
		dest.writeString(systemVersion);
		dest.writeString(clientVersion);
		dest.writeString(manufacturer);
		dest.writeString(IMEI);
		dest.writeString(cpu);
		dest.writeString(resolution);
		dest.writeString(ram);
		dest.writeString(basebandVersion);
		dest.writeString(coreVersion);
		dest.writeString(insideVersion);
		dest.writeString(caseName);
		dest.writeString(testTime);
		dest.writeString(testtimelong);
		dest.writeString(isSuccess);
		dest.writeString(reportDetail);
		dest.writeString(mos);
		dest.writeString(requestType);
		dest.writeString(testType);
		dest.writeString(defaultLong);
		dest.writeString(phonetimelong);
		dest.writeString(successbilv);
	}

	/**
	 * Android finds this static field by its name CREATOR to rebuild instances; createFromParcel
	 * delegates to the private constructor, and newArray only allocates an empty typed array.
	 */
	public static final Parcelable.Creator<ReportDetail> CREATOR = new Creator<ReportDetail>() {

		@Override
		public ReportDetail createFromParcel(Parcel source) {
			return new ReportDetail(source);
		}

		@Override
		public ReportDetail[] newArray(int size) {
			return new ReportDetail[size];
		}
	};
	/**
	 * Reads in writeToParcel's order: longitude and latitude first, then the strings from address
	 * to successbilv.
	 */
	private ReportDetail(Parcel in){
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();
		this.address = in.readString();
		this.reportPath = in.readString();
		this.operator = in.readString();
		this.netType = in.readString();
		this.dataConnection = in.readString();
		this.localIp = in.readString();
		this.networkIp = in.readString();
		this.intranetIp = in.readString();
		this.wifiName = in.readString();
		this.wifiRssi = in.readString();
		this.net1cellInfo = in.readString();
		this.net2cellInfo = in.readString();
		this.net1type = in.readString();
		this.net2type = in.readString();
		this.net1signal = in.readString();
		this.net2signal = in.readString();
		this.net1sinr = in.readString();
		this.net2sinr = in.readString();
		this.terminalModel = in.readString();
		this.systemType = in.readString();
		this.systemVersion = in.readString();
		this.clientVersion = in.readString();
		this.manufacturer = in.readString();
		this.IMEI = in.readString();
		this.cpu = in.readString();
		this.resolution = in.readString();
		this.ram = in.readString();
		this.basebandVersion = in.readString();
		this.coreVersion = in.readString();
		this.insideVersion = in.readString();
		this.caseName = in.readString();
		this.testTime = in.readString();
		this.testtimelong = in.readString();
		this.isSuccess = in.readString();
		this.reportDetail = in.readString();
		this.mos = in.readString();
		this.requestType = in.readString();
		this.testType = in.readString();
		this.defaultLong = in.readString();
		this.phonetimelong = in.readString();
		// successbilv is the last value both written and read, so new fields go after it in both
		// methods to keep the two sequences aligned.
		this.successbilv = in.readString();
	}
	
	/**
	 * Lists all 43 instance fields in declaration order, including unset ones shown as null.
	 */
	@Override
	public String toString() {
		return "ReportDetail [longitude=" + longitude + ", latitude="
				+ latitude + ", address=" + address + ", reportPath="
				+ reportPath + ", operator=" + operator + ", netType="
				+ netType + ", dataConnection=" + dataConnection
				+ ", localIp=" + localIp + ", networkIp=" + networkIp
				+ ", intranetIp=" + intranetIp + ", wifiName=" + wifiName
				+ ", wifiRssi=" + wifiRssi + ", net1cellInfo=" + net1cellInfo
				+ ", net2cellInfo=" + net2cellInfo + ", net1type=" + net1type
				+ ", net2type=" + net2type + ", net1signal=" + net1signal
				+ ", net2signal=" + net2signal + ", net1sinr=" + net1sinr
				+ ", net2sinr=" + net2sinr + ", terminalModel=" + terminalModel
				+ ", systemType=" + systemType + ", systemVersion="
				+ systemVersion + ", clientVersion=" + clientVersion
				+ ", manufacturer=" + manufacturer + ", IMEI=" + IMEI
				+ ", cpu=" + cpu + ", resolution=" + resolution + ", ram="
				+ ram + ", basebandVersion=" + basebandVersion
				+ ", coreVersion=" + coreVersion + ", insideVersion="
				+ insideVersion + ", caseName=" + caseName + ", testTime="
				+ testTime + ", testtimelong=" + testtimelong + ", isSuccess="
				+ isSuccess + ", reportDetail=" + reportDetail + ", mos=" + mos
				+ ", requestType=" + requestType + ", testType=" + testType
				+ ", defaultLong=" + defaultLong + ", phonetimelong="
				+ phonetimelong + ", successbilv=" + successbilv + "]";
	}
	/**
	 * A shorter form that covers only longitude, latitude, address, reportPath, netType and
	 * testTime.
	 */
	public String toStringForDebug() {
		return "ReportDetail [longitude=" + longitude + ", latitude="
				+ latitude + ", address=" + address + ", reportPath="
				+ reportPath + ", netType="
				+ netType +", testTime=" + testTime
				+ ", testDuration=, testResult="+"]";
	}

	/**
	 * Inverts String.compareTo, so sorting gives descending testTime: for "10:05" against "09:30"
	 * the natural result is positive and this returns -1, putting "10:05" first. The comparison
	 * goes character by character, so "9:30" sorts ahead of "10:05". A null testTime on either
	 * side throws NullPointerException.
	 */
	@Override
	public int compareTo(ReportDetail another) {
		//比较testTime
		return testTime.compareTo(another.getTestTime())<0?1:(testTime.compareTo(another.getTestTime())>0?-1:0);
	}

}
