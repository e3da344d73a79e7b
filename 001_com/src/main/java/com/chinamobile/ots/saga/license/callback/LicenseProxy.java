package com.chinamobile.ots.saga.license.callback;

/**
 * @ClassName LicenseProxy
 * @Description license回调代理类
 */
public class LicenseProxy {

    /**
     * Unset until setCallback runs; every forwarding method dereferences it.
     */
    public ILicenseCallback callback;

    private static LicenseProxy instance;

    private LicenseProxy() {
    }

    public static LicenseProxy getInstance() {
        if (instance == null) {
            synchronized (LicenseProxy.class) {
                if (instance == null) {
                    instance = new LicenseProxy();
                }
            }
        }
        return instance;
    }

    public void setCallback(ILicenseCallback callback) {
        this.callback = callback;
    }

    // --------------------------------获取信息--------------------------------
    public String getProbeId() {
        return callback.getProbeId();
    }

    public String getProbever() {
        return callback.getProbever();
    }

    public String getProberev() {
        return callback.getProberev();
    }

    public String getUid() {
        return callback.getUid();
    }

    public String getImei() {
        return callback.getImei();
    }

    public String getAppid() {
        return callback.getAppid();
    }

    // -------------------------------授权返回信息------------------------------
    public void obtainUid(String uid) {
        callback.obtainUid(uid);
    }

    public void obtainOrgId(String orgid) {
        callback.obtainOrgId(orgid);
    }

    public void obtainLicpath(String licpath) {
        callback.obtainLicpath(licpath);
    }

    public void obtainRegion(String region, String province, String city) {
        callback.obtainRegion(region, province, city);
    }

    // ---------------------------- MOS --------------------------
    public String getDescription() {
        return ((ILicenseCallbackMos) callback).getDescription();
    }

    public String getModel() {
        return ((ILicenseCallbackMos) callback).getModel();
    }

    public String getMemorytotal() {
        return ((ILicenseCallbackMos) callback).getMemorytotal();
    }

    public String getMfr() {
        return ((ILicenseCallbackMos) callback).getMfr();
    }

    public String getCpu() {
        return ((ILicenseCallbackMos) callback).getCpu();
    }

    public String getResolution() {
        return ((ILicenseCallbackMos) callback).getResolution();
    }

    public String getImsi() {
        return ((ILicenseCallbackMos) callback).getImsi();
    }

    public String getType() {
        return ((ILicenseCallbackMos) callback).getType();
    }

    public String getPhoneno() {
        return ((ILicenseCallbackMos) callback).getPhoneno();
    }

    public String getToolsversion() {
        return ((ILicenseCallbackMos) callback).getToolsversion();
    }

    public String getRevision() {
        return ((ILicenseCallbackMos) callback).getRevision();
    }

    public String getRelease() {
        return ((ILicenseCallbackMos) callback).getRelease();
    }

    public String getDriver() {
        return ((ILicenseCallbackMos) callback).getDriver();
    }

    public String getCode() {
        return ((ILicenseCallbackMos) callback).getCode();
    }

    public String getLicenseid() {
        return ((ILicenseCallbackMos) callback).getLicenseid();
    }

    public String getOrg() {
        return ((ILicenseCallbackMos) callback).getOrg();
    }

    public String getDistrict() {
        return ((ILicenseCallbackMos) callback).getDistrict();
    }

    public String getBelonglocation() {
        return ((ILicenseCallbackMos) callback).getBelonglocation();
    }

    public void obtainMessage(String message) {
        ((ILicenseCallbackMos) callback).obtainMessage(message);
    }

    public void obtainStatus(String status) {
        ((ILicenseCallbackMos) callback).obtainStatus(status);
    }

    public void obtainDetailMessage(String message) {
        ((ILicenseCallbackMos) callback).obtainDetailMessage(message);
    }

    public void obtainDetailResult(String result) {
        ((ILicenseCallbackMos) callback).obtainDetailResult(result);
    }

    public void obtainDetailSuccess(String success) {
        ((ILicenseCallbackMos) callback).obtainDetailSuccess(success);
    }
}
