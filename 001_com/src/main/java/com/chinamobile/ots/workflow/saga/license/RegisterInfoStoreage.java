/*
 * Stores one registration object as Gson JSON under a single key, overwriting the previous one,
 * and reads it back.
 */
package com.chinamobile.ots.workflow.saga.license;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.google.gson.Gson;

/**
 * The last accepted registration, kept as JSON in the SDK's "registerinfo_ots_sdk" store.
 */
public class RegisterInfoStoreage {

	private static final String KEY = "register_info";

	public OTSRegister getOTSRegisterObject() {
		String json = DataCenter.getInstance().getRegisterSharePreference().getString(KEY, "");
		// No stored value and JSON that Gson cannot parse both return null, so callers treat them
		// alike.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, OTSRegister.class);
		} catch (Exception e) {
			return null;
		}
	}

	public void setOTSRegisterObject(OTSRegister register) {
		// commit writes synchronously and returns after the preferences are saved.
		DataCenter.getInstance().getRegisterSharePreference().edit()
				.putString(KEY, new Gson().toJson(register, OTSRegister.class)).commit();
	}
}
