/*
 * Plain holder for one primary URL string, defaulting to "", and a list of further URLs that stays
 * null until set.
 */
package com.evrerel.ping.util;

import java.util.ArrayList;

public class PingURLInfo {
	private String url0="";
	private ArrayList<String> url1List;

	public String getUrl0() {
		return url0;
	}

	public void setUrl0(String url0) {
		this.url0 = url0;
	}

	public ArrayList<String> getUrl1List() {
		return url1List;
	}

	public void setUrl1List(ArrayList<String> url1List) {
		this.url1List = url1List;
	}

}
