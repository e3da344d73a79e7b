/*
 * Stores one test record as strings: a test time, a count of values, all the values and their
 * average, plus identifiers and the same device and network fields as the other bean. Callers fill
 * it through the setters, and it moves between Android components as a Parcel, which the private
 * constructor and writeToParcel must read and write in one field order. outputJson turns it into a
 * flat JSONObject and rewrites slashes in subscriberId on the way.
 */
package com.cmcc.datiba.utils.ots.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unlike OneKeyTestDataBean it holds no list; every field is a single string.
 */
public class VoLteTestDataBean implements Parcelable {
    /**
     * projectCode and sampleCode travel through the Parcel, but outputJson leaves them out.
     */
    private String projectCode;
    private String sampleCode;
    private String volteId;
    private String questionNum;

    /**
     * These are stored exactly as given; nothing here checks that valueCount or averageValue agree
     * with allValues.
     */
    private String testTime;
    private String valueCount;
    private String allValues;
    private String averageValue;

    private String networkOperatorName;
    private String networkType;
    private String strengthValue;
    private String subscriberId;
    private String sinr;
    private String deviceTradeMark;
    private String deviceModel;
    private String systemVersion;
    private String phoneNumber;
    private String datibaVersion;

    public VoLteTestDataBean() {

    }

    /**
     * Reads in the same order writeToParcel writes; both sides must change together, because
     * Parcel strings are matched by position only.
     */
    private VoLteTestDataBean(Parcel in) {
        projectCode = in.readString();
        sampleCode = in.readString();
        volteId = in.readString();
        questionNum = in.readString();

        testTime = in.readString();
        valueCount = in.readString();
        allValues = in.readString();
        averageValue = in.readString();

        networkOperatorName = in.readString();
        networkType = in.readString();
        strengthValue = in.readString();
        subscriberId = in.readString();
        sinr = in.readString();
        deviceTradeMark = in.readString();
        deviceModel = in.readString();
        systemVersion = in.readString();
        phoneNumber = in.readString();
        datibaVersion = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectCode);
        dest.writeString(sampleCode);
        dest.writeString(volteId);
        dest.writeString(questionNum);

        dest.writeString(testTime);
        dest.writeString(valueCount);
        dest.writeString(allValues);
        dest.writeString(averageValue);

        dest.writeString(networkOperatorName);
        dest.writeString(networkType);
        dest.writeString(strengthValue);
        dest.writeString(subscriberId);
        dest.writeString(sinr);
        dest.writeString(deviceTradeMark);
        dest.writeString(deviceModel);
        dest.writeString(systemVersion);
        dest.writeString(phoneNumber);
        dest.writeString(datibaVersion);
    }

    /**
     * Android rebuilds beans through this CREATOR; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<VoLteTestDataBean> CREATOR
            = new Parcelable.Creator<VoLteTestDataBean>() {
        @Override
        public VoLteTestDataBean createFromParcel(Parcel in) {
            return new VoLteTestDataBean(in);
        }

        @Override
        public VoLteTestDataBean[] newArray(int size) {
            return new VoLteTestDataBean[size];
        }
    };

    /**
     * Builds a fresh HashMap on each call, so key order in the JSON does not follow the put order.
     */
    public JSONObject outputJson() {
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("volteId", volteId);
        jsonMap.put("questionNum", questionNum);

        jsonMap.put("testTime", testTime);
        jsonMap.put("valueCount", valueCount);
        jsonMap.put("allValues", allValues);
        jsonMap.put("averageValue", averageValue);

        jsonMap.put("networkOperatorName", networkOperatorName);
        jsonMap.put("networkType", networkType);
        jsonMap.put("strengthValue", strengthValue);

        // TextUtils.isEmpty is true for null and for an empty string, so both pass through
        // unchanged and replaceAll is never called on null; otherwise every slash becomes a
        // hyphen, so "ab/cd/ef" becomes "ab-cd-ef", and the regex "/" matches only the slash
        // itself.
        if (TextUtils.isEmpty(subscriberId)) {
            jsonMap.put("subscriberId", subscriberId);
        } else {
            jsonMap.put("subscriberId", subscriberId.replaceAll("/", "-"));
        }
        jsonMap.put("sinr", sinr);
        jsonMap.put("deviceTradeMark", deviceTradeMark);
        jsonMap.put("deviceModel", deviceModel);
        jsonMap.put("systemVersion", systemVersion);
        jsonMap.put("phoneNumber", phoneNumber);
        jsonMap.put("datibaVersion", datibaVersion);

        JSONObject jsonObject = new JSONObject(jsonMap);

        return jsonObject;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setSampleCode(String sampleCode) {
        this.sampleCode = sampleCode;
    }

    public void setVolteId(String volteId) {
        this.volteId = volteId;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public void setValueCount(String valueCount) {
        this.valueCount = valueCount;
    }

    public void setAllValues(String allValues) {
        this.allValues = allValues;
    }

    public void setAverageValue(String averageValue) {
        this.averageValue = averageValue;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setStrengthValue(String strengthValue) {
        this.strengthValue = strengthValue;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setSinr(String sinr) {
        this.sinr = sinr;
    }

    public void setDeviceTradeMark(String deviceTradeMark) {
        this.deviceTradeMark = deviceTradeMark;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDatibaVersion(String datibaVersion) {
        this.datibaVersion = datibaVersion;
    }


    /**
     * questionNum is the only field with a getter; the others can be read back only through the
     * Parcel or the JSON output.
     */
    public String getQuestionNum() {
        return questionNum;
    }

}
