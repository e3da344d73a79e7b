/*
 * Holds one survey project read from server JSON and carries it between screens as a Parcelable.
 * parseJSON requires pr_code and throws JSONException when it is missing. Every other key falls
 * back to an empty string, except the answer count and the quota, which fall back to "0". The
 * project type is never read from JSON: it is set through setPr_ProjectType and travels only in
 * the parcel.
 */
package com.cmcc.datiba.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查项目（问卷）信息
 */
public class ProjectInfo implements Parcelable {
	private String mPr_Code = ""; // 项目code
	private String mPr_Name = ""; // 项目名称
	private String mPr_Category = ""; // 分类
	private String mPr_CategoryUrl = ""; // 分类图标地址
	private String mPr_Description = ""; // 描述
	private String mPr_EndTime = ""; // 结束时间
	private String mPr_AnswerCount = "0"; // 已答数量
	private String mMaxcnt = "0"; // 名额，0表示不限
	private String mIschongfudati = ""; // 是否可重复答题："0"需向服务器确认，"1"或空可重复
	private String mInspireWith = ""; // 奖励方式
	private String mInspireContent = ""; // 奖励内容
	private String mPr_ProjectType = ""; // 列表类型，见DTBConstants.ModelType

	public ProjectInfo() {
	}

	/**
	 * 从服务器返回的项目对象中读取各项，pr_code为必需项
	 */
	public void parseJSON(JSONObject jobject) throws JSONException {
		// This is the first read, so a missing pr_code throws before any field has changed.
		mPr_Code = jobject.getString("pr_code");
		mPr_Name = jobject.optString("pr_name");
		mPr_Category = jobject.optString("pr_category");
		mPr_CategoryUrl = jobject.optString("pr_categoryUrl");
		mPr_Description = jobject.optString("pr_description");
		mPr_EndTime = jobject.optString("pr_endTime");
		// The "0" default applies only when the key is absent; a numeric JSON value comes back as
		// text, for example 12 becomes "12".
		mPr_AnswerCount = jobject.optString("pr_answerCount", "0");
		mMaxcnt = jobject.optString("maxcnt", "0");
		mIschongfudati = jobject.optString("ischongfudati");
		mInspireWith = jobject.optString("inspireWith");
		mInspireContent = jobject.optString("inspireContent");
	}

	public String getPr_Code() {
		return mPr_Code;
	}

	public String getPr_Name() {
		return mPr_Name;
	}

	public String getPr_Category() {
		return mPr_Category;
	}

	public String getPr_CategoryUrl() {
		return mPr_CategoryUrl;
	}

	public String getPr_Description() {
		return mPr_Description;
	}

	public String getPr_EndTime() {
		return mPr_EndTime;
	}

	public String getPr_AnswerCount() {
		return mPr_AnswerCount;
	}

	public String getMaxcnt() {
		return mMaxcnt;
	}

	public String getIschongfudati() {
		return mIschongfudati;
	}

	public String getInspireWith() {
		return mInspireWith;
	}

	public String getInspireContent() {
		return mInspireContent;
	}

	public void setPr_ProjectType(String projectType) {
		mPr_ProjectType = projectType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels are read by position, so this write order must match the reads in
		// createFromParcel field for field; a new field has to be added to both at the same place.
		dest.writeString(mPr_Code);
		dest.writeString(mPr_Name);
		dest.writeString(mPr_Category);
		dest.writeString(mPr_CategoryUrl);
		dest.writeString(mPr_Description);
		dest.writeString(mPr_EndTime);
		dest.writeString(mPr_AnswerCount);
		dest.writeString(mMaxcnt);
		dest.writeString(mIschongfudati);
		dest.writeString(mInspireWith);
		dest.writeString(mInspireContent);
		dest.writeString(mPr_ProjectType);
	}

	public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
		@Override
		public ProjectInfo createFromParcel(Parcel source) {
			// The defaults from the empty constructor are all overwritten by the reads that
			// follow.
			ProjectInfo info = new ProjectInfo();
			info.mPr_Code = source.readString();
			info.mPr_Name = source.readString();
			info.mPr_Category = source.readString();
			info.mPr_CategoryUrl = source.readString();
			info.mPr_Description = source.readString();
			info.mPr_EndTime = source.readString();
			info.mPr_AnswerCount = source.readString();
			info.mMaxcnt = source.readString();
			info.mIschongfudati = source.readString();
			info.mInspireWith = source.readString();
			info.mInspireContent = source.readString();
			info.mPr_ProjectType = source.readString();
			return info;
		}

		@Override
		public ProjectInfo[] newArray(int size) {
			return new ProjectInfo[size];
		}
	};
}
