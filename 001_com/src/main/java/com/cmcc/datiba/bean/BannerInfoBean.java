/*
 * Holds one banner's image address and link, read from JSON; a missing key gives an empty string
 * rather than null.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 首页幻灯片：图片地址和点击打开的链接
 */
public class BannerInfoBean {
	private String mImageName = ""; // 图片完整地址
	private String mUrl = ""; // 链接地址

	public void parseJSON(JSONObject jobject) {
		mImageName = jobject.optString("imageName");
		mUrl = jobject.optString("url");
	}

	public String getImageName() {
		return mImageName;
	}

	public String getUrl() {
		return mUrl;
	}
}
