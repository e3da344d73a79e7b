/*
 * Sends one form POST to the URL that has been set and turns the outcome into a DTBHttpResponse.
 * If the parameter map is null, an empty form is sent. Each call builds a new client with
 * 10-second connect and read timeouts and shuts its connection manager down at the end. Status 200
 * gives RESULT_OK with the body, and any other status gives RESULT_HTTP_ERROR with the body and
 * the status text. A timeout gives RESULT_TIMEOUT, and any other exception gives
 * RESULT_NETWORK_ERROR.
 */
package com.cmcc.datiba.engine;

import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 答题吧服务器请求：以表单（UTF-8）POST到url，超时10秒
 */
public class DTBHttpRequest extends BaseRequest {
	private static final String TAG = DTBHttpRequest.class.getSimpleName();
	/**
	 * In milliseconds; used for both the connection timeout and the socket timeout.
	 */
	private static final int TIMEOUT = 10000;

	private String mUrl;
	private Map<String, String> mFormParam;

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setFormParam(Map<String, String> formParam) {
		mFormParam = formParam;
	}

	@Override
	public BaseResponse execute() {
		DTBHttpResponse response = new DTBHttpResponse();
		HttpClient client = null;
		try {
			HttpPost httpPost = new HttpPost(mUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (mFormParam != null) {
				for (Map.Entry<String, String> entry : mFormParam.entrySet()) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			// Keys and values are URL-encoded as UTF-8, so non-ASCII text such as Chinese is sent
			// intact.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", TIMEOUT);
			client.getParams().setParameter("http.socket.timeout", TIMEOUT);
			HttpResponse httpResponse = client.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// 应答内容按UTF-8解码
			String body = new String(EntityUtils.toByteArray(httpResponse.getEntity()), "UTF-8");
			LogTracer.printLogLevelDebug(TAG, "status " + statusCode + ", body = " + body);
			// Only exactly 200 counts as success; for example 204 or 302 becomes RESULT_HTTP_ERROR
			// with the message "HTTP 204" or "HTTP 302".
			if (statusCode == HttpStatus.SC_OK) {
				response.setResult(DTBHttpResponse.RESULT_OK, body, null);
			} else {
				response.setResult(DTBHttpResponse.RESULT_HTTP_ERROR, body, "HTTP " + statusCode);
			}
		} catch (InterruptedIOException e) {
			// 连接或读取超时
			LogTracer.printException(e);
			// This catch must stay before the general one, because Java rejects a catch clause
			// that an earlier, broader one already covers.
			response.setResult(DTBHttpResponse.RESULT_TIMEOUT, null, e.toString());
		} catch (Exception e) {
			// 无法连接、网络不可用
			LogTracer.printException(e);
			response.setResult(DTBHttpResponse.RESULT_NETWORK_ERROR, null, e.toString());
		} finally {
			if (client != null) {
				// Runs after success and failure alike; client is null only when the failure came
				// before the client was created.
				client.getConnectionManager().shutdown();
			}
		}
		return response;
	}
}
