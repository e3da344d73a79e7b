/*
 * Sets up the engine at start-up and tears it down on exit. The constructor fills the DataCenter
 * singleton with app, probe, path and upload-URL values, extracts zip archives from the APK assets
 * into OTS directories, starts a background thread that prunes old .log files, and starts
 * environment monitoring. setIP rewrites the SagaUrl endpoints from OTSEngineConf and then pushes
 * the final report URLs back into DataCenter, so DataCenter sees only endpoint changes made before
 * that last step. exit persists the first known province and city, then stops monitoring and
 * releases DataSharingManager and DataCenter.
 */
package com.chinamobile.ots.workflow.init;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.util.jdatasharing.DataSharingManager;
import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * InitController负责区分模式 ，判断是否需要拷贝测试数据
 */
public class InitController {
    /**
     * Context kept for reading APK assets in copyTestDataFromAPK2Phone.
     */
    private Context mContext;

    /**
     * App ID given by the caller or, failing that, the package name; it names the third-party
     * report subfolder.
     */
    private String appID;

    public InitController(Context context, OTSEngineInitInfo initInfo) {
        this.mContext = context;
        appID = initInfo.getAppID();
        // A null or empty app ID falls back to the package name.
        if (appID == null || appID.equals("")) {
            appID = context.getPackageName();
        }
        // DataCenter is initialised with the context before any setter runs on it.
        DataCenter.getInstance().init(context);
        DataCenter.getInstance().setAppid(appID);
        DataCenter.getInstance().setAppName(initInfo.getAppName());
		// An empty app version from initInfo is replaced by the version name of the installed
		// package.
		String appVersion = TextUtils.isEmpty(initInfo.getAppVersion())
				    ? ComponentUtil.getAPPVersionName(context, context.getPackageName()) : initInfo.getAppVersion();
        DataCenter.getInstance().setAppVersion(appVersion);
        DataCenter.getInstance().setProbeid(initInfo.getProbeID());
        DataCenter.getInstance().setProbever(OTSEngineConf.VERSION_CODE);
        DataCenter.getInstance().setProberev(OTSEngineConf.REVISION_CODE);
        DataCenter.getInstance().setInterval(15000);
        DataCenter.getInstance().setImei(initInfo.getIMEI());
        DataCenter.getInstance().setChannel(initInfo.getChannelID());
        // The report URLs read here are whatever SagaUrl holds at construction time; setIP later
        // overwrites them in DataCenter.
        DataCenter.getInstance().setReportupload(SagaUrl.ReportUploadUrl.REPORT_UPLOAD_URL);
        DataCenter.getInstance().setHBReportupload(
                SagaUrl.ReportUploadUrl.HB_REPORT_UPLOAD_URL);
        // Third-party reports go under a per-app subfolder, e.g. <report root>/<appID>, while task
        // downloads below use a per-probe subfolder.
        DataCenter.getInstance()
                .setThirdPartyReportPath(
                        OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
                                + File.separator + appID);
        DataCenter.getInstance().setThirdPartyTaskDownloadPath(
                OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR)
                        + File.separator + initInfo.getProbeID());
        DataCenter.getInstance().setRegionCode(initInfo.getRegionCode());
        // 拷贝测试数据
        copyTestData();
        
        // Debug logging copies the isDebug flag as it stands at this point; later changes to
        // isDebug are not copied here.
        IOTSLoggerConf.DEBUG = OTSEngineConf.isDebug;
        
        // 删除超过一周的日志 
        deleteExpiredLog();
        
        // 启动环境监控
        EnvironmentMonitorManager.getInstance().init(context);
        EnvironmentMonitorManager.getInstance().start();
    }

    /**
     * Hands each of the four report roots to FileUtils.deleteEmptyFolders; the constructor does
     * not call it, so the caller decides when it runs.
     */
    public void clearTempFolder() {
        FileUtils.deleteEmptyFolders(OTSDirManager
                .getFullPath(OTSDirManager.OTS_CASE_REPORT));

        FileUtils.deleteEmptyFolders(OTSDirManager
                .getFullPath(OTSDirManager.OTS_PLAN_REPORT));

        FileUtils.deleteEmptyFolders(OTSDirManager
                .getFullPath(OTSDirManager.OTS_MONITOR_REPORT));

        FileUtils.deleteEmptyFolders(OTSDirManager
                .getFullPath(OTSDirManager.OTS_THIRDPART_REPORT));
    }

    /**
     * Asset names inside the APK; each is also used unchanged as the file name of the copy in the
     * temp folder.
     */
    static final String RECOMMENDEDCASES_PHONENAME = "recommendedcases.zip";

    static final String RECOMMENDEDCASES_PHONENAME_EN = "recommendedcases_en.zip";

    static final String BUILDIN_PHONENAME = "buildin.zip";

    static final String AD_PHONENAME = "ad.zip";

    /**
     * Built-in cases and ad data pass true and are re-extracted on every start; the Chinese and
     * English recommended-case archives pass false, so each is extracted only when its own
     * language folder is missing or empty. Both recommended archives unzip into the shared
     * recommended folder while the skip test looks at the language subfolder.
     */
    public void copyTestData() {
        copyTestDataFromAPK2Phone(BUILDIN_PHONENAME,
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), true);
        copyTestDataFromAPK2Phone(
                RECOMMENDEDCASES_PHONENAME,
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_ZH),
                false);
        copyTestDataFromAPK2Phone(RECOMMENDEDCASES_PHONENAME_EN,
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_EN),
                false);

        copyTestDataFromAPK2Phone(AD_PHONENAME,
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR),
                true);
    }

    /**
     * Copies one asset into copyTargetFolder, then unzips it into unzipTargetFolderPath.
     * dataExistPath serves only the skip test: with isCopyIfExist false, an existing file there,
     * or a directory with at least one entry, ends the call before any copy.
     */
    public void copyTestDataFromAPK2Phone(String copyFileName,
            String copyTargetFolder, String unzipTargetFolderPath, String dataExistPath, boolean isCopyIfExist) {
        // 如果数据存在且不要求覆盖，就不用解压，更不用拷贝
        File file_temp = new File(dataExistPath);
        if (file_temp.exists() && !isCopyIfExist) {
            if (file_temp.isFile()) {
                return;
            } else {
                // listFiles returns null on an I/O error; null and an empty listing both fall
                // through, so the data is extracted again.
                File[] files = file_temp.listFiles();
                if (files != null && files.length != 0) {
                    return;
                }
            }
        }

        // APK中数据拷贝到本地
        String copyTargetFilePath;
        // Joins folder and name with one separator, e.g. "temp/" or "temp" plus "ad.zip" both give
        // "temp/ad.zip".
        if (copyTargetFolder.endsWith(File.separator)) {
            copyTargetFilePath = copyTargetFolder + copyFileName;
        } else {
            copyTargetFilePath = copyTargetFolder + File.separator
                    + copyFileName;
        }

        // Copy failures are logged and not rethrown, so the unzip below runs whether or not the
        // copy succeeded and the caller gets no error.
        try {
            AssertUtils.copyDataFromAssetToPhone(mContext, copyFileName,
                    copyTargetFilePath);
        } catch (Exception e) {
            OTSLog.e("", "copyTestDataFromAPK2Phone-exception->"
                    + e.getMessage());
        }

        // 解压到本地
        ZipUtil.unZip(copyTargetFolder + File.separator + copyFileName,
                unzipTargetFolderPath);
    }

    /**
     * Rewrites each SagaUrl group with OTSEngineConf.defaultIP and defaultPort, then applies
     * flag-specific overrides. The blocks run in order and each overwrites what came before, so
     * with both isMiGuSDK and isCTP_3_1 set the CTP values win, e.g. UpdateDeviceUrl ends on port
     * 82 and report upload on 6500.
     */
    public void setIP() {
        // 配置IP地址
        SagaUrl.updateIPAndPort(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.LoginUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        // The IP search service keeps its own fixed port 8008 rather than defaultPort.
        SagaUrl.IPSearchUrl.updateUrls(OTSEngineConf.defaultIP, "8008");
        SagaUrl.LicenseUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.TaskUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.SyncCasesUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.DevicestandbyUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.SyncNetworkTimeUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.VersionManagerUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        SagaUrl.UpdateDeviceUrl.updateUrls(OTSEngineConf.defaultIP, OTSEngineConf.defaultPort);
        // The report and HB report URLs are built as full strings on ports 9000 and 7000 instead
        // of through updateUrls.
        SagaUrl.ReportUploadUrl.updateReportUrls("http://" + OTSEngineConf.defaultIP + ":9000/v3/ots/report/request");
        SagaUrl.ReportUploadUrl.updateHBReportUrls("http://" + OTSEngineConf.defaultIP + ":7000/v3/ots/hb/upload/report");
        // 定制版---------------------------------
        if (OTSEngineConf.isMiGuSDK) {
            // defaultIP is overwritten in OTSEngineConf itself, so it keeps the encryptIP value
            // after this call and a later setIP builds its defaults from it.
            OTSEngineConf.defaultIP = GlobalConfCommon.encryptIP;

            SagaUrl.updateIPAndPort(OTSEngineConf.defaultIP, "80");

            SagaUrl.LoginUrl.updateUrls(OTSEngineConf.defaultIP, "80");
            SagaUrl.LicenseUrl.updateUrls(OTSEngineConf.defaultIP, "81");
            SagaUrl.SyncCasesUrl.updateUrls(OTSEngineConf.defaultIP, "81");

            // The IP search URL is replaced with a fixed complete address rather than built from
            // defaultIP.
            SagaUrl.IPSearchUrl.updateIPSearchUrl("http://203.0.113.10:8008/v3/ots/iphelper/search_script?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=");
            SagaUrl.UpdateDeviceUrl.updateUrls(OTSEngineConf.defaultIP, "80");
            SagaUrl.ReportUploadUrl.updateReportUrls("http://" + OTSEngineConf.defaultIP + ":9000/v3/ots/report/request");
            SagaUrl.ReportUploadUrl.updateHBReportUrls("http://" + OTSEngineConf.defaultIP + ":7000/v3/ots/hb/upload/report");
        }

        if (OTSEngineConf.isCTP_3_1) {
            // Same reassignment of defaultIP as the block above; this block alone also sets
            // SyncProjectUrl, on port 3380.
            OTSEngineConf.defaultIP = GlobalConfCommon.encryptIP;

            SagaUrl.updateIPAndPort(OTSEngineConf.defaultIP, "80");

            SagaUrl.LoginUrl.updateUrls(OTSEngineConf.defaultIP, "80");
            SagaUrl.LicenseUrl.updateUrls(OTSEngineConf.defaultIP, "81");
            SagaUrl.SyncCasesUrl.updateUrls(OTSEngineConf.defaultIP, "81");

            SagaUrl.IPSearchUrl.updateIPSearchUrl("http://203.0.113.10:8008/v3/ots/iphelper/search_script?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=");
            SagaUrl.UpdateDeviceUrl.updateUrls(OTSEngineConf.defaultIP, "82");
            SagaUrl.ReportUploadUrl.updateReportUrls("http://" + OTSEngineConf.defaultIP + ":6500/v3/ots/report/request");
            SagaUrl.ReportUploadUrl.updateHBReportUrls("http://" + OTSEngineConf.defaultIP + ":7000/v3/ots/hb/upload/report");
            SagaUrl.SyncProjectUrl.updateUrls(OTSEngineConf.defaultIP, "3380");
        }

        if (OTSEngineConf.isMosSDK) {
            // update SagaUrl
            SagaUrl.MosURL.updateUrls();
            SagaUrl.IPSearchUrl.updateIPSearchUrl("http://203.0.113.10:8008/v3/ots/iphelper/search_script?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=");
        }
        // Runs last so DataCenter picks up the report URLs after every override above; moved
        // earlier, DataCenter would keep the default-port URLs.
        DataCenter.getInstance().setReportupload(SagaUrl.ReportUploadUrl.REPORT_UPLOAD_URL);
		DataCenter.getInstance().setHBReportupload(SagaUrl.ReportUploadUrl.HB_REPORT_UPLOAD_URL);
    }
    
    /**
     * 退出程序时保存最后的地址信息
     */
    public void exit() {
        // 保存最后更新的地址信息
        SharedPreferences sharePreference = DataCenter.getInstance().getConfigSharePreference();
        // The empty-string default marks a value that has not been saved yet.
        String pro = sharePreference.getString("province_ots_sdk", ""); 
        String city = sharePreference.getString("city_ots_sdk", "");
        // Saves the province only when none is stored and the monitor has a non-empty value, so
        // the first saved value is never replaced by later locations; the city check below follows
        // the same rule.
        if(TextUtils.isEmpty(pro) && !TextUtils.isEmpty(EnvironmentInfo.getInstance().getLocationData().province)) {
            sharePreference.edit().putString("province_ots_sdk", 
                    EnvironmentInfo.getInstance().getLocationData().province).commit();
        }
        
        if(TextUtils.isEmpty(city) && !TextUtils.isEmpty(EnvironmentInfo.getInstance().getLocationData().city)) {
            sharePreference.edit().putString("city_ots_sdk", 
                    EnvironmentInfo.getInstance().getLocationData().city).commit();
        }
        // 关闭环境监控
        EnvironmentMonitorManager.getInstance().stop();
        
        // Shared data and DataCenter are released only after the preferences are written, because
        // the preferences object comes from DataCenter.
        DataSharingManager.getInstance().release();
        DataCenter.getInstance().close();
    }

    /**
     * 程序启动时删除超过一周的日志
     */
    private void deleteExpiredLog() {
        // Runs on its own thread so start-up does not wait for the log scan; the constructor
        // returns while deletion may still be under way.
        new Thread() {

            // Parses the timestamp and reports whether it is more than 604800000 ms (7 × 24 × 3600
            // × 1000, one week) old. If parsing throws, the delta stays 0 and the file is kept; a
            // timestamp in the future gives a negative delta and is kept too.
            private boolean parseTime(String timeStamp) {
                long deltaSec = 0;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                    Date timeDate = format.parse(timeStamp);
                    deltaSec = System.currentTimeMillis() - timeDate.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return deltaSec > 604800000;
            }

            @Override
            public void run() {
                // A missing log folder makes listFiles return null, which skips the loop.
                File logFolder = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR));
                File[] files = logFolder.listFiles();
                if (files != null && files.length != 0) {
                    for (File f : files) {
                        if (f.getName().endsWith(".log")) {
                            // 日志名不含时间戳时跳过
                            String[] nameParts = f.getName().split("-");
                            if (nameParts.length < 2) {
                                continue;
                            }
                            // Takes the second hyphen-separated part up to its first dot, e.g.
                            // "ots-<stamp>.log" gives "<stamp>"; text after any further hyphen is
                            // ignored.
                            String timeStamp = nameParts[1].split("\\.")[0];
                            boolean isToDelete = parseTime(timeStamp);
                            if (isToDelete) {
                                // The result of delete is not checked; a file that cannot be
                                // deleted stays and is checked again on the next start.
                                f.delete();
                            }
                        }
                    }
                }
            }
        }.start();
    }
}
