/*
 * Holds one answered sample's code and submit time, read from server JSON; a missing key leaves an
 * empty string.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 已作答样本列表中的一项
 */
public class AccessSampleInfo {
	private String mS_Code = ""; // 样本编号
	private String mSendtime = ""; // 提交时间

	public void parseJSON(JSONObject jobject) {
		mS_Code = jobject.optString("scode");
		mSendtime = jobject.optString("sendtime");
	}

	public String getS_Code() {
		return mS_Code;
	}

	public String getSendtime() {
		return mSendtime;
	}
}
