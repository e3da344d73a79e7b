/*
 * Holds a category name and its icon address and passes them between screens as a Parcelable.
 */
package com.cmcc.datiba.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页问卷分类标签：分类名称和图标地址
 */
public class QuestionnaireLabelInfo implements Parcelable {
	private String mProjectName; // 分类名称
	/**
	 * Has no getter here; it is only carried through the parcel.
	 */
	private String mUrl; // 分类图标地址

	public QuestionnaireLabelInfo(String projectName, String url) {
		mProjectName = projectName;
		mUrl = url;
	}

	public String getProjectName() {
		return mProjectName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mProjectName);
		dest.writeString(mUrl);
	}

	public static final Parcelable.Creator<QuestionnaireLabelInfo> CREATOR = new Parcelable.Creator<QuestionnaireLabelInfo>() {
		@Override
		public QuestionnaireLabelInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first string read becomes the name
			// and the second the URL, which matches the order in writeToParcel.
			return new QuestionnaireLabelInfo(source.readString(), source.readString());
		}

		@Override
		public QuestionnaireLabelInfo[] newArray(int size) {
			return new QuestionnaireLabelInfo[size];
		}
	};
}
