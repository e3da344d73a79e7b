/*
 * Holds two static, process-wide version names and, for each instance, the detail and abstract CSV
 * strings, exposed through plain getters and setters.
 */
package com.evrerel.mossdk.mostest;

/**
 * 配置项
 */

public class TestSettings {

    public static String logVersionName = "_8";

    public static String OTSVersionName = null;

    private String detailCSV;

    private String abstractCSV;

    public String getAbstractCSV() {
        return abstractCSV;
    }

    public void setAbstractCSV(String abstractCSV) {
        this.abstractCSV = abstractCSV;
    }

    public String getDetailCSV() {
        return detailCSV;
    }

    public void setDetailCSV(String detailCSV) {
        this.detailCSV = detailCSV;
    }


}
