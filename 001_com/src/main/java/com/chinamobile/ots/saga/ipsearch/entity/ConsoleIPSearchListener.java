package com.chinamobile.ots.saga.ipsearch.entity;

import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;

/**
 * Prints the IP search result.
 */
final class ConsoleIPSearchListener implements IPSearchListener {

	@Override
	public final void onSuccess(IpSearchResponse response) {
		System.out.println("111---ipsearch--onSuccess->" + response);
	}

	@Override
	public final void onFailure(String errorMsg) {
		System.out.println("111---ipsearch--onFailure->" + errorMsg);
	}
}
