/*
 * Holds one IP string, which reads "--" until it is set.
 */
package com.evrerel.ots.plugin.traceroute;

public class TraceRouteParam {
	private String ip = "--";

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
