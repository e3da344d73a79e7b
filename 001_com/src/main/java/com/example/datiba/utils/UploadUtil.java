/*
 * Sends one file to a URL and returns the server's reply text, with every error logged and turned
 * into a null result.
 */
package com.example.datiba.utils;

import com.cmcc.framework.log.LogTracer;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 文件上传：在调用线程中以multipart表单POST文件（字段fileName为文件名，file为文件内容）
 */
public class UploadUtil {
	private static final String TAG = "UploadUtil";

	/**
	 * @return 服务器的应答，失败时返回null
	 */
	public static String uploadFile(String filePath, String fileName, String url) {
		// The one-element array lets the anonymous handler store the reply, and the value is set
		// before post returns because SyncHttpClient runs the callback synchronously.
		final String[] result = new String[1];
		try {
			RequestParams params = new RequestParams();
			params.put("fileName", fileName);
			params.put("file", new File(filePath));
			new SyncHttpClient().post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					result[0] = responseString;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Failure only logs and leaves result[0] null, so the caller sees an HTTP
					// error and a thrown exception the same way.
					LogTracer.printLogLevelDebug(TAG, "upload failed " + statusCode + " " + throwable);
				}
			});
		} catch (Exception e) {
			LogTracer.printException(e);
		}
		LogTracer.printLogLevelDebug(TAG, "upload " + fileName + " -> " + result[0]);
		return result[0];
	}
}
