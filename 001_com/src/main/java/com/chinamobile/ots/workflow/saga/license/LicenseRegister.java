/*
 * Decides whether a phone's registration info must be sent again for a license, sends it, and
 * remembers the last registration that succeeded. Both public entry points compare the new
 * OTSRegister with the one held by registerInfoChecker. Both end in the private registerCTP, which
 * copies the info into EnvironmentInfo and calls LicenseManager; on success it stores the new
 * info, so the next comparison uses it. registerCTPAuto decides by province plus a license-group
 * lookup, while the four-argument registerCTP decides by a condition the caller picks.
 */
package com.chinamobile.ots.workflow.saga.license;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

import org.json.JSONObject;

public class LicenseRegister {
    /**
     * The string value differs from the constant name, so callers should pass this constant rather
     * than a literal; a null or empty condition is handled the same way as this one.
     */
    public static final String ForceRegister_Condition_PhoneNum = "Register_Condition_PhoneNum";//强制注册的条件为:手机号不同才重新上传
    public static final String ForceRegister_Condition_Province = "ForceRegister_Condition_Province";//强制注册的条件为:省份不同才重新上传
    public static final String ForceRegister_Condition_Province_And_City = "ForceRegister_Condition_Province_And_City";//强制注册的条件为:省份或城市不同才重新上传

    /**
     * Holds the last registration that LicenseManager accepted; every skip-or-send decision below
     * reads it, and only the success path of the private registerCTP writes it.
     */
    private RegisterInfoStoreage registerInfoChecker = new RegisterInfoStoreage();


    public LicenseRegister() {

    }


    /**
     * After this, getLastRegisterInfo returns null, which the four-argument registerCTP treats as
     * nothing registered yet, so it sends.
     */
    public void close() {
        registerInfoChecker = null;
    }

    public OTSRegister getLastRegisterInfo() {
        return registerInfoChecker == null ? null : registerInfoChecker.getOTSRegisterObject();
    }

    /**
     * 自动注册方法
     *
     * @param currentRegiserInfo 现在注册的手机信息
     */
    public void registerCTPAuto(final OTSRegister currentRegiserInfo) {

        // Shared by every send path below; it only records in the config preferences, under
        // registerCTP_auto_ots_sdk, whether the automatic registration last succeeded.
        final LicenseListener listener = new LicenseListener() {

            @Override
            public void onSuccess(String res) {
                DataCenter.getInstance().getConfigSharePreference().edit().putBoolean("registerCTP_auto_ots_sdk", true).commit();
            }

            @Override
            public void onFailure(String reason) {
                DataCenter.getInstance().getConfigSharePreference().edit().putBoolean("registerCTP_auto_ots_sdk", false).commit();
            }
        };

        final OTSRegister lastRegisterInfo = registerInfoChecker.getOTSRegisterObject();
        //已注册且省份未变时，先查询licensegroup，名称含public才重新注册
        if (!isNeverRegister(lastRegisterInfo)) {
            // Provinces are compared ignoring case, so a stored "BJ" and a current "bj" count as
            // unchanged and lead to the license-group lookup below instead of a direct send.
            if (!isRegisterInfoChanged(currentRegiserInfo, lastRegisterInfo)) {
                LicenseManager.getInstance().queryLicenseGroup(new LicenseListener() {
                    @Override
                    public void onSuccess(String res) {
                        OTSLog.e("", "111---registerCTPAuto-queryLicenseGroup--onSuccess->" + res);
                        if (null != res && !res.equals("")) {
                            String name = "";
                            try {
                                JSONObject json = new JSONObject(res);
                                name = json.getString("name");
                            } catch (Exception e) {
                            }
                            // Matching ignores case, so a group named "PublicGroup" triggers a new
                            // registration; an unparsable reply or a missing name leaves name
                            // empty, nothing is sent, and the preference flag keeps its old value.
                            if (name.toLowerCase().contains("public")) {
                                LicenseRegister.this.registerCTP(currentRegiserInfo, listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        OTSLog.e("", "111---registerCTPAuto-queryLicenseGroup--onFailure->" + reason);
                        // A failed lookup is recorded as a failed automatic registration even
                        // though no send was tried.
                        DataCenter.getInstance().getConfigSharePreference().edit().putBoolean("registerCTP_auto_ots_sdk", false).commit();
                    }
                });
            } else {
                registerCTP(currentRegiserInfo, listener);
            }
        } else {
            registerCTP(currentRegiserInfo, listener);
        }
    }

    /**
     * 注册方法
     *
     * @param register         注册信息
     * @param isForceRegister  是否强制注册
     * @param forceCondition   强制注册的条件。
     *                         可取ForceRegister_Condition_PhoneNum=根据手机号码来判断，当手机号变更才重新注册
     *                         ForceRegister_Condition_Province_And_City:根据用户的注册信息中的省份，城市来判断，当省份或城市改变时才重新上报
     *                         ForceRegister_Condition_Province:根据用户的注册信息中的省份来判断，当省份改变时才重新上报
     *                         如果forceCondition为null或者空，则默认根据用户的注册信息中的手机号码来判断；其他取值直接注册
     * @param licenseListener 注册回调
     */
    public void registerCTP(OTSRegister register, boolean isForceRegister, String forceCondition, LicenseListener licenseListener) {
        {
            // Starts as true so that isForceRegister true, or a forceCondition other than the
            // three known values, sends without any comparison.
            boolean mIsForceRegister = true;
            if (isForceRegister) {
                mIsForceRegister = true;
            }else {
                String condition = forceCondition;
                // Comparisons below use equals, so case matters here, unlike the province check in
                // registerCTPAuto; a missing field in the new info returns without sending and
                // without calling licenseListener.
                if (!TextUtils.isEmpty(condition) && (!condition.equals(ForceRegister_Condition_PhoneNum))) {
                    if (condition.equals(ForceRegister_Condition_Province_And_City)) {
                        if (TextUtils.isEmpty(register.getProvince()) || TextUtils.isEmpty(register.getCity())){
                            return;
                        }
                        OTSRegister registerInfo = getLastRegisterInfo();
                        // Example: stored province P and city C with new info P and C skips the
                        // send; new info P with a different city sends; with nothing stored it
                        // always sends.
                        if (registerInfo != null && register.getProvince().equals(registerInfo.getProvince()) && register.getCity().equals(registerInfo.getCity()))
                            mIsForceRegister = false;
                        else
                            mIsForceRegister = true;
                    } else if (condition.equals(ForceRegister_Condition_Province)) {
                        if (TextUtils.isEmpty(register.getProvince())) {
                            return;
                        }
                        OTSRegister registerInfo = getLastRegisterInfo();
                        if (registerInfo != null && register.getProvince().equals(registerInfo.getProvince())) {
                            mIsForceRegister = false;
                        } else
                            mIsForceRegister = true;
                    }
                } else {
                    //默认使用手机号码判断

                    if (TextUtils.isEmpty(register.getPhoneNum())) {
                        return;
                    }
                    OTSRegister registerInfo = getLastRegisterInfo();
                    // Same phone number as the last accepted registration means nothing is sent,
                    // and licenseListener gets no callback in this case or in the early returns
                    // above.
                    if (registerInfo != null && register.getPhoneNum().equals(registerInfo.getPhoneNum())) {
                        mIsForceRegister = false;
                    } else
                        mIsForceRegister = true;
                }
            }
            if (mIsForceRegister) {
                registerCTP(register, licenseListener);
            }
        }
    }

    /**
     * 注册方法
     *
     * @param register        注册信息
     * @param licenseListener 注册回调
     */
    private void registerCTP(OTSRegister register, LicenseListener licenseListener) {
        // A null register does nothing and never calls licenseListener.
        if (register != null) {
            if (TextUtils.isEmpty(register.getProjectCode())) {
                // Defaults the project code on the caller's own object before it is sent.
                register.setProjectCode("android");
            }
            // 保存数据到默认实例中
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(register.getPhoneNum());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(register.getProvince());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setCity(register.getCity());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(register.getDescription());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(register.getUserRole());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setRegionCode(register.getRegionCode());
            final LicenseListener mListener = new LicenseListener() {
                @Override
                public void onSuccess(String res) {


                    // The stored info changes only on success, so after a failed send the next
                    // comparison still sees the older registration and sends again.
                    registerInfoChecker.setOTSRegisterObject(register);
                    OTSLog.e("", "111-----registerInfo saved!");
                    // The caller's listener may be null, as the login callbacks pass, so it is
                    // checked before forwarding.
                    if(licenseListener!=null){
                        licenseListener.onSuccess(res);
                    }

                }

                @Override
                public void onFailure(String reason) {
                    if(licenseListener!=null){
                        licenseListener.onFailure(reason);
                    }
                }
            };
            // OTSEngineConf.isMosSDK picks which LicenseManager request carries the info; results
            // come back through mListener either way.
            if(OTSEngineConf.isMosSDK){
                LicenseManager.getInstance().applyLicenseForMos(register, mListener);
            }else {
                LicenseManager.getInstance().applyLicense(register, mListener);
            }
        }
    }

    /**
     * 是否是SDK首次注册
     *
     * @return 是true，否false
     */
    private boolean isNeverRegister(OTSRegister lastRegisterInfo) {
        // An empty stored province also counts as never registered, because the automatic path
        // decides by province.
        return lastRegisterInfo == null || TextUtils.isEmpty(lastRegisterInfo.getProvince());
    }

    /**
     * 最后一次调用SDK的省份与current省份是否一致
     *
     * @param currentRegiserInfo 现在注册的手机信息
     * @return 一致或从未注册false，不一致true
     */
    private boolean isRegisterInfoChanged(OTSRegister currentRegiserInfo, OTSRegister lastRegisterInfo) {
        if (isNeverRegister(lastRegisterInfo)) return false;
        // getProvince()最后一次注册成功的省码
        if (lastRegisterInfo.getProvince().equalsIgnoreCase(currentRegiserInfo.getProvince())) return false;
        return true;
    }


}
