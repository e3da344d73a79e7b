/*
 * Sends the two license requests and routes their replies to a handler. The apply path runs a
 * blocking HttpURLConnection POST on its own thread. The group path hands a GET to the shared
 * async HTTP client and answers from its callbacks. Both encode the URL first. Only success bodies
 * go through the per-URL decode; failures carry the raw text with a prefix.
 */
package com.chinamobile.ots.saga.license.wrapper;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.license.listener.LicenseGroupMsgHandler;
import com.chinamobile.ots.saga.license.listener.LicenseResultListener;
import com.chinamobile.ots.util.jhttp.StringHttpResponseHandler;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * License请求封装: the apply request is posted to SagaUrl.LicenseUrl.LICENSE_APPLY on its own
 * thread, the group query is a GET of LICENSE_GROUP_QUERY; replies are decoded before the handler
 * gets them.
 */
public class LicenseWrapper {

	/**
	 * Returns at once; the handler is then called from the new thread, not from the caller's.
	 */
	public void licenseAction(final String request, final LicenseResultListener handler) {
		final String applyUrl = SagaUrl.LicenseUrl.LICENSE_APPLY;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String url = OTSCTPEncryptionUtil.encodeUrl(applyUrl);
					OTSLog.e("", "111---license url-->" + url);
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(30 * 1000);
					connection.setReadTimeout(30 * 1000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.addRequestProperty("Content-type", "application/json");
					OutputStream out = connection.getOutputStream();
					// The request body is encoded against the apply URL and then written as UTF-8
					// bytes; closing the stream ends the body before the status is read.
					out.write(OTSCTPEncryptionUtil.encode(applyUrl, request).getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					// Statuses of 400 and above have their body on the error stream, so that
					// stream is read instead; read turns a null stream into an empty string.
					String content = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
					// Only 200 counts as success; any other status, including other 2xx or 3xx
					// codes, goes to onFailure with the undecoded body.
					if (code == HttpURLConnection.HTTP_OK) {
						handler.onSuccess(code, OTSCTPEncryptionUtil.decode(applyUrl, content));
					} else {
						handler.onFailure("errotMsg content: " + content);
					}
				} catch (Exception e) {
					handler.onFailure("errotMsg Throwable: " + e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	public void licenseGroup(String uid, String probeId, final LicenseGroupMsgHandler handler) {
		String url = OTSCTPEncryptionUtil.encodeUrl(SagaUrl.apprendUrlUidProbeid(uid, probeId,
				SagaUrl.LicenseUrl.LICENSE_GROUP_QUERY));
		OTSLog.e("", "111---license group url-->" + url);
		OTSHttpClientManager.getAsyncHttpClient().get(url, new StringHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Map headers, String content) {
				handler.onSuccess(statusCode, OTSCTPEncryptionUtil.decode(SagaUrl.LicenseUrl.LICENSE_GROUP_QUERY,
						content == null ? "" : content));
			}

			@Override
			public void onFailure(int statusCode, Map headers, String content) {
				handler.onFailure("errotMsg content: " + content);
			}

			@Override
			public void onFailure(Throwable throwable) {
				handler.onFailure("errotMsg Throwable: " + throwable.getMessage());
			}
		});
	}

	/**
	 * Reads the stream to its end, closes it and returns the bytes as UTF-8 text; a null stream,
	 * which getErrorStream may return, gives an empty string.
	 */
	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
