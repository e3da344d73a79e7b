/*
 * Fetches a URL with a GET on its own thread and reports the trimmed body, or "failed", plus the
 * status code as text, to the callback.
 */
package com.evrerel.browse.remoteurl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向云平台请求真实的测试地址（getCtpHTTPUrl），应答正文即测试URL；
 * 请求失败或应答为空时回调"failed"，同时回调应答码（无应答时为"--"）
 */
public class ServiceGetRemoteurlThread extends Thread {

	private String url;
	private ServiceGetRemoteurlInterface remoteurlInterface;

	public ServiceGetRemoteurlThread(String url, ServiceGetRemoteurlInterface remoteurlInterface) {
		this.url = url;
		this.remoteurlInterface = remoteurlInterface;
	}

	@Override
	public void run() {
		String result = "failed";
		String responseCode = "--";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			// Ten seconds each for connecting and for reading; a timeout lands in the catch and
			// keeps "failed".
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			responseCode = String.valueOf(code);
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					body.append(line);
				}
				br.close();
				// Lines are joined with no separator, so a multi-line answer becomes one string,
				// and a blank body keeps "failed".
				if (!"".equals(body.toString().trim())) {
					result = body.toString().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Called once, on this worker thread, after disconnect, even after an exception. A 404
		// gives ("failed", "404"), and a failed connection gives ("failed", "--").
		remoteurlInterface.remoteUrlDownResult(result, responseCode);
	}
}
