/*
 * Shares a link as plain text to WeChat, either to a chat through the package name alone or to the
 * timeline through an explicit activity component, and reports a result to the handler
 * synchronously in either case.
 */
package com.cmcc.datiba.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cmcc.framework.log.LogTracer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享：把链接交给微信（好友或朋友圈），结果回调给handler
 */
public class WeChatUtils {
	private static final String TAG = WeChatUtils.class.getSimpleName();
	private static final String WE_CHAT_PACKAGE = "com.tencent.mm";
	private static final String WE_CHAT_MOMENT_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	public static void share2Friend(Context context, String url, IWXAPIEventHandler handler) {
		share(context, new Intent(Intent.ACTION_SEND).setPackage(WE_CHAT_PACKAGE), url, handler);
	}

	public static void share2Moment(Context context, String url, IWXAPIEventHandler handler) {
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setComponent(new ComponentName(WE_CHAT_PACKAGE, WE_CHAT_MOMENT_UI));
		share(context, intent, url, handler);
	}

	private static void share(Context context, Intent intent, String url, IWXAPIEventHandler handler) {
		intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		int errCode = BaseResp.ErrCode.ERR_OK;
		// No resolve check comes first; a missing app or activity shows up as
		// ActivityNotFoundException and becomes ERR_SENT_FAILED.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogTracer.printLogLevelDebug(TAG, "we chat not found: " + e.getMessage());
			errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
		}
		// The handler is called right after the launch attempt, so ERR_OK means the share screen
		// opened, not that anything was sent.
		handler.onResp(new BaseResp(errCode, String.valueOf(System.currentTimeMillis())));
	}
}
