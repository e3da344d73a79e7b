package com.chinamobile.ots.saga.ipsearch.entity.listener;

import com.chinamobile.ots.saga.ipsearch.entity.IpSearchResponse;

/**
 * IP search result.
 */
public interface IPSearchListener {

	void onSuccess(IpSearchResponse response);

	void onFailure(String errorMsg);
}
