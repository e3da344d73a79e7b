/*
 * Holds one sample: its code, the page where answering stopped, and the answered question numbers
 * and answers. The data is read from JSON and passed between screens as a Parcelable.
 */
package com.cmcc.datiba.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 样本（一份答卷）信息：样本编号、中断的页面和已作答的结果
 */
public class SampleInfo implements Parcelable {
	private String mSampleCode = ""; // 样本编号
	private String mCurrentPageId = ""; // 中断时的页面
	private String mResultFields = ""; // 问题编号，","间隔
	private String mResultValues = ""; // 答案，","间隔

	public SampleInfo() {
	}

	public void parseJSON(JSONObject jobject) {
		mSampleCode = jobject.optString("scode");
		mCurrentPageId = jobject.optString("currentPageId");
		// Unlike the other keys, these two start with a capital letter; JSON key lookup is
		// case-sensitive, so "resultFields" would not match.
		mResultFields = jobject.optString("ResultFields");
		mResultValues = jobject.optString("ResultValues");
	}

	public String getSampleCode() {
		return mSampleCode;
	}

	public String getCurrentPageId() {
		return mCurrentPageId;
	}

	public String getResultFields() {
		return mResultFields;
	}

	public String getResultValues() {
		return mResultValues;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must follow the same order as the reads in createFromParcel.
		dest.writeString(mSampleCode);
		dest.writeString(mCurrentPageId);
		dest.writeString(mResultFields);
		dest.writeString(mResultValues);
	}

	public static final Parcelable.Creator<SampleInfo> CREATOR = new Parcelable.Creator<SampleInfo>() {
		@Override
		public SampleInfo createFromParcel(Parcel source) {
			SampleInfo info = new SampleInfo();
			info.mSampleCode = source.readString();
			info.mCurrentPageId = source.readString();
			info.mResultFields = source.readString();
			info.mResultValues = source.readString();
			return info;
		}

		@Override
		public SampleInfo[] newArray(int size) {
			return new SampleInfo[size];
		}
	};
}
