/*
 * Receives the outcome of one case sync list request.
 */
package com.chinamobile.ots.saga.synccases.entity.listener;

public interface SynccasesRequestObserver {

	void onSuccess(int statusCode, String message);

	void onFailure(String errorMessage);
}
