/*
 * Holds the current user's profile, reward balance and login flag. parseData merges server JSON
 * into the existing values: each key that is present overwrites its field, and each absent key
 * leaves the current value as it is. A partial reply therefore updates only the fields it carries.
 * The balance and the login flag are never read from JSON and change only through their setters.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 用户信息对象
 */
public class UserInfo {
	private String mUserId = ""; // 用户ID
	private String mUserType = ""; // 用户类型
	private String mUserName = ""; // 用户名
	private String mMobilePhone = ""; // 手机号
	private String mEmail = ""; // 邮箱
	/**
	 * Stays 0 until parseData sees a "pid" key.
	 */
	private int mProvinceId; // 省份ID
	private String mProvince = ""; // 省份
	private int mCityId; // 城市ID
	private String mCity = ""; // 城市
	private String mImageName = ""; // 头像文件名
	private String mRewardBalance = ""; // 积分余额
	private boolean mIsLogin; // 是否已登录

	/**
	 * 从服务器返回的用户信息中读取各项，缺少的项保持原值
	 */
	public void parseData(JSONObject jobject) {
		mUserId = jobject.optString("uid", mUserId);
		mUserType = jobject.optString("utype", mUserType);
		mUserName = jobject.optString("uname", mUserName);
		mMobilePhone = jobject.optString("phoneNum", mMobilePhone);
		mEmail = jobject.optString("email", mEmail);
		// optInt falls back to the current id when "pid" is missing or cannot be read as a number,
		// for example "abc".
		mProvinceId = jobject.optInt("pid", mProvinceId);
		mProvince = jobject.optString("pname", mProvince);
		mCityId = jobject.optInt("cityId", mCityId);
		mCity = jobject.optString("city", mCity);
		mImageName = jobject.optString("uImagName", mImageName);
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserType() {
		return mUserType;
	}

	public void setUserType(String userType) {
		mUserType = userType;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public int getProvinceId() {
		return mProvinceId;
	}

	public String getProvince() {
		return mProvince;
	}

	public int getCityId() {
		return mCityId;
	}

	public String getCity() {
		return mCity;
	}

	public String getImageName() {
		return mImageName;
	}

	public void setImageName(String imageName) {
		mImageName = imageName;
	}

	public void setRewardBalance(String rewardBalance) {
		mRewardBalance = rewardBalance;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	public void setLogin(boolean isLogin) {
		mIsLogin = isLogin;
	}
}
