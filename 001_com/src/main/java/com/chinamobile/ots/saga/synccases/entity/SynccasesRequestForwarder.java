/*
 * Bridges the raw request result to the entity observer. Failures pass straight through, while a
 * success is reported and then handed to SynccasesEntity.startDownload with the uid, probe id and
 * save path captured at construction.
 */
package com.chinamobile.ots.saga.synccases.entity;

import com.chinamobile.ots.saga.synccases.entity.listener.SynccasesEntityObserver;
import com.chinamobile.ots.saga.synccases.entity.listener.SynccasesRequestObserver;

final class SynccasesRequestForwarder implements SynccasesRequestObserver {

	private SynccasesEntityObserver observer;
	private String uid;
	private String probeid;
	private String savePath;
	private SynccasesEntity entity;

	public SynccasesRequestForwarder(SynccasesEntity entity, String uid, String probeid, String savePath,
			SynccasesEntityObserver observer) {
		this.entity = entity;
		this.uid = uid;
		this.probeid = probeid;
		this.savePath = savePath;
		this.observer = observer;
	}

	@Override
	public final void onFailure(String errorMessage) {
		if (observer != null) {
			observer.onRequestFailure(errorMessage);
		}
	}

	@Override
	public final void onSuccess(int statusCode, String message) {
		if (observer != null) {
			observer.onRequestSuccess(statusCode, message);

		}
		// Runs whether or not an observer is set, and after onRequestSuccess, so the observer
		// learns the request succeeded before any download start or parse error.
		SynccasesEntity.startDownload(entity, uid, probeid, savePath, message, observer);
	}

}
