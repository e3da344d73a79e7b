/*
 * Variant of the license reply handler that records status and message fields rather than uid and
 * region. When the body mentions "detail", it stores the top-level message and status, then the
 * message, result and success of the nested detail object, in LicenseProxy. Each value is read in
 * its own try, so a missing or wrongly typed key skips only that value.
 */
package com.chinamobile.ots.saga.license.listener;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.LicenseProxy;
import com.chinamobile.ots.util.jlog.OTSLog;

import org.json.JSONObject;

public class LicenseApplyMsgHandlerMos extends LicenseApplyMsgHandler implements LicenseResultListener {

	/**
	 * Set by the overridden setLicenseListener and read by both callbacks here; the superclass
	 * keeps its own listener field.
	 */
	private LicenseListener listener;

	public LicenseApplyMsgHandlerMos(OTSRegister otsRegister) {
		super(otsRegister);
	}

	@Override
	public void onFailure(String content) {
		OTSLog.e("", "111--onLicense-failure-response-->" + content);

		if (listener != null) {
			listener.onFailure(content);
		}
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		if (content == null || content.equals(""))
			return;
		OTSLog.e("", "111--onLicense-success-result-->" + content);
		JSONObject jo = null;

		if (content.contains("detail")) {
			try {
				jo = new JSONObject(content);
			} catch (Exception e) {
				OTSLog.e("", "111--->" + e.getMessage());
			}

			try {
				if (content.contains("message")) {
					String message = jo.getString("message");
					LicenseProxy.getInstance().obtainMessage(message);
				}

			} catch (Exception e) {
			}

			try {
				if (content.contains("status")) {
					int status = jo.getInt("status");
					// Stored as text, e.g. a status of 0 becomes "0".
					LicenseProxy.getInstance().obtainStatus(status + "");
				}

			} catch (Exception e) {
			}

			try {
				// If detail is not an object, jo keeps the top-level object and the three reads
				// below use its keys.
				if (content.contains("detail"))
					jo = jo.getJSONObject("detail");
			} catch (Exception e) {

			}

			try {
				String message = jo.getString("message");
				LicenseProxy.getInstance().obtainDetailMessage(message);
			} catch (Exception e) {

			}

			try {
				String result = jo.getString("result");
				LicenseProxy.getInstance().obtainDetailResult(result);
			} catch (Exception e) {

			}

			try {
				String success = jo.getString("success");
				LicenseProxy.getInstance().obtainDetailSuccess(success);
			} catch (Exception e) {

			}
		}

		if (listener != null) {
			listener.onSuccess(content);
		}
	}

	@Override
	public void setLicenseListener(LicenseListener listener) {
		this.listener = listener;
	}
}
