package com.chinamobile.ots.util.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dip converted to pixels for the screen's density, rounded to the nearest pixel. */
	public static int DipToPixels(Context context, int dip) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dip * dm.density + 0.5f);
	}
}
