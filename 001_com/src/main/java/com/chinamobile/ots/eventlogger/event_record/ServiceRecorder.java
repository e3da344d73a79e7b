/*
 * Tracks service sessions per tag from start, pause, resume and end events, plus one-off service
 * events, and folds each finished session or one-off event into running per-tag statistics.
 * handlerInfo dispatches on EVENT_TYPE. A start opens a temporary map in tempRecord that holds the
 * start time, the start of the current active interval, the accumulated active time and the app's
 * upload/download traffic baselines. Pause and resume close and reopen active intervals through
 * updateKPI, and an end fills missing fields into the caller's map and passes it to statis, which
 * updates that tag's entry in record. init must supply a config before start, pause, resume or end
 * events, because every traffic lookup reads the context from cfg.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.eventlogger.utils.MathUtils;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.videotest.util.TrafficStatsUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceRecorder extends Recorder<List<HashMap<String, String>>> {
	/**
	 * Created lazily by getInstance; release sets it back to null so the next getInstance builds a
	 * fresh recorder with empty lists.
	 */
	private static ServiceRecorder mIns = null;
	private EventLogConfig cfg;
	// 统计表
	private List<HashMap<String, String>> record;

	private static final String TAG = "ServiceRecorder";

	// 临时统计表
	private List<Map<String, String>> tempRecord;

	/**
	 * tempRecord is always null here, so both lists are created together.
	 */
	private ServiceRecorder() {
		if (tempRecord == null) {
			tempRecord = new ArrayList<Map<String, String>>();
			record = new ArrayList<HashMap<String, String>>();
		}
	}

	/**
	 * Takes the class lock only when no instance exists yet, re-checking inside so that concurrent
	 * first calls create a single instance.
	 */
	public final static ServiceRecorder getInstance() {
		if (mIns == null) {
			synchronized (ServiceRecorder.class) {
				if (mIns == null) {
					mIns = new ServiceRecorder();
				}
			}
		}
		return mIns;
	}

	/**
	 * Keys of a per-tag entry in record; TOTAL counts every event folded in, SUCC only those whose
	 * EVENT_STATIC_STATUS is "1", and the averages move only on successes.
	 */
	public final static String EVENT_TOTAL_COUNTS = "EVENT_TOTAL_COUNTS";
	private static final String EVENT_SUCC_COUNTS = "EVENT_SUCC_COUNTS";
	private static final String EVENT_AVG_DELAY = "EVENT_AVG_DELAY";
	private static final String EVENT_AVG_DURATION = "EVENT_AVG_DURATION";
	public static final String EVENT_UPLOAD_SPEED = "EVENT_UPLOAD_SPEED";
	private static final String EVENT_AVG_UPLOADSPEED = "EVENT_AVG_UPLOADSPEED";
	public static final String EVENT_DOWNLOAD_SPEED = "EVENT_DOWNLOAD_SPEED";
	private static final String EVENT_AVG_DOWNLOADSPEED = "EVENT_AVG_DOWNLOADSPEED";
	private static final String EVENT_SUCC_RATE = "EVENT_SUCC_RATE";

	// 临时统计值的Key
	public static final String START_TIME = "START_TIME";
	/**
	 * LAST_TIME and the LAST_*_FLUX values mark where the current active interval began; the SUM_*
	 * values accumulate closed intervals only.
	 */
	private static final String LAST_TIME = "LAST_TIME";
	private static final String LAST_EVENT_TYPE = "LAST_EVENT_TYPE";
	private static final String SUM_TIME = "SUM_TIME";
	private static final String LAST_UPLOAD_FLUX = "LAST_UPLOAD_FLUX";
	private static final String SUM_UPLOAD_FLUX = "SUM_UPLOAD_FLUX";
	private static final String LAST_DOWNLOAD_FLUX = "LAST_DOWNLOAD_FLUX";
	private static final String SUM_DOWNLOAD_FLUX = "SUM_DOWNLOAD_FLUX";

	/**
	 * Set true only by a successful start or end handler, read by handlerInfo to decide whether to
	 * notify the report manager, then reset after each event.
	 */
	private boolean isValidCommand = false;

	private HashMap<String, Long> tempTimeMap = new HashMap<String, Long>();

	/**
	 * Returns the same info map it received, possibly enriched with computed fields, or tagged
	 * with "isvalidcommand" = "1" when a pause, resume or end finds no matching session or the
	 * wrong prior state.
	 */
	@Override
	public Map<String, String> handlerInfo(Map<String, String> info, long time) {

		String tag = info.get("EVENT_TAG");
		String type = info.get("EVENT_LOG_TYPE");
		String subEvent = info.get("EVENT_TYPE");
		if (!type.equals("TYPE_SERVICE")) {
			OTSLog.e(TAG, "error type for ServiceRecorder:" + type);
		} else if (TextUtils.isEmpty(tag)) {
			OTSLog.e(TAG, "error:tag is empty or null");
		} else {
			// Report generation stays false unless EVENT_REPORT is exactly "1".
			boolean isGenerate = false;
			if (subEvent.equals("APP_SERVICE_START")) {
				handleStartPart(info, time);
				if (isValidCommand) {
					if (info.get("EVENT_REPORT") != null) {
						if (info.get("EVENT_REPORT").equals("1")) {
							isGenerate = true;
						} else {
							isGenerate = false;
						}
					}
					// Passes the start time that handleStartPart just stored for this tag.
					EventlogReportManager.getInstance().setServiceEventListener(tag, isGenerate,
							tempTimeMap.get(tag));
				}
			} else if (subEvent.equals("APP_SERVICE_PAUSE")) {
				handlePausePart(info, time);
			} else if (subEvent.equals("APP_SERVICE_RESUME")) {
				handleResumePart(info, time);
			} else if (subEvent.equals("APP_SERVICE_END")) {
				handleEndPart(info, time);
				if (isValidCommand) {
					// Receives info after updateUsrData has added delay, duration, sizes and
					// speeds.
					EventlogReportManager.getInstance().setServiceEventEnd(tag, info);
				}
			} else if (subEvent.equals("APP_SERVICE_EVENT")) {
				handlerDisposableEvent(info, time);
				if (info.get("EVENT_REPORT") != null) {
					if (info.get("EVENT_REPORT").equals("1")) {
						isGenerate = true;
					} else {
						isGenerate = false;
					}
				}
				// One-off events reach the report manager whether or not they passed any check,
				// because isValidCommand is not consulted here.
				EventlogReportManager.getInstance().hanleDisposableEvent(tag, isGenerate, info, cfg, time);
			} else {
				OTSLog.e(TAG, "error-->handlerInfo-->undefined tag:" + subEvent);
			}
			// Cleared so that a later pause or resume, which never sets it, cannot inherit a
			// previous start's or end's value.
			isValidCommand = false;
		}
		return info;
	}

	@Override
	public List<HashMap<String, String>> getRecord() {
		return record;
	}

	@Override
	public void release() {
		cfg = null;
		mIns = null;
		tempRecord = null;
		record = null;
	}

	public ServiceRecorder init(EventLogConfig cfg) {
		this.cfg = cfg;
		// Returns the singleton, so a call can be chained as getInstance().init(cfg).
		return mIns;
	}

	private void handleStartPart(Map<String, String> info, long time) {
		String tag = info.get("EVENT_TAG");
		// A repeated start for the same tag discards the open session and starts over.
		// Only the EVENT_TAG field is compared.
		for (Iterator<Map<String, String>> it = tempRecord.iterator(); it.hasNext();) {
			Map<String, String> map = it.next();
			if (tag.equals(map.get("EVENT_TAG"))) {
				it.remove();
			}
		}

		// 插入一个新的缓存
		HashMap<String, String> map = new HashMap<String, String>();
		// LAST_TIME equals START_TIME, so the first active interval begins at the start event.
		map.put("EVENT_TAG", info.get("EVENT_TAG"));
		map.put(START_TIME, "" + time);
		map.put(LAST_TIME, "" + time);
		map.put(SUM_TIME, "0");

		// Baselines are the traffic counters for this app's own uid at start; only differences
		// from them are summed later.
		map.put(LAST_UPLOAD_FLUX, "" + TrafficStatsUtil.getUpFluxByUid(
				ComponentUtil.getUidByPackageName(cfg.getCtx(), cfg.getCtx().getPackageName())));
		map.put(SUM_UPLOAD_FLUX, "0");
		map.put(LAST_DOWNLOAD_FLUX, "" + TrafficStatsUtil.getDownlFluxByUid(
				ComponentUtil.getUidByPackageName(cfg.getCtx(), cfg.getCtx().getPackageName())));
		map.put(SUM_DOWNLOAD_FLUX, "0");

		map.put(LAST_EVENT_TYPE, "APP_SERVICE_START");
		tempRecord.add(map);
		// Lets handlerInfo notify the report manager for this start.
		isValidCommand = true;
		tempTimeMap.put(tag, time);
	}

	/**
	 * A pause is accepted only after a start or a resume; a second pause in a row is rejected.
	 */
	private void handlePausePart(Map<String, String> info, long time) {
		String tag = info.get("EVENT_TAG");
		HashMap<String, String> item = getMapByTagFromTemp(tag);
		if (item == null) {
			OTSLog.e(TAG, "could not find record by tag:" + tag);
			info.put("isvalidcommand", "1");
		} else if (!item.get(LAST_EVENT_TYPE).equals("APP_SERVICE_START")
				&& !item.get(LAST_EVENT_TYPE).equals("APP_SERVICE_RESUME")) {
			OTSLog.e(TAG, "error event_log_type:" + info.get("EVENT_TYPE"));
			info.put("isvalidcommand", "1");
		} else {
			item.put(LAST_EVENT_TYPE, "APP_SERVICE_PAUSE");
			// Closes the active interval, adding its time and traffic to the sums.
			updateKPI(item, time);
		}
	}

	/**
	 * A resume is accepted only right after a pause; it opens a new interval by resetting
	 * LAST_TIME and the traffic baselines, leaving the sums untouched.
	 */
	private void handleResumePart(Map<String, String> info, long time) {
		String tag = info.get("EVENT_TAG");
		HashMap<String, String> item = getMapByTagFromTemp(tag);
		if (item == null) {
			OTSLog.e(TAG, "could not find record by tag:" + tag);
			info.put("isvalidcommand", "1");
		} else if (!item.get(LAST_EVENT_TYPE).equals("APP_SERVICE_PAUSE")) {
			OTSLog.e(TAG, "error event_log_type:" + info.get("EVENT_TYPE"));
			info.put("isvalidcommand", "1");
		} else {
			item.put(LAST_TIME, "" + time);

			item.put(LAST_UPLOAD_FLUX, "" + TrafficStatsUtil.getUpFluxByUid(
					ComponentUtil.getUidByPackageName(cfg.getCtx(), cfg.getCtx().getPackageName())));
			item.put(LAST_DOWNLOAD_FLUX, "" + TrafficStatsUtil.getDownlFluxByUid(
					ComponentUtil.getUidByPackageName(cfg.getCtx(), cfg.getCtx().getPackageName())));
			item.put(LAST_EVENT_TYPE, "APP_SERVICE_RESUME");
		}
	}

	/**
	 * An end is accepted after any prior state. If the session was paused, the time since the
	 * pause is not counted. Example: start at 0, pause at 1000, resume at 3000, end at 4500 gives
	 * SUM_TIME 1000 + 1500 = 2500 and duration 4500.
	 */
	private void handleEndPart(Map<String, String> info, long time) {
		String tag = info.get("EVENT_TAG");
		HashMap<String, String> item = getMapByTagFromTemp(tag);
		if (item == null) {
			OTSLog.e(TAG, "could not find record by tag:" + tag);
			info.put("isvalidcommand", "1");
		} else {
			if (item.get(LAST_EVENT_TYPE).equals("APP_SERVICE_START")
					|| item.get(LAST_EVENT_TYPE).equals("APP_SERVICE_RESUME")) {
				updateKPI(item, time);
			}
			item.put(LAST_EVENT_TYPE, "APP_SERVICE_END");
			updateUsrData(info, item, time);

			// Statistics run on the filled-in info before the temporary session is discarded.
			statis(info);
			tempRecord.remove(item);
			isValidCommand = true;
		}
	}

	/**
	 * One-off events have no session: defaults are filled directly into info, status defaults to
	 * "1" (success), and speeds use the caller's sizes over EVENT_DELAY.
	 */
	private void handlerDisposableEvent(Map<String, String> info, long time) {
		if (TextUtils.isEmpty(info.get("EVENT_DELAY"))) {
			info.put("EVENT_DELAY", "0");
		}
		if (TextUtils.isEmpty(info.get("EVENT_DURATION"))) {
			info.put("EVENT_DURATION", "0");
		}
		if (TextUtils.isEmpty(info.get("EVENT_UPLOAD_SIZE"))) {
			info.put("EVENT_UPLOAD_SIZE", "0");
		}
		if (TextUtils.isEmpty(info.get("EVENT_DOWNLOAD_SIZE"))) {
			info.put("EVENT_DOWNLOAD_SIZE", "0");
		}
		if (TextUtils.isEmpty(info.get("EVENT_STATIC_STATUS"))) {
			info.put("EVENT_STATIC_STATUS", "1");
		}
		double uploadSize = Double.parseDouble(info.get("EVENT_UPLOAD_SIZE"));
		double downloadSize = Double.parseDouble(info.get("EVENT_DOWNLOAD_SIZE"));
		long delay = Long.parseLong(info.get("EVENT_DELAY"));

		info.put(EVENT_UPLOAD_SPEED, FormatUtils.formatDouble2String(MathUtils.getMbps(uploadSize, delay)));
		info.put(EVENT_DOWNLOAD_SPEED, FormatUtils.formatDouble2String(MathUtils.getMbps(downloadSize, delay)));
		// START_TIME here is the formatted time of the event itself.
		info.put(START_TIME, JsonUtils.convertMi2String(time));
		statis(info);
	}

	/**
	 * Adds the time and traffic elapsed since the current interval began. Example: SUM_TIME 0,
	 * LAST_TIME 1000, time 1800 gives SUM_TIME 800. LAST_TIME is not moved here; only a resume
	 * resets it.
	 */
	private void updateKPI(Map<String, String> item, long time) {
		item.put(SUM_TIME, "" + (Long.parseLong(item.get(SUM_TIME)) + (time - Long.parseLong(item.get(LAST_TIME)))));
		long current_upload = TrafficStatsUtil
				.getUpFluxByUid(ComponentUtil.getUidByPackageName(cfg.getCtx(), cfg.getCtx().getPackageName()));
		long last_upload = 0;
		try {
			// An unparseable baseline counts as 0, so the whole current counter is added to the
			// sum.
			last_upload = Long.parseLong(item.get(LAST_UPLOAD_FLUX));
		} catch (Exception e) {
			OTSLog.e(TAG, "获取上一次上传流量信息失败,格式转换错误:" + item.get(LAST_UPLOAD_FLUX) + e.getMessage());
		}
		item.put(SUM_UPLOAD_FLUX, "" + (Long.parseLong(item.get(SUM_UPLOAD_FLUX)) + current_upload - last_upload));

		long current_download = TrafficStatsUtil
				.getDownlFluxByUid(ComponentUtil.getUidByPackageName(cfg.getCtx(), cfg.getCtx().getPackageName()));
		long last_download = 0;
		try {
			last_download = Long.parseLong(item.get(LAST_DOWNLOAD_FLUX));
		} catch (Exception e) {
			OTSLog.e(TAG, "获取上一次下载流量信息失败,格式转换错误:" + item.get(LAST_DOWNLOAD_FLUX) + e.getLocalizedMessage());
		}
		item.put(SUM_DOWNLOAD_FLUX, "" + (Long.parseLong(item.get(SUM_DOWNLOAD_FLUX)) + current_download - last_download));

	}

	/**
	 * Returns the first map with this tag; handleStartPart removes older maps for a tag, so there
	 * is at most one.
	 */
	private HashMap<String, String> getMapByTagFromTemp(String tag) {
		for (Map<String, String> map : tempRecord) {
			if (tag.equals(map.get("EVENT_TAG"))) {
				return (HashMap<String, String>) map;
			}
		}
		return null;
	}

	/**
	 * Fills info from the session map only where the caller gave no value. EVENT_DELAY is the
	 * active time (SUM_TIME), while EVENT_DURATION is the wall-clock time since START_TIME.
	 */
	private void updateUsrData(Map<String, String> usrData, Map<String, String> tempMap, long time) {
		if (!usrData.containsKey("EVENT_STATIC_STATUS")) {
			usrData.put("EVENT_STATIC_STATUS", "1");// 没有获取到结束状态，默认为成功的状态
		}
		if (!usrData.containsKey("EVENT_UPLOAD_SIZE")) {
			// 如果没有单独获得上传流量，则取临时统计表信息

			// 换算成Mb
			try {
				// The summed traffic is converted with formatKBToMB; any parse failure stores "0".
				long sum_upload = Long.parseLong(tempMap.get(SUM_UPLOAD_FLUX));
				String upload_size = "" + FormatUtils.formatKBToMB(sum_upload);
				usrData.put("EVENT_UPLOAD_SIZE", upload_size);
			} catch (Exception e) {
				OTSLog.e(TAG, "获取上传流量失败:" + tempMap.get(SUM_UPLOAD_FLUX) + e.getMessage());
				usrData.put("EVENT_UPLOAD_SIZE", "0");
			}
		}
		if (!usrData.containsKey("EVENT_DOWNLOAD_SIZE")) {
			// 如果没有单独获得下载流量，则取临时统计表信息

			// 换算成Mb
			try {
				long sum_download = Long.parseLong(tempMap.get(SUM_DOWNLOAD_FLUX));
				String download_size = "" + FormatUtils.formatKBToMB(sum_download);
				usrData.put("EVENT_DOWNLOAD_SIZE", download_size);
			} catch (Exception e) {
				OTSLog.e(TAG, "获取下载流量失败:" + tempMap.get(SUM_DOWNLOAD_FLUX) + e.getMessage());
				usrData.put("EVENT_DOWNLOAD_SIZE", "0");
			}
		}
		// Overwritten unconditionally, even when the caller supplied an EVENT_DELAY.
		usrData.put("EVENT_DELAY", tempMap.get(SUM_TIME));
		try {
			usrData.put("EVENT_DURATION", "" + (time - Long.parseLong(tempMap.get(START_TIME))));
		} catch (Exception e) {
			OTSLog.e(TAG, "tempMap.get(START_TIME) :" + tempMap.get(START_TIME) + "is not invalid" + e.getMessage());
			usrData.put("EVENT_DURATION", "0");
		}

		// 以下几个参数务必检查准确性
		double uploadSize = 0d, downloadSize = 0d;
		// Negative or unparseable sizes become 0 only in these locals, which feed the speed
		// calculation; the stored size strings are left as they are.
		try {
			uploadSize = Double.parseDouble(usrData.get("EVENT_UPLOAD_SIZE"));
			if (uploadSize < 0) {
				uploadSize = 0.0;
				OTSLog.e(TAG, "uploadsize is not invalid: " + uploadSize);
			}
		} catch (Exception e) {
			OTSLog.e(TAG, "uploadsize is not invalid: " + usrData.get("EVENT_UPLOAD_SIZE")
					+ e.getMessage());
		}

		try {
			downloadSize = Double.parseDouble(usrData.get("EVENT_DOWNLOAD_SIZE"));
			if (downloadSize < 0) {
				downloadSize = 0.0;
				OTSLog.e(TAG, "uploadsize is not invalid: " + downloadSize);
			}
		} catch (Exception e) {
			OTSLog.e(TAG, "downloadSize is not invalid: " + usrData.get("EVENT_DOWNLOAD_SIZE")
					+ e.getLocalizedMessage());
		}

		// Speeds are computed against active time, not wall-clock duration.
		long delay = Long.parseLong(usrData.get("EVENT_DELAY"));

		// 做格式化处理
		usrData.put(EVENT_UPLOAD_SPEED, FormatUtils.formatDouble2String(MathUtils.getMbps(uploadSize, delay)));
		usrData.put(EVENT_DOWNLOAD_SPEED, FormatUtils.formatDouble2String(MathUtils.getMbps(downloadSize, delay)));

		try {
			// Replaces the numeric start time with a formatted string; if parsing fails, the
			// caller's START_TIME value is kept.
			usrData.put(START_TIME, JsonUtils.convertMi2String(Long.parseLong(tempMap.get(START_TIME))));
		} catch (Exception e) {
			OTSLog.e(TAG, "FORMAT error,start time is " + tempMap.get(START_TIME) + e.getMessage());
		}

	}

	/**
	 * 统计结果
	 * 
	 * @param usrData
	 */
	private void statis(Map<String, String> usrData) {
		// Both callers make sure EVENT_STATIC_STATUS is present, so status is normally set before
		// it is compared below.
		String tag = usrData.get("EVENT_TAG");
		String status = usrData.get("EVENT_STATIC_STATUS");
		double last_avg_delay = 0.0, avg_delay = 0.0, last_avg_duration = 0.0, avg_duration = 0.0,
				last_avg_uploadspeed = 0.0, avg_uploadspeed = 0.0, last_avg_downloadspeed = 0.0,
				avg_downloadspeed = 0.0;
		int succ_counts = 0, last_succ_counts = 0, last_total_counts = 0;
		HashMap<String, String> item = null;
		// With several matches the last one wins; entries are only ever added here, one per new
		// tag.
		for (HashMap<String, String> map : record) {
			if (tag.equals(map.get("EVENT_TAG"))) {
				item = map;
			}
		}
		// A new entry starts from zero counts, so its first event yields total 1.
		if (item == null) {
			item = new HashMap<String, String>();
			item.put("EVENT_TAG", tag);
			item.put("EVENT_LOG_TYPE", usrData.get("EVENT_LOG_TYPE"));
			item.put("EVENT_NAME", usrData.get("EVENT_NAME"));
			record.add(item);
		} else {
			// If any field fails to parse, it and the fields after it keep their default 0.
			try {
				last_avg_delay = Double.parseDouble(item.get(EVENT_AVG_DELAY));
				last_avg_duration = Double.parseDouble(item.get(EVENT_AVG_DURATION));

				last_avg_uploadspeed = Double.parseDouble(item.get(EVENT_AVG_UPLOADSPEED));

				last_avg_downloadspeed = Double.parseDouble(item.get(EVENT_AVG_DOWNLOADSPEED));

				last_succ_counts = Integer.parseInt(item.get(EVENT_SUCC_COUNTS));
				last_total_counts = Integer.parseInt(item.get(EVENT_TOTAL_COUNTS));

			} catch (Exception e) {
				OTSLog.e(TAG, "format failed" + e.getMessage());
			}
		}

		int total_counts = ++last_total_counts;
		if (status.equals("1")) {
			succ_counts = ++last_succ_counts;

			// Each average is updated with the new success count, so failed events never dilute
			// it.
			avg_delay = MathUtils.getAvg(last_avg_delay, succ_counts,
					Double.parseDouble(usrData.get("EVENT_DELAY")));

			avg_duration = MathUtils.getAvg(last_avg_duration, succ_counts,
					Double.parseDouble(usrData.get("EVENT_DURATION")));

			avg_uploadspeed = MathUtils.getAvg(last_avg_uploadspeed, succ_counts,
					Double.parseDouble(usrData.get(EVENT_UPLOAD_SPEED)));

			avg_downloadspeed = MathUtils.getAvg(last_avg_downloadspeed, succ_counts,
					Double.parseDouble(usrData.get(EVENT_DOWNLOAD_SPEED)));

		} else {
			succ_counts = last_succ_counts;
			avg_delay = last_avg_delay;
			avg_duration = last_avg_duration;
			avg_uploadspeed = last_avg_uploadspeed;
			avg_downloadspeed = last_avg_downloadspeed;
		}
		// Example: 3 successes out of 4 events gives 3 / 4 * 100 = 75.
		double success_rate = FormatUtils.formatDouble2Double((double) succ_counts / total_counts * 100);
		item.put(EVENT_TOTAL_COUNTS, total_counts + "");
		item.put(EVENT_SUCC_COUNTS, succ_counts + "");
		item.put(EVENT_AVG_DELAY, avg_delay + "");
		item.put(EVENT_AVG_DURATION, avg_duration + "");
		item.put(EVENT_AVG_UPLOADSPEED, FormatUtils.formatDouble2String(avg_uploadspeed));
		item.put(EVENT_AVG_DOWNLOADSPEED, FormatUtils.formatDouble2String(avg_downloadspeed));
		item.put(EVENT_SUCC_RATE, success_rate + "");
	}

}
