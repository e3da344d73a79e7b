/*
 * Callbacks that receive a remote URL download result and two reprocessing parameters.
 */
package com.evrerel.ots.plugin.traceroute.utils;

public interface ServiceGetRemoteurlInterface {
	public void remoteUrlDownResult(String result);
	public void reTestProcess(String param);
	public void reBusinessProcess(String param);
	
}
