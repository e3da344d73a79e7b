/*
 * Turns the server's reply to a license application into values held by LicenseProxy, then
 * notifies an optional LicenseListener. On a non-empty success body that mentions "detail",
 * onSuccess reads uid, orgid, licpath and region from the nested detail object and uses an empty
 * string for any it cannot read. It hands region over together with the province and city of the
 * OTSRegister given at construction. Failures are only logged and forwarded.
 */
package com.chinamobile.ots.saga.license.listener;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.LicenseProxy;
import com.chinamobile.ots.util.jlog.OTSLog;

import org.json.JSONObject;

public class LicenseApplyMsgHandler implements LicenseResultListener {
    /**
     * Optional; both callbacks skip notification while it is null.
     */
    private LicenseListener listener;
    private OTSRegister otsRegister;

    public LicenseApplyMsgHandler(OTSRegister otsRegister) {
        this.otsRegister = otsRegister;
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
        // A null or empty body returns without touching LicenseProxy or the listener.
        if (content != null && !content.equals("")) {
            OTSLog.e("", "111--onLicense-success-result-->" + content);
            JSONObject jo;
            // A plain substring test, so the word anywhere in the body, even inside a value,
            // starts the parse.
            if (content.contains("detail")) {
                jo = null;
                try {
                    jo = new JSONObject(content).getJSONObject("detail");
                } catch (Exception e) {
                    OTSLog.e("", "111--->" + e.getMessage());
                }
                String uid = "";
                String orgid = "";
                String licpath = "";
                String region = "";
                // If parsing failed, jo is null and each read below throws, is caught and leaves
                // an empty string, so LicenseProxy still receives four empty values.
                try {
                    uid = jo.getString("uid");
                } catch (Exception e) {
                    uid = "";
                }
                try {
                    orgid = jo.getString("orgid");
                } catch (Exception e) {
                    orgid = "";
                }

                try {
                    licpath = jo.getString("licpath");
                } catch (Exception e) {
                    licpath = "";
                }
                try {
                    region = jo.getString("region");
                } catch (Exception e) {
                    region = "";
                }
                LicenseProxy.getInstance().obtainUid(uid);
                LicenseProxy.getInstance().obtainOrgId(orgid);
                LicenseProxy.getInstance().obtainLicpath(licpath);
                LicenseProxy.getInstance().obtainRegion(region, otsRegister.getProvince(), otsRegister.getCity());
            }
            if (listener != null) {
                listener.onSuccess(content);
            }
        }
    }

    public void setLicenseListener(LicenseListener listener) {
        this.listener = listener;
    }
}
