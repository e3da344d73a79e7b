/*
 * Holds one line of points history, made up of the date, the points and the questionnaire title,
 * read from JSON with any absent key giving an empty string.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 积分明细中的一项
 */
public class RewardDetailInfo {
	private String mDate = ""; // 日期
	private String mScore = ""; // 积分
	private String mPagerTitle = ""; // 问卷名称

	public void parseJson(JSONObject jobject) {
		mDate = jobject.optString("date");
		mScore = jobject.optString("score");
		mPagerTitle = jobject.optString("pagerTitle");
	}

	public String getDate() {
		return mDate;
	}

	public String getScore() {
		return mScore;
	}

	public String getPagerTitle() {
		return mPagerTitle;
	}
}
