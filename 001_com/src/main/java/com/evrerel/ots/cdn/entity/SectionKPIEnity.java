/*
 * Static process-wide counters for the libcurl download test; each starts at 0 and is shared by
 * every caller.
 */
package com.evrerel.ots.cdn.entity;

/**
 * libcurl下载能力的分段统计计数（资源数、省内、CDN、移动资源数）
 */
public class SectionKPIEnity {
	public static int loadUrlCount = 0;
	public static int loadElementCount = 0;
	public static int provinceCount = 0;
	public static int isCDNCoumt = 0;
	public static int isMobileCount = 0;
	public static int provinceCounts = 0;
	public static int isCDNCoumts = 0;
	public static int isMobileCounts = 0;
}
