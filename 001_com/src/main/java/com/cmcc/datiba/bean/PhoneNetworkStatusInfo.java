/*
 * Gathers one snapshot of device, SIM, network and signal details as strings, along with the start
 * and stop of a collection run. Most fields are plain getter and setter pairs. The timing fields
 * are derived: setStartMillisecond and setStopMillisecond store epoch milliseconds and also
 * produce formatted times, and the stop setter also works out the duration text. Call the start
 * setter first, because the duration is computed only when stop is set, using whatever start value
 * is stored at that moment.
 */
package com.cmcc.datiba.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 手机网络信息对象
 *
 */
public class PhoneNetworkStatusInfo {

	/**
	 * 用户登陆ID信息
	 */
	private String mUserId;
	/**
	 * 手机IMEI信息
	 */
	private String mImei;
	/**
	 * 手机所属省份
	 */
	private String mProvince;
	/**
	 * 手机所属地区
	 */
	private String mCity;
	/**
	 * 手机型号
	 */
	private String mDeviceModel;
	/**
	 * 手机网络状态
	 */
	private String mDataState;
	/**
	 * 手机网络运营商
	 */
	private String mNetworkOperator;

	private String mNetworkOperatorName;

	private String mSimOperator;

	private String mSimOperatorName;

	private String mStrengthCellInfo;

	private String mStrengthValue;

	private String mSubscriberId;

	private String mDataNetworkType;


	/**
	 * Epoch milliseconds; start stays 0 until setStartMillisecond runs.
	 */
	private long mStartMillisecond;
	private long mStopMillisecond;

	/**
	 * Formatted copies of the two instants, set only through the millisecond setters, which is why
	 * they have no setters of their own.
	 */
	private String mStartCollectTime;
	private String mStopCollectTime;

	/**
	 * Stop minus start with an "ms" suffix; e.g. start 1000 and stop 1250 give "250ms". A stop
	 * earlier than start gives a negative number, and with no start set the result equals the stop
	 * value itself.
	 */
	private String mDurationTime;

	public void setStartMillisecond(long startTime) {
		this.mStartMillisecond = startTime;
		// Formatted at once, so later reads of the start time need no further work.
		mStartCollectTime = timeFormat(mStartMillisecond);

	}

	public void setStopMillisecond(long stopMillisecond) {
		this.mStopMillisecond = stopMillisecond;

		mStopCollectTime = timeFormat(mStopMillisecond);

		long time = (mStopMillisecond - mStartMillisecond);

		// Recomputed only here; changing start afterwards leaves this text stale until stop is set
		// again.
		mDurationTime = String.valueOf(time) + "ms";
	}

	public String getDataNetworkType() {
		return mDataNetworkType;
	}

	public void setDataNetworkType(String dataNetworkType) {
		this.mDataNetworkType = dataNetworkType;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getImei() {
		return mImei;
	}

	public void setImei(String imei) {
		this.mImei = imei;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		this.mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getDeviceModel() {
		return mDeviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.mDeviceModel = deviceModel;
	}

	public String getDataState() {
		return mDataState;
	}

	public void setDataState(String dataState) {
		this.mDataState = dataState;
	}

	public String getNetworkOperator() {
		return mNetworkOperator;
	}

	public void setNetworkOperator(String mNetworkOperator) {
		this.mNetworkOperator = mNetworkOperator;
	}

	public String getNetworkOperatorName() {
		return mNetworkOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.mNetworkOperatorName = networkOperatorName;
	}

	public String getSimOperator() {
		return mSimOperator;
	}

	public void setSimOperator(String mSimOperator) {
		this.mSimOperator = mSimOperator;
	}

	public String getSimOperatorName() {
		return mSimOperatorName;
	}

	public void setSimOperatorName(String mSimOperatorName) {
		this.mSimOperatorName = mSimOperatorName;
	}

	public String getStrengthCellInfo() {
		return mStrengthCellInfo;
	}

	public void setStrengthCellInfo(String mStrengthCellInfo) {
		this.mStrengthCellInfo = mStrengthCellInfo;
	}

	public String getStrengthValue() {
		return mStrengthValue;
	}

	public void setStrengthValue(String mStrengthValue) {
		this.mStrengthValue = mStrengthValue;
	}

	public String getSubscriberId() {
		return mSubscriberId;
	}

	public void setSubscriberId(String mSubscriberId) {
		this.mSubscriberId = mSubscriberId;
	}

	public String getStartCollectTime() {
		return mStartCollectTime;
	}

	public String getStopCollectTime() {
		return mStopCollectTime;
	}

	public String getDurationTime() {
		return mDurationTime;
	}

	private String timeFormat(long millisecond) {
		// A new formatter is built on each call, using the default locale and time zone; the
		// pattern puts a colon before the milliseconds, as in 12:30:05:123.
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		Date date = new Date(millisecond);
		String inTime = sfd.format(date);
		return inTime;
	}
}
