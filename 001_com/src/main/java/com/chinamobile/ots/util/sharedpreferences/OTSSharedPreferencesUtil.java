/*
 * Wraps one app-private SharedPreferences file chosen by name. Each setter and removeKey writes
 * its change with commit, so the change is on disk when the call returns, and the calling thread
 * waits for that write.
 */
package com.chinamobile.ots.util.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private preferences, in the app's own SharedPreferences file (default name
 * "ots_sdk").
 */
public class OTSSharedPreferencesUtil {

	private static final String DEFAULT_NAME = "ots_sdk";

	private final SharedPreferences sp;

	public OTSSharedPreferencesUtil(Context context) {
		this(context, DEFAULT_NAME);
	}

	public OTSSharedPreferencesUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit's result is ignored, so a failed write goes unreported.
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void removeKey(String key) {
		sp.edit().remove(key).commit();
	}
}
