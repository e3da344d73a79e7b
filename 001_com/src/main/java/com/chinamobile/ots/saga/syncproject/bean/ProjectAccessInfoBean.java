/*
 * Holds an access reply that SyncProjectMsgHandler fills with Gson: a region code and an array of
 * Release entries.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class ProjectAccessInfoBean {
	public String regionCode;
	public Release[] RELEASE;

	@Override
	public final String toString() {
		String str = "";
		for (int i = 0; i < RELEASE.length; i++) {
			// Each release gets its own entry, and every entry repeats the region code.
			str += "RegionCode" + regionCode + ", RELEASE[" + i + "]: " + RELEASE[i].toString() + ",";
		}
		return str;
	}
}
