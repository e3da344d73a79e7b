/*
 * Holds a feedback tag for an image: a type (recommendation, bug or experience), a priority from 1
 * to 3 and a description, and passes it between components as a Parcelable. The getters replace
 * invalid values with defaults and log a debug message, while the name methods turn the raw fields
 * into display text. writeToParcel and the private Parcel constructor must keep the same field
 * order: type, description, priority.
 */
package com.cmcc.datiba.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcc.framework.log.LogTracer;

/**
 * Setters store values unchecked; any checking happens when the values are read.
 */
public class TagImageInfo implements Parcelable {
	private static final String TAG = TagImageInfo.class.getSimpleName();
	public static final String TYPE_SELECTED_EXPERIENCE = "type_selected_experience";
	public static final String TYPE_SELECTED_RECOMMENDED = "type_selected_recommended";
	public static final String TYPE_SELECTED_BUG = "type_selected_bug";
	public static final int PRIORITY_LOW = 1;
	public static final int PRIORITY_MIDDLE = 2;
	public static final int PRIORITY_HIGH = 3;
	/**
	 * 标签类型（建议、Bug、体验）
	 */
	private String mSelectedType = TYPE_SELECTED_BUG;
	/**
	 * 优先级别
	 */
	private int mPriorityLevel = PRIORITY_MIDDLE;
	/**
	 * 描述内容
	 */
	private String mTagDescription;
	
	/**
	 * Parcelable requires this to rebuild single instances and arrays when unmarshalling.
	 */
	public static final Parcelable.Creator<TagImageInfo> CREATOR = new Parcelable.Creator<TagImageInfo>() {
		@Override
		public TagImageInfo createFromParcel(Parcel in) {
			return new TagImageInfo(in);
		}

		@Override
		public TagImageInfo[] newArray(int size) {
			return new TagImageInfo[size];
		}
	};
	
	private TagImageInfo(Parcel in) {
		// Reads in the order writeToParcel writes; swapping any read would misalign the two
		// strings and the int.
		mSelectedType = in.readString();
		mTagDescription = in.readString();
		mPriorityLevel = in.readInt();
	}
	
	public TagImageInfo(String selectedType, int priority, String tagDescription) {
		mSelectedType = selectedType;
		mPriorityLevel = priority;
		mTagDescription = tagDescription;
	}
	
	/**
	 * 获取标记类型
	 * 
	 * @return
	 */
	public String getSelectedType() {
		String type = mSelectedType;
		// A null or empty type falls back to bug; any other non-empty string, even an unknown one,
		// is returned unchanged.
		if (TextUtils.isEmpty(type)) {
			LogTracer.printLogLevelDebug(TAG, "getSelectedType, type not in list! return bug!");
			type = TYPE_SELECTED_BUG;
		}
		
		return type;
	}
	
	/**
	 * 获取标记级别
	 * 
	 * @return
	 */
	public int getPriorityLevel() {
		int priorityLevel = mPriorityLevel;
		// Example: 0 or 4 is logged and reported as 2 (middle); 1 to 3 pass through as they are.
		if (priorityLevel < PRIORITY_LOW || priorityLevel > PRIORITY_HIGH) {
			priorityLevel = PRIORITY_MIDDLE;
			LogTracer.printLogLevelDebug(TAG, "getPriorityLevel, Level out of range! Return middle!");
		}
		
		return priorityLevel;
	}
	
	/**
	 * 获取描述内容
	 * 
	 * @return
	 */
	public String getTagDescription() {
		String description = mTagDescription;
		if (TextUtils.isEmpty(description)) {
			// Null becomes "" so callers can use the text without checking for null.
			description = "";
			LogTracer.printLogLevelDebug(TAG, "getTagDescription, got null description!");
		}
		
		return description;
	}
	
	/**
	 * 设置标记类型
	 * 
	 * @param selectedType
	 */
	public void setSelectedType(String selectedType) {
		mSelectedType = selectedType;
	}
	
	/**
	 * 设置标签级别
	 * 
	 * @param priority
	 */
	public void setPriorityLevel(int priority) {
		mPriorityLevel = priority;
	}
	
	/**
	 * 设置描述内容
	 * 
	 * @param tagDescription
	 */
	public void setTagDescription(String tagDescription) {
		mTagDescription = tagDescription;
	}


	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mSelectedType);
		parcel.writeString(mTagDescription);
		parcel.writeInt(mPriorityLevel);
	}
	
	/**
	 * 获得标签类型名称
	 * 
	 * @return
	 */
	public String getSelectedTypeName() {
		String name = "";
		// Reads the raw field, so an empty or unknown type gives "" here even though
		// getSelectedType reports bug.
		if (TYPE_SELECTED_RECOMMENDED.equals(mSelectedType)) {
			name = "建议";
		} else if (TYPE_SELECTED_BUG.equals(mSelectedType)) {
			name = "Bug";
		} else if (TYPE_SELECTED_EXPERIENCE.equals(mSelectedType)) {
			name = "体验";
		}
		
		return name;
	}
	
	/**
	 * 获得标签级别名称
	 * 
	 * @return
	 */
	public String getSelectedPriorityName() {
		String priorityName = "";
		// Also reads the raw field, so a level of 5 gives "" while getPriorityLevel reports 2.
		switch (mPriorityLevel) {
		case PRIORITY_LOW:
			priorityName = "低";
			break;
		case PRIORITY_MIDDLE:
			priorityName = "中";		
			break;
		case PRIORITY_HIGH:
			priorityName = "高";
			break;
		default:
			break;
		}
		
		return priorityName;
	}
}
