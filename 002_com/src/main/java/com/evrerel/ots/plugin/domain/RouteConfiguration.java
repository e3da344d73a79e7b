/*
 * Holds the settings for one traceroute task: two target lists, a repeat count, a per-hop timeout
 * and a hop limit kept as strings, a pause between tasks and an extended-mode flag. Accessors only
 * store and return values, with no validation.
 */
package com.evrerel.ots.plugin.domain;

import java.util.ArrayList;

public class RouteConfiguration {
	private boolean isExtTraceRoute = false;
	/**
	 * Has no initializer, so it stays 0 until setRepeat is called.
	 */
	private int repeat;
	/**
	 * Timeout and hop limit are strings, defaulting to "1" and "30".
	 */
	private String timeOut = "1";
	private String maxHop = "30";
	private int taskinterval = 0;
	private ArrayList<String> urls;
	private ArrayList<String> url0s;
	public ArrayList<String> getUrl0s() {
		return url0s;
	}

	public void setUrl0s(ArrayList<String> url0s) {
		this.url0s = url0s;
	}

	public boolean isExtTraceRoute() {
		return isExtTraceRoute;
	}
	public void setExtTraceRoute(boolean isExtTraceRoute) {
		this.isExtTraceRoute = isExtTraceRoute;
	}
	
	public int getTaskinterval() {
		return taskinterval;
	}
	public void setTaskinterval(int taskinterval) {
		this.taskinterval = taskinterval;
	}
	public String getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
	public int getRepeat() {
		return repeat;
	}
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	public ArrayList<String> getUrl() {
		return urls;
	}
	/**
	 * The list is stored by reference, so later changes by the caller show through getUrl.
	 */
	public void setUrl(ArrayList<String> urlList) {
		this.urls=urlList;
	}
	public String getMaxHop() {
		return maxHop;
	}
	public void setMaxHop(String maxHop) {
		this.maxHop = maxHop;
	}
}
