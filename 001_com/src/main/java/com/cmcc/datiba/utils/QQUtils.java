/*
 * Shares a link as plain text through a send intent aimed at one of two package names and reports
 * the outcome to the given listener synchronously.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享：把链接交给QQ或QQ空间，结果回调给listener
 */
public class QQUtils {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String QQ_ZONE_PACKAGE = "com.qzone";

	public static void share2QQ(Activity activity, String url, IUiListener listener) {
		share(activity, QQ_PACKAGE, url, listener);
	}

	public static void share2QQzone(Activity activity, String url, IUiListener listener) {
		share(activity, QQ_ZONE_PACKAGE, url, listener);
	}

	private static void share(Activity activity, String packageName, String url, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
		// Resolving first avoids ActivityNotFoundException; with no matching app the listener gets
		// onError and nothing is launched.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			listener.onError(new UiError(-1, "app not found", packageName));
			return;
		}
		activity.startActivity(intent);
		// onComplete fires with the url right after the launch, not after the user finishes
		// sharing.
		listener.onComplete(url);
	}
}
