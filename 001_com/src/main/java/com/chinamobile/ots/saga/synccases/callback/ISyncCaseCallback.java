package com.chinamobile.ots.saga.synccases.callback;

/**
 * Identity values the case sync request is built from.
 */
public interface ISyncCaseCallback {

	String getIp();

	String getOrgId();

	String getPort();

	String getProbeId();

	String getProbever();

	String getUid();
}
