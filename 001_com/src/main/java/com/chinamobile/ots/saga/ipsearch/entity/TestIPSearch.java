/*
 * Console entry point: turns on debug logging, sets the IP search URL from the saga.ip and
 * saga.port system properties (with defaults), and looks up "local".
 */
package com.chinamobile.ots.saga.ipsearch.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

public class TestIPSearch {
	public static void main(String[] args) {
		IOTSLoggerConf.DEBUG = true;
		SagaUrl.IPSearchUrl
				.updateIPSearchUrl("http://" + System.getProperty("saga.ip", "203.0.113.10") + ":"
						+ System.getProperty("saga.port", "8008") + "/v3/ots/iphelper/search?ip=");
		IPSearchManager.search("local", new ConsoleIPSearchListener());
	}
}
