/*
 * Looks up IP location data: search builds the query URL, encodes it with OTSCTPEncryptionUtil and
 * sends it as an asynchronous GET whose callbacks go to SearchResultHandler. That handler calls
 * parseResponse, which decodes the reply and maps its JSON onto IpSearchResponse.
 */
package com.chinamobile.ots.saga.ipsearch.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.google.gson.Gson;

public class IPSearchManager {
	/**
	 * Returns null for a null or empty body and when Gson throws; the handler treats null as a
	 * parse failure.
	 */
	static IpSearchResponse parseResponse(String encryptionStr) {
		IpSearchResponse resp = null;
		if (encryptionStr != null && !encryptionStr.equals("")) {
			String jsonStr = OTSCTPEncryptionUtil.decode(
					SagaUrl.IPSearchUrl.IP_SEARCH, encryptionStr);
			Gson gson = new Gson();
			try {
				resp = gson.fromJson(jsonStr.toString(), IpSearchResponse.class);
			} catch (Exception e) {
				OTSLog.e("", "111---ipsearch--parseJson ex-->" + e.getMessage()
						+ "--jsonStr->" + jsonStr.toString());
			}
		}
		return resp;
	}

	public static void search(String ip, IPSearchListener listener) {
		// A null or empty ip becomes "local", so the query value appended to the URL is never
		// empty.
		if (ip == null || ip.equals(""))
			ip = "local";
		String url = SagaUrl.IPSearchUrl.IP_SEARCH + ip;
		OTSLog.e("", "111---ipsearch--url-->" + url);
		String requestUrl = OTSCTPEncryptionUtil
				.encodeUrl(SagaUrl.IPSearchUrl.IP_SEARCH + ip);
		OTSLog.e("", "111---ipsearch--url--encryption-->" + requestUrl);
		OTSHttpClientManager.getAsyncHttpClient().get(requestUrl,
				new SearchResultHandler(listener));
	}
}
