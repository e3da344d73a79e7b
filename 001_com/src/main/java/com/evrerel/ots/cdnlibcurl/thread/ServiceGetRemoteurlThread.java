/*
 * Runs one GET request on its own thread and passes the trimmed response body, or "failed", to the
 * callback exactly once when run ends. The callback runs on this worker thread, not on the thread
 * that started it.
 */
package com.evrerel.ots.cdnlibcurl.thread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向云平台请求真实的测试地址（getCtpHTTPUrl），应答正文即测试URL；
 * 请求失败、应答码不是200或应答为空时回调"failed"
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
		// "failed" stays as the result for an exception, a non-200 code or a blank body.
		String result = "failed";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					// readLine drops line breaks, so a multi-line body is joined without
					// separators.
					body.append(line);
				}
				br.close();
				if (!"".equals(body.toString().trim())) {
					result = body.toString().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Disconnects in every case, including after an exception.
				connection.disconnect();
			}
		}
		remoteurlInterface.remoteUrlDownResult(result);
	}
}
