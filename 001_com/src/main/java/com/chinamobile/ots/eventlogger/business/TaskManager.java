/*
 * Singleton that writes the event log as JSON lines through EventlogReportManager. It writes a
 * header of app and device info, then one JsonBean per event after
 * SummaryRecordControler.dispatchRecod has processed it, then a footer holding every summary. init
 * must come first: addReportContent and addReportFooter check cfg, and addReportHeader reads cfg
 * without checking it. The footer clears the summary recorders and drops cfg and listener, so a
 * new session needs init again. All writing methods are synchronized on the one instance, so only
 * one of them builds and hands on a line at a time.
 */
package com.chinamobile.ots.eventlogger.business;

import android.os.Build;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.data_record.UserInfoRecorder;
import com.chinamobile.ots.eventlogger.domain.EventLoggerFooter;
import com.chinamobile.ots.eventlogger.domain.JsonBean;
import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.eventlogger.event_record.TestResultSummaryRecorder;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件日志任务管理: turns each event into one JSON line of the event log (JsonBean), runs it
 * through the summary recorders, and writes the header and the summary footer
 * (EventLoggerFooter).
 */
public class TaskManager {

    private static final String TAG = "TaskManager";

    private static TaskManager mIns;

    private EventLogConfig cfg;

    private EventlogListener listener;

    /**
     * One Gson instance serializes every line.
     */
    private Gson gson = new Gson();

    public static synchronized TaskManager getInstance() {
        if (mIns == null) {
            mIns = new TaskManager();
        }
        return mIns;
    }

    private TaskManager() {
    }

    public void init(EventLogConfig cfg, EventlogListener listener) {
        this.cfg = cfg;
        this.listener = listener;
    }

    /**
     * 报表头: the app and the device, on the first line.
     */
    public synchronized void addReportHeader() {
        // The header reuses the footer type and sets only time, app info and device info. The
        // summary fields stay unset.
        EventLoggerFooter header = new EventLoggerFooter();
        header.setTime(JsonUtils.convertMi2String(System.currentTimeMillis()));
        header.setAppInfo(getAppInfo());
        // With a null monitor map, the header's device info holds only the four fixed keys.
        header.setDeviceInfo(getDeviceInfo(null));
        EventlogReportManager.getInstance().generateReport(gson.toJson(header));
    }

    /**
     * 一条事件记录
     */
    public synchronized void addReportContent(Map<String, String> event, Map<String, String> monitorInfo) {
        if (cfg == null) {
            OTSLog.e(TAG, "please call init() first");
            return;
        }
        // One timestamp goes both to the recorders and into the line's time, so the two always
        // match.
        long time = System.currentTimeMillis();
        // Whatever map dispatchRecod returns is written as appEvent, so the recorders decide what
        // the line contains.
        Map<String, String> appEvent = SummaryRecordControler.dispatchRecod(event, time, cfg);
        JsonBean bean = new JsonBean();
        bean.setAppEvent(appEvent);
        bean.setEventLogger(monitorInfo);
        bean.setTime(JsonUtils.convertMi2String(time));
        EventlogReportManager.getInstance().generateReport(gson.toJson(bean));
    }

    /**
     * 报表尾: the summaries of the session, then the recorders start over.
     */
    public synchronized void addReportFooter(Map<String, String> endMonitor) {
        if (cfg == null) {
            OTSLog.e(TAG, "please call init() first");
            return;
        }
        EventLoggerFooter footer = new EventLoggerFooter();
        footer.setTime(JsonUtils.convertMi2String(System.currentTimeMillis()));
        footer.setAppInfo(getAppInfo());
        footer.setDeviceInfo(getDeviceInfo(endMonitor));
        // The summaries are read here, before the release below empties them.
        footer.setTestSummary(getTestSummary());
        footer.setPageSummary(SummaryRecordControler.getPageSummaryRecord());
        footer.setCustomSummary(SummaryRecordControler.getCustomSummaryRecord());
        footer.setAppSummary(SummaryRecordControler.getAppSummaryRecord());
        footer.setUserInfoSummary(UserInfoRecorder.getInstance().getRecord());
        footer.setServiceusageSummary(SummaryRecordControler.getAppServiceSummary());
        EventlogReportManager.getInstance().generateReport(gson.toJson(footer));

        // Released only after the footer is written, so the next session starts with empty
        // summaries. Moving this above the getters would write empty summaries into the footer.
        SummaryRecordControler.release();
        TestResultSummaryRecorder.getInstance().release();
        // With cfg null, later content and footer calls log an error and return until init runs
        // again.
        cfg = null;
        listener = null;
    }

    private Map<String, String> getAppInfo() {
        Map<String, String> appInfo = new HashMap<String, String>();
        appInfo.put("APP_ID", cfg.getAPP_ID());
        appInfo.put("CHANNEL_ID", cfg.getCHANNEL_ID());
        appInfo.put("VERSION_CODE", cfg.getVersionCode());
        appInfo.put("PROBE_ID", cfg.getProbeID());
        return appInfo;
    }

    /**
     * The monitor entries go in first, so the fixed keys IMEI, IMSI, MODEL and RESOLUTION
     * overwrite any same-named entries from endMonitor.
     */
    private Map<String, String> getDeviceInfo(Map<String, String> monitor) {
        Map<String, String> deviceInfo = new HashMap<String, String>();
        if (monitor != null) {
            deviceInfo.putAll(monitor);
        }
        deviceInfo.put("IMEI", cfg.getIMEI());
        deviceInfo.put("IMSI", cfg.getIMSI());
        deviceInfo.put("MODEL", Build.MODEL);
        deviceInfo.put("RESOLUTION", cfg.getResolution());
        return deviceInfo;
    }

    /**
     * 测试结果次数, by event tag
     */
    private Map<String, String> getTestSummary() {
        // Each record item becomes one pair, EVENT_TAG to TESTSUMMARY_COUNTS. When tags repeat the
        // last one wins, and a null record gives an empty map.
        List<HashMap<String, String>> record = TestResultSummaryRecorder.getInstance().getRecord();
        Map<String, String> testSummary = new HashMap<String, String>();
        if (record != null) {
            for (HashMap<String, String> item : record) {
                testSummary.put(item.get("EVENT_TAG"), item.get("TESTSUMMARY_COUNTS"));
            }
        }
        return testSummary;
    }
}
