/*
 * Static entry point of the event logger, whose methods must be called in order: initial, then
 * startEventLogger, then any number of addEventLogger calls, then stopEventLogger. initial
 * validates and stores the config and context listener, prepares the report manager, starts an
 * asynchronous public IP lookup and records user info. startEventLogger prepares TaskManager,
 * measures the time since the previous app start, retries earlier failed uploads, writes the
 * report header and logs an app-start event. addEventLogger passes each event map, together with
 * the listener's monitor data, to TaskManager. stopEventLogger logs an end event, writes the
 * footer and clears all static state so initial can run again.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.business.TaskManager;
import com.chinamobile.ots.eventlogger.data_record.UserInfoRecorder;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.ifunction.ServiceEventReportListener;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.saga.ipsearch.entity.IPSearchManager;
import com.chinamobile.ots.saga.ipsearch.entity.IpSearchResponse;
import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EventlogManager {

    public final static String TAG = EventlogManager.class.getSimpleName();

    private final static String LAST_START_TIME = "last_start_time";

    /**
     * Seconds between this start and the previous one, as text, or "--" when unknown or above the
     * 90-day limit; reset on stop.
     */
    public static String APP_INTERVAL = "--";

    private static EventlogListener listener;//事件上下文监听器

    private static EventLogConfig cfg;//事件日志配置文件

    /**
     * Set by a successful initial and cleared by stopEventLogger; the two flags gate every other
     * call.
     */
    private static boolean hasInitial;

    private static boolean hasStartEventLog;

    /**
     * @param cfg      eventlog配置文件
     * @param usrInfo  用户信息，如果有改变，可以多次调用，自动只取不为null的值
     * @param listener 上下文环境监听器，需要实现，用到宿主环境的一些变量
     * @return
     */
    public static boolean initial(EventLogConfig cfg, OTSUserInfo usrInfo, EventlogListener listener, ServiceEventReportListener sListener) {
        boolean result = false;

        // A second initial before stopEventLogger returns false and keeps the earlier config.
        if (hasInitial) {
            OTSLog.e(TAG, "has been initial already");
        } else if (!cfg.isValid()) {
            OTSLog.e(TAG, "config is invalid");
        } else if (listener == null) {
            OTSLog.e(TAG, "listener is empty");
        } else {

            // A missing service listener is only logged; setup continues without it.
            if (sListener == null) {
                // service监听器
                OTSLog.e(TAG, "miss ServiceEventReportListener,can not generate service report");
            }
            EventlogManager.cfg = cfg;
            EventlogManager.listener = listener;
            //初始化上报管理器
            EventlogReportManager.getInstance().init(cfg, listener, sListener);

            //初始化外网ip
            String serverUrl = "local";
            // The lookup is asynchronous, so the external IP is recorded later; it stays "--" when
            // the lookup fails or the response lacks local.ip.
            IPSearchManager.search(serverUrl, new IPSearchListener() {

                String ip = "--";

                @Override
                public void onSuccess(IpSearchResponse result) {
                    try {
                        ip = result.local.ip;
                    } catch (Exception e) {
                    }

                    UserInfoRecorder.getInstance().addExternalIP(ip);
                }

                @Override
                public void onFailure(String reason) {
                    UserInfoRecorder.getInstance().addExternalIP(ip);
                }
            });
            // cfg was assigned above, so the cfg check in updateUserInfo passes during setup.
            updateUserInfo(usrInfo);


            hasInitial = true;
            result = hasInitial;
        }


        return result;
    }


    /**
     * Can be called again after initial; caller-supplied non-empty IMEI, IMSI and operator are
     * kept and empty ones are filled from cfg and the SIM, while a null argument means all three
     * come from cfg.
     */
    public static void updateUserInfo(OTSUserInfo usrInfo) {
        if (cfg == null) {
            OTSLog.e(TAG, "please call initial() first");
            return;
        }
        if (usrInfo == null) {
            usrInfo = new OTSUserInfo();
        }
        
        if(TextUtils.isEmpty(usrInfo.getIMEI())){
        	usrInfo.setIMEI(cfg.getIMEI());
        }
        
        if(TextUtils.isEmpty(usrInfo.getIMSI())){
        	usrInfo.setIMSI(cfg.getIMSI());
        }
        
        if(TextUtils.isEmpty(usrInfo.getOperator())){
        	usrInfo.setOperator(SIMUtil.getOperatorInfo(cfg.getCtx()));
        }

        //设置用户信息到通用中
        UserInfoRecorder.getInstance().init(cfg.getCtx()).record(usrInfo);
    }


    public static void startEventLogger() {

        if (!hasInitial) {
            OTSLog.e(TAG, "please call initial() first");
        } else if (hasStartEventLog) {
            OTSLog.e(TAG, "has start eventlog already");
        } else {

            TaskManager.getInstance().init(cfg, listener);

            //设置APP间隔变量，统计时用
            setAppInterval(cfg.getCtx());

            // Earlier failed uploads are retried before the header of the new report is written.
            checkLastUploadFailed(cfg.getEventlogReportPath());
            TaskManager.getInstance().addReportHeader();
            hasStartEventLog = true;

            // The start event is added only after hasStartEventLog is set, because addEventLogger
            // rejects events until both flags are true.
            addEventLogger(getEvengLogStartMap());
        }
    }


    /**
     * 记录eventlog并且上报
     *
     * @param map
     */
    public static void addEventLogger(Map<String, String> map) {
        // Events are dropped, with only a log line, when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断是否含有SDCard权限
            OTSLog.e(TAG, "can not write to SDcard , it's generally caused by a lack of permissions");
        } else if (map == null) {
            OTSLog.e(TAG, "map is empty");
        } else if (!hasInitial || !hasStartEventLog) {
            OTSLog.e(TAG, "initial environment is not ready or monitor is not work");
        } else {
            // The host listener supplies monitor values that are stored alongside every event.
            Map<String, String> monitorInfo = listener.getMonitorMap();
            TaskManager.getInstance().addReportContent(map, monitorInfo);
        }
    }


    public static void stopEventLogger() {
        // Stopping continues anyway; when logging was not started, addEventLogger below rejects
        // the end event because the flags are false, while the footer is still added if a listener
        // exists.
        if (!hasStartEventLog) {
            OTSLog.e(TAG, "has been stopped already");
            //已经stoplog了但在进入stop 要补上一次stop记录
        }
        // The end event must be added before the flags are cleared, since addEventLogger needs
        // both flags to be true.
        addEventLogger(getEvengLogEndMap());
        if (listener != null) {
            TaskManager.getInstance().addReportFooter(listener.recordAtEnding());
        }
        // Clearing everything lets a later initial succeed again with a new config.
        hasStartEventLog = false;
        hasInitial = false;
        cfg = null;
        listener = null;
        APP_INTERVAL = "--";
    }


    private static void setAppInterval(Context ctx) {
        if (ctx == null) {
            OTSLog.e(TAG, "miss context environment");
        } else {
            OTSSharedPreferencesUtil prefs = new OTSSharedPreferencesUtil(ctx);

            String lastStartTimeStr = prefs.getString(LAST_START_TIME, "--");
            long start_time = System.currentTimeMillis();

            if (!TextUtils.isEmpty(lastStartTimeStr) && !lastStartTimeStr.equals("--")) {
                try {
                    Long last_start_time = Long.valueOf(lastStartTimeStr);
                    // Example: stored 1,000,000 ms and now 4,600,000 ms give 3,600,000 / 1000 =
                    // 3600 seconds, so APP_INTERVAL becomes "3600"; any gap above 7,776,000
                    // seconds (90 days) gives "--". With no stored value the interval keeps its
                    // current value.
                    if ((start_time - last_start_time) / 1000 > 90 * 24 * 60 * 60) {
                        //间隔大于90天，不取间隔数据
                        APP_INTERVAL = "--";
                    } else {
                        APP_INTERVAL = (start_time - last_start_time) / 1000 + "";
                    }
                } catch (NumberFormatException e) {
                    APP_INTERVAL = "--";
                }
            }

            //存储
            prefs.setString(LAST_START_TIME, start_time + "");
        }

    }


    private static HashMap<String, String> getEvengLogStartMap() {
        HashMap<String, String> start = new HashMap<String, String>();
        start.put("EVENT_LOG_TYPE", "TYPE_PAGE");
        start.put("EVENT_NAME", "App启动");
        start.put("EVENT_TAG", "App");
        start.put("PAGE_EVENT_TYPE", PageEvent.VALUE_APP_START);
        return start;
    }

    private static HashMap<String, String> getEvengLogEndMap() {
        HashMap<String, String> start = new HashMap<String, String>();
        start.put("EVENT_LOG_TYPE", "TYPE_PAGE");
        start.put("EVENT_NAME", "App结束");
        start.put("EVENT_TAG", "App");
        start.put("PAGE_EVENT_TYPE", PageEvent.VALUE_APP_END);
        return start;
    }


    /**
     * 重新上报上次未上报成功的eventlog文件
     *
     * @param eventlogDir
     */
    private static void checkLastUploadFailed(String eventlogDir) {
        // reportInfo.dyr in the eventlog directory lists failed uploads as "appid__filePath"
        // records separated by ";".
        String reportInfoPath = eventlogDir + File.separator + "reportInfo.dyr";
        File reportInfoFile = new File(reportInfoPath);

        if (reportInfoFile.exists()) {
            String content = FileUtils.ReadFile(reportInfoPath, "gb2312");
            // An empty record file carries nothing to retry and is removed.
            if (TextUtils.isEmpty(content)) {
                reportInfoFile.delete();
            } else {
                String[] records = content.split(";");
                String failedRecords = "";
                for (String record : records) {
                    try {
                        // Java's split drops trailing empty strings, so "app__" yields one part;
                        // parts[1] then throws, and the record is kept for the next start.
                        String[] parts = record.split("__");
                        String appid = parts[0];
                        String filePath = parts[1];

                        if (TextUtils.isEmpty(filePath)) {
                            OTSLog.e(TAG, "fp is empty");
                        } else {
                            File file = new File(filePath);
                            // Records whose report file no longer exists are logged and dropped
                            // rather than kept.
                            if (!file.exists()) {
                                OTSLog.e(TAG, file.getAbsolutePath() + "is not exist");
                            } else {
                                // Upload is delegated to the host listener; a record counts as
                                // handled once this call returns without throwing.
                                listener.uploadReportFile(filePath, appid);
                            }
                        }
                    } catch (Exception e) {
                        OTSLog.e(TAG, "读取eventlog记录失败" + e.getMessage());
                        failedRecords = failedRecords + record + ";";
                    }
                }
                // The record file is deleted when every record was handled; otherwise it is
                // overwritten (append false) with only the records that threw.
                if (TextUtils.isEmpty(failedRecords)) {
                    reportInfoFile.delete();
                } else {
                    com.chinamobile.ots.eventlogger.utils.FileUtils.gb2312Write(reportInfoPath, failedRecords, false);
                }
            }
        }
    }


}
