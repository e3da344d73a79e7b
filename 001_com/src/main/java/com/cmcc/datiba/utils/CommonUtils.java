package com.cmcc.datiba.utils;

/**
 * 通用工具方法
 */
public class CommonUtils {

	/**
	 * 图片内存缓存的大小：可用内存的1/8，单位KB
	 */
	public static int getMemoryCacheSize() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		return maxMemory / 8;
	}
}
