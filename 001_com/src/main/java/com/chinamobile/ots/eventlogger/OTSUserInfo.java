/*
 * Plain bean of string fields for the user's account ids, device ids, phone number, region codes
 * and role, with one getter and setter per field and no checks. UserInfoRecorder.record copies
 * each value under a key spelled like the field and skips empty ones. A field left null therefore
 * keeps whatever value was recorded for that key earlier. These IMEI and IMSI values are separate
 * from the config values that TaskManager writes into the device info.
 */
package com.chinamobile.ots.eventlogger;

/**
 * 用户信息: accounts, identity and region of the user of the tested app, recorded into the event
 * log footer by UserInfoRecorder.
 */
public class OTSUserInfo {

    /**
     * Upper-case field names match the record keys used by UserInfoRecorder. Renaming a field here
     * does not rename its key there.
     */
    private String AC_3RD_QQ;
    private String AC_3RD_WEBO;
    private String AC_3RD_WECHAT;
    private String AC_EMAIL;
    private String AC_GUEST_COOKIE;
    private String AC_MIGU_ID;
    private String CITY_CODE;
    private String IMEI;
    private String IMSI;
    private String PHONE_NUMBER;
    private String PROVINCE_CODE;
    private String ROLE;
    /**
     * The only lower-case field. UserInfoRecorder stores it under the key OPERATOR.
     */
    private String operator;

    public String getAC_3RD_QQ() {
        return AC_3RD_QQ;
    }

    public void setAC_3RD_QQ(String AC_3RD_QQ) {
        this.AC_3RD_QQ = AC_3RD_QQ;
    }

    public String getAC_3RD_WEBO() {
        return AC_3RD_WEBO;
    }

    public void setAC_3RD_WEBO(String AC_3RD_WEBO) {
        this.AC_3RD_WEBO = AC_3RD_WEBO;
    }

    public String getAC_3RD_WECHAT() {
        return AC_3RD_WECHAT;
    }

    public void setAC_3RD_WECHAT(String AC_3RD_WECHAT) {
        this.AC_3RD_WECHAT = AC_3RD_WECHAT;
    }

    public String getAC_EMAIL() {
        return AC_EMAIL;
    }

    public void setAC_EMAIL(String AC_EMAIL) {
        this.AC_EMAIL = AC_EMAIL;
    }

    public String getAC_GUEST_COOKIE() {
        return AC_GUEST_COOKIE;
    }

    public void setAC_GUEST_COOKIE(String AC_GUEST_COOKIE) {
        this.AC_GUEST_COOKIE = AC_GUEST_COOKIE;
    }

    public String getAC_MIGU_ID() {
        return AC_MIGU_ID;
    }

    public void setAC_MIGU_ID(String AC_MIGU_ID) {
        this.AC_MIGU_ID = AC_MIGU_ID;
    }

    public String getCITY_CODE() {
        return CITY_CODE;
    }

    public void setCITY_CODE(String CITY_CODE) {
        this.CITY_CODE = CITY_CODE;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    public void setPHONE_NUMBER(String PHONE_NUMBER) {
        this.PHONE_NUMBER = PHONE_NUMBER;
    }

    public String getPROVINCE_CODE() {
        return PROVINCE_CODE;
    }

    public void setPROVINCE_CODE(String PROVINCE_CODE) {
        this.PROVINCE_CODE = PROVINCE_CODE;
    }

    public String getROLE() {
        return ROLE;
    }

    public void setROLE(String ROLE) {
        this.ROLE = ROLE;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
