/*
 * Login request used for the Mos flow: toString emits an object with a nested attribute object
 * holding imei, appid and type, plus a top-level description. None of the inherited uid, probeid
 * or other standard fields are included.
 */
package com.chinamobile.ots.saga.login.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginRequestMos extends LoginRequest implements Serializable {

    /**
     * Not read by buildJson; the JSON attribute object is built from imei, appid and type.
     */
    private String attribute = "";
    private String imei = "";
    private String appid = "";
    private String type = "";
    private String description = "";

    /**
     * Private, so it does not replace LoginRequest's buildJson; the overriding toString is what
     * routes output here. Null values become empty strings, e.g. imei "x" with all else null gives
     * attribute {imei "x", appid "", type ""} and description "".
     */
    private String buildJson() {

        JSONObject jObjAttribute = new JSONObject();
        JSONObject jObjOld = new JSONObject();
        try {

            jObjAttribute.put("imei", this.getImei() == null ? "" : this.getImei());
            jObjAttribute.put("appid", this.getAppid() == null ? "" : this.getAppid());
            jObjAttribute.put("type", this.getType() == null ? "" : this.getType());
            jObjOld.put("attribute", jObjAttribute);

            jObjOld.put("description", this.getDescription() == null ? "" : this.getDescription());

        } catch (Exception ex) {

        }
        return jObjOld.toString();
    }

    public String getAppid() {
        return appid;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getDescription() {
        return description;
    }

    public String getImei() {
        return imei;
    }

    public String getType() {
        return type;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public final String toString() {

        return this.buildJson();
    }
}
