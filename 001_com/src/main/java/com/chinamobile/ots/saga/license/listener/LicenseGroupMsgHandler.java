/*
 * Turns the license group reply into a LicenseListener call. The reply body's own "status" field
 * decides success, not the HTTP code. On failure, the raw reply text is passed on as the reason.
 */
package com.chinamobile.ots.saga.license.listener;

import com.chinamobile.ots.util.jlog.OTSLog;

import org.json.JSONObject;

/**
 * Handles the license group (organisation) reply: its "detail" object, which holds the group
 * "name", goes to the listener as JSON text.
 */
public class LicenseGroupMsgHandler implements LicenseResultListener {
    private LicenseListener listener;

    @Override
    public void onSuccess(int statusCode, String content) {
        OTSLog.e("", "111--onLicenseGroup-success-result-->" + content);
        // Stays null unless the body parses, its "status" is 200 and it holds a "detail" object; a
        // missing or non-object "detail" throws into the catch below.
        String detail = null;
        try {
            JSONObject jo = new JSONObject(content);
            if (jo.getInt("status") == 200) {
                detail = jo.getJSONObject("detail").toString();
            }
        } catch (Exception e) {
            OTSLog.e("", "111--->" + e.getMessage());
        }
        // With no listener set, the result is only logged.
        if (listener != null) {
            if (detail != null) {
                listener.onSuccess(detail);
            } else {
                listener.onFailure(content);
            }
        }
    }

    @Override
    public void onFailure(String content) {
        OTSLog.e("", "111--onLicenseGroup-failure-response-->" + content);
        if (listener != null) {
            listener.onFailure(content);
        }
    }

    public void setLicenseListener(LicenseListener listener) {
        this.listener = listener;
    }
}
