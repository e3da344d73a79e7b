/*
 * Holds one progress KPI of the CDN sniffing test and formats it as a "$"-joined string; the page
 * and element counts come from class-wide static counters, not from the instance.
 */
package com.evrerel.ots.cdn.enity;

/**
 * CDN嗅探的过程KPI：测试耗时、进度、网页加载时延与成功率，以及分段统计计数。
 * toStrings()以"$"连接，第2项为进度"NN(%)"（引擎的CDNSnifferInfo按此解析）
 */
public class SectionKPIEnity {
	/**
	 * These static counters are shared by all instances, and nothing in this class resets them.
	 */
	public static int loadUrlCount = 0;
	public static int loadElementCount = 0;
	public static int provinceCount = 0;
	public static int isCDNCoumt = 0;
	public static int isMobileCount = 0;
	public static int provinceCounts = 0;
	public static int isCDNCoumts = 0;
	public static int isMobileCounts = 0;

	private long testTime = 0;
	private String testWebRate = "0";
	private long webLoadDelay = 0;
	private String webLoadSucRate = "0%";
	/**
	 * true：通知嵌入界面关闭引擎界面
	 */
	private boolean closeEngine = false;

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	public void setTestWebRate(String testWebRate) {
		this.testWebRate = testWebRate;
	}

	public void setWebLoadDelay(long webLoadDelay) {
		this.webLoadDelay = webLoadDelay;
	}

	public void setWebLoadSucRate(String webLoadSucRate) {
		this.webLoadSucRate = webLoadSucRate;
	}

	public void setCloseEngine(boolean closeEngine) {
		this.closeEngine = closeEngine;
	}

	/**
	 * 耗时(ms)$进度(%)$网页时延(ms)$网页成功率$网页数$子元素数$关闭引擎
	 */
	public String toStrings() {
		// For example 1200, "50", 300, "80%", 4 pages, 20 elements and false give
		// "1200(ms)$50(%)$300(ms)$80%$4$20$false"; testWebRate must be a bare number, while
		// webLoadSucRate carries its own %.
		return testTime + "(ms)$" + testWebRate + "(%)$" + webLoadDelay + "(ms)$" + webLoadSucRate + "$"
				+ loadUrlCount + "$" + loadElementCount + "$" + closeEngine;
	}
}
