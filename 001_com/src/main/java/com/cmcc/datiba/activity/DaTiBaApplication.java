/*
 * Sets up the process and holds shared state: onCreate stores the singleton, reads the build mode
 * and the server host from manifest meta-data, then initialises logging and crash handling,
 * speech, data collection and AoiSDK. The debug flag must be set before initHostIp, which in debug
 * mode may swap in the last login IP, and before the later setup steps that read it. Those four
 * setup steps share one try block, so an exception in one skips the steps after it. The class also
 * keeps the static user info and the bitmap caches, which are built on first use, for other
 * screens.
 */
package com.cmcc.datiba.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.cmcc.aoe.sdk.AoiSDK;
import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.utils.AppMetaDataParser;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.BitmapCache;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.CrashHandler;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.utils.SerUrlS;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;

/**
 * 程序的init应用类
 */
public class DaTiBaApplication extends Application {
    private static final String TAG = DaTiBaApplication.class.getSimpleName();

    private static final String DEBUG = "debug";
    private static final String RELEASE = "release";

    private static DaTiBaApplication mInstance;
    private static UserInfo mUserInfo; // 用户信息
    /**
     * Set to true only when the PACKAGE_MODEL meta-data equals "debug"; any value other than debug
     * or release leaves it as it was.
     */
    public static boolean IS_DEBUG = false;

    private BitmapCache mBitmapCache;
    private LruCache<String, Bitmap> mLruCache;

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getInstance works for code run later in onCreate.
        mInstance = this;
        initIsDebugModel();

        initHostIp();

        try {
            initLogTracer();
            initSpeechSDK();
            initDataCollect();
            inityoutuiSDK();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inityoutuiSDK(){
        AoiSDK.start(getApplicationContext());
        AoiSDK.setDebug(getApplicationContext(),IS_DEBUG);
    }


    // 获取内存缓存实例
    public LruCache<String, Bitmap> getLruCache() {
        // The size comes from CommonUtils.getMemoryCacheSize; the cache is built on first use and
        // shared with getAppBitmapCache.
        if (mLruCache == null) {
            mLruCache = new LruCache<String, Bitmap>(CommonUtils.getMemoryCacheSize());
        }
        return mLruCache;
    }

    public BitmapCache getAppBitmapCache() {
        if (mBitmapCache == null) {
            mBitmapCache = new BitmapCache(getLruCache());
        }
        return mBitmapCache;
    }


    private void initIsDebugModel() {
        String isDebug = AppMetaDataParser.getMetaValue(this, "PACKAGE_MODEL");
        if (DEBUG.equals(isDebug)) {
            IS_DEBUG = true;
        } else if (RELEASE.equals(isDebug)) {
            IS_DEBUG = false;
        }
    }

    private void initLogTracer() {
        String logLevelStr = AppMetaDataParser.getMetaValue(this, "LOG_LEVEL");
        // Level 1 is the default when LOG_LEVEL is missing or not an integer; parseInt throws
        // NumberFormatException for null or bad text, and the catch keeps the default.
        int logLevel = 1;

        try {
            logLevel = Integer.parseInt(logLevelStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTracer.init(this, logLevel);
        CrashHandler.getInstance().init();
    }

    private void initHostIp() {
        String hostIp = AppMetaDataParser.getMetaValue(this, "HOST_IP");
        if (IS_DEBUG) {
            // In debug builds a saved last-login IP replaces the manifest host, wrapped with an
            // http scheme and a trailing slash; an empty saved value keeps the manifest host.
            String lastIp = AppSettingManager.readLastLoginIp(this);
            if(!TextUtils.isEmpty(lastIp)){
                hostIp = "http://" + lastIp + "/";
            }
        }
        setHostIp(hostIp);
    }

    /**
     * Each derived URL is hostIp with a path appended directly, so hostIp needs its trailing slash
     * for the paths to join correctly.
     */
    public static void setHostIp(String hostIp) {
        SerUrlS.SERVER_URL5 = hostIp;
        SerUrlS.VERSION_INFO = hostIp + "datiba.txt";
        SerUrlS.APK_DOWNLOAD = hostIp + "phoneapk/DaTiBa.apk";
        SerUrlS.PIC_DOWNLOAD = hostIp + "uploadimg/";
    }

    public static UserInfo getUserInfo() {
        // Never returns null: when none is set, including after clearUserInfo, an empty UserInfo
        // is created and kept.
        if (mUserInfo == null) {
            LogTracer.printLogLevelDebug(TAG, "UserInfo is null!");
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    public static void clearUserInfo(){
        mUserInfo = null;
    }

    public static DaTiBaApplication getInstance() {
        return mInstance;
    }

    private void initSpeechSDK() {
        // 设置你申请的应用appid
        SpeechUtility.createUtility(DaTiBaApplication.this, "appid=YOUR_APP_ID"); /* SDK 初始化 */
        // Speech SDK logging follows the debug flag, so it relies on initIsDebugModel having run.
        Setting.setShowLog(DaTiBaApplication.IS_DEBUG);

    }

    private void initDataCollect() {
        MATrackHelper.init(this);
        MATrackHelper.startCatchCrashLog(this);
        MATrackHelper.onLaunchStart(this);
        BaiduDataStatisticsHelper.getInstance(this).onLaunchStart(this);
    }

}
