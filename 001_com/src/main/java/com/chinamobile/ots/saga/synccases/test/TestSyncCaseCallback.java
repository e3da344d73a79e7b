/*
 * Gives SyncCaseManager fixed connection and identity values through ISyncCaseCallback for the
 * test run. Every getter returns a constant string.
 */
package com.chinamobile.ots.saga.synccases.test;

import com.chinamobile.ots.saga.synccases.callback.ISyncCaseCallback;

final class TestSyncCaseCallback implements ISyncCaseCallback {

	@Override
	public final String getIp() {
		return "203.0.113.10";
	}

	@Override
	public final String getOrgId() {
		return "1128";
	}

	@Override
	public final String getPort() {
		// This port differs from the default port 81 that TestSynccases passes to updateUrls.
		return "80";
	}

	@Override
	public final String getProbeId() {
		return "1006";
	}

	@Override
	public final String getProbever() {
		return "2.5.3";
	}

	@Override
	public final String getUid() {
		return "uid_placeholder";
	}

}
