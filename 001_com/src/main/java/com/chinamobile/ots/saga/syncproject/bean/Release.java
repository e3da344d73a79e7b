/*
 * Holds one release of a project: group, OS, probe id and version, execution time, a case count
 * and the TC_LIST entries.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class Release {
	public String GROUP;
	public String OS;
	public String PROBEID;
	public String PROBEVERSION;
	public String EXEC_TIME;
	public String TC_NUMBER;
	public TCList[] TC_LIST;

	@Override
	public final String toString() {
		// Builds the bracketed case list first, then wraps it with the other fields; TC_LIST must
		// be non-null.
		String str = "[";
		for (int i = 0; i < TC_LIST.length; i++) {
			str += "TC_LIST[" + i + "]" + TC_LIST[i].toString() + ",";
		}
		str += "]";
		return "[GROUP:" + GROUP + ", OS: " + OS + ", PROBEID: " + PROBEID + ", PROBEVERSION: " + PROBEVERSION
				+ ", EXEC_TIME: " + EXEC_TIME + ", TC_NUMBER: " + TC_NUMBER + ", TC_LIST: " + str + "]";
	}
}
