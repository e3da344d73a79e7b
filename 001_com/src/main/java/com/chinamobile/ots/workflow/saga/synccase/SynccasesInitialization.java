/*
 * Each getter reads SagaUrl or DataCenter when it is called, not when the object is built, so
 * values stored later, such as the organisation id LicenseController writes back, are what
 * SyncCaseManager receives.
 */
package com.chinamobile.ots.workflow.saga.synccase;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.synccases.callback.ISyncCaseCallback;
import com.chinamobile.ots.workflow.saga.DataCenter;

/**
 * Supplies the platform address and the device's identity to SyncCaseManager, from SagaUrl and
 * DataCenter.
 */
public class SynccasesInitialization implements ISyncCaseCallback {

	@Override
	public String getIp() {
		return SagaUrl.IP;
	}

	@Override
	public String getPort() {
		return SagaUrl.PORT;
	}

	@Override
	public String getOrgId() {
		return DataCenter.getInstance().getOrgid();
	}

	@Override
	public String getProbeId() {
		return DataCenter.getInstance().getProbeid();
	}

	@Override
	public String getProbever() {
		return DataCenter.getInstance().getProbever();
	}

	@Override
	public String getUid() {
		return DataCenter.getInstance().getUid();
	}
}
