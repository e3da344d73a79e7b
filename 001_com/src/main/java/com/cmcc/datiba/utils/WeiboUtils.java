/*
 * Hands a link to the Weibo app with a plain-text send intent and reports at once whether the
 * launch worked.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 微博分享：把链接交给微博，结果（0 成功，1 失败）回调给response
 */
public class WeiboUtils {
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static void share2Weibo(Activity activity, String url, IWeiboHandler.Response response) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		BaseResponse result = new BaseResponse();
		try {
			activity.startActivity(intent);
			result.errCode = 0;
		} catch (ActivityNotFoundException e) {
			// A missing app is caught here rather than checked beforehand, and its exception
			// message becomes errMsg.
			result.errCode = 1;
			result.errMsg = e.getMessage();
		}
		response.onResponse(result);
	}
}
