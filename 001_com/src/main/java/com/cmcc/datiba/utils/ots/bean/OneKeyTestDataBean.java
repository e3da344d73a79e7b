/*
 * Stores one test record as strings: download, upload, video and live groups of measurements, a
 * list of web scan results, and device and network details. Callers fill a bean through the
 * setters and add2WebScanBeanList. The bean moves between Android components as a Parcel, which
 * the private Parcel constructor and writeToParcel must read and write in the same field order,
 * with the list last. outputJson flattens everything into one JSONObject, and putWebScanDatas
 * turns the list into numbered keys.
 */
package com.cmcc.datiba.utils.ots.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every field is a String, even the numeric-looking measurements, so callers format values before
 * setting them and outputJson passes them through unchanged; a field never set stays null.
 */
public class OneKeyTestDataBean implements Parcelable {

    private String questionNum;

    /**
     * Within this class only the Parcel constructor assigns these two fields.
     */
    private String prCode;
    private String sampleCode;

    /**
     * Download group; each field is written to the JSON under a key spelled exactly like the
     * field, and the upload, video and live groups below follow the same pattern.
     */
    private String downloadTestTime;
    private String downloadWebAddress;
    private String downloadMaxSpeed;
    private String downloadAverageSpeed;
    private String downloadSuccessRate;
    private String downloadFileSize;
    private String downloadNetworkType;
    private String downloadStrengthValue;
    private String downloadSinr;

    private String uploadTestTime;
    private String uploadWebAddress;
    private String uploadMaxSpeed;
    private String uploadAverageSpeed;
    private String uploadSuccessRate;
    private String uploadFileSize;
    private String uploadNetworkType;
    private String uploadStrengthValue;
    private String uploadSinr;

    private String videoBeginTime;
    private String videoEndTime;
    private String videoWebAddress;
    private String videoBuffCount;
    private String videoDelayTimes;
    private String videoFirstBuffTime;
    private String videoStopTimes;
    private String videoTestDurationTime;
    private String videoDataSize;
    private String videoNetworkType;
    private String videoStrengthValue;
    private String videoSinr;

    /**
     * Live group; its setters are spelled with a lowercase "setlive" prefix except
     * setLiveNetworkType, so callers must use each exact name.
     */
    private String liveBeginTime;
    private String liveEndTime;
    private String liveWebAddress;
    private String liveBuffCount;
    private String liveDelayTimes;
    private String liveFirstBuffTime;
    private String liveStopTimes;
    private String liveTestDurationTime;
    private String liveDataSize;
    private String liveNetworkType;
    private String liveStrengthValue;
    private String liveSinr;

    /**
     * Starts as an empty list so add2WebScanBeanList works on a freshly constructed bean; the
     * Parcel constructor replaces it with the list read from the Parcel, and insertion order
     * decides the web1..web10 numbering in the JSON.
     */
    private ArrayList<WebScanResultBean> mWebScanBeanList = new ArrayList<>();

    /**
     * Device and network details appear once per bean, as top-level JSON keys next to the
     * per-group network type, strength and sinr values.
     */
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

    /**
     * Leaves every string field null and the web scan list empty; callers fill it through the
     * setters.
     */
    public OneKeyTestDataBean() {

    }

    /**
     * Parcel strings carry no names and are matched only by position, so each read here must sit
     * at the same position as its write in writeToParcel; moving one line on one side alone shifts
     * every later value into the wrong field.
     */
    private OneKeyTestDataBean(Parcel in) {
        questionNum = in.readString();

        prCode = in.readString();
        sampleCode = in.readString();

        downloadTestTime = in.readString();
        downloadWebAddress = in.readString();
        downloadMaxSpeed = in.readString();
        downloadAverageSpeed = in.readString();
        downloadSuccessRate = in.readString();
        downloadFileSize = in.readString();
        downloadNetworkType = in.readString();
        downloadStrengthValue = in.readString();
        downloadSinr = in.readString();

        uploadTestTime = in.readString();
        uploadWebAddress = in.readString();
        uploadMaxSpeed = in.readString();
        uploadAverageSpeed = in.readString();
        uploadSuccessRate = in.readString();
        uploadFileSize = in.readString();
        uploadNetworkType = in.readString();
        uploadStrengthValue = in.readString();
        uploadSinr = in.readString();

        videoBeginTime = in.readString();
        videoEndTime = in.readString();
        videoWebAddress = in.readString();
        videoBuffCount = in.readString();
        videoDelayTimes = in.readString();
        videoFirstBuffTime = in.readString();
        videoStopTimes = in.readString();
        videoTestDurationTime = in.readString();
        videoDataSize = in.readString();
        videoNetworkType = in.readString();
        videoStrengthValue = in.readString();
        videoSinr = in.readString();

        liveBeginTime = in.readString();
        liveEndTime = in.readString();
        liveWebAddress = in.readString();
        liveBuffCount = in.readString();
        liveDelayTimes = in.readString();
        liveFirstBuffTime = in.readString();
        liveStopTimes = in.readString();
        liveTestDurationTime = in.readString();
        liveDataSize = in.readString();
        liveNetworkType = in.readString();
        liveStrengthValue = in.readString();
        liveSinr = in.readString();

        networkOperatorName = in.readString();
        networkType = in.readString();
        strengthValue = in.readString();
        subscriberId = in.readString();
        sinr = in.readString();
        deviceTradeMark = in.readString();
        deviceModel = in.readString();
        systemVersion =  in.readString();
        phoneNumber = in.readString();
        datibaVersion = in.readString();

        // Read last to match writeList at the end of writeToParcel; the class loader of
        // WebScanResultBean lets Parcel rebuild the list's elements, which requires
        // WebScanResultBean to be a type Parcel.writeValue accepts.
        mWebScanBeanList = in.readArrayList(WebScanResultBean.class.getClassLoader());

    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a string in declaration order; adding a field means adding its write
     * here and its read at the same position in the Parcel constructor; the flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionNum);

        dest.writeString(prCode);
        dest.writeString(sampleCode);

        dest.writeString(downloadTestTime);
        dest.writeString(downloadWebAddress);
        dest.writeString(downloadMaxSpeed);
        dest.writeString(downloadAverageSpeed);
        dest.writeString(downloadSuccessRate);
        dest.writeString(downloadFileSize);
        dest.writeString(downloadNetworkType);
        dest.writeString(downloadStrengthValue);
        dest.writeString(downloadSinr);

        dest.writeString(uploadTestTime);
        dest.writeString(uploadWebAddress);
        dest.writeString(uploadMaxSpeed);
        dest.writeString(uploadAverageSpeed);
        dest.writeString(uploadSuccessRate);
        dest.writeString(uploadFileSize);
        dest.writeString(uploadNetworkType);
        dest.writeString(uploadStrengthValue);
        dest.writeString(uploadSinr);

        dest.writeString(videoBeginTime);
        dest.writeString(videoEndTime);
        dest.writeString(videoWebAddress);
        dest.writeString(videoBuffCount);
        dest.writeString(videoDelayTimes);
        dest.writeString(videoFirstBuffTime);
        dest.writeString(videoStopTimes);
        dest.writeString(videoTestDurationTime);
        dest.writeString(videoDataSize);
        dest.writeString(videoNetworkType);
        dest.writeString(videoStrengthValue);
        dest.writeString(videoSinr);

        // same order as read in the Parcel constructor
        dest.writeString(liveBeginTime);
        dest.writeString(liveEndTime);
        dest.writeString(liveWebAddress);
        dest.writeString(liveBuffCount);
        dest.writeString(liveDelayTimes);
        dest.writeString(liveFirstBuffTime);
        dest.writeString(liveStopTimes);
        dest.writeString(liveTestDurationTime);
        dest.writeString(liveDataSize);
        dest.writeString(liveNetworkType);
        dest.writeString(liveStrengthValue);
        dest.writeString(liveSinr);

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

        // writeList writes each element through Parcel.writeValue, and must stay after all the
        // strings to match the read order.
        dest.writeList(mWebScanBeanList);
    }

    /**
     * Android rebuilds beans through this static CREATOR; createFromParcel delegates to the
     * private constructor and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<OneKeyTestDataBean> CREATOR
            = new Parcelable.Creator<OneKeyTestDataBean>() {
        @Override
        public OneKeyTestDataBean createFromParcel(Parcel in) {
            return new OneKeyTestDataBean(in);
        }

        @Override
        public OneKeyTestDataBean[] newArray(int size) {
            return new OneKeyTestDataBean[size];
        }
    };

    // Puts at most the first 10 web scan results, keyed web1..web10.
    private void putWebScanDatas(Map<String, String> jsonMap) {
        // Example with 12 beans: the first gets web1TestTime, web1Address and the rest, webPage
        // becomes 2, and after the tenth bean webPage is 11, so the loop stops and beans 11 and 12
        // are dropped; an empty list adds no web keys.
        int webPage = 1;
        // A null map makes this a no-op instead of throwing.
        if (jsonMap != null) {
            for (WebScanResultBean bean : mWebScanBeanList) {
                // Eight keys per bean, each prefixed with the running page number, so web1..web10
                // keys never collide with the fixed keys in outputJson.
                jsonMap.put("web" + webPage + "TestTime", bean.getWebTestTime());
                jsonMap.put("web" + webPage + "Address", bean.getWebAddress());
                jsonMap.put("web" + webPage + "AverageTime", bean.getWebAverageTime());
                jsonMap.put("web" + webPage + "SuccessRate", bean.getWebSuccessRate());
                jsonMap.put("web" + webPage + "NetworkType", bean.getWebNetworkType());
                jsonMap.put("web" + webPage + "StrengthValue", bean.getWebStrengthValue());
                jsonMap.put("web" + webPage + "Sinr", bean.getWebSinr());
                jsonMap.put("web" + webPage + "AverageTime90Percent", bean.getWebAverageTime90Percent());
                // The number advances before the limit check, so the check tests the number the
                // next bean would get.
                webPage++;
                if (webPage > 10) {
                    break;
                }
            }
        }
    }

    /**
     * Builds a new HashMap on each call, so the result reflects the current field values, and key
     * order in the JSON does not follow the put order; questionNum, prCode and sampleCode are
     * never put, so they never appear in the result.
     */
    public JSONObject outputJson() {
        Map<String, String> jsonMap = new HashMap<>();

        // Each key is a literal string, so renaming a field leaves its JSON key unchanged unless
        // the string here changes too.
        jsonMap.put("downloadTestTime", downloadTestTime);
        jsonMap.put("downloadWebAddress", downloadWebAddress);
        jsonMap.put("downloadMaxSpeed", downloadMaxSpeed);
        jsonMap.put("downloadAverageSpeed", downloadAverageSpeed);
        jsonMap.put("downloadSuccessRate", downloadSuccessRate);
        jsonMap.put("downloadFileSize", downloadFileSize);
        jsonMap.put("downloadNetworkType", downloadNetworkType);
        jsonMap.put("downloadStrengthValue", downloadStrengthValue);
        jsonMap.put("downloadSinr", downloadSinr);

        jsonMap.put("uploadTestTime", uploadTestTime);
        jsonMap.put("uploadWebAddress", uploadWebAddress);
        jsonMap.put("uploadMaxSpeed", uploadMaxSpeed);
        jsonMap.put("uploadAverageSpeed", uploadAverageSpeed);
        jsonMap.put("uploadSuccessRate", uploadSuccessRate);
        jsonMap.put("uploadFileSize", uploadFileSize);
        jsonMap.put("uploadNetworkType", uploadNetworkType);
        jsonMap.put("uploadStrengthValue", uploadStrengthValue);
        jsonMap.put("uploadSinr", uploadSinr);

        // Because the web keys differ from every fixed key, inserting them here rather than at the
        // end gives the same result.
        putWebScanDatas(jsonMap);

        jsonMap.put("videoBeginTime", videoBeginTime);
        jsonMap.put("videoEndTime", videoEndTime);
        jsonMap.put("videoWebAddress", videoWebAddress);
        jsonMap.put("videoBuffCount", videoBuffCount);
        jsonMap.put("videoDelayTimes", videoDelayTimes);
        jsonMap.put("videoFirstBuffTime", videoFirstBuffTime);
        jsonMap.put("videoStopTimes", videoStopTimes);
        jsonMap.put("videoTestDurationTime", videoTestDurationTime);
        jsonMap.put("videoDataSize", videoDataSize);
        jsonMap.put("videoNetworkType", videoNetworkType);
        jsonMap.put("videoStrengthValue", videoStrengthValue);
        jsonMap.put("videoSinr", videoSinr);


        jsonMap.put("liveBeginTime", liveBeginTime);
        jsonMap.put("liveEndTime", liveEndTime);
        jsonMap.put("liveWebAddress", liveWebAddress);
        jsonMap.put("liveBuffCount", liveBuffCount);
        jsonMap.put("liveDelayTimes", liveDelayTimes);
        jsonMap.put("liveFirstBuffTime", liveFirstBuffTime);
        jsonMap.put("liveStopTimes", liveStopTimes);
        jsonMap.put("liveTestDurationTime", liveTestDurationTime);
        jsonMap.put("liveDataSize", liveDataSize);
        jsonMap.put("liveNetworkType", liveNetworkType);
        jsonMap.put("liveStrengthValue", liveStrengthValue);
        jsonMap.put("liveSinr", liveSinr);

        // Unlike in VoLteTestDataBean, subscriberId goes into the JSON unchanged, with no slash
        // replacement.
        jsonMap.put("networkOperatorName", networkOperatorName);
        jsonMap.put("networkType", networkType);
        jsonMap.put("strengthValue", strengthValue);
        jsonMap.put("subscriberId", subscriberId);
        jsonMap.put("sinr", sinr);
        jsonMap.put("deviceTradeMark", deviceTradeMark);
        jsonMap.put("deviceModel", deviceModel);
        jsonMap.put("systemVersion", systemVersion);
        jsonMap.put("phoneNumber", phoneNumber);
        jsonMap.put("datibaVersion", datibaVersion);

        // All values are strings or null, so the object is flat; the web scan list appears only as
        // numbered keys, never as a JSON array.
        JSONObject jsonObject = new JSONObject(jsonMap);

        return jsonObject;
    }

    public void setDownloadTestTime(String downloadTestTime) {
        this.downloadTestTime = downloadTestTime;
    }

    public void setDownloadWebAddress(String downloadWebAddress) {
        this.downloadWebAddress = downloadWebAddress;
    }

    public void setDownloadMaxSpeed(String downloadMaxSpeed) {
        this.downloadMaxSpeed = downloadMaxSpeed;
    }

    public void setDownloadAverageSpeed(String downloadAverageSpeed) {
        this.downloadAverageSpeed = downloadAverageSpeed;
    }

    public void setDownloadSuccessRate(String downloadSuccessRate) {
        this.downloadSuccessRate = downloadSuccessRate;
    }

    public void setDownloadFileSize(String downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    public void setDownloadNetworkType(String downloadNetworkType) {
        this.downloadNetworkType = downloadNetworkType;
    }

    public void setDownloadStrengthValue(String downloadStrengthValue) {
        this.downloadStrengthValue = downloadStrengthValue;
    }

    public void setDownloadSinr(String downloadSinr) {
        this.downloadSinr = downloadSinr;
    }

    public void setUploadTestTime(String uploadTestTime) {
        this.uploadTestTime = uploadTestTime;
    }

    public void setUploadWebAddress(String uploadWebAddress) {
        this.uploadWebAddress = uploadWebAddress;
    }

    public void setUploadMaxSpeed(String uploadMaxSpeed) {
        this.uploadMaxSpeed = uploadMaxSpeed;
    }

    public void setUploadAverageSpeed(String uploadAverageSpeed) {
        this.uploadAverageSpeed = uploadAverageSpeed;
    }

    public void setUploadSuccessRate(String uploadSuccessRate) {
        this.uploadSuccessRate = uploadSuccessRate;
    }

    public void setUploadFileSize(String uploadFileSize) {
        this.uploadFileSize = uploadFileSize;
    }

    public void setUploadNetworkType(String uploadNetworkType) {
        this.uploadNetworkType = uploadNetworkType;
    }

    public void setUploadStrengthValue(String uploadStrengthValue) {
        this.uploadStrengthValue = uploadStrengthValue;
    }

    public void setUploadSinr(String uploadSinr) {
        this.uploadSinr = uploadSinr;
    }

    public void setliveBeginTime(String liveBeginTime) {
        this.liveBeginTime = liveBeginTime;
    }

    public void setliveEndTime(String liveEndTime) {
        this.liveEndTime = liveEndTime;
    }

    public void setliveWebAddress(String liveWebAddress) {
        this.liveWebAddress = liveWebAddress;
    }

    public void setliveBuffCount(String liveBuffCount) {
        this.liveBuffCount = liveBuffCount;
    }

    public void setliveDelayTimes(String liveDelayTimes) {
        this.liveDelayTimes = liveDelayTimes;
    }

    public void setliveFirstBuffTime(String liveFirstBuffTime) {
        this.liveFirstBuffTime = liveFirstBuffTime;
    }

    public void setliveStopTimes(String liveStopTimes) {
        this.liveStopTimes = liveStopTimes;
    }

    public void setliveTestDurationTime(String liveTestDurationTime) {
        this.liveTestDurationTime = liveTestDurationTime;
    }

    public void setLiveNetworkType(String liveNetworkType) {
        this.liveNetworkType = liveNetworkType;
    }

    public void setliveDataSize(String liveDataSize) {
        this.liveDataSize = liveDataSize;
    }

    public void setliveStrengthValue(String liveStrengthValue) {
        this.liveStrengthValue = liveStrengthValue;
    }

    public void setliveSinr(String liveSinr) {
        this.liveSinr = liveSinr;
    }

    public void setVideoBeginTime(String videoBeginTime) {
        this.videoBeginTime = videoBeginTime;
    }

    public void setVideoEndTime(String videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public void setVideoWebAddress(String videoWebAddress) {
        this.videoWebAddress = videoWebAddress;
    }

    public void setVideoBuffCount(String videoBuffCount) {
        this.videoBuffCount = videoBuffCount;
    }

    public void setVideoDelayTimes(String videoDelayTimes) {
        this.videoDelayTimes = videoDelayTimes;
    }

    public void setVideoFirstBuffTime(String videoFirstBuffTime) {
        this.videoFirstBuffTime = videoFirstBuffTime;
    }

    public void setVideoStopTimes(String videoStopTimes) {
        this.videoStopTimes = videoStopTimes;
    }

    public void setVideoTestDurationTime(String videoTestDurationTime) {
        this.videoTestDurationTime = videoTestDurationTime;
    }

    public void setVideoDataSize(String videoDataSize) {
        this.videoDataSize = videoDataSize;
    }

    public void setVideoNetworkType(String videoNetworkType) {
        this.videoNetworkType = videoNetworkType;
    }

    public void setVideoStrengthValue(String videoStrengthValue) {
        this.videoStrengthValue = videoStrengthValue;
    }

    public void setVideoSinr(String videoSinr) {
        this.videoSinr = videoSinr;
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
     * Appends with no size limit and no duplicate check; the same bean added twice fills two
     * numbered groups, and only the first ten added reach outputJson, in the order added.
     */
    public void add2WebScanBeanList(WebScanResultBean bean) {
        this.mWebScanBeanList.add(bean);
    }

    /**
     * questionNum is the only field with a getter; the others can be read back only through the
     * Parcel or the JSON output.
     */
    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }
}
