/*
 * Singleton map of user fields whose entries are only added or overwritten, never removed. record
 * and addExternalIP store each non-empty value under a fixed key. An empty or null value leaves
 * the previous entry in place. getRecord hands out a copy, so the footer cannot change the
 * recorder's state, and every method that touches the map is synchronized on the instance.
 */
package com.chinamobile.ots.eventlogger.data_record;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.OTSUserInfo;

import java.util.HashMap;

/**
 * 用户信息记录: keeps the last non-empty value of each user field, and the external IP, for the
 * event log footer.
 */
public class UserInfoRecorder {

    private static UserInfoRecorder mIns;

    private Context ctx;

    private HashMap<String, String> record = new HashMap<String, String>();

    public static synchronized UserInfoRecorder getInstance() {
        if (mIns == null) {
            mIns = new UserInfoRecorder();
        }
        return mIns;
    }

    private UserInfoRecorder() {
    }

    /**
     * Returns the instance so calls can be chained.
     */
    public UserInfoRecorder init(Context ctx) {
        this.ctx = ctx;
        return this;
    }

    /**
     * usrInfo must not be null, since the first getter call would throw.
     */
    public synchronized void record(OTSUserInfo usrInfo) {
        put("AC_3RD_QQ", usrInfo.getAC_3RD_QQ());
        put("AC_3RD_WEBO", usrInfo.getAC_3RD_WEBO());
        put("AC_3RD_WECHAT", usrInfo.getAC_3RD_WECHAT());
        put("AC_EMAIL", usrInfo.getAC_EMAIL());
        put("AC_GUEST_COOKIE", usrInfo.getAC_GUEST_COOKIE());
        put("AC_MIGU_ID", usrInfo.getAC_MIGU_ID());
        put("CITY_CODE", usrInfo.getCITY_CODE());
        put("IMEI", usrInfo.getIMEI());
        put("IMSI", usrInfo.getIMSI());
        put("PHONE_NUMBER", usrInfo.getPHONE_NUMBER());
        put("PROVINCE_CODE", usrInfo.getPROVINCE_CODE());
        put("ROLE", usrInfo.getROLE());
        put("OPERATOR", usrInfo.getOperator());
    }

    public synchronized void addExternalIP(String ip) {
        put("EXTERNAL_IP", ip);
    }

    public synchronized HashMap<String, String> getRecord() {
        return new HashMap<String, String>(record);
    }

    private void put(String key, String value) {
        // For example, recording AC_EMAIL "x" and later "" keeps "x".
        if (!TextUtils.isEmpty(value)) {
            record.put(key, value);
        }
    }
}
