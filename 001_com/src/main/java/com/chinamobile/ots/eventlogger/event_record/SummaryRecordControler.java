/*
 * Routes each event map to the recorder singleton chosen by EVENT_LOG_TYPE, then returns whatever
 * that recorder hands back, and exposes each recorder's aggregated records. The selected recorder
 * is kept in a static field, so TYPE_HTML and any unlisted type reuse whichever recorder was
 * chosen last; before any selection, such events come back unchanged.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 方法统计管理类
 * 
 * 分类处理，将网站处理，App处理，页面处理，自定义处理分开处理
 */
public class SummaryRecordControler {

	private final static String TAG = "SummaryRecordControler";

	/**
	 * Shared across all calls and never cleared by release.
	 */
	private static Recorder<?> recoder;

	public static Map<String, String> dispatchRecod(Map<String, String> appInfo, long time, EventLogConfig cfg) {
		String event_log_type = appInfo.get("EVENT_LOG_TYPE");
		String event_tag = appInfo.get("EVENT_TAG");

		// Events lacking a tag or log type are returned unchanged and reach no recorder.
		if (TextUtils.isEmpty(event_tag) || TextUtils.isEmpty(event_log_type)) {
			OTSLog.e(TAG, "error: primary field 'EVENT_TAG' or 'EVENT_LOG_TYPE' is empty");
		} else {
			if (event_log_type.equals("TYPE_HTML")) {
				// HTML events keep the previously selected recorder
			} else if (event_log_type.equals("TYPE_PAGE")) {
				// Matches on any value in the map, not a particular key: a page event carrying the
				// app start or end value in any field goes to the app recorder.
				if (appInfo.values().contains(PageEvent.VALUE_APP_END)
						|| appInfo.values().contains(PageEvent.VALUE_APP_START)) {
					recoder = AppSummaryRecorder.getInstance();
				} else {
					recoder = PageSummaryRecorder.getInstance();
				}
			} else if (event_log_type.equals("TYPE_CUSTOM")) {
				recoder = CustomSummaryRecorder.getInstance();
			} else if (event_log_type.equals("TYPE_SERVICE")) {
				recoder = ServiceRecorder.getInstance();
				// Refreshes the service recorder's config on every service event, which it needs
				// for its traffic lookups.
				ServiceRecorder.getInstance().init(cfg);
			} else if (event_log_type.equals("TYPE_TESTRESULT")) {
				recoder = TestResultSummaryRecorder.getInstance();
			}
			if (recoder != null) {
				appInfo = recoder.handlerInfo(appInfo, time);
			}
		}
		return appInfo;
	}

	/**
	 * The ServiceRecorder instance is discarded, so a later call to getAppServiceSummary creates a
	 * new recorder and sees an empty list.
	 */
	public static void release() {
		PageSummaryRecorder.getInstance().release();
		CustomSummaryRecorder.getInstance().release();
		AppSummaryRecorder.getInstance().release();
		ServiceRecorder.getInstance().release();
	}

	public static List<HashMap<String, String>> getPageSummaryRecord() {
		return PageSummaryRecorder.getInstance().getRecord();
	}

	public static List<HashMap<String, String>> getCustomSummaryRecord() {
		return CustomSummaryRecorder.getInstance().getRecord();
	}

	public static HashMap<String, String> getAppSummaryRecord() {
		return AppSummaryRecorder.getInstance().getRecord();
	}
	
	/**
	 * Returns the recorder's own list, which later service events keep changing.
	 */
	public static List<HashMap<String, String>> getAppServiceSummary(){
		return ServiceRecorder.getInstance().getRecord();
	}

}
