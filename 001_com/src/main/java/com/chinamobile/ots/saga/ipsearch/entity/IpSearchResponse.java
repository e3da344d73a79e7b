package com.chinamobile.ots.saga.ipsearch.entity;

/**
 * IP search reply, read by Gson: {"local":{"ip":"..."}}.
 */
public class IpSearchResponse {
	public Local local;

	public static class Local {
		public String ip;
	}

	@Override
	public String toString() {
		return "local.ip: " + (local == null ? null : local.ip);
	}
}
