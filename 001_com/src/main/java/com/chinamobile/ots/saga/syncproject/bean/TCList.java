/*
 * One test case entry within a Release: a NAME and a TC value.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class TCList {
	public String NAME;
	public String TC;

	@Override
	public final String toString() {
		return "[NAME:" + NAME + ", TC: " + TC + "]";
	}
}
