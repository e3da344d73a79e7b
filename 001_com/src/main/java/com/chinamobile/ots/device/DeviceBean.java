/*
 * Mutable holder of device facts kept as display strings: identifiers, model, manufacturer, OS
 * version, and battery, memory and CPU readings. Every field starts as "--", so a value never
 * sampled shows a placeholder instead of null. Setters overwrite without checks, so passing null
 * replaces the placeholder with null.
 */
package com.chinamobile.ots.device;

/**
 * 终端信息, as last sampled by EnvironmentMonitorManager.
 */
public class DeviceBean {

    /**
     * "--" is the shared placeholder for a value not yet sampled or not available.
     */
    private String imei = "--";
    private String imei2 = "--";
    private String mac = "--";
    private String model = "--";
    private String mfr = "--";
    private String osVer = "--";
    private String battery = "--";
    private String memory = "--";
    /**
     * cpu and cpuPercent are separate fields with separate setters, and setting one does not
     * update the other.
     */
    private String cpu = "--";
    private String cpuPercent = "--";

    public String getImei() {
        return imei;
    }

    /**
     * Values are stored already formatted, exactly as given; no conversion happens here.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMfr() {
        return mfr;
    }

    public void setMfr(String mfr) {
        this.mfr = mfr;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    /** 电量, e.g. "80%" */
    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    /** 内存占用, e.g. "45%" */
    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    /** CPU占用 */
    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    /** CPU占用, e.g. "37%" */
    public String getCpuPercent() {
        return cpuPercent;
    }

    public void setCpuPercent(String cpuPercent) {
        this.cpuPercent = cpuPercent;
    }
}
