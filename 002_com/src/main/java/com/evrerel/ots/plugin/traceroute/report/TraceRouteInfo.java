/*
 * One hop's parsed result: the hop address and four delay strings, all defaulting to "--".
 * pasreTraceRouteIp fills these through the five-argument constructor, and addDetailReport writes
 * each one into its own CSV column in field order.
 */
package com.evrerel.ots.plugin.traceroute.report;

public class TraceRouteInfo {

	private String TraceRouteIp = "--";
	private String minDelay = "--";
	private String averDelay = "--";
	private String maxDelay = "--";
	private String averDeviate = "--";

	public TraceRouteInfo() {
	}

	/**
	 * dnsIp holds the hop address; the remaining arguments are the first to fourth '/'-separated
	 * values of that hop's delay token.
	 */
	public TraceRouteInfo(String dnsIp, String minDelay, String averDelay,
			String maxDelay, String averDeviate) {
		TraceRouteIp = dnsIp;
		this.minDelay = minDelay;
		this.averDelay = averDelay;
		this.maxDelay = maxDelay;
		this.averDeviate = averDeviate;
	}

	public String getTraceRouteIp() {
		return TraceRouteIp;
	}

	public void setTraceRouteIp(String TraceRouteIp) {
		this.TraceRouteIp = TraceRouteIp;
	}

	public String getMinDelay() {
		return minDelay;
	}

	public void setMinDelay(String minDelay) {
		this.minDelay = minDelay;
	}

	public String getAverDelay() {
		return averDelay;
	}

	public void setAverDelay(String averDelay) {
		this.averDelay = averDelay;
	}

	public String getMaxDelay() {
		return maxDelay;
	}

	public void setMaxDelay(String maxDelay) {
		this.maxDelay = maxDelay;
	}

	public String getAverDeviate() {
		return averDeviate;
	}

	public void setAverDeviate(String averDeviate) {
		this.averDeviate = averDeviate;
	}

}
