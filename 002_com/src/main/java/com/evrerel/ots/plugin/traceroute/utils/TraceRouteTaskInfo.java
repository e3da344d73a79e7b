/*
 * Keeps a lazily created singleton that holds one list of execution result strings.
 * addExcueteResult installs a caller's list, and setExcueteResult appends to it, silently dropping
 * results while no list is installed.
 */
package com.evrerel.ots.plugin.traceroute.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class TraceRouteTaskInfo {
    private static final String TAG = "PingTaskInfo";
	private static TraceRouteTaskInfo instance;
	private CopyOnWriteArrayList<String> excueteResult;

	public static synchronized TraceRouteTaskInfo getInstance() {
		if (instance == null) {
			instance = new TraceRouteTaskInfo();
		}
		return instance;
	}

	public Boolean addExcueteResult( CopyOnWriteArrayList<String> excueteResult) {	
		this.excueteResult = excueteResult;
		return true;
	}
	
	public CopyOnWriteArrayList<String> getExcueteResult() {		
		return this.excueteResult;
	}

	public void setExcueteResult( String result) {
		if(this.excueteResult != null) {
			this.excueteResult.add(result);			
		}		
	}	

	
 
	public void clear() {
		this.excueteResult = null;
		// Clearing the singleton as well means the next getInstance returns a fresh object with no
		// list.
		instance = null;
	}
	
}
