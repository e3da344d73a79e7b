/*
 * Turns test result entities into comma-separated report rows and appends them to the shared lists
 * TestSettings.summaryReport and TestSettings.subSummaryReport, each row ending in a tag such as
 * "|summaryTitle", "|summaryContent" or "|summaryContentSub". createReportTitle adds the title
 * rows, which lead their lists only if it runs before any row builder. Each summary builder writes
 * its own leading columns for one kind of test (plain, video, video page, browse data, self,
 * DNS-lib). The video, plain and browse-data builders then hand the buffer to addSameInfo, which
 * appends the common trailing columns and commits the row. Missing values are written as "--",
 * blank or "--" timestamps become the current time through obtainTime, and five of the seven
 * builders log any exception and drop the row.
 */
package com.evrerel.ots.cdn.report;

import com.evrerel.ots.cdn.CDNMainActivity;
import com.evrerel.ots.cdn.enity.TestSettings;
import com.evrerel.ots.cdn.util.LanguageManager;
import com.evrerel.ots.cdn.util.OTSLog;
import com.evrerel.ots.cdn.util.TimerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * All members are static and there is no instance state; the shared state lives in static fields
 * of TestSettings and CDNMainActivity.
 */
public class CDNSReport {

	private static Pattern linePattern = Pattern.compile("(?m)^.*$");
	/**
	 * Column separator for every row; a field that may itself contain a comma has to be wrapped in
	 * double quotes, or it would split into extra columns.
	 */
	private static String dot = ",";
	public static String doll = "$";	
	
	/**
	 * Adds the localized summary title, filled with the KPI percent, to summaryReport. A null list
	 * is skipped without error.
	 */
	public static void createReportTitle() {
		String summaryReportTitle = null;
		summaryReportTitle = LanguageManager.getInstance().getString("cdns_new_summary_title",
				TestSettings.getKpipercent());
		if (TestSettings.summaryReport != null) {
			TestSettings.summaryReport.add(summaryReportTitle + "|summaryTitle");
		}
		// subSummaryReport gets its title only for "browse" or "other" hot resources with resource
		// type "2"; the string compare is exact, so other spellings or cases get no sub-title.
		if ((TestSettings.getHotrestype().equals("browse") || TestSettings.getHotrestype().equals("other"))
				&& TestSettings.getResourcetype().equals("2")) {
			String SubmmaryReportTitle = null;
			SubmmaryReportTitle = LanguageManager.getInstance().getString("cdns_new_resource_title");
			if (TestSettings.subSummaryReport != null) {
				TestSettings.subSummaryReport.add(SubmmaryReportTitle + "|summaryTitleSub");

			}

		}	
	}

	/**
	 * Builds a video test row from the video summary and, where a target URL exists, from the
	 * back-info entity. The commit happens inside addSameInfo at the very end, so an exception
	 * anywhere earlier (for example a null video summary) is only logged and nothing is added.
	 */
	public static void addVideoSummaryReport(SumReportEntity entity) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(obtainTime(entity.getVideoSummary().getStartTestTime())).append(dot);
			buffer.append(obtainTime(entity.getStartTime())).append(dot);
			buffer.append(obtainTime(entity.getEndTime())).append(dot);
			buffer.append(entity.getVideoSummary().getNetWorkType()).append(dot);
			buffer.append(entity.getTestType()).append(dot);
			buffer.append("\"" + entity.getVideoSummary().getTestUrl() + "\"").append(dot);
			// The back-info columns (download process, header text, jump count) are used only when
			// the target URL is neither "" nor "--" and back-info exists; otherwise three "--"
			// fill the same positions so the column count does not change.
			if (!"".equals(entity.getVideoSummary().getTargetTestUrl())
					&& !"--".equals(entity.getVideoSummary().getTargetTestUrl()) && entity.getBackInfoEntity() != null) {
				// Embedded quotes are doubled so they do not close the quoted CSV field early; a
				// value like a"b is written as "a""b".
				buffer.append("\"" + entity.getBackInfoEntity().getDownProcess().replace("\"", "\"\"") + "\"")
						.append(dot);
				buffer.append("\"" + entity.getBackInfoEntity().getHeaderInfo().replace("\"", "\"\"") + "\"")
						.append(dot);
				buffer.append(entity.getBackInfoEntity().getJumpCount()).append(dot);
			} else {
				buffer.append("--").append(dot);
				buffer.append("--").append(dot);
				buffer.append("--").append(dot);
			}
			buffer.append(entity.getVideoSummary().getTestDuration()).append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoSummary().getSucessCount()).append(dot);
			buffer.append(entity.getVideoSummary().getFaileCount()).append(dot);
			buffer.append(entity.getVideoSummary().getSucessRate()).append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoSummary().getWebTitle()).append(dot);
			buffer.append(entity.getVideoSummary().getWork_flow_code()).append(dot);
			buffer.append(entity.getVideoSummary().getTest_flow_code()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoSummary().getFirstLoadPakageTime()).append(dot);
			buffer.append("\"" + entity.getVideoSummary().getBufferDelay() + "\"").append(dot);
			// Writes "0" when needservicetestfinish is exactly "true" and "1" for any other value,
			// "True" included, because the compare is case-sensitive.
			buffer.append(TestSettings.getNeedservicetestfinish().equals("true") ? "0" : "1").append(dot);
			buffer.append("\"" + entity.getVideoSummary().getTargetTestUrl() + "\"").append(dot);
			// The IP column takes the back-info test IP only when the target URL is set, back-info
			// exists and its IP is not "--"; in every other case it falls back to the summary's
			// workIp.
			if (!"".equals(entity.getVideoSummary().getTargetTestUrl())
					&& !"--".equals(entity.getVideoSummary().getTargetTestUrl())) {
				if (entity.getBackInfoEntity() != null) {
					if (entity.getBackInfoEntity().getTestIP().equals("--")) {
						buffer.append("\"" + entity.getVideoSummary().getWorkIp() + "\"").append(dot);
					} else {
						buffer.append("\"" + entity.getBackInfoEntity().getTestIP() + "\"").append(dot);
					}
				} else {
					buffer.append("\"" + entity.getVideoSummary().getWorkIp() + "\"").append(dot);
				}
			} else {
				buffer.append("\"" + entity.getVideoSummary().getWorkIp() + "\"").append(dot);
			}
			buffer.append("\"" + entity.getVideoSummary().getWorkIpUrl() + "\"").append(dot);

			addSameInfo(buffer, entity);

		} catch (Exception e) {
			OTSLog.i("222--", "===addVideoSummaryReport方法错误===" + e.getMessage(), CDNMainActivity.uuid1);
		}
	}

	/**
	 * Builds a page-level video row. Network type and URL still come from the video summary and
	 * the test type from the static CDNMainActivity.TestType, so both the video summary and the
	 * browse summary must be non-null or the row is dropped.
	 */
	public static void addVideoBrowseSummaryReport(SumReportEntity entity) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(obtainTime(entity.getVideoBrowseSummary().getPageStartTime())).append(dot);
			buffer.append(obtainTime(entity.getStartTime())).append(dot);
			buffer.append(obtainTime(entity.getEndTime())).append(dot);
			buffer.append(entity.getVideoSummary().getNetWorkType()).append(dot);
			buffer.append(CDNMainActivity.TestType).append(dot);
			buffer.append("\"" + entity.getVideoSummary().getTestUrl() + "\"").append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPageDuring()).append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPageLoadSpeed()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPageSucess()).append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPageFail()).append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPageSucessRate()).append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPagePrecentDuring()).append(dot);
			// Writes the size of the loaded-resource list even when it is 0, unlike
			// addSummaryReport, which writes "--" for an empty list.
			buffer.append(entity.getVideoBrowseSummary().getPageLoadRerouce().size()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPage_work_flow_code()).append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPage_test_flow_code()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getVideoBrowseSummary().getPageFirstPakageDelay()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(TestSettings.getNeedservicetestfinish().equals("true") ? "0" : "1").append(dot);
			buffer.append("\"" + entity.getVideoSummary().getTestUrl() + "\"").append(dot);
			buffer.append("\"" + entity.getVideoBrowseSummary().getPageWorkIp() + "\"").append(dot);
			buffer.append("\"" + entity.getVideoBrowseSummary().getPageWorkIpUrl() + "\"").append(dot);
			addSameInfo(buffer, entity);
		} catch (Exception e) {
			OTSLog.i("222--", "==addVideoBrowseSummaryReport方法错误===" + e.getMessage(), CDNMainActivity.uuid1);
		}

	}

	/**
	 * Builds the row for a plain summary; the link and buffer delays come from the entity itself
	 * rather than from the summary.
	 */
	public static void addSummaryReport(final SumReportEntity entity) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(obtainTime(entity.getSunmmary().getTime())).append(dot);
			buffer.append(obtainTime(entity.getStartTime())).append(dot);
			buffer.append(obtainTime(entity.getEndTime())).append(dot);
			buffer.append(entity.getSunmmary().getNetwork()).append(dot);
			buffer.append(entity.getTestType()).append(dot);
			buffer.append("\"" + entity.getSunmmary().getUrl() + "\"").append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getSunmmary().getSeconds()).append(dot);
			buffer.append(entity.getSunmmary().getSpeed()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getSunmmary().getSuccessCount()).append(dot);
			buffer.append(entity.getSunmmary().getFailedCount()).append(dot);
			// Cuts the success rate at its first dot and adds "%": "87.5%" and "87.5" both become
			// "87%". A value with no dot is written unchanged, with or without its own "%".
			if (entity.getSunmmary().getSuccessRate().contains(".")) {
				buffer.append(entity.getSunmmary().getSuccessRate().substring(0,
						entity.getSunmmary().getSuccessRate().indexOf(".")) + "%").append(dot);
			} else {
				buffer.append(entity.getSunmmary().getSuccessRate()).append(dot);
			}
			buffer.append(entity.getSunmmary().getPercentDuration()).append(dot);
			// An empty resource list is written as "--" instead of 0.
			if (entity.getSunmmary().getResouceUrls().size() > 0) {
				buffer.append(entity.getSunmmary().getResouceUrls().size()).append(dot);
			} else {
				buffer.append("--").append(dot);
			}
			buffer.append("--").append(dot);
			buffer.append(entity.getSunmmary().getWork_flow_code()).append(dot);
			buffer.append(entity.getSunmmary().getTest_flow_code()).append(dot);
			buffer.append(entity.getLinkdelay()).append(dot);
			buffer.append(entity.getSunmmary().getFirst_pakage_delay()).append(dot);
			buffer.append(entity.getBufferdelay()).append(dot);
			buffer.append(TestSettings.getNeedservicetestfinish().equals("true") ? "0" : "1").append(dot);
			buffer.append("\"" + entity.getSunmmary().getUrl() + "\"").append(dot);
			// Quotes the test IP only when it contains a comma, so a list of several IPs stays one
			// column.
			if (entity.getSunmmary().getTestIp().contains(",")) {
				buffer.append("\"" + entity.getSunmmary().getTestIp() + "\"").append(dot);
			} else {
				buffer.append(entity.getSunmmary().getTestIp()).append(dot);
			}
			buffer.append("\"" + entity.getSunmmary().getTestFinalUrl() + "\"").append(dot);
			addSameInfo(buffer, entity);
		} catch (Exception e) {
			OTSLog.i("222--", "==addSummaryReport方法错误===" + e.getMessage(), CDNMainActivity.uuid1);
		}

	}

	/**
	 * Same column layout as addSummaryReport, but filled from the browse data, with the network
	 * column taken from the entity's web type.
	 */
	public static void addBrowseDataSummaryReport(final SumReportEntity entity) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(obtainTime(entity.getBrowseData().getTime())).append(dot);
			buffer.append(obtainTime(entity.getStartTime())).append(dot);
			buffer.append(obtainTime(entity.getEndTime())).append(dot);
			buffer.append(entity.getWebType()).append(dot);
			buffer.append(entity.getTestType()).append(dot);
			buffer.append("\"" + entity.getBrowseData().getUrl() + "\"").append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getBrowseData().getDuration()).append(dot);
			buffer.append(entity.getBrowseData().getSpeed()).append(dot);
			buffer.append("--").append(dot);
			buffer.append(entity.getBrowseData().getSucessCount()).append(dot);
			buffer.append(entity.getBrowseData().getErrorCount()).append(dot);
			// Same dot trimming as the plain summary: "66.7" is written as "66%".
			if (entity.getBrowseData().getSuccessRate().contains(".")) {
				buffer.append(entity.getBrowseData().getSuccessRate().substring(0,
						entity.getBrowseData().getSuccessRate().indexOf(".")) + "%").append(dot);
			} else {
				buffer.append(entity.getBrowseData().getSuccessRate()).append(dot);
			}
			buffer.append(entity.getBrowseData().getPercentDuration()).append(dot);
			if (entity.getBrowseData().getResourceList().size() > 0) {
				buffer.append(entity.getBrowseData().getResourceList().size()).append(dot);
			} else {
				buffer.append("--").append(dot);
			}
			buffer.append("--").append(dot);
			buffer.append(entity.getBrowseData().getWorkFlowCode()).append(dot);
			buffer.append(entity.getBrowseData().getTestFlowCode()).append(dot);
			buffer.append(entity.getLinkdelay()).append(dot);
			buffer.append(entity.getBrowseData().getFirstPakageDuration()).append(dot);
			buffer.append(entity.getBufferdelay()).append(dot);
			buffer.append(TestSettings.getNeedservicetestfinish().equals("true") ? "0" : "1").append(dot);
			buffer.append("\"" + entity.getBrowseData().getUrl() + "\"").append(dot);
			if (entity.getBrowseData().getWorkFlowIp().contains(",")) {
				buffer.append("\"" + entity.getBrowseData().getWorkFlowIp() + "\"").append(dot);
			} else {
				buffer.append(entity.getBrowseData().getWorkFlowIp()).append(dot);
			}
			buffer.append("\"" + entity.getBrowseData().getWorkFlowUrl() + "\"").append(dot);
			addSameInfo(buffer, entity);
		} catch (Exception e) {
			OTSLog.i("222--", "==addBrowseDataSummaryReport方法错误===" + e.getMessage(), CDNMainActivity.uuid1);
		}

	}

	/**
	 * Builds a row with no try/catch, so an exception here reaches the caller and no row is added.
	 * Success, fail and rate are fixed at 0, 1 and "0%", and the flow code is fixed at "1190". The
	 * row does not go through addSameInfo; its own tail has five and then four "--" placeholders,
	 * and it is added directly to summaryReport.
	 */
	public static void addSelfSummaryReport(final SumReportEntity entity) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(obtainTime(entity.getTestTime())).append(dot);
		buffer.append(obtainTime(entity.getStartTime())).append(dot);
		buffer.append(obtainTime(entity.getEndTime())).append(dot);
		buffer.append(entity.getWebType()).append(dot);
		buffer.append(entity.getTestType()).append(dot);
		// Uses the quoted summary URL when one is present; otherwise it writes the target URL
		// without quotes.
		if (entity.getSunmmary() != null && entity.getSunmmary().getUrl() != null) {
			buffer.append("\"" + entity.getSunmmary().getUrl() + "\"").append(dot);
		} else {
			buffer.append(entity.getTargetURL()).append(dot);
		}
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append(entity.getTotal_time()).append(dot);
		buffer.append(entity.getAvg_speed()).append(dot);
		buffer.append("--").append(dot);
		buffer.append("0").append(dot);
		buffer.append("1").append(dot);
		buffer.append("0%").append(dot);
		buffer.append(entity.getPercentDuration()).append(dot);
		buffer.append(entity.getResouceUrls()).append(dot);
		buffer.append("--").append(dot);
		buffer.append("1190").append(dot);
		// The test flow column reads the static CDNMainActivity.testProcess, so it shows whatever
		// value was last stored there.
		buffer.append(CDNMainActivity.testProcess).append(dot);
		buffer.append(entity.getLinkdelay()).append(dot);
		buffer.append(entity.getFirstbyte_time()).append(dot);
		buffer.append(entity.getBufferdelay()).append(dot);
		buffer.append(TestSettings.getNeedservicetestfinish().equals("true") ? "0" : "1").append(dot);
		buffer.append(entity.getGoalURL()).append(dot);
		if (entity.getTestIP().contains(",")) {
			buffer.append("\"" + entity.getTestIP() + "\"").append(dot);
		} else {
			buffer.append(entity.getTestIP()).append(dot);
		}
		buffer.append("\"" + entity.getTestUrls() + "\"").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append(entity.getIsClearCache()).append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append("--").append(dot);
		buffer.append(entity.getResProvince()).append(dot);
		buffer.append(entity.getResCity()).append(dot);
		buffer.append(entity.getResOperator()).append(dot);
		buffer.append(entity.getSiteType()).append(dot);
		buffer.append(entity.getIsCDN()).append(dot);
		buffer.append("\"" + TestSettings.getCasenumber() + "\"");
		if (TestSettings.summaryReport != null) {
			TestSettings.summaryReport.add(buffer.toString() + "|summaryContent");
		}

	}
	/**
	 * Appends the 16 trailing columns shared by the video, plain and browse-data rows: DNS, cache
	 * and subdomain flags, the parent fields, location and site type, ending with the case number
	 * with no separator after it. It then adds the row to summaryReport, so a caller must not
	 * append anything after calling it.
	 */
	private static void addSameInfo(StringBuffer buffer, final SumReportEntity entity) {
		buffer.append("\"" + entity.getDNSIP() + "\"").append(dot);
		buffer.append(entity.getDNSdelay()).append(dot);
		buffer.append("\"" + entity.getDNSserver() + "\"").append(dot);
		buffer.append("\"" + entity.getAlias() + "\"").append(dot);
		buffer.append(entity.getNS()).append(dot);
		buffer.append(entity.getIsClearCache()).append(dot);
		buffer.append(entity.getIsSubdomain()).append(dot);
		buffer.append(entity.getIsChildElements()).append(dot);
		buffer.append(entity.getFaDamian()).append(dot);
		buffer.append(entity.getFaBrose()).append(dot);
		buffer.append(entity.getResProvince()).append(dot);
		buffer.append(entity.getResCity()).append(dot);
		buffer.append(entity.getResOperator()).append(dot);
		buffer.append(entity.getSiteType()).append(dot);
		buffer.append(entity.getIsCDN()).append(dot);
		buffer.append("\"" + TestSettings.getCasenumber() + "\"");
		if (TestSettings.summaryReport != null) {
			TestSettings.summaryReport.add(buffer.toString() + "|summaryContent");
		}
	}

	/**
	 * Builds a download row from the back-info entity and writes it to summaryReport. The row is
	 * dropped with a log entry if any step throws, for example when back-info is null or the
	 * summary is needed but missing.
	 */
	public static void addDNSLibSummaryReport(final SumReportEntity entity) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(obtainTime(entity.getBackInfoEntity().getTestTime())).append(dot);
			// A start time of 0 is replaced in the entity with the current time, and the current
			// time is also written. These are two separate clock reads, and the entity keeps the
			// new value after the call.
			if (entity.getBackInfoEntity().getStartTime() == 0) {
				entity.getBackInfoEntity().setStartTime(System.currentTimeMillis());
				buffer.append(obtainTime("--")).append(dot);
			} else {
				buffer.append(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(entity.getBackInfoEntity().getStartTime()))
						.append(dot);
			}
			// The finish time is filled the same way, so the duration below always uses filled-in
			// values. If the start was 1,000 ms and the finish 0, the finish becomes now and the
			// duration is now minus 1,000. If both were 0, the duration is the few milliseconds
			// between the two fills.
			if (entity.getBackInfoEntity().getFinishTime() == 0) {
				entity.getBackInfoEntity().setFinishTime(System.currentTimeMillis());
				buffer.append(obtainTime("--")).append(dot);
			} else {
				buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
						.format(entity.getBackInfoEntity().getFinishTime())).append(dot);
			}
			buffer.append(entity.getBackInfoEntity().getWebType()).append(dot);
			buffer.append(entity.getTestType()).append(dot);
			// Download tests take the URL from the back-info target; every other type reads the
			// summary URL, so that summary must exist.
			if (TestSettings.getHotrestype().equals("download")) {
				buffer.append("\"" + entity.getBackInfoEntity().getTargetURL() + "\"").append(dot);
			} else {
				buffer.append("\"" + entity.getSunmmary().getUrl() + "\"").append(dot);
			}

			buffer.append("\"" + entity.getBackInfoEntity().getDownProcess().replace("\"", "\"\"") + "\"")
					.append(dot);
			buffer.append("\"" + entity.getBackInfoEntity().getHeaderInfo().replace("\"", "\"\"") + "\"").append(dot);
			buffer.append(entity.getBackInfoEntity().getJumpCount()).append(dot);
			buffer.append(entity.getBackInfoEntity().getFinishTime() - entity.getBackInfoEntity().getStartTime())
					.append(dot);
			buffer.append(entity.getBackInfoEntity().getAvg_speed()).append(dot);
			buffer.append(entity.getBackInfoEntity().getTotal_size()).append(dot);
			buffer.append(entity.getBackInfoEntity().getSuccessCount()).append(dot);
			buffer.append(entity.getBackInfoEntity().getFaileCount()).append(dot);
			buffer.append(entity.getBackInfoEntity().getSuccessRate()).append(dot);
			buffer.append(entity.getPercentDuration()).append(dot);
			buffer.append(entity.getResouceUrls()).append(dot);

			buffer.append("--").append(dot);
			// The business-process column is computed only when the target URL is neither "--" nor
			// ""; otherwise "1190" is written and the static CDNMainActivity.businessProcess is
			// left as it was.
			if (!entity.getBackInfoEntity().getTargetURL().equals("--")
					&& !"".equals(entity.getBackInfoEntity().getTargetURL())) {
				if (entity != null && entity.getBackInfoEntity() != null) {
					// A request code of "--" means no response code was recorded, so the value
					// depends only on the two timer flags.
					if (entity.getBackInfoEntity().getRequestTypeCode().equals("--")) {
						// 任一计时器超时即标示任务超时
						if (!TimerUtil.isSinglerTimeOut && !TimerUtil.isFinaltimeout) {
							CDNMainActivity.businessProcess = "--";
						} else {
							// 标示超时
							CDNMainActivity.businessProcess = "1100";
						}

					} else {
						// parseInt throws on any code other than "--" that is not numeric; the
						// catch below then logs it and the row is dropped.
						int code = Integer.parseInt(entity.getBackInfoEntity().getRequestTypeCode());
						// Any code of 400 or more is written as it stands, so "404" gives "404".
						// Below 400, the success text is checked in order: "timeout" in any case
						// gives "1105", "No error" or "0:" gives "200", anything else gives "330".
						// A "302" with "0: No error" gives "200".
						if ((code >= 400 && code < 500) || code >= 500) {
							CDNMainActivity.businessProcess = code + "";
						} else if (entity.getBackInfoEntity().getIsSuccess().toLowerCase().contains("timeout")) {
							CDNMainActivity.businessProcess = "1105";
						} else if (entity.getBackInfoEntity().getIsSuccess().contains("No error")
								|| entity.getBackInfoEntity().getIsSuccess().contains("0:")) {
							CDNMainActivity.businessProcess = "200";
						} else {
							CDNMainActivity.businessProcess = "330";
						}
					}
				}
				// The value stays in the shared static after this row, so other code reading
				// businessProcess sees the last computed result.
				buffer.append(CDNMainActivity.businessProcess).append(dot);
			} else {
				buffer.append("1190").append(dot);
			}

			buffer.append(CDNMainActivity.testProcess).append(dot);
			buffer.append(entity.getBackInfoEntity().getConnect_time()).append(dot);
			buffer.append(entity.getBackInfoEntity().getFirstbyte_time()).append(dot);
			buffer.append(entity.getBufferdelay()).append(dot);
			buffer.append(TestSettings.getNeedservicetestfinish().equals("true") ? "0" : "1").append(dot);
			buffer.append("\"" + entity.getBackInfoEntity().getTargetURL() + "\"").append(dot);
			if (entity.getBackInfoEntity().getTestIP().contains(",")) {
				buffer.append("\"" + entity.getBackInfoEntity().getTestIP() + "\"").append(dot);
			} else {
				buffer.append(entity.getBackInfoEntity().getTestIP()).append(dot);
			}
			buffer.append("\"" + entity.getBackInfoEntity().getRedirect_url() + "\"").append(dot);
			buffer.append("\"" + entity.getBackInfoEntity().getDNSIP() + "\"").append(dot);
			// An empty DNS delay is written as "--"; any other value is written as is.
			if (!"".equals(entity.getBackInfoEntity().getDNSdelay())) {
				buffer.append(entity.getBackInfoEntity().getDNSdelay()).append(dot);
			} else {
				buffer.append("--").append(dot);
			}
			buffer.append("\"" + entity.getBackInfoEntity().getDNSserver() + "\"").append(dot);
			buffer.append("\"" + entity.getBackInfoEntity().getAlias() + "\"").append(dot);
			buffer.append(entity.getBackInfoEntity().getNS()).append(dot);
			buffer.append(entity.getIsClearCache()).append(dot);
			// Both branches write four columns, which keeps the location columns in the same
			// positions. When isdirectservicetest is "0" they hold the subdomain flag,
			// child-element flag, parent domain and parent URL; otherwise they hold "0", "0",
			// "--", "--".
			if ("0".equals(TestSettings.getIsdirectservicetest())) {
				buffer.append(entity.getBackInfoEntity().getIsSubdomain()).append(dot);
				buffer.append(entity.getBackInfoEntity().getIsChildElements()).append(dot);
				buffer.append(entity.getFaDamian()).append(dot);
				// For downloads the parent URL prefers the browse data URL and falls back to the
				// back-info target; other types use the summary URL.
				if (TestSettings.getHotrestype().equals("download")) {
					if (entity.getBrowseData() != null) {
						buffer.append("\"" + entity.getBrowseData().getUrl() + "\"").append(dot);
					} else {
						buffer.append("\"" + entity.getBackInfoEntity().getTargetURL() + "\"").append(dot);
					}
				} else {
					buffer.append("\"" + entity.getSunmmary().getUrl() + "\"").append(dot);
				}
			} else {
				buffer.append("0").append(dot);
				buffer.append("0").append(dot);
				buffer.append("--").append(dot);
				buffer.append("--").append(dot);
			}

			buffer.append(entity.getBackInfoEntity().getResProvince()).append(dot);
			buffer.append(entity.getBackInfoEntity().getResCity()).append(dot);
			buffer.append(entity.getBackInfoEntity().getResOperator()).append(dot);
			buffer.append(entity.getBackInfoEntity().getSiteType()).append(dot);
			buffer.append(entity.getBackInfoEntity().getIsCDN()).append(dot);
			buffer.append("\"" + TestSettings.getCasenumber() + "\"");
			if (TestSettings.summaryReport != null) {
				TestSettings.summaryReport.add(buffer.toString() + "|summaryContent");
			}
		} catch (Exception e) {
			OTSLog.i("222--", "==addDNSLibSummaryReport方法错误===" + e.getMessage(), CDNMainActivity.uuid1);
		}

	}

	/**
	 * Builds one resource row and adds it to subSummaryReport. The method is static synchronized,
	 * so calls to it run one at a time on the class lock; the other builders are not synchronized
	 * and do not take that lock. The list is used without a null check, so it must exist before
	 * this runs, and the method has no catch, so exceptions reach the caller.
	 */
	public synchronized static void addResourceReport(final ResourceReportEntity entity) {
		StringBuffer Rebuffer = new StringBuffer();
		Rebuffer.append(obtainTime(entity.getTestTime())).append(dot);
		Rebuffer.append(entity.getWebType()).append(dot);
		// Zero start or finish times are written as the current time, but unlike the DNS-lib row
		// the entity is not changed.
		if (entity.getStartTime() == 0) {
			Rebuffer.append(obtainTime("--")).append(dot);
		} else {
			Rebuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(entity.getStartTime()))
					.append(dot);
		}
		if (entity.getFinishiTime() == 0) {
			Rebuffer.append(obtainTime("--")).append(dot);
		} else {
			Rebuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(entity.getFinishiTime()))
					.append(dot);
		}
		Rebuffer.append("\"" + entity.getResUrl() + "\"").append(dot);
		Rebuffer.append(entity.getResSize()).append(dot);
		Rebuffer.append(entity.getResRate()).append(dot);
		Rebuffer.append(entity.getResLoadTime()).append(dot);
		Rebuffer.append(entity.getRequestType()).append(dot);
		// An empty resource type becomes "--"; anything else is quoted.
		if ("".equals(entity.getResType())) {
			Rebuffer.append("--").append(dot);
		} else {
			Rebuffer.append("\"" + entity.getResType() + "\"").append(dot);
		}
		Rebuffer.append(entity.getRequestTypeCode()).append(dot);
		Rebuffer.append(entity.getIsJump()).append(dot);
		Rebuffer.append(entity.getIsSuccess()).append(dot);
		Rebuffer.append("\"" + entity.getFailedCause() + "\"").append(dot);
		Rebuffer.append(entity.getFirstPacketDelay()).append(dot);
		Rebuffer.append(entity.getLinkDelay()).append(dot);

		Rebuffer.append("\"" + entity.getBusiness_Test_IP().replace("\"", "\"\"") + "\"").append(dot);
		Rebuffer.append("\"" + entity.getBusiness_Test_URl().replace("\"", "\"\"") + "\"").append(dot);
		Rebuffer.append("\"" + TestSettings.getCasenumber() + "\"").append(dot);
		Rebuffer.append(entity.getIsClearCache()).append(dot);
		Rebuffer.append(entity.getIsSubdomain()).append(dot);
		Rebuffer.append("1").append(dot);
		Rebuffer.append("\"" + entity.getFaDamian() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getFaBrose() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getDnsRes() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getDnsResIP() + "\"").append(dot);
		Rebuffer.append(entity.getDNSdelay()).append(dot);
		Rebuffer.append("\"" + entity.getDNSserver() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getAlias() + "\"").append(dot);
		Rebuffer.append(entity.getNS()).append(dot);

		Rebuffer.append("\"" + entity.getDownProcess().replace("\"", "\"\"") + "\"").append(dot);
		Rebuffer.append("\"" + entity.getHeaderInfo().replace("\"", "\"\"") + "\"").append(dot);

		Rebuffer.append("\"" + entity.getHeaderInfoHIT() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getHeaderInfoMISS() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getHeaderInfoCDN() + "\"").append(dot);
		Rebuffer.append("\"" + entity.getHeaderInfoCache() + "\"").append(dot);

		Rebuffer.append(entity.getResProvince()).append(dot);
		Rebuffer.append(entity.getResCity()).append(dot);
		Rebuffer.append(entity.getResOperator()).append(dot);
		Rebuffer.append(entity.getSiteType()).append(dot);

		Rebuffer.append(entity.getIsCDN());
		String reportContentItem = Rebuffer.toString();
		// Rows are kept only for a real resource URL and a jump count of at most 5: "3" is added
		// and "6" is dropped. A non-numeric jump count makes parseInt throw out of this method.
		if (!"".equals(entity.getResUrl()) && !"--".equals(entity.getResUrl())) {
			if (Integer.parseInt(entity.getIsJump()) <= 5) {
				TestSettings.subSummaryReport.add(reportContentItem + "|summaryContentSub");
			}
		}

	}

	/**
	 * Returns the input unchanged unless it is empty or contains "--", in which case it returns
	 * the current time as "yyyy-MM-dd HH:mm:ss:SSS", with a colon before the milliseconds. Callers
	 * pass "--" to get the current time, and a null input throws.
	 */
	private static String obtainTime(String time) {
		if (time.contains("--") || "".equals(time)) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis());
		}
		return time;
	}

	/**
	 * Appends the text to the path from getResourceReportDir, encoded as GB2312; the stream
	 * creates the file if it is missing. Any failure is printed and swallowed, so the caller
	 * cannot tell whether the write happened.
	 */
	protected static void gb2312Write(final String str) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(TestSettings.getResourceReportDir(), true);
			// Each getBytes call encodes the whole string again; the length passed is the full
			// encoded length, so the entire string is written.
			out.write(str.toString().getBytes("GB2312"), 0, str.toString().getBytes("GB2312").length);
			out.flush();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates any missing parent directories and then the file. The path must have a parent, or
	 * getParentFile returns null and the call throws. createNewFile leaves an existing file as it
	 * is, and on an IOException the File object is still returned.
	 */
	private static File createFile(String resultDir) {

		File file = new File(resultDir);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

}
