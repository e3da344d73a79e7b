/*
 * Holds the outcome of one server call: a result code, the response text and an error note. All
 * three are filled in one go by setResult from within the engine package and then read by the
 * tasks.
 */
package com.cmcc.datiba.engine;

import com.cmcc.framework.task.BaseResponse;

/**
 * 答题吧服务器应答
 */
public class DTBHttpResponse extends BaseResponse {
	/** HTTP 200，已读取应答内容 */
	public static final int RESULT_OK = 0;
	/** 服务器返回了其他HTTP状态码 */
	public static final int RESULT_HTTP_ERROR = 1;
	/** 无法连接 */
	public static final int RESULT_NETWORK_ERROR = 2;
	/** 超时 */
	public static final int RESULT_TIMEOUT = 4;

	/**
	 * Starts as a network error, so a response that is never filled in reads as a failed
	 * connection.
	 */
	private int mResult = RESULT_NETWORK_ERROR;
	private String mJsonStr;
	private String mErrorInfo;

	void setResult(int result, String jsonStr, String errorInfo) {
		mResult = result;
		mJsonStr = jsonStr;
		mErrorInfo = errorInfo;
	}

	public int getResult() {
		return mResult;
	}

	/** 应答内容 */
	public String getJsonStr() {
		return mJsonStr;
	}

	/** 传输错误的说明，成功时为null */
	public String getDTBErrorInfo() {
		return mErrorInfo;
	}

	@Override
	public String toString() {
		return "DTBHttpResponse result " + mResult + (mErrorInfo == null ? "" : " " + mErrorInfo);
	}
}
