/*
 * Holds one inbox message read from JSON, with its title, content and send time each an empty
 * string when its key is absent.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 消息中心的一条消息
 */
public class InboxMessageBean {
	private String mTitle = ""; // 标题
	private String mContent = ""; // 内容
	private String mSendTime = ""; // 发送时间

	public void parseJSON(JSONObject jobject) {
		mTitle = jobject.optString("title");
		mContent = jobject.optString("content");
		mSendTime = jobject.optString("sendtime");
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getSendTime() {
		return mSendTime;
	}
}
