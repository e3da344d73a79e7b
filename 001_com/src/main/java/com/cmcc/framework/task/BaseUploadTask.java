/*
 * Posts mRequestParams as a multipart form to mUrl with AsyncHttpClient and turns its callbacks
 * into UploadFileListener calls. Failures and progress are reported here, while a success goes to
 * handleUploadSuccess, which only logs. notifyUploadSuccess therefore reaches the listener only
 * when a subclass calls it. The setters must be called before startUpload; null params fail at
 * once with status 0.
 */
package com.cmcc.framework.task;

import com.cmcc.datiba.engine.UploadFileListener;
import com.cmcc.framework.log.LogTracer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 文件上传任务基类：以multipart表单POST到url，结果和进度通知给监听者。
 * 回调在调用startUpload的线程（有Looper时）中执行。
 */
public class BaseUploadTask {

	private String mTag = BaseUploadTask.class.getSimpleName();
	private UploadFileListener mListener;
	private String mUrl;
	private RequestParams mRequestParams;

	public void setTag(String tag) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	public void setListener(UploadFileListener listener) {
		mListener = listener;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setRequestParams(RequestParams requestParams) {
		mRequestParams = requestParams;
	}

	public void startUpload() {
		// 没有可上传的内容（文件不存在或为空）
		if (mRequestParams == null) {
			notifyUploadFailed(0, "no file to upload", null);
			return;
		}
		LogTracer.printLogLevelDebug(mTag, "upload to " + mUrl);
		// A new client is made for each upload, and no handle to the request is kept.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(mUrl, mRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty array replaces null so that subclasses can read the body without a null
				// check.
				handleUploadSuccess(statusCode, headers, responseBody == null ? new byte[0] : responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The message prefers the server's body, decoded with the default charset, then
				// the error's text, and otherwise null.
				String errorMsg = responseBody != null ? new String(responseBody)
						: (error != null ? error.toString() : null);
				notifyUploadFailed(statusCode, errorMsg, error);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (mListener != null && totalSize > 0) {
					// 512 of 2048 bytes gives 25. Multiplying first, in long, keeps integer
					// division from giving 0, and a totalSize of 0 or less is skipped.
					mListener.onUploadInProgress((int) (bytesWritten * 100 / totalSize));
				}
			}
		});
	}

	/**
	 * 服务器应答成功（HTTP 2xx），子类覆盖时先调用super并判断应答内容
	 */
	protected void handleUploadSuccess(int statusCode, Header[] headers, byte[] response) {
		LogTracer.printLogLevelDebug(mTag, "upload answered " + statusCode);
	}

	protected void notifyUploadSuccess(int statusCode, String url) {
		if (mListener != null) {
			mListener.onUploadSuccess(statusCode, url);
		}
	}

	protected void notifyUploadFailed(int statusCode, String errorMsg, Throwable error) {
		LogTracer.printLogLevelDebug(mTag, "upload failed " + statusCode + " " + errorMsg);
		if (mListener != null) {
			mListener.onUploadFailed(statusCode, errorMsg, error);
		}
	}
}
