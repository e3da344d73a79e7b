package com.chinamobile.ots.monitor.environment;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.util.common.DevicestandbyManager;

/**
 * 环境信息: the phone's state as EnvironmentMonitorManager last sampled it, and the user info
 * given by the app (OTSEngine.updateDeviceInfo, registration), which the report headers show.
 */
public class EnvironmentInfo {

    private static EnvironmentInfo instance;

    private DeviceBean deviceInfo = new DeviceBean();
    private IpInfo ipInfo = new IpInfo();
    private SimInfo simInfo = new SimInfo();
    private LocationData locationData = new LocationData();
    private ThirdPartUserInfo thirdPartUserInfo = new ThirdPartUserInfo();

    public static synchronized EnvironmentInfo getInstance() {
        if (instance == null) {
            instance = new EnvironmentInfo();
        }
        return instance;
    }

    private EnvironmentInfo() {
    }

    public DeviceBean getDeviceInfo() {
        return deviceInfo;
    }

    public DevicestandbyManager.NetworkInfo getNetworkInfo() {
        return DevicestandbyManager.getInstance().getNetworkInfo();
    }

    public IpInfo getIpInfo() {
        return ipInfo;
    }

    public SimInfo getSimInfo() {
        return simInfo;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public ThirdPartUserInfo getThirdPartUserInfo() {
        return thirdPartUserInfo;
    }

    /** 外网地址与运营商 */
    public static class IpInfo {
        private String ip = "--";
        private String isp = "--";

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getIsp() {
            return isp;
        }

        public void setIsp(String isp) {
            this.isp = isp;
        }
    }

    public static class SimInfo {
        private String imsi = "--";

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }
    }

    /** 位置信息 */
    public static class LocationData {
        public String province = "";
        public String city = "";
        public String addrStr = "";
    }

    /** 第三方应用设置的用户信息 */
    public static class ThirdPartUserInfo {
        private String phoneNum;
        private String province;
        private String city;
        private String district;
        private String description;
        private String userRole;
        private String address;
        private String locationManual;
        private String ispManual;
        private String phoneNumberBroadband;
        private String regionCode;
        private String testScene;

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUserRole() {
            return userRole;
        }

        public void setUserRole(String userRole) {
            this.userRole = userRole;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLocationManual() {
            return locationManual;
        }

        public void setLocationManual(String locationManual) {
            this.locationManual = locationManual;
        }

        public String getIspManual() {
            return ispManual;
        }

        public void setIspManual(String ispManual) {
            this.ispManual = ispManual;
        }

        public String getPhoneNumberBroadband() {
            return phoneNumberBroadband;
        }

        public void setPhoneNumberBroadband(String phoneNumberBroadband) {
            this.phoneNumberBroadband = phoneNumberBroadband;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getTestScene() {
            return testScene;
        }

        public void setTestScene(String testScene) {
            this.testScene = testScene;
        }
    }
}
