/*
 * Shared server addresses, a port and default codes as static strings; all but the debug address
 * are non-final, so a reassignment is seen by every reader.
 */
package com.chinamobile.ots.jcommon.conf;

public class GlobalConfCommon {
	/**
	 * 调试ip
	 */
	public static final String debugIP = "192.168.39.45";

	/**
	 * 加密上传服务器的IP地址
	 */
	public static String encryptIP = "203.0.113.10";
	public static String defaultIP = "203.0.113.11";

	/**
	 * 查询服务器的地址
	 */
	public static String IP_Search = "203.0.113.12";
	public static String IP_Search_Port = "8008";
	
	/**
	 * 缺省的省份编码
	 * 
	 */
    public static String PRJ_CODE_DEFALUT = "999999";
    
	/**
	 * 缺省的区域编码
	 * 
	 */
    public static String REGION_CODE_DEFALUT = "100000";
	
    

}
