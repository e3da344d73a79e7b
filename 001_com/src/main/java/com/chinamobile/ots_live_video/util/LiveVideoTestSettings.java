/*
 * Holds process-wide static state for a live video test run: error code strings, player message
 * codes, default case settings, output paths, report lists and run flags, plus one helper that
 * checks for a connected network. Every field is public, static and mutable, so any class reads
 * and writes the same values, and no field is guarded by a lock. Numeric settings such as timeouts
 * and run counts are kept as decimal strings, so a reader has to parse them before use.
 */
package com.chinamobile.ots_live_video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveVideoTestSettings {
    public static final String NO_VIDEO_ERORR_CODE = "-1102";//页面无视频元素
    public static final String NO_PLAY_ERORR_CODE = "-1103";//视频未播(定时)
    public static final String NO_TAUCH_ERORR_CODE = "-1104";//视频播放中触摸视频
    public static final String CALL_ERORR_CODE="-1107";//测试时手机来电
    public static final String CUT_DOWN_ERORR_CODE="-1108";//手机掉电
    public static final String PAUSE_ERORR_CODE="-1109";//手机暂停
    public static final String PAGE_LOAD_ERORR_CODE="-1101";//页面无法加载
    public static final String NET_WORK_ERORR_CODE="-2010";//网络异常断网
    public static final String REQUEST_TIMEOUT_ERORR_CODE="-2100";//加载超时
    public static final String DEFAULT_ERORR_CODE="-330";//打不开客户端且没有其他提醒信息

    public static final int MSG_PLAYING = 1000;
    public static final int MSG_BUFFERING = 1001;


    public static String OTSLanguageCode ="zh";
    /**
     * Each declarator is initialized on its own, so only taskItemLogPath, taskItemScriptPath and
     * videoRegularScriptPath start as empty strings; taskItemOutputPath, taskItemLogFileName and
     * taskItemResourceFileName start as null.
     */
    public static String taskItemOutputPath, taskItemLogPath  = "", taskItemLogFileName, taskItemScriptPath  = "",
            taskItemResourceFileName, videoRegularScriptPath  = "";
    public static boolean Debug=false;
    public static String casenumber="OSQ.V4.0-02015.F10003";
    public static String casedomain="livevideo";
    public static String casedomainname="H5视频直播";
    public static String casedomainid="02015";
    public static String casename="全国任务_直播";
    public static String caseversion="4.0";
    public static String singleurltimeout="60";
    public static String timeout="600";
    public static String finaltimeout="600";
    public static String writelastresult="1";
    public static String caseruntimes="1";
    public static String urlruntimes="1";
    public static String webviewtype="4";
    public static String addrtype="1";
    public static String address="http://203.0.113.10/ctp/ipauto/getCtpHTTPUrl.do?type=demo&operator=livevideo";
    public static String taskinterval="0";
    public static String outputurltype="2";
    public static String maxurlnumber="1";
    public static String urllisttype="2";
    public static boolean showResult = false;
    public static boolean isFinish = false;
    public static int OTSVersionName = 300;
    public static int OTSSDKVersionName = 300;
    /**
     * These lists, like summaryPath, the report lists and screenShotDir below, are null until some
     * code assigns them.
     */
    public static List<String> upOrDownFileList;
    public static List<String> realStatusList;
    public static int testTime;
    public static String summaryPath;
    /**
     * CopyOnWriteArrayList lets one thread iterate a report while another appends lines, at the
     * cost of copying the backing array on every add.
     */
    public static CopyOnWriteArrayList<String> summaryReport, detailReport;
    public static String screenShotDir;
    public static boolean isMuasulStop=false;
    public static String progressKpis = "", sectionKpisStr= "", finalKpisStr = "";
    public static boolean isMaualPlay = false;
    public static int runTime, waitSecondsBeforeStart;
    public static String linkname;
    public static long maxflu;

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager takes the empty branch and falls through to false.
        if (cm == null) {
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            // Returns true as soon as any network reports CONNECTED; a null or empty array also
            // ends in false.
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
