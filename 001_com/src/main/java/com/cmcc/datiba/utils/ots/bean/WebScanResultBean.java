/*
 * Holds one browsing-test result as an int id plus eight string fields, and makes it Parcelable so
 * it can be passed between Android components. writeToParcel writes the id and then the strings in
 * a fixed order. The private Parcel constructor, reached through CREATOR, reads them back in that
 * same order. The two sequences must match field for field, or values land in the wrong fields on
 * the receiving side. The getters and setters only store and return fields.
 */
package com.cmcc.datiba.utils.ots.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 * 描述:浏览测试统计信息Bean
 * </pre>
 */
public class WebScanResultBean implements Parcelable {

    private int id;// 标识
    private String webTestTime;//日期时间
    private String webAddress;// 网址
    private String webAverageTime;// 平均响应时间
    private String webAverageTime90Percent;  // 90%平均响应时间
    private String webSuccessRate;// 成功率
    private String webNetworkType;// 网络类型
    private String webStrengthValue;//信号强度
    private String webSinr; //信噪比
    public WebScanResultBean() {

    }
    /**
     * Reads in exactly the order writeToParcel writes: one int, then eight strings from
     * webTestTime to webSinr.
     */
    private WebScanResultBean(Parcel in) {

        id = in.readInt();
        webTestTime = in.readString();
        webAddress = in.readString();
        webAverageTime = in.readString();
        webAverageTime90Percent = in.readString();
        webSuccessRate = in.readString();
        webNetworkType = in.readString();
        webStrengthValue = in.readString();
        webSinr = in.readString();

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same position
        // in both.
        dest.writeInt(id);
        dest.writeString(webTestTime);
        dest.writeString(webAddress);
        dest.writeString(webAverageTime);
        dest.writeString(webAverageTime90Percent);
        dest.writeString(webSuccessRate);
        dest.writeString(webNetworkType);
        dest.writeString(webStrengthValue);
        dest.writeString(webSinr);
    }

    public String getWebAverageTime90Percent() {
        return webAverageTime90Percent;
    }

    public void setWebAverageTime90Percent(String webAverageTime90Percent) {
        this.webAverageTime90Percent = webAverageTime90Percent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWebTestTime() {
        return webTestTime;
    }

    public void setWebTestTime(String webTestTime) {
        this.webTestTime = webTestTime;
    }
     public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getWebAverageTime() {
        return webAverageTime;
    }

    public void setWebAverageTime(String webAverageTime) {
        this.webAverageTime = webAverageTime;
    }

    public String getWebSuccessRate() {
        return webSuccessRate;
    }
    public void setWebSuccessRate(String webSuccessRate) {
        this.webSuccessRate = webSuccessRate;
    }
    public String getWebNetworkType() {
        return webNetworkType;
    }

    public void setWebNetworkType(String webNetworkType) {
        this.webNetworkType = webNetworkType;
    }

    public String getWebStrengthValue() {
        return webStrengthValue;
    }

    public void setWebStrengthValue(String webStrengthValue) {
        this.webStrengthValue = webStrengthValue;
    }

    public String getWebSinr() {
        return webSinr;
    }

    public void setWebSinr(String webSinr) {
        this.webSinr = webSinr;
    }

    /**
     * Android rebuilds Parcelable objects through a public static final field named CREATOR.
     * newArray returns an array of the given size with every slot null.
     */
    public static final Creator<WebScanResultBean> CREATOR = new Creator<WebScanResultBean>() {
        @Override
        public WebScanResultBean createFromParcel(Parcel in) {
                                        return new WebScanResultBean(in);
                        }

        @Override
        public WebScanResultBean[] newArray(int size) {
            return new WebScanResultBean[size];
                    }
                };
             }
