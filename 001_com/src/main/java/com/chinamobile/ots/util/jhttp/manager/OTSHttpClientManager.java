package com.chinamobile.ots.util.jhttp.manager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.io.File;
import java.net.ProxySelector;

/**
 * The SDK's shared HTTP clients: an asynchronous one whose replies arrive on the calling
 * thread's Looper (or on the worker thread when the caller has none), and a blocking one for
 * downloads. Both follow the JVM's proxy setting (http.proxyHost/Port), as HttpURLConnection does.
 */
public class OTSHttpClientManager {

	private static AsyncHttpClient asyncHttpClient = null;
	private static OTSSyncHttpClient syncHttpClient = null;

	public static synchronized AsyncHttpClient getAsyncHttpClient() {
		if (asyncHttpClient == null) {
			asyncHttpClient = followProxy(new AsyncHttpClient());
		}
		return asyncHttpClient;
	}

	public static synchronized OTSSyncHttpClient getSyncHttpClient() {
		if (syncHttpClient == null) {
			syncHttpClient = followProxy(new OTSSyncHttpClient());
		}
		return syncHttpClient;
	}

	private static <T extends AsyncHttpClient> T followProxy(T client) {
		DefaultHttpClient http = (DefaultHttpClient) client.getHttpClient();
		http.setRoutePlanner(new ProxySelectorRoutePlanner(http.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}

	public static class OTSSyncHttpClient extends SyncHttpClient {

		/**
		 * GETs url into filePath on the calling thread, making the folder first. Returns the
		 * HTTP status code as text ("200" on success), or "-1" when no reply came; a file that
		 * failed is deleted.
		 */
		public String download(String url, String filePath) {
			final File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			final String[] result = { "-1" };
			get(url, new FileAsyncHttpResponseHandler(file) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, File response) {
					result[0] = String.valueOf(statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
					result[0] = statusCode > 0 ? String.valueOf(statusCode) : "-1";
					file.delete();
				}
			});
			return result[0];
		}
	}
}
